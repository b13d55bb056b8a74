/*
 * Creates, reads, deletes and inserts saved player inventories in the table named by
 * PlayerInventoryEntity.TABLE_NAME over JDBC. Each data method gets its own connection from the
 * plugin database, runs one prepared statement, and closes the statement and then the connection
 * in a finally block. SQL errors are logged instead of thrown, so on failure callers get an empty
 * or partial list, or nothing happens. Replacing a player's saved inventory needs
 * clearSavedInventory before save, because save only inserts.
 */
package eu.jaltano.common.inventory.saving.repository;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.common.database.Errors;
import eu.jaltano.common.inventory.saving.entity.PlayerInventoryEntity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PlayerInventoryRepository {

    /**
     * SQLite gets a plain TEXT primary key, while the other branch indexes only the first 36
     * characters of the TEXT uuid (the length of a hyphenated UUID string) and leaves
     * savedinventory nullable.
     */
    public static String getCreateTableStatement(boolean isSqlLite) {
        String query;
        if (isSqlLite) {
            query = String.format("""
                    CREATE TABLE IF NOT EXISTS %s (
                        `playeruuid` TEXT NOT NULL PRIMARY KEY,
                        `savedinventory` TEXT NOT NULL
                    );
                    """, PlayerInventoryEntity.TABLE_NAME);
        } else {
            query = String.format("""
                    CREATE TABLE IF NOT EXISTS %s (
                        `playeruuid` text COLLATE utf8_bin NOT NULL,
                        `savedinventory` text COLLATE utf8_bin,
                        PRIMARY KEY (`playeruuid`(36))
                    );
                    """, PlayerInventoryEntity.TABLE_NAME);
        }
        return query;
    }

    /**
     * Returns one new entity per row; the list is never null, and after an SQLException it holds
     * only the rows read before the error.
     */
    public static List<PlayerInventoryEntity> findAll() {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement psInventories = null;
        ResultSet rsInventories = null;
        List<PlayerInventoryEntity> playerInventoryEntities = new ArrayList<>();
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            psInventories = conn.prepareStatement("SELECT playeruuid, savedinventory FROM "
                    + PlayerInventoryEntity.TABLE_NAME);
            rsInventories = psInventories.executeQuery();

            while (rsInventories.next()) {
                PlayerInventoryEntity playerInventoryEntity = new PlayerInventoryEntity();
                playerInventoryEntity.setPlayerUUID(rsInventories.getString("playeruuid"));
                playerInventoryEntity.setSavedInventory(rsInventories.getString("savedinventory"));
                playerInventoryEntities.add(playerInventoryEntity);
            }
            // Closing here and again in finally has no effect the second time, since JDBC ignores
            // close on an already closed statement.
            rsInventories.close();
            psInventories.close();
        } catch (SQLException ex) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger()
                    .severe("Could not initialize Lasers-Enigma data from database", ex);
        } finally {
            // Close failures are logged on their own so they do not mask the query's error.
            try {
                if (psInventories != null) {
                    psInventories.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException ex) {
                Errors.logSQLCloseException(plugin, ex);
            }
        }
        return playerInventoryEntities;
    }

    /**
     * Clears the saved inventory for a player
     */
    public static void clearSavedInventory(String playerUUID) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement psDeleteInventory = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            psDeleteInventory = conn.prepareStatement("DELETE FROM " + PlayerInventoryEntity.TABLE_NAME +
                    " WHERE playeruuid = ?");

            // A null playerUUID throws NullPointerException here, which is not caught but still
            // runs the finally block.
            psDeleteInventory.setString(1, playerUUID.toString());
            // An unknown UUID matches no rows and is not treated as an error.
            psDeleteInventory.executeUpdate();
            psDeleteInventory.close();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            try {
                if (psDeleteInventory != null) {
                    psDeleteInventory.close();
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
     * Plain INSERT: playeruuid is the primary key, so a second save for the same player fails with
     * a constraint error that is only logged.
     */
    public static void save(PlayerInventoryEntity playerInventoryEntity) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement psInventory = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            psInventory = conn.prepareStatement("INSERT INTO " + PlayerInventoryEntity.TABLE_NAME +
                    " (playeruuid, savedinventory) VALUES(?,?)");

            psInventory.setString(1, playerInventoryEntity.getPlayerUUID());
            psInventory.setString(2, playerInventoryEntity.getSavedInventory());
            psInventory.executeUpdate();
            psInventory.close();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            try {
                if (psInventory != null) {
                    psInventory.close();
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
