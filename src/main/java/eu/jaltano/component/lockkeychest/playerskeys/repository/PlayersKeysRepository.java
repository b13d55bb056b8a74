/*
 * Runs the SQL for the playerskeys table: it builds the create statement for either dialect, then
 * inserts, lists and deletes rows by component id, area id, player UUID or a mix of these. Every
 * method but getCreateTableStatement is static, gets its own connection from the plugin database,
 * runs one prepared statement, and closes the statement and then the connection before returning.
 * Failures are logged rather than thrown, so callers see no effect, zero or a partial list. Close
 * failures are logged apart from query failures.
 */
package eu.jaltano.component.lockkeychest.playerskeys.repository;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.common.database.Errors;
import eu.jaltano.component.lockkeychest.playerskeys.entity.PlayersKeysEntity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class PlayersKeysRepository {

    private PlayersKeysRepository() {
    }

    /**
     * Fills the table name into %s. The SQLite branch uses TEXT and INTEGER columns, and the other
     * branch uses int(11) with a binary utf8 collation so playeruuid comparisons are byte-exact.
     * The table has no key, so the same player and chest pair can be stored more than once.
     */
    public static String getCreateTableStatement(boolean isSqlLite) {
        String query;
        if (isSqlLite) {
            query = "CREATE TABLE IF NOT EXISTS %s (\n"
                    + "    `playeruuid` TEXT NOT NULL,\n"
                    + "    `keychest_area_id` INTEGER NOT NULL,\n"
                    + "    `keychest_component_id` INTEGER NOT NULL\n"
                    + ");\n";
        } else {
            query = "CREATE TABLE IF NOT EXISTS %s (\n"
                    + "    `playeruuid` text COLLATE utf8_bin NOT NULL,\n"
                    + "    `keychest_area_id` int(11) NOT NULL,\n"
                    + "    `keychest_component_id` int(11) NOT NULL\n"
                    + ");\n";
        }
        return String.format(query, PlayersKeysEntity.TABLE_NAME);
    }

    /**
     * Deletes every row with no WHERE clause. The statement and connection are closed in finally
     * whatever the outcome.
     */
    public static void clearAllEntries() {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement psClear = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            psClear = conn.prepareStatement("DELETE FROM " + PlayersKeysEntity.TABLE_NAME);
            psClear.executeUpdate();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            // The statement is closed before its connection. The null checks cover a failure in
            // getSQLConnection or prepareStatement before the variable was set.
            try {
                if (psClear != null) {
                    psClear.close();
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
     * Binds parameters in the column order of the statement: component id, area id, then UUID.
     * Returns the row count the driver reports for the insert, or 0 if any SQL step failed, so a 0
     * result marks a failed insert.
     */
    public static int insert(PlayersKeysEntity lockPlayersKeysEntity) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement psLockKeyChest = null;
        int affectedRows = 0;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            psLockKeyChest = conn.prepareStatement("INSERT INTO " + PlayersKeysEntity.TABLE_NAME + " (keychest_component_id, keychest_area_id, playeruuid) VALUES (?, ?, ?)");
            psLockKeyChest.setInt(1, lockPlayersKeysEntity.getKeyChestComponentId());
            psLockKeyChest.setInt(2, lockPlayersKeysEntity.getKeyChestAreaId());
            psLockKeyChest.setString(3, lockPlayersKeysEntity.getPlayerUUID());
            affectedRows = psLockKeyChest.executeUpdate();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            try {
                if (psLockKeyChest != null) {
                    psLockKeyChest.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException ex) {
                Errors.logSQLCloseException(plugin, ex);
            }
        }
        return affectedRows;
    }

    /**
     * Removes every player's key for one chest by component id, across all areas. It runs the same
     * statement as removeKeyChest.
     */
    public static void delete(int lockKeyChestComponentId) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement psRemoveLockKeyChest = null;

        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            psRemoveLockKeyChest = conn.prepareStatement("DELETE FROM " + PlayersKeysEntity.TABLE_NAME + " WHERE keychest_component_id = ?");
            psRemoveLockKeyChest.setInt(1, lockKeyChestComponentId);
            psRemoveLockKeyChest.executeUpdate();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            try {
                if (psRemoveLockKeyChest != null) {
                    psRemoveLockKeyChest.close();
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
     * Reads every row into new entities in result-set order. Any exception is caught and logged as
     * severe, not only SQL ones, and the method then returns whatever rows were read before the
     * failure, possibly none.
     */
    public static List<PlayersKeysEntity> findAll() {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        List<PlayersKeysEntity> playerKeyEntities = new ArrayList<>();
        Connection conn = null;
        ResultSet rsPlayersKeys = null;
        PreparedStatement psPlayersKeys = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            psPlayersKeys = conn.prepareStatement("SELECT * FROM " + PlayersKeysEntity.TABLE_NAME);
            rsPlayersKeys = psPlayersKeys.executeQuery();
            while (rsPlayersKeys.next()) {
                PlayersKeysEntity playersKeysEntity = new PlayersKeysEntity();
                // Column names must match those in getCreateTableStatement. The schema forbids
                // nulls, so getInt never has to turn a SQL NULL into 0 here.
                playersKeysEntity.setPlayerUUID(rsPlayersKeys.getString("playeruuid"));
                playersKeysEntity.setKeyChestAreaId(rsPlayersKeys.getInt("keychest_area_id"));
                playersKeysEntity.setKeyChestComponentId(rsPlayersKeys.getInt("keychest_component_id"));
                playerKeyEntities.add(playersKeysEntity);
            }
            psPlayersKeys.close();
        } catch (Exception ex) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().severe("Could not initialize Lasers-Enigma data from database", ex);
        } finally {
            try {
                if (psPlayersKeys != null) {
                    psPlayersKeys.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException ex) {
                Errors.logSQLCloseException(plugin, ex);
            }
        }
        return playerKeyEntities;
    }

    /**
     * Deletes every key one player holds, in every area. The string must match the stored text
     * exactly, as the mapper writes it with UUID.toString().
     */
    public static void removePlayerKeys(String playerUUID) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement psRemovePlayerKey = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            psRemovePlayerKey = conn.prepareStatement("DELETE FROM " + PlayersKeysEntity.TABLE_NAME + " WHERE playeruuid = ?");
            psRemovePlayerKey.setString(1, playerUUID);
            psRemovePlayerKey.executeUpdate();
            psRemovePlayerKey.close();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            try {
                if (psRemovePlayerKey != null) {
                    psRemovePlayerKey.close();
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
     * Deletes only the listed chests' keys for one player, in a single statement.
     */
    public static void removePlayerKeys(String playerUUID, Set<Integer> lockKeyChestComponentIds) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();

        // An empty set returns before any connection is opened, since an IN list with no items is
        // not valid SQL.
        if (lockKeyChestComponentIds.isEmpty()) {
            return;
        }

        // Try-with-resources closes the statement and then the connection. Here a close failure
        // reaches the same catch as a query failure and is logged with logSQLException.
        try (Connection conn = plugin.getPluginDatabase().getSQLConnection()) {

            // one bind placeholder per component id
            String placeholders = lockKeyChestComponentIds.stream()
                    .map(id -> "?")
                    .collect(Collectors.joining(", "));

            // For ids {4, 9} the statement ends with IN (?, ?), giving three parameters in all.
            String sql = "DELETE FROM " + PlayersKeysEntity.TABLE_NAME
                    + " WHERE playeruuid = ? AND keychest_component_id IN ("
                    + placeholders + ")";

            try (PreparedStatement ps = conn.prepareStatement(sql)) {

                ps.setString(1, playerUUID);

                // Parameter 1 holds the UUID, so the ids start at index 2. Every placeholder is
                // the same, so only the count must match the stream above; for {4, 9} the driver
                // binds 4 and 9 at indexes 2 and 3.
                int index = 2;
                for (Integer id : lockKeyChestComponentIds) {
                    ps.setInt(index++, id);
                }

                ps.executeUpdate();
            }

        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        }
    }

    /**
     * Removes every player's keys for every chest in one area, for example when the whole area's
     * chests are dropped.
     */
    public static void deleteByAreaId(int areaId) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            ps = conn.prepareStatement("DELETE FROM " + PlayersKeysEntity.TABLE_NAME + " WHERE keychest_area_id = ?");
            ps.setInt(1, areaId);
            ps.executeUpdate();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            try {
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

    /**
     * Removes one player's keys within one area only, leaving that player's keys in other areas
     * and other players' keys in this area. Area id binds first and UUID second, matching the
     * WHERE order.
     */
    public static void deleteByAreaAndPlayer(int areaId, String playerUUID) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            ps = conn.prepareStatement("DELETE FROM " + PlayersKeysEntity.TABLE_NAME + " WHERE keychest_area_id = ? AND playeruuid = ?");
            ps.setInt(1, areaId);
            ps.setString(2, playerUUID);
            ps.executeUpdate();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            try {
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

    /**
     * Runs the same delete-by-component-id statement as delete, dropping every player's key for
     * that chest.
     */
    public static void removeKeyChest(int lockKeyChestComponentId) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement psRemovePlayerKey = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            psRemovePlayerKey = conn.prepareStatement("DELETE FROM " + PlayersKeysEntity.TABLE_NAME + " WHERE keychest_component_id = ?");
            psRemovePlayerKey.setInt(1, lockKeyChestComponentId);
            psRemovePlayerKey.executeUpdate();
            psRemovePlayerKey.close();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            try {
                if (psRemovePlayerKey != null) {
                    psRemovePlayerKey.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException ex) {
                Errors.logSQLCloseException(plugin, ex);
            }
        }
    }
}
