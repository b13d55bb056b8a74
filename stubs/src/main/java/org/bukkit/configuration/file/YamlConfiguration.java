// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A configuration read from and written to a YAML file, with defaults added one by one and an optional header.
 */
public class YamlConfiguration extends FileConfiguration {

    private final Map<String, Object> addedDefaults = new LinkedHashMap<>();
    private final FileConfiguration defaultValues = new FileConfiguration();
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public YamlConfiguration() {
        // Defaults exist from construction in this stub, unlike Bukkit, which creates them only on
        // the first addDefault.
        setDefaults(defaultValues);
    }

    /**
     * Reads a file; a missing file gives an empty configuration, and an unreadable one is reported and gives an empty
     * configuration too, as on the host.
     *
     * @param file the YAML file
     * @return the configuration read
     */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.isFile()) {
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                config.load(reader);
            } catch (IOException | RuntimeException e) {
                java.util.logging.Logger.getLogger(YamlConfiguration.class.getName())
                        .log(java.util.logging.Level.SEVERE, "Cannot load " + file, e);
            }
        }
        return config;
    }

    /**
     * @return true if this configuration itself, not its defaults, holds a value at the path
     */
    public boolean isSet(String path) {
        return getString(path, null) != null;
    }

    /**
     * Adds a default value, read for the path while this configuration holds none.
     */
    public void addDefault(String path, Object value) {
        addedDefaults.put(path, value);
        defaultValues.set(path, value);
    }

    /**
     * @return the options of saving
     */
    public YamlConfigurationOptions options() {
        return options;
    }

    /**
     * Writes the configuration, after the header as comment lines; with copyDefaults set, the defaults of paths it does
     * not hold are copied into it first.
     */
    @Override
    public void save(File file) throws IOException {
        if (options.copyDefaults()) {
            addedDefaults.forEach((path, value) -> {
                if (!isSet(path)) {
                    set(path, value);
                }
            });
        }
        super.save(file);
        String header = options.header();
        if (header != null && !header.isEmpty()) {
            StringBuilder text = new StringBuilder();
            for (String line : header.split("\n", -1)) {
                text.append(line.isEmpty() ? "#" : "# " + line).append('\n');
            }
            text.append(Files.readString(file.toPath(), StandardCharsets.UTF_8));
            Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
        }
    }
}
