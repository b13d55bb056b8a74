/*
 * Keeps one index row per player in the playerscheckpoints table. The row names the world of the
 * last normal checkpoint and the world of the last victory checkpoint, plus a flag telling which
 * of the two was reached last. Each method that touches the database opens its own connection from
 * the plugin database and closes it in a finally block. SQL errors are logged instead of thrown,
 * so on failure callers get a partial list, false, or no change. The combined methods keep this
 * index in step with PlayerCheckpointRepository, which holds the coordinates per player and world.
 */
package eu.jaltano.player.checkpoint.repository;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.common.database.Errors;
import eu.jaltano.player.checkpoint.entity.PlayerCheckpointIndexEntity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;

public class PlayerCheckpointIndexRepository {

    /**
     * Builds the table DDL in the dialect chosen by the flag. SQLite gets TEXT and INTEGER
     * columns; the other branch uses binary-collated text and int(1) for the flag. Only the SQLite
     * variant declares playeruuid NOT NULL. IF NOT EXISTS lets the statement run when the table is
     * already there without an error.
     */
    public static String getCreateTableStatement(boolean isSqlLite){
        String query;
        if (isSqlLite) {
            query = String.format(
                    "CREATE TABLE IF NOT EXISTS %s (\n" +
                            "    `playeruuid` TEXT NOT NULL,\n" +
                            "    `world` TEXT NOT NULL,\n" +
                            "    `vworld` TEXT NOT NULL,\n" +
                            "    `islastcheckpointreachedavictorycheckpoint` INTEGER NOT NULL\n" +
                            ");\n",
                    "playerscheckpoints");
        }
        else {
            query = String.format(
                    "CREATE TABLE IF NOT EXISTS %s (\n" +
                            "    `playeruuid` text COLLATE utf8_bin,\n" +
                            "    `world` text COLLATE utf8_bin NOT NULL,\n" +
                            "    `vworld` text COLLATE utf8_bin NOT NULL,\n" +
                            "    `islastcheckpointreachedavictorycheckpoint` int(1) NOT NULL\n" +
                            ");\n",
                    "playerscheckpoints");
        }
        return query;
    }

    /**
     * Loads every row into a new entity, reading the flag column with getBoolean so a stored 1
     * becomes true and 0 false. The list is never null: on an SQL error the error is logged and
     * the rows read before it are returned, which may be none.
     */
    public static List<PlayerCheckpointIndexEntity> findAll() {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement psCheckpoints = null;
        ResultSet rsCheckpoints = null;
        List<PlayerCheckpointIndexEntity> playerCheckpointIndexEntities = new ArrayList<>();
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            String checkpointsSqlCreate = "SELECT * FROM " + "playerscheckpoints";
            psCheckpoints = conn.prepareStatement(checkpointsSqlCreate);
            rsCheckpoints = psCheckpoints.executeQuery();

            while (rsCheckpoints.next()) {
                PlayerCheckpointIndexEntity playerCheckpointIndexEntity = new PlayerCheckpointIndexEntity();
                playerCheckpointIndexEntity.setPlayerUUID(rsCheckpoints.getString("playeruuid"));
                playerCheckpointIndexEntity.setWorld(rsCheckpoints.getString("world"));
                playerCheckpointIndexEntity.setVworld(rsCheckpoints.getString("vworld"));
                playerCheckpointIndexEntity.setLastCheckpointReachedAVictoryCheckpoint(rsCheckpoints.getBoolean("islastcheckpointreachedavictorycheckpoint"));
                playerCheckpointIndexEntities.add(playerCheckpointIndexEntity);
            }

            // Closing here and again in the finally block does no harm, since JDBC close on an
            // already closed object has no effect.
            rsCheckpoints.close();
            psCheckpoints.close();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            try {//CLOSE CONNECTION AND STATEMENTS
                // The null checks cover a failure before the connection, statement or result set
                // was created. The result set is closed before its statement, and the statement
                // before the connection.
                if (rsCheckpoints != null) {
                    rsCheckpoints.close();
                }
                if (psCheckpoints != null) {
                    psCheckpoints.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException ex) {
                Errors.logSQLCloseException(plugin, ex);
            }
        }
        return playerCheckpointIndexEntities;
    }

    /**
     * Removes the player's index row, then their coordinate rows in PlayerCheckpointRepository. An
     * SQL error in the first delete is logged rather than thrown, so the second still runs.
     */
    public static void clearPlayerCheckpointAndIndex(UUID playerUUID) {
        deleteByPlayerUUID(playerUUID.toString());
        PlayerCheckpointRepository.deleteByPlayerUUID(playerUUID.toString());
    }

    /**
     * Empties the index table, then the coordinate table, for every player. Each step uses its own
     * connection, with no transaction joining them.
     */
    public static void clearAllCheckpointsAndIndexes() {
        deleteAll();
        PlayerCheckpointRepository.deleteAll();
    }

    /**
     * An unfiltered DELETE that removes every index row. Within this class it is reached only
     * through clearAllCheckpointsAndIndexes.
     */
    private static void deleteAll() {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement ps = null;

        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            ps = conn.prepareStatement("DELETE FROM " + "playerscheckpoints");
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
     * Deletes every index row whose playeruuid equals the bound string; zero matching rows is not
     * an error.
     */
    private static void deleteByPlayerUUID(String playerUUID) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement psClearLastCheckpoints = null;

        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            String checkpointsSqlCreate = "DELETE FROM " + "playerscheckpoints" + " WHERE " + "playeruuid" + " = ?";
            psClearLastCheckpoints = conn.prepareStatement(checkpointsSqlCreate);
            psClearLastCheckpoints.setString(1, playerUUID);
            psClearLastCheckpoints.executeUpdate();
            psClearLastCheckpoints.close();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            try {//CLOSE CONNECTION AND STATEMENTS
                if (psClearLastCheckpoints != null) {
                    psClearLastCheckpoints.close();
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
     * Records a newly reached checkpoint in both tables as an upsert. Both existence checks run
     * first, then the index row is updated or inserted, then the coordinate row for this player
     * and the checkpoint's world. Example: a player with no rows who reaches a victory checkpoint
     * in world arena gets an index row with world empty, vworld arena and the flag true, plus a
     * new coordinate row via PlayerCheckpointRepository.insert.
     */
    public static void updatePlayerCheckpointAndIndex(UUID playerUUID, Location lastCheckpointReached, boolean isLastCheckpointReachedAVictoryCheckpoint) {
        // Rejected up front because both the world name and the coordinates are taken from this
        // Location, whose world must also be set.
        if (lastCheckpointReached == null) {
            throw new IllegalArgumentException("lastCheckpointReached is null.");
        }
        boolean update = PlayerCheckpointIndexRepository.exists(playerUUID.toString());
        boolean updateWorld = PlayerCheckpointRepository.exists(playerUUID.toString(), lastCheckpointReached.getWorld().getName());
        if (update) {
            PlayerCheckpointIndexRepository.update(playerUUID.toString(),lastCheckpointReached.getWorld().getName(), isLastCheckpointReachedAVictoryCheckpoint);
        } else {
            PlayerCheckpointIndexRepository.insert(playerUUID.toString(),lastCheckpointReached.getWorld().getName(), isLastCheckpointReachedAVictoryCheckpoint);
        }
        if (updateWorld) {
            PlayerCheckpointRepository.update(playerUUID.toString(), lastCheckpointReached, isLastCheckpointReachedAVictoryCheckpoint);
        } else {
            PlayerCheckpointRepository.insert(playerUUID.toString(), lastCheckpointReached, isLastCheckpointReachedAVictoryCheckpoint);
        }
    }

    /**
     * Reports whether at least one index row exists for the UUID string; only the first row is
     * looked at. An SQL error is logged and yields false.
     */
    public static boolean exists(String playerUUID) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement psCheckpointsExists = null;
        boolean checkpointExists = false;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            String checkpointsSqlCreate = "SELECT * FROM " + "playerscheckpoints" + " WHERE " + "playeruuid" + " = ?";
            psCheckpointsExists = conn.prepareStatement(checkpointsSqlCreate);
            psCheckpointsExists.setString(1, playerUUID);
            ResultSet rsCheckpointsExists = psCheckpointsExists.executeQuery();
            if (rsCheckpointsExists.next()) {
                checkpointExists = true;
            }
            rsCheckpointsExists.close();
            psCheckpointsExists.close();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            try {//CLOSE CONNECTION AND STATEMENTS
                if (psCheckpointsExists != null) {
                    psCheckpointsExists.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException ex) {
                Errors.logSQLCloseException(plugin, ex);
            }
        }
        return checkpointExists;
    }

    /**
     * Writes an empty name to the world column and sets the flag to false, keeping vworld. This is
     * an UPDATE, so a player without a row is left unchanged.
     */
    public static void deleteLastCheckpointReached(UUID playerUUID) {
        PlayerCheckpointIndexRepository.update(playerUUID.toString(), "",  false);
    }

    /**
     * Counterpart for victory checkpoints: writes an empty name to vworld and sets the flag to
     * true, leaving world as it was.
     */
    public static void deleteLastVictoryCheckpointReached(UUID playerUUID) {
        PlayerCheckpointIndexRepository.update(playerUUID.toString(), "",true);
    }

    /**
     * The flag picks which column is overwritten, and the other column keeps its old value.
     * Example: a row with world lobby and vworld empty, updated with arena and true, ends with
     * world lobby, vworld arena and the flag true. No row is created when none matches the UUID.
     */
    public static void update(String playerUUID, String worldName, boolean isLastCheckpointReachedAVictoryCheckpoint) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement psUpdateCheckpoints = null;

        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            if (isLastCheckpointReachedAVictoryCheckpoint) {
                psUpdateCheckpoints = conn.prepareStatement("UPDATE playerscheckpoints SET vworld = ?,islastcheckpointreachedavictorycheckpoint = ? WHERE playeruuid = ?");
            } else {
                psUpdateCheckpoints = conn.prepareStatement("UPDATE playerscheckpoints SET world = ?,islastcheckpointreachedavictorycheckpoint = ? WHERE playeruuid = ?");
            }

            psUpdateCheckpoints.setString(1, worldName);
            psUpdateCheckpoints.setBoolean(2, isLastCheckpointReachedAVictoryCheckpoint);
            psUpdateCheckpoints.setString(3, playerUUID.toString());
            psUpdateCheckpoints.executeUpdate();
            psUpdateCheckpoints.close();

        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            try {
                if (psUpdateCheckpoints != null) {
                    psUpdateCheckpoints.close();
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
     * Creates the index row for a player's first checkpoint. The world name goes into world or
     * vworld according to the flag, and the other column gets an empty string because both are
     * declared NOT NULL. No existence check is made here; updatePlayerCheckpointAndIndex calls
     * exists first.
     */
    public static void insert(String playerUUID, String worldName, boolean isLastCheckpointReachedAVictoryCheckpoint) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement psUpdateCheckpoints = null;

        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            // playeruuid is listed last in the column list, so it binds to parameter 4.
            psUpdateCheckpoints = conn.prepareStatement("INSERT INTO playerscheckpoints (world,vworld,islastcheckpointreachedavictorycheckpoint,playeruuid) VALUES(?,?,?,?)");
            if (isLastCheckpointReachedAVictoryCheckpoint) {
                psUpdateCheckpoints.setString(1, "");
                psUpdateCheckpoints.setString(2, worldName);
            } else {
                psUpdateCheckpoints.setString(1, worldName);
                psUpdateCheckpoints.setString(2, "");
            }
            psUpdateCheckpoints.setBoolean(3, isLastCheckpointReachedAVictoryCheckpoint);
            psUpdateCheckpoints.setString(4, playerUUID.toString());
            psUpdateCheckpoints.executeUpdate();
            psUpdateCheckpoints.close();

        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            try {
                if (psUpdateCheckpoints != null) {
                    psUpdateCheckpoints.close();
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
