// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.configuration.file;

/**
 * How a {@link YamlConfiguration} is saved.
 */
public class YamlConfigurationOptions {

    private String header;
    private boolean copyDefaults;

    /**
     * @param value the text written as comment lines at the top of the file, or null
     * @return these options
     */
    public YamlConfigurationOptions header(String value) {
        this.header = value;
        return this;
    }

    /**
     * @return the header, or null
     */
    public String header() {
        return header;
    }

    /**
     * @param value whether defaults are written with the values
     * @return these options
     */
    public YamlConfigurationOptions copyDefaults(boolean value) {
        this.copyDefaults = value;
        return this;
    }

    /**
     * @return whether defaults are written with the values
     */
    public boolean copyDefaults() {
        return copyDefaults;
    }
}
