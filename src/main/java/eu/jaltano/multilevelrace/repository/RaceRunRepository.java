/*
 * Persists race runs of a build: each row holds a per-build run index, a status of RUNNING,
 * FINISHED or CANCELLED, and start and end times. A run is inserted with create and leaves RUNNING
 * through markFinished or one of the two cancel updates. The finders and has-checks read the table
 * by build, run index or status, and readRow turns each row into an entity. The group and member
 * deletes locate their rows through this table, so runs must be removed last. Each method opens
 * and closes its own connection and logs SQLExceptions instead of throwing them.
 */
package eu.jaltano.multilevelrace.repository;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.common.database.Errors;
import eu.jaltano.multilevelrace.entity.RaceRunEntity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Optional;

public final class RaceRunRepository {

    private RaceRunRepository() {
    }

    /**
     * UNIQUE (build_id, run_index) gives each run index at most one row per build, which
     * findByBuildIdAndRunIndex relies on. The (build_id, status) index serves the RUNNING lookups.
     * Only the SQLite variant checks the status names.
     */
    public static String getCreateTableStatement(boolean isSqlLite) {
        if (isSqlLite) {
            return String.format("""
                    CREATE TABLE IF NOT EXISTS %s (
                        `_id` INTEGER PRIMARY KEY,
                        `build_id` INTEGER NOT NULL,
                        `run_index` INTEGER NOT NULL,
                        `status` TEXT NOT NULL CHECK (`status` IN ('RUNNING','FINISHED','CANCELLED')),
                        `started_at_ms` INTEGER NOT NULL,
                        `ended_at_ms` INTEGER,
                        UNIQUE (`build_id`, `run_index`)
                    );
                    """, "multi_level_race_run");
        }
        return String.format("""
                CREATE TABLE IF NOT EXISTS %s (
                    `_id` int(11) NOT NULL AUTO_INCREMENT PRIMARY KEY,
                    `build_id` int(11) NOT NULL,
                    `run_index` int(11) NOT NULL,
                    `status` varchar(16) NOT NULL,
                    `started_at_ms` bigint NOT NULL,
                    `ended_at_ms` bigint DEFAULT NULL,
                    UNIQUE KEY `uq_mlrr_build_run` (`build_id`, `run_index`),
                    KEY `idx_mlrr_build_status` (`build_id`, `status`)
                );
                """, "multi_level_race_run");
    }

    /**
     * Adds the (build_id, status) index for SQLite, whose table statement leaves it out.
     */
    public static String[] getCreateIndexStatementsForSqlLite() {
        return new String[] {
            "CREATE INDEX IF NOT EXISTS `idx_mlrr_build_status` ON multi_level_race_run"
                    + "(`build_id`, `status`);"
        };
    }

    /** Called on plugin startup: any RUNNING run becomes CANCELLED. */
    public static void cancelAllRunningAtStartup(long nowMs) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        // Not limited to one build: every RUNNING row gets the same end time, nowMs. Rows already
        // FINISHED or CANCELLED keep their status and end time.
        String sql = "UPDATE multi_level_race_run"
                + " SET `status` = 'CANCELLED',"
                + " `ended_at_ms` = ?"
                + " WHERE `status` = 'RUNNING'";
        try (
                Connection conn = plugin.getPluginDatabase().getSQLConnection();
                PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setLong(1, nowMs);
            ps.executeUpdate();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        }
    }

    /** True if there's at least one RUNNING run for the build (status-only). */
    public static boolean hasRunningRun(int buildId) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        // SELECT 1 with LIMIT 1 stops at the first match without reading any columns.
        String sql = "SELECT 1 FROM multi_level_race_run"
                + " WHERE `build_id` = ?"
                + " AND `status` = 'RUNNING' LIMIT 1";
        try (
                Connection conn = plugin.getPluginDatabase().getSQLConnection();
                PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setInt(1, buildId);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        } catch (SQLException ex) {
            // A failed query returns false, the same answer as no running run, so a database error
            // looks like an idle build.
            Errors.logSQLException(plugin, ex);
            return false;
        }
    }

    /**
     * Inserts the provided entity payload and writes back generated DB id on the
     * entity.
     */
    public static Integer create(RaceRunEntity entity) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        String sql =
                "INSERT INTO multi_level_race_run"
                        + " (`build_id`, `run_index"
                        + "`, `"
                        + "status`, `started_at_ms"
                        + "`, `"
                        + "ended_at_ms`) VALUES (?, ?, ?, ?, ?)";
        // Returns null when the insert fails, for example on a repeated (build_id, run_index)
        // pair, and also when no generated key comes back. On success the id is also set on the
        // entity.
        try (
                Connection conn = plugin.getPluginDatabase().getSQLConnection();
                PreparedStatement ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            ps.setInt(1, entity.getBuildId());
            ps.setInt(2, entity.getRunIndex());
            ps.setString(3, entity.getStatus());
            ps.setLong(4, entity.getStartedAtMs());
            // ended_at_ms is nullable, so a missing end time goes in as SQL NULL of type BIGINT;
            // setLong would fail to unbox a null.
            if (entity.getEndedAtMs() == null) {
                ps.setNull(5, java.sql.Types.BIGINT);
            } else {
                ps.setLong(5, entity.getEndedAtMs());
            }
            ps.executeUpdate();
            try (ResultSet keys = ps.getGeneratedKeys()) {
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
     * Sets FINISHED and the end time for one run by id, whatever its current status. An id that
     * matches no row changes nothing and raises no error.
     */
    public static void markFinished(int runId, long endedAtMs) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        String sql = "UPDATE multi_level_race_run"
                + " SET `status` = 'FINISHED',"
                + " `ended_at_ms` = ?"
                + " WHERE `_id` = ?";
        try (
                Connection conn = plugin.getPluginDatabase().getSQLConnection();
                PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setLong(1, endedAtMs);
            ps.setInt(2, runId);
            ps.executeUpdate();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        }
    }

    /**
     * Returns the build's RUNNING run, or empty when there is none or the query fails. There is no
     * ORDER BY, so if several rows were RUNNING, the database decides which one LIMIT 1 yields.
     */
    public static Optional<RaceRunEntity> findActiveByBuildId(int buildId) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        String sql = "SELECT * FROM multi_level_race_run"
                + " WHERE `build_id` = ?"
                + " AND `status` = 'RUNNING' LIMIT 1";
        try (
                Connection conn = plugin.getPluginDatabase().getSQLConnection();
                PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setInt(1, buildId);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return Optional.of(readRow(rs));
                }
            }
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        }
        return Optional.empty();
    }

    /**
     * Only the build's RUNNING rows change to CANCELLED with the given end time. FINISHED and
     * CANCELLED rows keep theirs, so a repeat call changes nothing.
     */
    public static void cancelRunningByBuildId(int buildId, long endedAtMs) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        String sql = "UPDATE multi_level_race_run"
                + " SET `status` = 'CANCELLED',"
                + " `ended_at_ms` = ?"
                + " WHERE `build_id` = ?"
                + " AND `status` = 'RUNNING'";
        try (
                Connection conn = plugin.getPluginDatabase().getSQLConnection();
                PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setLong(1, endedAtMs);
            ps.setInt(2, buildId);
            ps.executeUpdate();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        }
    }

    /**
     * Because (build_id, run_index) is unique, at most one row can match; LIMIT 1 only caps the
     * read.
     */
    public static Optional<RaceRunEntity> findByBuildIdAndRunIndex(int buildId, int runIndex) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        String sql = "SELECT * FROM multi_level_race_run"
                + " WHERE `build_id` = ?"
                + " AND `run_index` = ? LIMIT 1";
        try (
                Connection conn = plugin.getPluginDatabase().getSQLConnection();
                PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setInt(1, buildId);
            ps.setInt(2, runIndex);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return Optional.of(readRow(rs));
                }
            }
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        }
        return Optional.empty();
    }

    /**
     * Sorting by run_index descending puts the highest index first, whatever its status or start
     * time. For example, when runs 1, 2 and 3 exist, run 3 is returned.
     */
    public static Optional<RaceRunEntity> findLatestByBuildId(int buildId) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        String sql = "SELECT * FROM multi_level_race_run"
                + " WHERE `build_id` = ?"
                + " ORDER BY `run_index` DESC LIMIT 1";
        try (
                Connection conn = plugin.getPluginDatabase().getSQLConnection();
                PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setInt(1, buildId);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return Optional.of(readRow(rs));
                }
            }
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        }
        return Optional.empty();
    }

    /**
     * Matches runs of every status, unlike hasRunningRun. After a logged failure it answers false,
     * as if the build had no runs.
     */
    public static boolean hasAnyRun(int buildId) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        String sql = "SELECT 1 FROM multi_level_race_run"
                + " WHERE `build_id` = ? LIMIT 1";
        try (
                Connection conn = plugin.getPluginDatabase().getSQLConnection();
                PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setInt(1, buildId);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
            return false;
        }
    }

    /**
     * started_at_ms is NOT NULL and read directly. ended_at_ms goes through wasNull because
     * getLong returns 0 for NULL, so a row with no end time yields null rather than 0.
     */
    private static RaceRunEntity readRow(ResultSet rs) throws SQLException {
        RaceRunEntity e = new RaceRunEntity();
        e.setId(rs.getInt("_id"));
        e.setBuildId(rs.getInt("build_id"));
        e.setRunIndex(rs.getInt("run_index"));
        e.setStatus(rs.getString("status"));
        e.setStartedAtMs(rs.getLong("started_at_ms"));
        long ended = rs.getLong("ended_at_ms");
        e.setEndedAtMs(rs.wasNull() ? null : ended);
        return e;
    }

    /**
     * Deletes all runs for a given build.
     */
    public static void deleteAllByBuildId(int buildId) {
        // Must come after the group and member deletes for the same build, since both find their
        // rows through this table's build_id and would match nothing once these runs are gone.
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        String sql = "DELETE FROM multi_level_race_run"
                + " WHERE `build_id` = ?";
        try (
                Connection conn = plugin.getPluginDatabase().getSQLConnection();
                PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setInt(1, buildId);
            ps.executeUpdate();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        }
    }
}
