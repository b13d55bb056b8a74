package eu.jaltano.common.database.configuration.repository;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.common.database.Errors;
import eu.jaltano.common.database.configuration.entity.DatabaseConfigurationEntity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads and writes the database_configuration table: one text value per key (schema version, last
 * loaded plugin version, done migrations).
 */
public class DatabaseConfigurationRepository {

    private DatabaseConfigurationRepository() {
    }

    /**
     * The key is the primary key. MySQL cannot index a TEXT column without a prefix length, so
     * the key is a VARCHAR there.
     */
    public static String getCreateTableStatement(boolean isSqlLite) {
        if (isSqlLite) {
            return String.format("""
                    CREATE TABLE IF NOT EXISTS %s (
                        `config_key` TEXT NOT NULL PRIMARY KEY,
                        `config_value` TEXT
                    );
                    """, DatabaseConfigurationEntity.TABLE_NAME);
        }
        // utf8_bin compares keys byte for byte and case-sensitively, as SQLite's default BINARY
        // collation does for the TEXT key.
        return String.format("""
                CREATE TABLE IF NOT EXISTS %s (
                    `config_key` varchar(191) COLLATE utf8_bin NOT NULL,
                    `config_value` text COLLATE utf8_bin,
                    PRIMARY KEY (`config_key`)
                );
                """, DatabaseConfigurationEntity.TABLE_NAME);
    }

    /**
     * @return the row of this key, or null when there is none or the query fails (the failure is
     * logged)
     */
    public static DatabaseConfigurationEntity findByKey(String key) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            // No connection reads as no row; the finally block still runs with everything null.
            if (conn == null) {
                return null;
            }
            ps = conn.prepareStatement("SELECT config_key, config_value FROM "
                    + DatabaseConfigurationEntity.TABLE_NAME + " WHERE config_key = ?");
            ps.setString(1, key);
            rs = ps.executeQuery();
            // A missing row, a missing connection and a failed query all give null, so callers
            // cannot tell them apart.
            if (!rs.next()) {
                return null;
            }
            DatabaseConfigurationEntity entity = new DatabaseConfigurationEntity();
            entity.setKey(rs.getString("config_key"));
            entity.setValue(rs.getString("config_value"));
            return entity;
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
            return null;
        } finally {
            closeQuietly(plugin, rs, ps, conn);
        }
    }

    /**
     * @return true if a row exists for this key
     */
    public static boolean exists(String key) {
        // A failed lookup counts as absent.
        return findByKey(key) != null;
    }

    /**
     * Inserts the row, or replaces the value of an existing row with the same key.
     */
    public static void upsert(DatabaseConfigurationEntity entity, boolean isSqlLite) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            // Both forms rely on config_key being the primary key: an equal key updates the stored
            // value instead of inserting a second row.
            String sql = "INSERT INTO " + DatabaseConfigurationEntity.TABLE_NAME + " (config_key, config_value) VALUES (?, ?) "
                    + (isSqlLite
                    ? "ON CONFLICT(config_key) DO UPDATE SET config_value = excluded.config_value"
                    : "ON DUPLICATE KEY UPDATE config_value = VALUES(config_value)");
            ps = conn.prepareStatement(sql);
            ps.setString(1, entity.getKey());
            ps.setString(2, entity.getValue());
            ps.executeUpdate();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            // No result set is opened here, hence null.
            closeQuietly(plugin, null, ps, conn);
        }
    }

    /**
     * Closes in reverse order of opening: result set, statement, connection. Null arguments are
     * skipped, so a caller passes null for whatever it never opened.
     */
    private static void closeQuietly(JaltaNoPlugin plugin, ResultSet rs, PreparedStatement ps, Connection conn) {
        try {
            if (rs != null) {
                rs.close();
            }
            if (ps != null) {
                ps.close();
            }
            if (conn != null) {
                conn.close();
            }
        } catch (SQLException ex) {
            Errors.logSQLCloseException(plugin, ex);
        }
    }
}
