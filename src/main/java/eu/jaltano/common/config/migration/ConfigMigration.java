package eu.jaltano.common.config.migration;

import eu.jaltano.updatenotifier.Version;

/**
 * Describes a single config migration: at upgrade time, when the target
 * version is greater than the last loaded version stored in DB and not
 * greater than the current version, the associated key is set to the new
 * value in the in-memory FileConfiguration. Re-running it on a config that
 * already contains the new value leaves the value unchanged.
 *
 * @param configKey     the snake_case config key
 * @param newValue      the value to write (YAML scalar — Double, Integer, Boolean, String…)
 * @param targetVersion the version at which this migration applies
 */
public record ConfigMigration(String configKey, Object newValue, Version targetVersion) {
    /**
     * Parses the target with Version, so registry entries can use plain strings such as "8.22.1".
     */
    public ConfigMigration(String configKey, Object newValue, String targetVersion) {
        this(configKey, newValue, new Version(targetVersion));
    }
}
