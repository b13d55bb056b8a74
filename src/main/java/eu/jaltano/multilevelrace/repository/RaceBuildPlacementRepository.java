/*
 * Stores and reads build placement rows, each holding two coordinate triples in a named world, a
 * type of AREA or BLOCK_REGION, and an optional subtype, copy index and area id. Every method is
 * static: it gets a connection from the plugin database, runs one prepared statement, and closes
 * both with try-with-resources. The schema comes from getCreateTableStatement; on SQLite the
 * indexes are created afterwards by getCreateIndexStatementsForSqlLite, while the other dialect
 * declares them inside the table. Each SQLException is logged through Errors and becomes a
 * fallback value (null, an empty list, 0 or false), so callers cannot tell a failure from missing
 * data.
 */
package eu.jaltano.multilevelrace.repository;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.common.database.Errors;
import eu.jaltano.multilevelrace.entity.RaceBuildPlacementEntity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Static SQL access to {@code multi_level_race_build_placement}.
 */
public final class RaceBuildPlacementRepository {

    /**
     * The private constructor blocks instantiation, since every member is static.
     */
    private RaceBuildPlacementRepository() {
    }

    /**
     * Both variants use IF NOT EXISTS, so running this against an existing table does nothing and
     * does not change its columns.
     */
    public static String getCreateTableStatement(boolean isSqlLite) {
        String table = "multi_level_race_build_placement";
        if (isSqlLite) {
            // In SQLite, INTEGER PRIMARY KEY makes _id an alias of the rowid, so it is assigned on
            // insert without AUTO_INCREMENT. The CHECK constraints reject any type or subtype
            // outside the listed values.
            return String.format("CREATE TABLE IF NOT EXISTS %s (\n"
                    + "    `_id` INTEGER PRIMARY KEY,\n"
                    + "    `build_id` INTEGER NOT NULL,\n"
                    + "    `type` TEXT NOT NULL CHECK (`type` IN ('AREA','BLOCK_REGION')),\n"
                    + "    `subtype` TEXT CHECK (`subtype` IS NULL OR `subtype` IN ('SPAWN_STRUCTURE','SAS_DOOR','SAS_DETECTION_BOX','COPY_REGION')),\n"
                    + "    `copy_index` INTEGER,\n"
                    + "    `world` TEXT NOT NULL,\n"
                    + "    `x1` INTEGER NOT NULL,\n"
                    + "    `y1` INTEGER NOT NULL,\n"
                    + "    `z1` INTEGER NOT NULL,\n"
                    + "    `x2` INTEGER NOT NULL,\n"
                    + "    `y2` INTEGER NOT NULL,\n"
                    + "    `z2` INTEGER NOT NULL,\n"
                    + "    `area_id` INTEGER\n"
                    + ");\n", table);
        } else {
            // This variant has no CHECK constraints, so type and subtype are limited only by their
            // varchar lengths of 16 and 24. The inline KEY clauses define the same two indexes
            // that the SQLite path creates separately.
            return String.format("CREATE TABLE IF NOT EXISTS %s (\n"
                    + "    `_id` int(11) NOT NULL AUTO_INCREMENT PRIMARY KEY,\n"
                    + "    `build_id` int(11) NOT NULL,\n"
                    + "    `type` varchar(16) NOT NULL,\n"
                    + "    `subtype` varchar(24) DEFAULT NULL,\n"
                    + "    `copy_index` int(11) DEFAULT NULL,\n"
                    + "    `world` varchar(64) NOT NULL,\n"
                    + "    `x1` int(11) NOT NULL,\n"
                    + "    `y1` int(11) NOT NULL,\n"
                    + "    `z1` int(11) NOT NULL,\n"
                    + "    `x2` int(11) NOT NULL,\n"
                    + "    `y2` int(11) NOT NULL,\n"
                    + "    `z2` int(11) NOT NULL,\n"
                    + "    `area_id` int(11) DEFAULT NULL,\n"
                    + "    KEY `idx_mlrbp_build` (`build_id`),\n"
                    + "    KEY `idx_mlrbp_subtype` (`build_id`, `subtype`)\n"
                    + ");\n", table);
        }
    }

    /**
     * These statements must run after the SQLite table exists. IF NOT EXISTS makes repeated runs
     * harmless. Because build_id is the leading column of the composite index, that index can also
     * serve lookups on build_id alone.
     */
    public static String[] getCreateIndexStatementsForSqlLite() {
        String table = "multi_level_race_build_placement";
        return new String[]{
                "CREATE INDEX IF NOT EXISTS `idx_mlrbp_build` ON " + table + "(`build_id`);",
                "CREATE INDEX IF NOT EXISTS `idx_mlrbp_subtype` ON " + table + "(`build_id`, `subtype`);"
        };
    }

    /**
     * Inserts every column except _id and returns the generated key, which is also written back to
     * the entity through setId. It returns null on SQLException or when the driver reports no key,
     * and in both cases the entity's id is left unchanged.
     */
    public static Integer create(RaceBuildPlacementEntity entity) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        String sql = "INSERT INTO multi_level_race_build_placement "
                + "(`build_id`, `type`, `subtype`, `copy_index`, `world`,"
                + "`x1`, `y1`, `z1`, `x2`, `y2`, `z2`, `area_id`) "
                + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
        try (Connection conn = plugin.getPluginDatabase().getSQLConnection()) {
            // RETURN_GENERATED_KEYS must be requested here, or getGeneratedKeys below would not
            // yield the new _id.
            try (PreparedStatement ps = conn.prepareStatement(sql, PreparedStatement.RETURN_GENERATED_KEYS)) {
                ps.setInt(1, entity.getBuildId());
                ps.setString(2, entity.getType());
                // Nullable fields are bound with setNull and an explicit SQL type. Passing a null
                // Integer to setInt would unbox it and throw NullPointerException.
                if (entity.getSubtype() == null) ps.setNull(3, Types.VARCHAR);
                else ps.setString(3, entity.getSubtype());
                // A copy index of 0 is stored as 0; only a null reference becomes SQL NULL.
                if (entity.getCopyIndex() == null) ps.setNull(4, Types.INTEGER);
                else ps.setInt(4, entity.getCopyIndex());
                ps.setString(5, entity.getWorld());
                ps.setInt(6, entity.getX1());
                ps.setInt(7, entity.getY1());
                ps.setInt(8, entity.getZ1());
                ps.setInt(9, entity.getX2());
                ps.setInt(10, entity.getY2());
                ps.setInt(11, entity.getZ2());
                if (entity.getAreaId() == null) ps.setNull(12, Types.INTEGER);
                else ps.setInt(12, entity.getAreaId());
                ps.executeUpdate();
                try (ResultSet keys = ps.getGeneratedKeys()) {
                    if (keys.next()) {
                        int id = keys.getInt(1);
                        entity.setId(id);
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
     * Returns rows for a given (build, subtype) pair, ordered by id ASC.
     */
    public static List<RaceBuildPlacementEntity> findByBuildIdAndSubtype(int buildId, String subtype) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        // Because NULL = NULL is not true in SQL, a null subtype matches no row, even rows whose
        // subtype is NULL, so the result is an empty list.
        String sql = "SELECT * FROM multi_level_race_build_placement "
                + "WHERE `build_id` = ? AND `subtype` = ? ORDER BY `_id` ASC";
        List<RaceBuildPlacementEntity> out = new ArrayList<>();
        // The connection and the statement share one try-with-resources and are closed in reverse
        // order, statement first.
        try (Connection conn = plugin.getPluginDatabase().getSQLConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setInt(1, buildId);
            ps.setString(2, subtype);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) out.add(readRow(rs));
            }
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        }
        return out;
    }

    /**
     * Returns all AREA-typed rows for the given build, ordered deterministically
     * by {@code copy_index} ASC then {@code _id} ASC.
     */
    public static List<RaceBuildPlacementEntity> findAreasByBuildId(int buildId) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        // copy_index is nullable. SQLite and MySQL both sort NULLs first in ascending order, so
        // copy indexes 2, NULL and 1 come back as NULL, 1, 2. Rows with the same copy index are
        // ordered by _id.
        String sql = "SELECT * FROM multi_level_race_build_placement "
                + "WHERE `build_id` = ? AND `type` = 'AREA' "
                + "ORDER BY `copy_index` ASC, `_id` ASC";
        List<RaceBuildPlacementEntity> out = new ArrayList<>();
        try (Connection conn = plugin.getPluginDatabase().getSQLConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setInt(1, buildId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) out.add(readRow(rs));
            }
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        }
        return out;
    }

    /**
     * Returns AREA rows for a single copy index, ordered by {@code _id ASC}.
     */
    public static List<RaceBuildPlacementEntity> findAreasByBuildIdAndCopyIndex(int buildId, int copyIndex) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        // Rows whose copy_index is NULL never equal the bound value, so this method never returns
        // them.
        String sql = "SELECT * FROM multi_level_race_build_placement "
                + "WHERE `build_id` = ? AND `type` = 'AREA' AND `copy_index` = ? "
                + "ORDER BY `_id` ASC";
        List<RaceBuildPlacementEntity> out = new ArrayList<>();
        try (Connection conn = plugin.getPluginDatabase().getSQLConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setInt(1, buildId);
            ps.setInt(2, copyIndex);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) out.add(readRow(rs));
            }
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        }
        return out;
    }

    /**
     * Returns all placement rows for the given build (every type + subtype).
     */
    public static List<RaceBuildPlacementEntity> findAllByBuildId(int buildId) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        // No type or subtype filter is applied, so AREA and BLOCK_REGION rows are returned
        // together in insertion-key order.
        String sql = "SELECT * FROM multi_level_race_build_placement "
                + "WHERE `build_id` = ? ORDER BY `_id` ASC";
        List<RaceBuildPlacementEntity> out = new ArrayList<>();
        try (Connection conn = plugin.getPluginDatabase().getSQLConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setInt(1, buildId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) out.add(readRow(rs));
            }
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        }
        return out;
    }

    /**
     * Columns are read by name, so the column order of SELECT * does not matter. The ResultSet
     * must already be positioned on a row.
     */
    private static RaceBuildPlacementEntity readRow(ResultSet rs) throws SQLException {
        RaceBuildPlacementEntity e = new RaceBuildPlacementEntity();
        e.setId(rs.getInt("_id"));
        e.setBuildId(rs.getInt("build_id"));
        e.setType(rs.getString("type"));
        // getString returns null for SQL NULL, so subtype needs no wasNull check.
        e.setSubtype(rs.getString("subtype"));
        // getInt returns 0 for SQL NULL. wasNull, called immediately after it, tells a stored 0,
        // which stays 0, apart from NULL, which becomes null. Any other read placed in between
        // would change what wasNull reports.
        int copyIndex = rs.getInt("copy_index");
        e.setCopyIndex(rs.wasNull() ? null : copyIndex);
        e.setWorld(rs.getString("world"));
        e.setX1(rs.getInt("x1"));
        e.setY1(rs.getInt("y1"));
        e.setZ1(rs.getInt("z1"));
        e.setX2(rs.getInt("x2"));
        e.setY2(rs.getInt("y2"));
        e.setZ2(rs.getInt("z2"));
        int areaId = rs.getInt("area_id");
        e.setAreaId(rs.wasNull() ? null : areaId);
        return e;
    }

    /** Total number of placement rows of the given build. */
    public static int countByBuildId(int buildId) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        // COUNT(*) always returns exactly one row, even when nothing matches, so the fallback 0
        // below is reached only after an SQLException.
        String sql = "SELECT COUNT(*) FROM multi_level_race_build_placement "
                + "WHERE `build_id` = ?";
        try (Connection conn = plugin.getPluginDatabase().getSQLConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setInt(1, buildId);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) return rs.getInt(1);
            }
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        }
        return 0;
    }

    /**
     * Reverse lookup: whether any placement row references the given area.
     */
    public static boolean existsByAreaId(int areaId) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        // LIMIT 1 lets the database stop at the first match, because only whether a row exists is
        // needed.
        String sql = "SELECT 1 FROM multi_level_race_build_placement "
                + "WHERE `area_id` = ? LIMIT 1";
        try (Connection conn = plugin.getPluginDatabase().getSQLConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setInt(1, areaId);
            try (ResultSet rs = ps.executeQuery()) {
                // true when at least one row references the area. The false below also covers a
                // failed query.
                return rs.next();
            }
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        }
        return false;
    }

    /**
     * Removes every placement row of the build in one statement and returns nothing. A build with
     * no rows affects zero rows without error, and a failure is only logged.
     */
    public static void deleteAllByBuildId(int buildId) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        String sql = "DELETE FROM multi_level_race_build_placement "
                + "WHERE `build_id` = ?";
        try (Connection conn = plugin.getPluginDatabase().getSQLConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setInt(1, buildId);
            ps.executeUpdate();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        }
    }
}
