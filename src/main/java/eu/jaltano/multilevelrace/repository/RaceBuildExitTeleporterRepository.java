/*
 * Stores exit teleporter positions for race builds in one SQL table, one row per build, level
 * order index and copy index, holding a world string and integer block coordinates. Table DDL is
 * provided for SQLite and for the other dialect; SQLite gets its build_id index from a separate
 * statement. Every public operation opens its own connection from the plugin database and logs SQL
 * errors instead of throwing. Failures therefore show up only as logs, empty or partial lists, or
 * ids left unchanged. Shared helpers bind parameters through a small functional interface and map
 * rows through readRow.
 */
package eu.jaltano.multilevelrace.repository;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.common.database.Errors;
import eu.jaltano.multilevelrace.entity.RaceBuildExitTeleporterEntity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public final class RaceBuildExitTeleporterRepository {

    private RaceBuildExitTeleporterRepository() {
    }

    /**
     * SQLite uses INTEGER PRIMARY KEY for the auto id and declares the unique triple inline; the
     * other form uses AUTO_INCREMENT with named unique and build_id keys. %s is always filled with
     * the same fixed table name that the queries below use.
     */
    public static String getCreateTableStatement(boolean isSqlLite) {
        if (isSqlLite) {
            return String.format("""
                    CREATE TABLE IF NOT EXISTS %s (
                        `_id` INTEGER PRIMARY KEY,
                        `build_id` INTEGER NOT NULL,
                        `level_order_index` INTEGER NOT NULL,
                        `copy_index` INTEGER NOT NULL,
                        `world` TEXT NOT NULL,
                        `x` INTEGER NOT NULL,
                        `y` INTEGER NOT NULL,
                        `z` INTEGER NOT NULL,
                        UNIQUE (`build_id`, `level_order_index`, `copy_index`)
                    );
                    """, "multi_level_race_exit_teleporter");
        }
        return String.format("""
                CREATE TABLE IF NOT EXISTS %s (
                    `_id` int(11) NOT NULL AUTO_INCREMENT PRIMARY KEY,
                    `build_id` int(11) NOT NULL,
                    `level_order_index` int(11) NOT NULL,
                    `copy_index` int(11) NOT NULL,
                    `world` varchar(64) NOT NULL,
                    `x` int(11) NOT NULL,
                    `y` int(11) NOT NULL,
                    `z` int(11) NOT NULL,
                    UNIQUE KEY `uq_mlret_build_level_copy` (`build_id`, `level_order_index`, `copy_index`),
                    KEY `idx_mlret_build` (`build_id`)
                );
                """, "multi_level_race_exit_teleporter");
    }

    /**
     * Only SQLite needs this, because the other dialect declares idx_mlret_build inside CREATE
     * TABLE.
     */
    public static String[] getCreateIndexStatementsForSqlLite() {
        return new String[] {
            "CREATE INDEX IF NOT EXISTS `idx_mlret_build` ON multi_level_race_exit_teleporter(`build_id`);"
        };
    }

    /**
     * Replaces the teleporter for one build, level and copy by deleting any existing row and then
     * inserting. The two steps run on separate connections and are not wrapped in a transaction.
     */
    public static void upsert(RaceBuildExitTeleporterEntity entity) {
        // Deleting first keeps the insert clear of the unique key on build_id, level_order_index
        // and copy_index.
        deleteByBuildLevelCopy(
                entity.getBuildId(), entity.getLevelOrderIndex(), entity.getCopyIndex());
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        String sql = "INSERT INTO multi_level_race_exit_teleporter"
                + " (`build_id`, `level_order_index`, `copy_index`,`world`, `x`, `y`, `z`) VALUES (?,?,?,?,?,?,?)";
        try (Connection conn = plugin.getPluginDatabase().getSQLConnection();
                PreparedStatement ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            ps.setInt(1, entity.getBuildId());
            ps.setInt(2, entity.getLevelOrderIndex());
            ps.setInt(3, entity.getCopyIndex());
            ps.setString(4, entity.getWorld());
            ps.setInt(5, entity.getX());
            ps.setInt(6, entity.getY());
            ps.setInt(7, entity.getZ());
            ps.executeUpdate();
            // On success the generated _id is written back into the passed entity; if no key comes
            // back, or the insert fails, the entity's id is left as it was.
            try (ResultSet keys = ps.getGeneratedKeys()) {
                if (keys.next()) {
                    entity.setId(keys.getInt(1));
                }
            }
        } catch (SQLException ex) {
            // The error is logged and not rethrown, so callers can only notice a failed insert
            // through the unchanged id.
            Errors.logSQLException(plugin, ex);
        }
    }

    public static void deleteByBuildLevelCopy(int buildId, int levelOrderIndex, int copyIndex) {
        runUpdate("DELETE FROM multi_level_race_exit_teleporter"
                + " WHERE `build_id` = ? AND `level_order_index` = ? AND `copy_index` = ?",
                ps -> {
                    ps.setInt(1, buildId);
                    ps.setInt(2, levelOrderIndex);
                    ps.setInt(3, copyIndex);
                });
    }

    public static void deleteAllByBuildId(int buildId) {
        runUpdate("DELETE FROM multi_level_race_exit_teleporter WHERE `build_id` = ?",
                ps -> ps.setInt(1, buildId));
    }

    /**
     * The binder is empty because this query has no placeholders.
     */
    public static List<RaceBuildExitTeleporterEntity> findAll() {
        return queryMany("SELECT * FROM multi_level_race_exit_teleporter", ps -> {
        });
    }

    public static List<RaceBuildExitTeleporterEntity> findByBuildId(int buildId) {
        return queryMany("SELECT * FROM multi_level_race_exit_teleporter"
                + " WHERE `build_id` = ?", ps -> ps.setInt(1, buildId));
    }

    /**
     * Returns every level's teleporter for one copy of a build, in no guaranteed order, since the
     * query has no ORDER BY.
     */
    public static List<RaceBuildExitTeleporterEntity> findByBuildIdAndCopyIndex(int buildId, int copyIndex) {
        return queryMany("SELECT * FROM multi_level_race_exit_teleporter"
                + " WHERE `build_id` = ? AND `copy_index` = ?", ps -> {
                    ps.setInt(1, buildId);
                    ps.setInt(2, copyIndex);
                });
    }

    /**
     * Shared executor for parameterised DELETE statements: the binder fills the placeholders, and
     * any SQLException, including one thrown while binding, is logged and swallowed.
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
     * Runs a SELECT and maps every row with readRow. On an SQL error the rows read so far are
     * still returned, so a failure can look like an empty or partial result.
     */
    private static List<RaceBuildExitTeleporterEntity> queryMany(String sql, PsBinder binder) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        List<RaceBuildExitTeleporterEntity> result = new ArrayList<>();
        try (Connection conn = plugin.getPluginDatabase().getSQLConnection();
                PreparedStatement ps = conn.prepareStatement(sql)) {
            binder.bind(ps);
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

    /**
     * Columns are read by name, which works with SELECT * as long as the names match those in the
     * CREATE TABLE statements.
     */
    private static RaceBuildExitTeleporterEntity readRow(ResultSet rs) throws SQLException {
        RaceBuildExitTeleporterEntity e = new RaceBuildExitTeleporterEntity();
        e.setId(rs.getInt("_id"));
        e.setBuildId(rs.getInt("build_id"));
        e.setLevelOrderIndex(rs.getInt("level_order_index"));
        e.setCopyIndex(rs.getInt("copy_index"));
        e.setWorld(rs.getString("world"));
        e.setX(rs.getInt("x"));
        e.setY(rs.getInt("y"));
        e.setZ(rs.getInt("z"));
        return e;
    }

    /**
     * Lets the lambdas passed to runUpdate and queryMany throw SQLException, which the
     * java.util.function types do not allow.
     */
    @FunctionalInterface
    private interface PsBinder {
        void bind(PreparedStatement ps) throws SQLException;
    }
}
