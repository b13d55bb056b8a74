/*
 * Static data access for the component_sync table, where each row links two component ids within
 * one area under a sync type name. Each operation gets its own connection from the plugin
 * database, runs one prepared statement, and releases resources through closeQuietly. Any
 * SQLException is logged through Errors rather than thrown. Callers therefore see failure only as
 * a -1 id from insert or an empty or partial map from the lookups. findByAreaId goes through
 * findByAreaIds, so both share one row-mapping path.
 */
package eu.jaltano.component.sync.repository;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.common.database.Errors;
import eu.jaltano.component.sync.entity.ComponentSyncEntity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class ComponentSyncRepository {

    private ComponentSyncRepository() {
    }

    /**
     * The flag picks the SQL dialect: SQLite gets INTEGER PRIMARY KEY AUTOINCREMENT and TEXT, the
     * other branch AUTO_INCREMENT and VARCHAR(64), which caps sync_type at 64 characters there.
     * Both declare cascading foreign keys to component._id, so where foreign keys are enforced,
     * deleting a component row also removes its sync rows.
     */
    public static String getCreateTableStatement(boolean isSqlLite) {
        if (isSqlLite) {
            return "CREATE TABLE IF NOT EXISTS component_sync (\n"
                    + "    `id`             INTEGER PRIMARY KEY AUTOINCREMENT,\n"
                    + "    `area_id`        INTEGER NOT NULL,\n"
                    + "    `component_a_id` INTEGER NOT NULL,\n"
                    + "    `component_b_id` INTEGER NOT NULL,\n"
                    + "    `sync_type`      TEXT NOT NULL,\n"
                    + "    FOREIGN KEY (`component_a_id`) REFERENCES component(`_id`) ON DELETE CASCADE,\n"
                    + "    FOREIGN KEY (`component_b_id`) REFERENCES component(`_id`) ON DELETE CASCADE\n"
                    + ");\n";
        } else {
            return "CREATE TABLE IF NOT EXISTS component_sync (\n"
                    + "    `id`             INT NOT NULL AUTO_INCREMENT PRIMARY KEY,\n"
                    + "    `area_id`        INT NOT NULL,\n"
                    + "    `component_a_id` INT NOT NULL,\n"
                    + "    `component_b_id` INT NOT NULL,\n"
                    + "    `sync_type`      VARCHAR(64) NOT NULL,\n"
                    + "    FOREIGN KEY (`component_a_id`) REFERENCES component(`_id`) ON DELETE CASCADE,\n"
                    + "    FOREIGN KEY (`component_b_id`) REFERENCES component(`_id`) ON DELETE CASCADE\n"
                    + ");\n";
        }
    }

    /**
     * Returns the database-generated id, read from the first column of getGeneratedKeys, or -1
     * when no key comes back or the statement fails. The entity's own id is neither read nor set
     * here, so the caller must copy the returned value into it.
     */
    public static int insert(ComponentSyncEntity entity) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet generatedKeys = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            ps = conn.prepareStatement(
                    "INSERT INTO component_sync (area_id, component_a_id, component_b_id, sync_type) VALUES (?, ?, ?, ?)",
                    Statement.RETURN_GENERATED_KEYS);
            ps.setInt(1, entity.getAreaId());
            ps.setInt(2, entity.getComponentAId());
            ps.setInt(3, entity.getComponentBId());
            ps.setString(4, entity.getSyncType());
            ps.executeUpdate();
            generatedKeys = ps.getGeneratedKeys();
            if (generatedKeys.next()) {
                return generatedKeys.getInt(1);
            }
            return -1;
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
            return -1;
        } finally {
            // The finally block runs after the return value has been read, so the key is taken
            // before the result set is closed.
            closeQuietly(plugin, generatedKeys, ps, conn);
        }
    }

    public static void deleteById(int id) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            ps = conn.prepareStatement("DELETE FROM component_sync WHERE id = ?");
            ps.setInt(1, id);
            ps.executeUpdate();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            closeQuietly(plugin, null, ps, conn);
        }
    }

    /**
     * Both placeholders get the same id, so every link in which the component is either A or B is
     * removed in one statement.
     */
    public static void deleteByComponentId(int componentId) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            ps = conn.prepareStatement("DELETE FROM component_sync WHERE component_a_id = ? OR component_b_id = ?");
            ps.setInt(1, componentId);
            ps.setInt(2, componentId);
            ps.executeUpdate();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            closeQuietly(plugin, null, ps, conn);
        }
    }

    public static void deleteByAreaId(int areaId) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            ps = conn.prepareStatement("DELETE FROM component_sync WHERE area_id = ?");
            ps.setInt(1, areaId);
            ps.executeUpdate();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            closeQuietly(plugin, null, ps, conn);
        }
    }

    /**
     * Moves every row of fromAreaId under toAreaId and leaves component ids unchanged; with equal
     * ids no row changes.
     */
    public static void reassignAreaId(int fromAreaId, int toAreaId) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            ps = conn.prepareStatement("UPDATE component_sync SET area_id = ? WHERE area_id = ?");
            ps.setInt(1, toAreaId);
            ps.setInt(2, fromAreaId);
            ps.executeUpdate();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            closeQuietly(plugin, null, ps, conn);
        }
    }

    /**
     * With no rows or after an error the map lacks the key, so the caller gets
     * Collections.emptyList, which is immutable.
     */
    public static List<ComponentSyncEntity> findByAreaId(int areaId) {
        Map<Integer, List<ComponentSyncEntity>> result = findByAreaIds(Set.of(areaId));
        return result.getOrDefault(areaId, Collections.emptyList());
    }

    public static Map<Integer, List<ComponentSyncEntity>> findByAreaIds(Set<Integer> areaIds) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Map<Integer, List<ComponentSyncEntity>> result = new HashMap<>();
        // A null or empty set returns at once without touching the database, which also avoids
        // building the invalid clause "IN ()".
        if (areaIds == null || areaIds.isEmpty()) {
            return result;
        }
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            // Builds one "?" per id; for {3, 7} this gives "IN (?, ?)". The loop below then binds
            // the ids in the set's iteration order, starting at parameter index 1.
            String placeholders = areaIds.stream().map(id -> "?").collect(Collectors.joining(", "));
            String sql = "SELECT * FROM component_sync WHERE area_id IN (" + placeholders + ")";
            ps = conn.prepareStatement(sql);
            int index = 1;
            for (Integer areaId : areaIds) {
                ps.setInt(index++, areaId);
            }
            rs = ps.executeQuery();
            while (rs.next()) {
                ComponentSyncEntity entity = new ComponentSyncEntity();
                entity.setId(rs.getInt("id"));
                entity.setAreaId(rs.getInt("area_id"));
                entity.setComponentAId(rs.getInt("component_a_id"));
                entity.setComponentBId(rs.getInt("component_b_id"));
                entity.setSyncType(rs.getString("sync_type"));
                // Groups rows by the area_id stored in each row, so requested areas that have no
                // rows get no key at all.
                result.computeIfAbsent(entity.getAreaId(), k -> new ArrayList<>()).add(entity);
            }
        } catch (SQLException ex) {
            // Rows mapped before the failure stay in the result, so a partial map can be returned
            // without any other signal.
            Errors.logSQLException(plugin, ex);
        } finally {
            closeQuietly(plugin, rs, ps, conn);
        }
        return result;
    }

    /**
     * Closes in reverse order of opening and skips null arguments. All three closes share one try,
     * so a failure closing rs or ps leaves the later resources unclosed.
     */
    private static void closeQuietly(JaltaNoPlugin plugin, ResultSet rs, PreparedStatement ps, Connection conn) {
        try {
            if (rs != null) {
                rs.close();
            }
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
