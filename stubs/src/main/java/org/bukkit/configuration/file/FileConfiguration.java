// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * A YAML configuration: values reached by dot-separated paths ("backends.sqlite.file"), with an
 * optional configuration of defaults consulted for paths it does not hold.
 */
public class FileConfiguration {

    private Map<String, Object> root = new LinkedHashMap<>();
    private FileConfiguration defaults;

    /**
     * Replaces the content with the YAML read.
     *
     * @param reader the YAML text
     * @throws IllegalArgumentException if the text is not a YAML mapping
     */
    @SuppressWarnings("unchecked")
    public void load(Reader reader) {
        Object loaded = new Yaml().load(reader);
        if (loaded != null && !(loaded instanceof Map)) {
            // Bukkit's YamlConfiguration throws the checked InvalidConfigurationException here;
            // this stub throws IllegalArgumentException, and malformed YAML escapes as SnakeYAML's
            // own exception.
            throw new IllegalArgumentException("The top level of a configuration must be a mapping");
        }
        // Nested mappings stay plain maps; Bukkit turns them into ConfigurationSection objects, so
        // get on a section path returns a Map here.
        root = loaded == null ? new LinkedHashMap<>() : new LinkedHashMap<>((Map<String, Object>) loaded);
    }

    /**
     * Writes the content as YAML, creating the parent folders.
     *
     * @throws IOException if the file cannot be written
     */
    public void save(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            Files.createDirectories(parent.toPath());
        }
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            new Yaml(options).dump(root, writer);
        }
    }

    /**
     * @param defaults the configuration consulted for paths this one does not hold, or null
     */
    public void setDefaults(FileConfiguration defaults) {
        this.defaults = defaults;
    }

    /**
     * @return the value at the path, else the default configuration's, else null
     */
    public Object get(String path) {
        Object value = find(path);
        if (value == null && defaults != null) {
            return defaults.get(path);
        }
        return value;
    }

    /**
     * Sets the value at the path, creating the sections on the way; null removes it.
     */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> section = root;
        for (int i = 0; i < keys.length - 1; i++) {
            Object child = section.get(keys[i]);
            if (!(child instanceof Map)) {
                if (value == null) {
                    return;
                }
                child = new LinkedHashMap<String, Object>();
                section.put(keys[i], child);
            }
            section = (Map<String, Object>) child;
        }
        if (value == null) {
            section.remove(keys[keys.length - 1]);
        } else {
            section.put(keys[keys.length - 1], value);
        }
    }

    /**
     * @return the text at the path (other scalars as text), or null
     */
    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    /**
     * Unlike the one-argument getters, a path this configuration does not hold gives def, not the
     * default configuration's value.
     */
    public String getString(String path, String def) {
        Object value = path == null ? null : valueOr(path, def);
        return value == null ? null : value.toString();
    }

    /**
     * @return the boolean at the path, or false
     */
    public boolean getBoolean(String path) {
        return get(path) instanceof Boolean value && value;
    }

    /**
     * @return the boolean at the path, or def when it holds none
     */
    public boolean getBoolean(String path, boolean def) {
        return valueOr(path, def) instanceof Boolean value ? value : def;
    }

    /**
     * @return the number at the path as an int, or 0
     */
    public int getInt(String path) {
        return get(path) instanceof Number value ? value.intValue() : 0;
    }

    /**
     * @return the number at the path as an int, or def when it holds none
     */
    public int getInt(String path, int def) {
        return valueOr(path, def) instanceof Number value ? value.intValue() : def;
    }

    /**
     * @return the number at the path as a double, or def when it holds none
     */
    public double getDouble(String path, double def) {
        return valueOr(path, def) instanceof Number value ? value.doubleValue() : def;
    }

    private Object valueOr(String path, Object def) {
        Object value = find(path);
        return value == null ? def : value;
    }

    @SuppressWarnings("unchecked")
    private Object find(String path) {
        Object current = root;
        for (String key : path.split("\\.")) {
            if (!(current instanceof Map)) {
                return null;
            }
            current = ((Map<String, Object>) current).get(key);
        }
        return current;
    }
}
