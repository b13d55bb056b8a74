package eu.jaltano.common.config.migration;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.common.database.SQLDatabase;
import eu.jaltano.common.database.configuration.entity.DatabaseConfigurationEntity;
import eu.jaltano.common.database.configuration.repository.DatabaseConfigurationRepository;
import eu.jaltano.updatenotifier.Version;

import java.util.logging.Level;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Applies {@link ConfigMigration}s at upgrade time, comparing the current
 * plugin version against the last-loaded version stored in the database.
 *
 * Any migration whose target version is strictly greater than the last
 * loaded version and not strictly greater than the current version is
 * applied to the in-memory config; the plugin then saves the config if any
 * migrations were applied.
 */
public class ConfigMigrationService {

    /**
     * Database key for the version seen at the last startup. Renaming it makes existing non-fresh
     * installs read as 0.0.0, which re-runs every migration up to the current version.
     */
    public static final String LAST_LOADED_PLUGIN_VERSION_KEY = "last_loaded_plugin_version";

    private static ConfigMigrationService INSTANCE;

    private ConfigMigrationService() {
    }

    /**
     * Created lazily, without synchronization.
     */
    public static ConfigMigrationService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ConfigMigrationService();
        }
        return INSTANCE;
    }

    public void applyMigrations() {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Version currentVersion = new Version(plugin.getDescription().getVersion());
        Version previousVersion = readPreviousVersion(plugin, currentVersion);

        // A fresh database has no old config to migrate, so only the current version is recorded.
        if (previousVersion == null) {
            writePreviousVersion(plugin, currentVersion);
            return;
        }

        // Same version or a downgrade: no migrations run. A downgrade stores the older version, so
        // upgrading again re-runs the migrations between the two.
        if (!currentVersion.isGreater(previousVersion)) {
            if (!currentVersion.equals(previousVersion)) {
                writePreviousVersion(plugin, currentVersion);
            }
            return;
        }

        FileConfiguration config = plugin.getConfig();
        boolean anyApplied = false;
        for (ConfigMigration migration : ConfigMigrationRegistry.getMigrations()) {
            Version target = migration.targetVersion();
            // Applies targets in the range (previous, current]. Example: previous 8.22.0 and
            // current 8.23.0 apply 8.22.1, while previous 8.22.1 skips it.
            if (!target.isGreater(previousVersion) || target.isGreater(currentVersion)) {
                continue;
            }
            // A failing migration is only logged. The version is still written below, so it is not
            // retried on later starts.
            try {
                Object oldValue = config.get(migration.configKey());
                config.set(migration.configKey(), migration.newValue());
                plugin.getJaltaNoLogger().log(Level.INFO, "Migrating config: {0} {1} -> {2} (target {3})", migration.configKey(), oldValue, migration.newValue(), target);
                anyApplied = true;
            } catch (RuntimeException ex) {
                plugin.getJaltaNoLogger().log(Level.WARNING, "Failed to apply config migration for key " + migration.configKey(), ex);
            }
        }

        // The config file is rewritten only when some value changed.
        if (anyApplied) {
            plugin.saveConfig();
        }
        // Written after saving, so a crash before this point re-runs the migrations. That is
        // harmless because they only set fixed values.
        writePreviousVersion(plugin, currentVersion);
    }

    /**
     * Reads the last-loaded plugin version from DB. Returns:
     * - the stored Version when present and well-formed,
     * - {@code null} when no valid version is stored and the SQL database
     *   was freshly created (signals: skip migrations and persist current
     *   version),
     * - {@code Version(0, 0, 0)} otherwise, treating the install as an
     *   upgrade from a version that did not track this key yet.
     */
    private Version readPreviousVersion(JaltaNoPlugin plugin, Version currentVersion) {
        DatabaseConfigurationEntity entity = DatabaseConfigurationRepository.findByKey(LAST_LOADED_PLUGIN_VERSION_KEY);
        // A blank stored value is handled like a missing one.
        if (entity != null && entity.getValue() != null && !entity.getValue().isBlank()) {
            try {
                return new Version(entity.getValue());
            } catch (RuntimeException ex) {
                plugin.getJaltaNoLogger().log(Level.WARNING, "Stored last_loaded_plugin_version '" + entity.getValue() + "' is malformed; treating as pre-tracking upgrade.", ex);
            }
        }
        // A freshly created database has nothing to migrate: skip migrations and just store the version.
        if(plugin.getPluginDatabase() instanceof SQLDatabase sql && sql.wasFreshOnInit()) {
            return null;
        }
        return new Version(0, 0, 0);
    }

    /**
     * Upserts, so the single row for this key is overwritten on every start.
     */
    private void writePreviousVersion(JaltaNoPlugin plugin, Version version) {
        DatabaseConfigurationEntity entity = new DatabaseConfigurationEntity();
        entity.setKey(LAST_LOADED_PLUGIN_VERSION_KEY);
        entity.setValue(version.toString());
        DatabaseConfigurationRepository.upsert(entity, plugin.getPluginDatabase().isSqlLite());
    }
}
