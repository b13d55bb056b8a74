/*
 * Persists race run groups, the numbered copies of a run, each with a status, a start time, the
 * order index of its current level and a finish time. A group is inserted with create, advanced
 * with updateCurrentLevelOrderIndex and closed with markFinished. findByRunId reads rows back
 * through readRow, and deleteAllByBuildId removes a whole build's groups by way of the run table.
 * Each method opens and closes its own connection and logs SQLExceptions rather than throwing
 * them.
 */
package eu.jaltano.multilevelrace.repository;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.common.database.Errors;
import eu.jaltano.multilevelrace.RunGroupStatus;
import eu.jaltano.multilevelrace.entity.RaceRunGroupEntity;
import eu.jaltano.multilevelrace.mapper.RaceRunGroupMapper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public final class RaceRunGroupRepository {

    private RaceRunGroupRepository() {
    }

    /**
     * UNIQUE (run_id, copy_index) allows each copy index once per run, so a second insert of the
     * same pair fails. In SQLite, _id INTEGER PRIMARY KEY aliases the rowid and gets a value on
     * insert. The SQLite variant also limits status to the three listed names, while the other
     * only bounds its length to 16 characters.
     */
    public static String getCreateTableStatement(boolean isSqlLite) {
        if (isSqlLite) {
            return String.format("""
                    CREATE TABLE IF NOT EXISTS %s (
                        `_id` INTEGER PRIMARY KEY,
                        `run_id` INTEGER NOT NULL,
                        `copy_index` INTEGER NOT NULL,
                        `status` TEXT NOT NULL CHECK (`status` IN ('PENDING_START','RUNNING','FINISHED')),
                        `start_at_ms` INTEGER NOT NULL,
                        `current_level_order_index` INTEGER,
                        `finished_at_ms` INTEGER,
                        UNIQUE (`run_id`, `copy_index`)
                    );
                    """, "multi_level_race_run_group");
        }
        return String.format("""
                CREATE TABLE IF NOT EXISTS %s (
                    `_id` int(11) NOT NULL AUTO_INCREMENT PRIMARY KEY,
                    `run_id` int(11) NOT NULL,
                    `copy_index` int(11) NOT NULL,
                    `status` varchar(16) NOT NULL,
                    `start_at_ms` bigint NOT NULL,
                    `current_level_order_index` int(11) DEFAULT NULL,
                    `finished_at_ms` bigint DEFAULT NULL,
                    UNIQUE KEY `uq_mlrrg_run_copy` (`run_id`, `copy_index`),
                    KEY `idx_mlrrg_run_status` (`run_id`, `status`)
                );
                """, "multi_level_race_run_group");
    }

    /**
     * Supplies the (run_id, status) index for SQLite; the other dialect declares it inline in the
     * table statement.
     */
    public static String[] getCreateIndexStatementsForSqlLite() {
        return new String[] {
            "CREATE INDEX IF NOT EXISTS `idx_mlrrg_run_status` ON multi_level_race_run_group"
                    + "(`run_id`, `status`);"
        };
    }

    /**
     * Inserts a new group and returns its DB id, or null on failure.
     */
    public static Integer create(
            int runId,
            int copyIndex,
            RunGroupStatus status,
            long startAtMs,
            Integer currentLevelOrderIndex) {
        // Builds the entity through RaceRunGroupMapper and reuses the entity insert, so both
        // overloads share one SQL path and the same null-on-failure result.
        return create(
                RaceRunGroupMapper.toEntity(runId, copyIndex, status, startAtMs, currentLevelOrderIndex));
    }

    /**
     * Inserts the provided entity payload and writes back generated DB id on the
     * entity.
     */
    public static Integer create(RaceRunGroupEntity entity) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        String sql =
                "INSERT INTO multi_level_race_run_group"
                        + " (`run_id`, `"
                        + "copy_index`, `"
                        + "status`, `"
                        + "start_at_ms`, `"
                        + "current_level_order_index`, `"
                        + "finished_at_ms`) VALUES (?, ?, ?, ?, ?, ?)";
        // RETURN_GENERATED_KEYS makes the driver expose the _id the database assigns, which is
        // read back after executeUpdate.
        try (
                Connection conn = plugin.getPluginDatabase().getSQLConnection();
                PreparedStatement ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            ps.setInt(1, entity.getRunId());
            ps.setInt(2, entity.getCopyIndex());
            // Status goes in as the entity's text; on SQLite a value outside PENDING_START,
            // RUNNING or FINISHED fails the CHECK, which ends in a logged exception and a null
            // return.
            ps.setString(3, entity.getStatus());
            ps.setLong(4, entity.getStartAtMs());
            // Nullable columns go through setNull with an explicit SQL type, because passing a
            // null Integer to setInt would throw a NullPointerException on unboxing.
            if (entity.getCurrentLevelOrderIndex() == null) {
                ps.setNull(5, java.sql.Types.INTEGER);
            } else {
                ps.setInt(5, entity.getCurrentLevelOrderIndex());
            }
            if (entity.getFinishedAtMs() == null) {
                ps.setNull(6, java.sql.Types.BIGINT);
            } else {
                ps.setLong(6, entity.getFinishedAtMs());
            }
            ps.executeUpdate();
            try (ResultSet keys = ps.getGeneratedKeys()) {
                // If no key row comes back, the method falls through to null even though the
                // insert ran.
                if (keys.next()) {
                    int id = keys.getInt(1);
                    entity.setId(id);
                    return id;
                }
            }
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        }
        return null;
    }

    /**
     * Updates the current level pointer for group progression.
     */
    public static void updateCurrentLevelOrderIndex(int groupId, int newOrderIndex) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        // Only the pointer changes; status and times stay as they are. A group id that matches no
        // row updates nothing and raises no error.
        String sql = "UPDATE multi_level_race_run_group"
                + " SET `current_level_order_index` = ?"
                + " WHERE `_id` = ?";
        try (
                Connection conn = plugin.getPluginDatabase().getSQLConnection();
                PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setInt(1, newOrderIndex);
            ps.setInt(2, groupId);
            ps.executeUpdate();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        }
    }

    /**
     * Marks the group as FINISHED and clears the current level pointer.
     */
    public static void markFinished(int groupId, long finishedAtMs) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        // No status condition applies, so a second call on an already finished group overwrites
        // its finish time.
        String sql = "UPDATE multi_level_race_run_group"
                + " SET `status` = 'FINISHED',"
                + " `current_level_order_index` = NULL,"
                + " `finished_at_ms` = ?"
                + " WHERE `_id` = ?";
        try (Connection conn = plugin.getPluginDatabase().getSQLConnection();
                PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setLong(1, finishedAtMs);
            ps.setInt(2, groupId);
            ps.executeUpdate();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        }
    }

    /**
     * Returns all groups (copies) belonging to a run, ordered by id ascending.
     */
    public static List<RaceRunGroupEntity> findByRunId(int runId) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        String sql = "SELECT * FROM multi_level_race_run_group"
                + " WHERE `run_id` = ?"
                + " ORDER BY `_id` ASC";
        // Stays empty both when the run has no groups and when the query fails, since the
        // exception is only logged.
        List<RaceRunGroupEntity> out = new ArrayList<>();
        try (
                Connection conn = plugin.getPluginDatabase().getSQLConnection();
                PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setInt(1, runId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    out.add(readRow(rs));
                }
            }
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        }
        return out;
    }

    /**
     * Deletes all run groups linked to runs of the given build.
     */
    public static void deleteAllByBuildId(int buildId) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        // Selects the build's run ids from the run table, so this must run before those runs are
        // deleted and after the member rows, whose delete finds groups through this table.
        String sql = "DELETE FROM multi_level_race_run_group"
                + " WHERE `run_id` IN ("
                + "  SELECT `_id` FROM multi_level_race_run"
                + "  WHERE `build_id` = ?"
                + ")";
        try (
                Connection conn = plugin.getPluginDatabase().getSQLConnection();
                PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setInt(1, buildId);
            ps.executeUpdate();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        }
    }

    private static RaceRunGroupEntity readRow(ResultSet rs) throws SQLException {
        RaceRunGroupEntity e = new RaceRunGroupEntity();
        e.setId(rs.getInt("_id"));
        e.setRunId(rs.getInt("run_id"));
        e.setCopyIndex(rs.getInt("copy_index"));
        e.setStatus(rs.getString("status"));
        e.setStartAtMs(rs.getLong("start_at_ms"));
        // getInt returns 0 for SQL NULL, so wasNull separates a stored 0 from no value. A NULL
        // pointer reads as 0 with wasNull true and becomes null, while a stored 0 stays 0.
        int cur = rs.getInt("current_level_order_index");
        e.setCurrentLevelOrderIndex(rs.wasNull() ? null : cur);
        // Same handling for the finish time, so a group without one carries null rather than 0.
        long fin = rs.getLong("finished_at_ms");
        e.setFinishedAtMs(rs.wasNull() ? null : fin);
        return e;
    }
}
