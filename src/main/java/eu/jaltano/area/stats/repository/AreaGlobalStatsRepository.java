/*
 * Reads and writes the area_global_stats table, which holds one row per area keyed by area_id with
 * player, victory and entry counts and the best record. Each public method takes a connection from
 * the plugin database, runs one prepared statement and closes everything in a finally block
 * through closeQuietly. SQL errors are logged through Errors and not thrown, so a failed call
 * yields an empty result or no effect. The SQL dialect for both table creation and upsert follows
 * the database's isSqlLite flag.
 */
package eu.jaltano.area.stats.repository;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.stats.entity.AreaGlobalStatsEntity;
import eu.jaltano.common.database.Errors;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;

public class AreaGlobalStatsRepository {

    /**
     * Both variants define the same columns and defaults; outside SQLite best_record_duration is a
     * bigint to hold the long written by upsert, while SQLite's INTEGER already stores 64-bit
     * values.
     */
    public static String getCreateTableStatement(boolean isSqlLite) {
        if (isSqlLite) {
            return String.format("CREATE TABLE IF NOT EXISTS %s (\n"
                            + "    `area_id`                INTEGER NOT NULL PRIMARY KEY,\n"
                            + "    `nb_players`             INTEGER NOT NULL DEFAULT 0,\n"
                            + "    `nb_total_victories`     INTEGER NOT NULL DEFAULT 0,\n"
                            + "    `nb_entries`             INTEGER NOT NULL DEFAULT 0,\n"
                            + "    `best_record_duration`   INTEGER NOT NULL DEFAULT 0,\n"
                            + "    `best_record_nb_steps`   INTEGER NOT NULL DEFAULT 0,\n"
                            + "    `best_record_nb_actions` INTEGER NOT NULL DEFAULT 0,\n"
                            + "    `best_record_nb_bonus`   INTEGER NOT NULL DEFAULT 0\n"
                            + ");\n",
                    "area_global_stats");
        } else {
            return String.format("CREATE TABLE IF NOT EXISTS %s (\n"
                            + "    `area_id`                int(11) NOT NULL PRIMARY KEY,\n"
                            + "    `nb_players`             int(11) NOT NULL DEFAULT 0,\n"
                            + "    `nb_total_victories`     int(11) NOT NULL DEFAULT 0,\n"
                            + "    `nb_entries`             int(11) NOT NULL DEFAULT 0,\n"
                            + "    `best_record_duration`   bigint  NOT NULL DEFAULT 0,\n"
                            + "    `best_record_nb_steps`   int(11) NOT NULL DEFAULT 0,\n"
                            + "    `best_record_nb_actions` int(11) NOT NULL DEFAULT 0,\n"
                            + "    `best_record_nb_bonus`   int(11) NOT NULL DEFAULT 0\n"
                            + ");\n",
                    "area_global_stats");
        }
    }

    /**
     * Returns empty both when no row exists and when the query fails, so a caller cannot tell the
     * two apart.
     */
    public static Optional<AreaGlobalStatsEntity> find(int areaId) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            ps = conn.prepareStatement("SELECT * FROM area_global_stats WHERE area_id = ?");
            ps.setInt(1, areaId);
            rs = ps.executeQuery();
            // area_id is the primary key, so at most one row can match and a single next() is
            // enough.
            if (rs.next()) {
                return Optional.of(fromResultSet(rs));
            }
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            // The finally block also runs on the early return inside the try, so the result set,
            // statement and connection are closed before the entity is handed back.
            closeQuietly(plugin, rs, ps, conn);
        }
        return Optional.empty();
    }

    /**
     * Inserts the row or, if the area already has one, overwrites every column with the entity's
     * values; counters are replaced rather than added to, so the caller must pass the full updated
     * totals, such as a row read with find and then changed.
     */
    public static void upsert(AreaGlobalStatsEntity entity) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            String sql;
            // SQLite's ON CONFLICT names the rejected row excluded, while the other branch uses
            // MySQL's ON DUPLICATE KEY UPDATE with VALUES(); both update the same seven non-key
            // columns.
            if (plugin.getPluginDatabase().isSqlLite()) {
                sql = "INSERT INTO area_global_stats (area_id, nb_players, nb_total_victories, nb_entries, "
                        + " best_record_duration, best_record_nb_steps, best_record_nb_actions, best_record_nb_bonus)" + " VALUES (?,?,?,?,?,?,?,?)"
                        + " ON CONFLICT(area_id) DO UPDATE SET"
                        + " nb_players=excluded.nb_players, nb_total_victories=excluded.nb_total_victories, nb_entries=excluded.nb_entries,"
                        + " best_record_duration=excluded.best_record_duration, best_record_nb_steps=excluded.best_record_nb_steps,"
                        + " best_record_nb_actions=excluded.best_record_nb_actions, best_record_nb_bonus=excluded.best_record_nb_bonus";
            } else {
                sql = "INSERT INTO area_global_stats (area_id, nb_players, nb_total_victories, nb_entries, "
                        + " best_record_duration, best_record_nb_steps, best_record_nb_actions, best_record_nb_bonus)" + " VALUES (?,?,?,?,?,?,?,?)"
                        + " ON DUPLICATE KEY UPDATE"
                        + " nb_players=VALUES(nb_players), nb_total_victories=VALUES(nb_total_victories), nb_entries=VALUES(nb_entries),"
                        + " best_record_duration=VALUES(best_record_duration), best_record_nb_steps=VALUES(best_record_nb_steps),"
                        + " best_record_nb_actions=VALUES(best_record_nb_actions), best_record_nb_bonus=VALUES(best_record_nb_bonus)";
            }
            ps = conn.prepareStatement(sql);
            // Parameter indexes follow the column order of the INSERT list, so adding a column
            // means shifting the indexes after it.
            ps.setInt(1, entity.getAreaId());
            ps.setInt(2, entity.getNbPlayers());
            ps.setInt(3, entity.getNbTotalVictories());
            ps.setInt(4, entity.getNbEntries());
            ps.setLong(5, entity.getBestRecordDuration());
            ps.setInt(6, entity.getBestRecordNbSteps());
            ps.setInt(7, entity.getBestRecordNbActions());
            ps.setInt(8, entity.getBestRecordNbBonus());
            ps.executeUpdate();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            closeQuietly(plugin, null, ps, conn);
        }
    }

    /**
     * Deleting an area that has no stats row affects zero rows and raises no error.
     */
    public static void deleteByAreaId(int areaId) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            ps = conn.prepareStatement("DELETE FROM area_global_stats WHERE area_id = ?");
            ps.setInt(1, areaId);
            ps.executeUpdate();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            closeQuietly(plugin, null, ps, conn);
        }
    }

    /**
     * Removes the stats of every area in one statement.
     */
    public static void deleteAll() {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            ps = conn.prepareStatement("DELETE FROM area_global_stats");
            ps.executeUpdate();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            closeQuietly(plugin, null, ps, conn);
        }
    }

    /**
     * Reads columns by name from the row the cursor already points at, so the caller must have
     * called next() and seen true.
     */
    private static AreaGlobalStatsEntity fromResultSet(ResultSet rs) throws SQLException {
        AreaGlobalStatsEntity e = new AreaGlobalStatsEntity();
        e.setAreaId(rs.getInt("area_id"));
        e.setNbPlayers(rs.getInt("nb_players"));
        e.setNbTotalVictories(rs.getInt("nb_total_victories"));
        e.setNbEntries(rs.getInt("nb_entries"));
        e.setBestRecordDuration(rs.getLong("best_record_duration"));
        e.setBestRecordNbSteps(rs.getInt("best_record_nb_steps"));
        e.setBestRecordNbActions(rs.getInt("best_record_nb_actions"));
        e.setBestRecordNbBonus(rs.getInt("best_record_nb_bonus"));
        return e;
    }

    /**
     * Closes in the reverse order of opening and skips any resource still null because a failure
     * came before it was created; a close failure is logged with its own message rather than
     * thrown.
     */
    private static void closeQuietly(JaltaNoPlugin plugin, ResultSet rs, PreparedStatement ps, Connection conn) {
        try {
            if (rs != null) rs.close();
            if (ps != null) ps.close();
            if (conn != null) conn.close();
        } catch (SQLException ex) {
            Errors.logSQLCloseException(plugin, ex);
        }
    }
}
