/*
 * Stores and reads checkpoint rows in one table, playersworldcheckpoints, keyed by a player UUID
 * string and a world name, through static methods. Each method gets a connection from the plugin's
 * database, runs one prepared statement and closes what it opened. Each row holds two coordinate
 * sets, an ordinary checkpoint and a victory checkpoint, plus a flag saying which of them was
 * written last. insert creates a row with one set filled and the other zeroed, update overwrites
 * one set and the flag, and the delete methods remove rows by player, by world or all at once. SQL
 * errors are logged through Errors rather than thrown, so a failure shows up as an empty list,
 * false or no change.
 */
package eu.jaltano.player.checkpoint.repository;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.common.database.Errors;
import eu.jaltano.player.checkpoint.entity.PlayerCheckpointEntity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.Location;

/**
 * Holds no state; each method fetches the plugin singleton and opens its own connection, except
 * the three-argument deleteWorldCheckpointData, which can work on a connection the caller passes
 * in.
 */
public class PlayerCheckpointRepository {

    /**
     * Only builds the DDL text; the caller must execute it. isSqlLite picks SQLite types (TEXT,
     * INTEGER, REAL), where only the player, world and flag columns are NOT NULL; otherwise
     * MySQL-style types are used, with every coordinate column NOT NULL and playeruuid nullable.
     */
    public static String getCreateTableStatement(boolean isSqlLite) {
        String query;
        if (isSqlLite) {
            // The table name is a constant filled in by String.format, and IF NOT EXISTS makes
            // repeated runs harmless on an existing table, though it also means an existing
            // table's column types are never changed by this statement.
            query = String.format("CREATE TABLE IF NOT EXISTS %s (\n"
                    + "    `playeruuid` TEXT NOT NULL,\n"
                    + "    `world` TEXT NOT NULL,\n"
                    + "    `islastcheckpointreachedavictorycheckpoint` INTEGER NOT NULL,\n"
                    + "    `checkpointX` REAL,\n"
                    + "    `checkpointY` REAL,\n"
                    + "    `checkpointZ` REAL,\n"
                    + "    `checkpointPitch` FLOAT,\n"
                    + "    `checkpointYaw` FLOAT,\n"
                    + "    `vcheckpointX` REAL,\n"
                    + "    `vcheckpointY` REAL,\n"
                    + "    `vcheckpointZ` REAL,\n"
                    + "    `vcheckpointPitch` FLOAT,\n"
                    + "    `vcheckpointYaw` FLOAT\n"
                    + ");\n", "playersworldcheckpoints");
        }
        else {
            // utf8_bin makes comparisons on playeruuid and world binary, so they are
            // case-sensitive and the UUID text in queries must match the stored form exactly.
            query = String.format("CREATE TABLE IF NOT EXISTS %s (\n"
                    + "    `playeruuid` text COLLATE utf8_bin,\n"
                    + "    `world` text COLLATE utf8_bin NOT NULL,\n"
                    + "    `islastcheckpointreachedavictorycheckpoint` int(1) NOT NULL,\n"
                    + "    `checkpointX` double NOT NULL,\n"
                    + "    `checkpointY` double NOT NULL,\n"
                    + "    `checkpointZ` double NOT NULL,\n"
                    + "    `checkpointPitch` float NOT NULL,\n"
                    + "    `checkpointYaw` float NOT NULL,\n"
                    + "    `vcheckpointX` double NOT NULL,\n"
                    + "    `vcheckpointY` double NOT NULL,\n"
                    + "    `vcheckpointZ` double NOT NULL,\n"
                    + "    `vcheckpointPitch` float NOT NULL,\n"
                    + "    `vcheckpointYaw` float NOT NULL\n"
                    + ");\n", "playersworldcheckpoints");
        }
        return query;
    }

    /**
     * Maps every row to a PlayerCheckpointEntity. If an SQLException occurs partway through, the
     * rows already read stay in the returned list, so a caller may get a partial list; with no
     * rows or an immediate failure the list is empty, never null.
     */
    public static List<PlayerCheckpointEntity> findAll() {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement psWorldCheckpoints = null;
        ResultSet rsWorldCheckpoints = null;
        List<PlayerCheckpointEntity> playerCheckpointEntities = new ArrayList<>();
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();

            psWorldCheckpoints = conn.prepareStatement("SELECT * FROM playersworldcheckpoints");
            rsWorldCheckpoints = psWorldCheckpoints.executeQuery();
            while (rsWorldCheckpoints.next()) {
                PlayerCheckpointEntity playerCheckpointEntity = new PlayerCheckpointEntity();
                playerCheckpointEntity.setPlayerUUID(rsWorldCheckpoints.getString("playeruuid"));
                playerCheckpointEntity.setWorld(rsWorldCheckpoints.getString("world"));
                // The flag is stored as an integer; JDBC getBoolean reads 1 as true and 0 as
                // false.
                playerCheckpointEntity.setLastCheckpointReachedAVictoryCheckpoint(rsWorldCheckpoints.getBoolean("islastcheckpointreachedavictorycheckpoint"));
                // getDouble and getFloat return 0 for SQL NULL, so nullable SQLite coordinates
                // read back as 0.0 rather than failing.
                playerCheckpointEntity.setCheckpointX(rsWorldCheckpoints.getDouble("checkpointX"));
                playerCheckpointEntity.setCheckpointY(rsWorldCheckpoints.getDouble("checkpointY"));
                playerCheckpointEntity.setCheckpointZ(rsWorldCheckpoints.getDouble("checkpointZ"));
                playerCheckpointEntity.setCheckpointPitch(rsWorldCheckpoints.getFloat("checkpointPitch"));
                playerCheckpointEntity.setCheckpointYaw(rsWorldCheckpoints.getFloat("checkpointYaw"));
                playerCheckpointEntity.setVcheckpointX(rsWorldCheckpoints.getDouble("vcheckpointX"));
                playerCheckpointEntity.setVcheckpointY(rsWorldCheckpoints.getDouble("vcheckpointY"));
                playerCheckpointEntity.setVcheckpointZ(rsWorldCheckpoints.getDouble("vcheckpointZ"));
                playerCheckpointEntity.setVcheckpointPitch(rsWorldCheckpoints.getFloat("vcheckpointPitch"));
                playerCheckpointEntity.setVcheckpointYaw(rsWorldCheckpoints.getFloat("vcheckpointYaw"));
                playerCheckpointEntities.add(playerCheckpointEntity);
            }
            // Closing here and again in finally is harmless because JDBC defines close on an
            // already closed statement as having no effect.
            psWorldCheckpoints.close();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            // Runs on success and failure alike, so the connection is released even when the query
            // throws; a failure while closing is logged separately from the query error.
            try {
                if (psWorldCheckpoints != null) {
                    psWorldCheckpoints.close();
                }
                if (rsWorldCheckpoints != null) {
                    rsWorldCheckpoints.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException ex) {
                Errors.logSQLCloseException(plugin, ex);
            }
        }
        return playerCheckpointEntities;
    }

    /**
     * Returns true when at least one row matches both the player and the world. A database error
     * also yields false, so callers cannot tell "no row" apart from "lookup failed".
     */
    public static boolean exists(String playerUUID, String worldName) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement psWorldCheckpointsExists = null;
        boolean worldCheckpointExists = false;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();

            psWorldCheckpointsExists = conn.prepareStatement("SELECT * FROM playersworldcheckpoints WHERE playeruuid = ? AND world = ?");
            psWorldCheckpointsExists.setString(1, playerUUID);
            psWorldCheckpointsExists.setString(2, worldName);
            // The result set is a local here, so it is closed inside the try; the finally block
            // tracks only the statement and connection.
            ResultSet rsWorldCheckpointsExists = psWorldCheckpointsExists.executeQuery();
            if (rsWorldCheckpointsExists.next()) {
                worldCheckpointExists = true;
            }
            rsWorldCheckpointsExists.close();
            psWorldCheckpointsExists.close();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            try {
                if (psWorldCheckpointsExists != null) {
                    psWorldCheckpointsExists.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException ex) {
                Errors.logSQLCloseException(plugin, ex);
            }
        }
        return worldCheckpointExists;
    }

    /**
     * Writes the location into the victory set when the flag is true and into the ordinary set
     * otherwise, and stores the flag; the other set is left as it was. Example: a row with
     * ordinary (10, 64, 5) and a zeroed victory set, updated with flag true at (100, 70, -3),
     * keeps the ordinary set, gets victory (100, 70, -3) and flag 1. Only rows that already exist
     * for that player and world change; with none, nothing is written, so a first checkpoint must
     * go through insert.
     */
    public static void update(String playerUUID, Location lastCheckpointReached, boolean isLastCheckpointReachedAVictoryCheckpoint) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement psWorldUpdateCheckpoints = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            if (isLastCheckpointReachedAVictoryCheckpoint) {
                psWorldUpdateCheckpoints = conn.prepareStatement("UPDATE playersworldcheckpoints SET vcheckpointX = ?, vcheckpointY = ?, vcheckpointZ = ?, "
                        + "vcheckpointPitch = ?, vcheckpointYaw = ?,islastcheckpointreachedavictorycheckpoint = ? WHERE playeruuid = ? AND world = ?");
            } else {
                psWorldUpdateCheckpoints = conn.prepareStatement("UPDATE playersworldcheckpoints SET checkpointX = ?, checkpointY = ?, checkpointZ = ?, "
                        + "checkpointPitch = ?, checkpointYaw = ?,islastcheckpointreachedavictorycheckpoint = ? WHERE playeruuid = ? AND world = ?");
            }
            // Both statements place the five coordinates first, then the flag, then the player and
            // world, so the same bindings serve either branch.
            psWorldUpdateCheckpoints.setDouble(1, lastCheckpointReached.getX());
            psWorldUpdateCheckpoints.setDouble(2, lastCheckpointReached.getY());
            psWorldUpdateCheckpoints.setDouble(3, lastCheckpointReached.getZ());
            psWorldUpdateCheckpoints.setFloat(4, lastCheckpointReached.getPitch());
            psWorldUpdateCheckpoints.setFloat(5, lastCheckpointReached.getYaw());
            psWorldUpdateCheckpoints.setBoolean(6, isLastCheckpointReachedAVictoryCheckpoint);
            psWorldUpdateCheckpoints.setString(7, playerUUID);
            // If the Location has no world, requireNonNull throws NullPointerException, which is
            // not caught here and propagates to the caller; the finally block still closes the
            // connection.
            psWorldUpdateCheckpoints.setString(8, Objects.requireNonNull(lastCheckpointReached.getWorld()).getName());
            psWorldUpdateCheckpoints.executeUpdate();
            psWorldUpdateCheckpoints.close();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            try {
                if (psWorldUpdateCheckpoints != null) {
                    psWorldUpdateCheckpoints.close();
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
     * Adds one row with the location in the set chosen by the flag. Example: flag false at (10,
     * 64, 5, pitch 0, yaw 90) stores that in the checkpoint columns and zeros in every vcheckpoint
     * column, with flag 0.
     */
    public static void insert(String playerUUID, Location lastCheckpointReached, boolean isLastCheckpointReachedAVictoryCheckpoint) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement psWorldUpdateCheckpoints = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            // Column order here fixes the parameter indexes: 1 player, 2 world, 3 to 7 ordinary
            // set, 8 to 12 victory set, 13 flag.
            psWorldUpdateCheckpoints = conn
                    .prepareStatement("INSERT INTO playersworldcheckpoints (playeruuid,world, checkpointX, checkpointY, checkpointZ, checkpointPitch, checkpointYaw,"
                            + "vcheckpointX, vcheckpointY, vcheckpointZ, vcheckpointPitch, vcheckpointYaw,islastcheckpointreachedavictorycheckpoint)"
                            + " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)");
            psWorldUpdateCheckpoints.setString(1, playerUUID);
            psWorldUpdateCheckpoints.setString(2, Objects.requireNonNull(lastCheckpointReached.getWorld()).getName());

            // The unused set is filled with zeros instead of left NULL because the MySQL-style
            // table declares every coordinate column NOT NULL.
            if (isLastCheckpointReachedAVictoryCheckpoint) {
                psWorldUpdateCheckpoints.setDouble(3, 0.0);
                psWorldUpdateCheckpoints.setDouble(4, 0.0);
                psWorldUpdateCheckpoints.setDouble(5, 0.0);
                psWorldUpdateCheckpoints.setFloat(6, 0);
                psWorldUpdateCheckpoints.setFloat(7, 0);

                psWorldUpdateCheckpoints.setDouble(8, lastCheckpointReached.getX());
                psWorldUpdateCheckpoints.setDouble(9, lastCheckpointReached.getY());
                psWorldUpdateCheckpoints.setDouble(10, lastCheckpointReached.getZ());
                psWorldUpdateCheckpoints.setFloat(11, lastCheckpointReached.getPitch());
                psWorldUpdateCheckpoints.setFloat(12, lastCheckpointReached.getYaw());
            } else {
                psWorldUpdateCheckpoints.setDouble(3, lastCheckpointReached.getX());
                psWorldUpdateCheckpoints.setDouble(4, lastCheckpointReached.getY());
                psWorldUpdateCheckpoints.setDouble(5, lastCheckpointReached.getZ());
                psWorldUpdateCheckpoints.setFloat(6, lastCheckpointReached.getPitch());
                psWorldUpdateCheckpoints.setFloat(7, lastCheckpointReached.getYaw());

                psWorldUpdateCheckpoints.setDouble(8, 0.0);
                psWorldUpdateCheckpoints.setDouble(9, 0.0);
                psWorldUpdateCheckpoints.setDouble(10, 0.0);
                psWorldUpdateCheckpoints.setFloat(11, 0);
                psWorldUpdateCheckpoints.setFloat(12, 0);
            }
            psWorldUpdateCheckpoints.setBoolean(13, isLastCheckpointReachedAVictoryCheckpoint);
            psWorldUpdateCheckpoints.executeUpdate();
            psWorldUpdateCheckpoints.close();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            try {
                if (psWorldUpdateCheckpoints != null) {
                    psWorldUpdateCheckpoints.close();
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
     * Removes this player's rows in every world. The UUID is compared as text, so it must match
     * the string form stored by insert.
     */
    public static void deleteByPlayerUUID(String playerUUID) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement psClearWorldCheckpoints = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            psClearWorldCheckpoints = conn
                    .prepareStatement("DELETE FROM playersworldcheckpoints WHERE playeruuid = ?");
            psClearWorldCheckpoints.setString(1, playerUUID);
            psClearWorldCheckpoints.executeUpdate();
            psClearWorldCheckpoints.close();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            try {
                if (psClearWorldCheckpoints != null) {
                    psClearWorldCheckpoints.close();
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
     * Empties the table for all players and worlds; the statement is closed only in the finally
     * block.
     */
    public static void deleteAll() {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            ps = conn
                    .prepareStatement("DELETE FROM playersworldcheckpoints");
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
     * Delete a player checkpoint from database.
     *
     * @param playerUUID player's UUID whom checkpoint should removed. If null the checkpoints of all players in the world will be removed.
     * @param worldName the world from which the player's chekpoint should be removed.
     */
    public static void deleteWorldCheckpointData(UUID playerUUID, String worldName) {
        // Passing a null connection makes the three-argument overload open and close a connection
        // of its own.
        deleteWorldCheckpointData(playerUUID, worldName, null);
    }

    /**
     * Delete a player checkpoint from database.
     *
     * @param playerUUID player's UUID whom checkpoint should removed. If null the checkpoints of all players in the world will be removed.
     * @param worldName the world from which the player's chekpoint should be removed.
     * @param conn an existing connection (can be null).
     */
    public static void deleteWorldCheckpointData(UUID playerUUID, String worldName, Connection conn) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        PreparedStatement psClearWorldCheckpoints = null;
        // Recorded before conn may be reassigned, so that the finally block closes only a
        // connection opened here; a connection passed in by the caller stays open and remains the
        // caller's to close.
        boolean existingConnection = conn != null;
        try {
            if (!existingConnection) {
                conn = plugin.getPluginDatabase().getSQLConnection();
            }
            psClearWorldCheckpoints = conn
                    .prepareStatement("DELETE FROM playersworldcheckpoints WHERE world = ?" + (playerUUID == null ? "" : "AND playeruuid = ?"));

            psClearWorldCheckpoints.setString(1, worldName);
            if (playerUUID != null) {
                // UUID.toString gives the standard hyphenated lowercase form, which must equal the
                // stored playeruuid text for a row to match.
                psClearWorldCheckpoints.setString(2, playerUUID.toString());
            }
            psClearWorldCheckpoints.executeUpdate();
            psClearWorldCheckpoints.close();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            try {
                if (psClearWorldCheckpoints != null) {
                    psClearWorldCheckpoints.close();
                }
                // Both conditions are needed: a caller-supplied connection is never closed here,
                // and conn can still be null if getSQLConnection failed.
                if (!existingConnection && conn != null) {
                    conn.close();
                }
            } catch (SQLException ex) {
                Errors.logSQLCloseException(plugin, ex);
            }
        }
    }

}
