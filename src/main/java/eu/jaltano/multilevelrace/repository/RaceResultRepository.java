/*
 * Stores race results per run group in multi_level_race_result and reads them back joined to
 * multi_level_race_run_group, whose run_id links each group to a run. deleteAllByBuildId goes one
 * table further, through multi_level_race_run, to reach a build id. Each method opens and closes
 * its own connection. SQL errors go to Errors.logSQLException and become null, 0, an empty or
 * partial list, or no effect. The leaderboard groups results per run group and pages them with
 * LIMIT and OFFSET.
 */
package eu.jaltano.multilevelrace.repository;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.common.database.Errors;
import eu.jaltano.multilevelrace.entity.RaceResultEntity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Raw-JDBC CRUD for {@code multi_level_race_result}.
 */
public final class RaceResultRepository {

    /**
     * Static helpers only, so the class is never instantiated.
     */
    private RaceResultRepository() {
    }

    /**
     * The durations and timestamps are epoch milliseconds, which exceed int range, so MySQL uses
     * bigint while SQLite INTEGER already holds 64 bits. run_group_id is indexed, but no foreign
     * key is declared.
     */
    public static String getCreateTableStatement(boolean isSqlLite) {
        final String table = "multi_level_race_result";
        if (isSqlLite) {
            return String.format(
                    "CREATE TABLE IF NOT EXISTS %s (\n"
                            + "    `_id` INTEGER PRIMARY KEY,\n"
                            + "    `run_group_id` INTEGER NOT NULL,\n"
                            + "    `group_label` TEXT NOT NULL,\n"
                            + "    `total_duration_ms` INTEGER NOT NULL,\n"
                            + "    `finished_at_epoch_ms` INTEGER NOT NULL\n"
                            + ");\n",
                    table);
        }
        return String.format(
                "CREATE TABLE IF NOT EXISTS %s (\n"
                        + "    `_id` int(11) NOT NULL AUTO_INCREMENT PRIMARY KEY,\n"
                        + "    `run_group_id` int(11) NOT NULL,\n"
                        + "    `group_label` varchar(128) NOT NULL,\n"
                        + "    `total_duration_ms` bigint NOT NULL,\n"
                        + "    `finished_at_epoch_ms` bigint NOT NULL,\n"
                        + "    KEY `idx_mlrres_group` (`run_group_id`)\n"
                        + ");\n",
                table);
    }

    /**
     * SQLite needs the run_group_id index as a separate statement, run after the table exists.
     */
    public static String[] getCreateIndexStatementsForSqlLite() {
        return new String[]{
            "CREATE INDEX IF NOT EXISTS `idx_mlrres_group` ON "
                    + "multi_level_race_result" + "(`run_group_id`);"
        };
    }

    public static Integer create(RaceResultEntity e) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        // _id is left out of the column list so the database assigns it. The four placeholders
        // follow the setter order below.
        String sql = "INSERT INTO " + "multi_level_race_result"
                + " (`run_group_id`, `group_label`, `total_duration_ms`, `finished_at_epoch_ms`)"
                + " VALUES (?, ?, ?, ?)";
        try (Connection conn = plugin.getPluginDatabase().getSQLConnection()) {
            try (PreparedStatement ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
                ps.setInt(1, e.getRunGroupId());
                ps.setString(2, e.getGroupLabel());
                ps.setLong(3, e.getTotalDurationMs());
                ps.setLong(4, e.getFinishedAtEpochMs());
                ps.executeUpdate();
                try (ResultSet keys = ps.getGeneratedKeys()) {
                    // When a key comes back, the id is written into the entity and returned.
                    // Otherwise, or on an SQL error, the method returns null.
                    if (keys.next()) {
                        int id = keys.getInt(1);
                        e.setId(id);
                        return id;
                    }
                }
            }
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        }
        return null;
    }

    /**
     * Counts run groups of the run that have at least one result. A group with several results
     * counts once through DISTINCT. Returns 0 both when there are none and on an SQL error.
     */
    public static int countDistinctGroupsByRunId(int runId) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        String sql = "SELECT COUNT(DISTINCT r.`run_group_id`) FROM "
                + "multi_level_race_result" + " r"
                + " JOIN " + "multi_level_race_run_group" + " g"
                + " ON r.`run_group_id` = g.`_id`"
                + " WHERE g.`run_id` = ?";
        try (Connection conn = plugin.getPluginDatabase().getSQLConnection()) {
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setInt(1, runId);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        return rs.getInt(1);
                    }
                }
            }
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        }
        return 0;
    }

    public static List<LeaderboardRow> findLeaderboardForRun(int runId, int offset, int limit) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        // Produces one row per run group, with MAX applied to each column, so a group with a
        // single result passes its values through unchanged. Rows sort by duration, and ties go to
        // the earlier finish: groups at 5000 ms finishing at 100 and 90 rank the 90 first.
        String sql = "SELECT r.`run_group_id`, MAX(r.`group_label`) AS group_label,"
                + " MAX(r.`total_duration_ms`) AS total_duration_ms,"
                + " MAX(r.`finished_at_epoch_ms`) AS finished_at_epoch_ms"
                + " FROM " + "multi_level_race_result" + " r"
                + " JOIN " + "multi_level_race_run_group" + " g"
                + " ON r.`run_group_id` = g.`_id`"
                + " WHERE g.`run_id` = ?"
                + " GROUP BY r.`run_group_id`"
                + " ORDER BY total_duration_ms ASC, finished_at_epoch_ms ASC"
                + " LIMIT ? OFFSET ?";
        List<LeaderboardRow> out = new ArrayList<>();
        try (Connection conn = plugin.getPluginDatabase().getSQLConnection();
            PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setInt(1, runId);
            // limit is bound before offset to match "LIMIT ? OFFSET ?". For example, offset 10
            // with limit 10 returns ranks 11 to 20.
            ps.setInt(2, limit);
            ps.setInt(3, offset);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    out.add(new LeaderboardRow(
                            rs.getInt("run_group_id"),
                            rs.getString("group_label"),
                            rs.getLong("total_duration_ms"),
                            rs.getLong("finished_at_epoch_ms")));
                }
            }
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        }
        // After an error the list holds only the rows read before it, possibly none.
        return out;
    }

    public static void deleteAllByBuildId(int buildId) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        // The subquery collects the ids of every run group whose run belongs to the build. Only
        // result rows are deleted; the groups and runs remain.
        String sql = "DELETE FROM " + "multi_level_race_result"
                + " WHERE `run_group_id` IN ("
                + "  SELECT g.`_id` FROM " + "multi_level_race_run_group" + " g"
                + "  JOIN " + "multi_level_race_run" + " r"
                + "    ON g.`run_id` = r.`_id`"
                + "  WHERE r.`build_id` = ?)";
        try (Connection conn = plugin.getPluginDatabase().getSQLConnection();
            PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setInt(1, buildId);
            ps.executeUpdate();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        }
    }

    /**
     * One leaderboard line holds the run group id, its label, the total duration and the finish
     * time in epoch milliseconds.
     */
    public record LeaderboardRow(int runGroupId, String groupLabel, long totalDurationMs, long finishedAtEpochMs) {
    }
}
