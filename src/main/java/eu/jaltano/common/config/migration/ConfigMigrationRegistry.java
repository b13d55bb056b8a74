package eu.jaltano.common.config.migration;

import java.util.List;

/**
 * Static list of config migrations to apply at upgrade time. Add a new entry
 * here whenever a config value is shipped from {@code config.yml} in a form
 * that should be replaced for existing installs.
 */
public final class ConfigMigrationRegistry {

    /**
     * Entries are applied in list order, so a later entry for the same key wins. This one runs
     * only when previous < 8.22.1 <= current.
     */
    private static final List<ConfigMigration> MIGRATIONS = List.of(
        new ConfigMigration(
            "portal_entry_speed_quantization",
            0.2,
            "8.22.1"
        )
    );

    private ConfigMigrationRegistry() {
    }

    public static List<ConfigMigration> getMigrations() {
        return MIGRATIONS;
    }
}
