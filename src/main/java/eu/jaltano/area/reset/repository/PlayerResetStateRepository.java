package eu.jaltano.area.reset.repository;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.common.database.Errors;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Persists, per player, the game mode he had before a manual area reset put him into spectator
 * mode, in the player_reset_state table (one row per player). Every method opens and closes its own
 * connection and logs SQL errors instead of throwing them.
 */
public class PlayerResetStateRepository {

    /**
     * Concatenated into every statement, so it must stay a plain table name.
     */
    private static final String TABLE_NAME = "player_reset_state";

    private PlayerResetStateRepository() {
    }

    /**
     * @param isSqlLite true for SQLite, false for MySQL
     * @return the statement creating the table if it does not exist
     */
    public static String getCreateTableStatement(boolean isSqlLite) {
        String query;
        if (isSqlLite) {
            // The primary key keeps at most one row per player.
            query = String.format("CREATE TABLE IF NOT EXISTS %s (\n"
                    + "    `playeruuid` TEXT NOT NULL PRIMARY KEY,\n"
                    + "    `original_gamemode` TEXT NOT NULL\n"
                    + ");\n", TABLE_NAME);
        } else {
            // utf8_bin compares the uuid case-sensitively, so it must be stored and looked up in
            // the same case; 36 characters fit the dashed form of a UUID.
            query = String.format("CREATE TABLE IF NOT EXISTS %s (\n"
                    + "    `playeruuid` varchar(36) COLLATE utf8_bin NOT NULL PRIMARY KEY,\n"
                    + "    `original_gamemode` varchar(32) NOT NULL\n"
                    + ");\n", TABLE_NAME);
        }
        return query;
    }

    /**
     * Stores the game mode of the player, replacing the one stored before.
     *
     * @param playerUUID the player UUID
     * @param gameMode   the name of the game mode
     */
    public static void upsert(String playerUUID, String gameMode) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement psUpdate = null;
        PreparedStatement psInsert = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            // Update then insert, using only plain statements that run the same on SQLite and
            // MySQL.
            psUpdate = conn.prepareStatement("UPDATE " + TABLE_NAME + " SET original_gamemode = ? WHERE playeruuid = ?");
            psUpdate.setString(1, gameMode);
            psUpdate.setString(2, playerUUID);
            // No row updated means the player has no stored game mode yet.
            if (psUpdate.executeUpdate() == 0) {
                psInsert = conn.prepareStatement("INSERT INTO " + TABLE_NAME + " (playeruuid, original_gamemode) VALUES (?, ?)");
                psInsert.setString(1, playerUUID);
                psInsert.setString(2, gameMode);
                psInsert.executeUpdate();
            }
        } catch (SQLException ex) {
            // Logged, not thrown: the caller cannot tell whether the game mode was stored.
            Errors.logSQLException(plugin, ex);
        } finally {
            // Closed in reverse order of opening; the null checks cover a failure before a
            // statement was created.
            try {
                if (psInsert != null) {
                    psInsert.close();
                }
                if (psUpdate != null) {
                    psUpdate.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException ex) {
                Errors.logSQLCloseException(plugin, ex);
            }
        }
    }

    /**
     * Removes the stored game mode of the player, if any.
     *
     * @param playerUUID the player UUID
     */
    public static void deleteByPlayerUUID(String playerUUID) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement psDelete = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            psDelete = conn.prepareStatement("DELETE FROM " + TABLE_NAME + " WHERE playeruuid = ?");
            psDelete.setString(1, playerUUID);
            // Deleting for a player without a row affects nothing and is not an error.
            psDelete.executeUpdate();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            try {
                if (psDelete != null) {
                    psDelete.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException ex) {
                Errors.logSQLCloseException(plugin, ex);
            }
        }
    }

    /**
     * @param playerUUID the player UUID
     * @return the name of the stored game mode, null when none is stored or on an SQL error
     */
    public static String findOriginalGamemode(String playerUUID) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement psSelect = null;
        ResultSet rsSelect = null;
        String gameMode = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            psSelect = conn.prepareStatement("SELECT original_gamemode FROM " + TABLE_NAME + " WHERE playeruuid = ?");
            psSelect.setString(1, playerUUID);
            rsSelect = psSelect.executeQuery();
            // The primary key allows at most one row, so only the first is read.
            if (rsSelect.next()) {
                gameMode = rsSelect.getString("original_gamemode");
            }
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            try {
                if (rsSelect != null) {
                    rsSelect.close();
                }
                if (psSelect != null) {
                    psSelect.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException ex) {
                Errors.logSQLCloseException(plugin, ex);
            }
        }
        // Callers must treat null as nothing to restore.
        return gameMode;
    }
}
