/*
 * Persists the ordered levels of race builds in one table whose rows are unique per build and
 * order index. Inserts return the generated id, reads come back sorted by order index, and deletes
 * go through a shared update helper that logs SQL errors. renumberLevels reorders a build's levels
 * inside a single transaction. Unlike the other methods, which only log failures, it also throws
 * IllegalStateException after logging.
 */
package eu.jaltano.multilevelrace.repository;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.common.database.Errors;
import eu.jaltano.multilevelrace.entity.RaceBuildLevelEntity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public final class RaceBuildLevelRepository {

    private RaceBuildLevelRepository() {
    }

    /**
     * Both dialects enforce uniqueness of build_id with order_index. Creating a level at an index
     * already taken therefore fails, and renumberLevels must park rows before rewriting them.
     */
    public static String getCreateTableStatement(boolean isSqlLite) {
        if (isSqlLite) {
            return String.format("""
                    CREATE TABLE IF NOT EXISTS %s (
                        `_id` INTEGER PRIMARY KEY,
                        `build_id` INTEGER NOT NULL,
                        `order_index` INTEGER NOT NULL,
                        `level_name` TEXT NOT NULL,
                        UNIQUE (`build_id`, `order_index`)
                    );
                    """, "multi_level_race_build_level");
        }
        return String.format("""
                CREATE TABLE IF NOT EXISTS %s (
                    `_id` int(11) NOT NULL AUTO_INCREMENT PRIMARY KEY,
                    `build_id` int(11) NOT NULL,
                    `order_index` int(11) NOT NULL,
                    `level_name` varchar(128) NOT NULL,
                    UNIQUE KEY `uq_mlrbl_build_order` (`build_id`, `order_index`)
                );
                """, "multi_level_race_build_level");
    }

    /**
     * SQLite needs no extra index here, because the unique constraint already begins with
     * build_id.
     */
    public static String[] getCreateIndexStatementsForSqlLite() {
        return new String[0];
    }

    /**
     * Returns the generated id and also stores it in the entity. Returns null when the insert
     * fails, including on a duplicate order index, or when the driver returns no key.
     */
    public static Integer create(RaceBuildLevelEntity entity) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        String sql = "INSERT INTO multi_level_race_build_level"
                + " (`build_id`, `order_index`, `level_name`) VALUES (?,?,?)";
        try (Connection conn = plugin.getPluginDatabase().getSQLConnection();
                PreparedStatement ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            ps.setInt(1, entity.getBuildId());
            ps.setInt(2, entity.getOrderIndex());
            ps.setString(3, entity.getLevelName());
            ps.executeUpdate();
            try (ResultSet keys = ps.getGeneratedKeys()) {
                if (keys.next()) {
                    int id = keys.getInt(1);
                    entity.setId(id);
                    return id;
                }
            }
            // Reached only when the insert succeeded but no generated key came back.
            return null;
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
            return null;
        }
    }

    public static List<RaceBuildLevelEntity> findByBuildId(int buildId) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        List<RaceBuildLevelEntity> result = new ArrayList<>();
        // Ascending order_index gives the level sequence. The list is empty both for a build with
        // no levels and after a logged SQL error.
        String sql = "SELECT `_id`, `build_id`, `order_index`, `level_name` FROM "
                + "multi_level_race_build_level"
                + " WHERE `build_id` = ? ORDER BY `order_index` ASC";
        try (Connection conn = plugin.getPluginDatabase().getSQLConnection();
                PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setInt(1, buildId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    result.add(readRow(rs));
                }
            }
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        }
        return result;
    }

    public static void deleteAllByBuildId(int buildId) {
        runUpdate("DELETE FROM multi_level_race_build_level WHERE `build_id` = ?",
                ps -> ps.setInt(1, buildId));
    }

    /**
     * Removing a level other than the last leaves a gap in order_index; renumberLevels rewrites
     * the indexes starting from 0.
     */
    public static void deleteById(int id) {
        runUpdate("DELETE FROM multi_level_race_build_level WHERE `_id` = ?",
                ps -> ps.setInt(1, id));
    }

    /**
     * Atomically rewrites order_index for every level of the given build, assigning each level its position in orderedLevelIds (0-based).
     */
    public static void renumberLevels(int buildId, int[] orderedLevelIds) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        // Levels are first moved to negative indexes so the new indexes never collide with the unique key
        String parkSql = "UPDATE multi_level_race_build_level"
                + " SET `order_index` = -`_id` WHERE `build_id` = ?";
        // Each parked level holds minus its own _id, for example _id 7 sits at -7. Ids are
        // distinct, so parked values are too, and all of them stay below the new indexes 0 to n-1.
        String setSql = "UPDATE multi_level_race_build_level"
                + " SET `order_index` = ? WHERE `_id` = ?";
        try (Connection conn = plugin.getPluginDatabase().getSQLConnection()) {
            // The previous auto-commit mode is saved so the finally block can restore it before
            // the connection is closed.
            boolean originalAutoCommit = conn.getAutoCommit();
            // With auto-commit off, the park step and the batch form one transaction, so a failure
            // partway never leaves levels at parked values.
            conn.setAutoCommit(false);
            try {
                try (PreparedStatement park = conn.prepareStatement(parkSql)) {
                    park.setInt(1, buildId);
                    park.executeUpdate();
                }
                try (PreparedStatement set = conn.prepareStatement(setSql)) {
                    // Position i in orderedLevelIds becomes that level's order_index; for example
                    // ids {12, 5, 9} give 12 to 0, 5 to 1 and 9 to 2. Levels of the build missing
                    // from the array keep their negative parked index.
                    for (int i = 0; i < orderedLevelIds.length; i++) {
                        set.setInt(1, i);
                        set.setInt(2, orderedLevelIds[i]);
                        set.addBatch();
                    }
                    // A failing statement in the batch surfaces as an SQLException, which triggers
                    // the rollback below.
                    set.executeBatch();
                }
                conn.commit();
            } catch (SQLException ex) {
                // Rolling back returns every level to its previous index; the exception is
                // rethrown so the outer handler logs it and wraps it.
                conn.rollback();
                throw ex;
            } finally {
                conn.setAutoCommit(originalAutoCommit);
            }
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
            // Unlike the rest of this class, this failure reaches the caller as an unchecked
            // exception, so it cannot be mistaken for success.
            throw new IllegalStateException("Failed to renumber levels for build " + buildId, ex);
        }
    }

    /**
     * Binding and execution errors are logged and not rethrown, so deletes fail silently apart
     * from the log.
     */
    private static void runUpdate(String sql, PsBinder binder) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        try (Connection conn = plugin.getPluginDatabase().getSQLConnection();
                PreparedStatement ps = conn.prepareStatement(sql)) {
            binder.bind(ps);
            ps.executeUpdate();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        }
    }

    /**
     * Columns are read by name and match the explicit column list selected in findByBuildId.
     */
    private static RaceBuildLevelEntity readRow(ResultSet rs) throws SQLException {
        RaceBuildLevelEntity e = new RaceBuildLevelEntity();
        e.setId(rs.getInt("_id"));
        e.setBuildId(rs.getInt("build_id"));
        e.setOrderIndex(rs.getInt("order_index"));
        e.setLevelName(rs.getString("level_name"));
        return e;
    }

    @FunctionalInterface
    private interface PsBinder {
        void bind(PreparedStatement ps) throws SQLException;
    }
}
