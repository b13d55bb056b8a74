/*
 * Provides static JDBC access to the table of bonus pickups. Each method opens its own connection
 * from the plugin database and runs one parameterized statement. An SQLException is logged and
 * turned into a fallback result (false, a partial list or 0) rather than thrown. closeQuietly in a
 * finally block releases the result set, statement and connection. The schema keeps at most one
 * row per component and player pair.
 */
package eu.jaltano.component.bonus.repository;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.common.database.Errors;
import eu.jaltano.common.items.ComponentType;
import eu.jaltano.component.bonus.entity.BonusObtainedEntity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BonusObtainedRepository {

    private BonusObtainedRepository() {
    }

    /**
     * Returns the DDL for the SQLite or the MySQL-style dialect. Both create the table only if it
     * does not exist and put a unique constraint on the component and player pair.
     */
    public static String getCreateTableStatement(boolean isSqlLite) {
        if (isSqlLite) {
            return String.format(
                    "CREATE TABLE IF NOT EXISTS %s (\n"
                    + "    `component_id` INTEGER NOT NULL,\n"
                    + "    `playeruuid` TEXT NOT NULL,\n"
                    + "    `obtained_at` TEXT NOT NULL,\n"
                    + "    UNIQUE(`component_id`, `playeruuid`)\n"
                    + ");\n",
                    BonusObtainedEntity.TABLE_NAME);
        }
        // The binary collation on playeruuid makes UUID text compare byte for byte; the unique key
        // is named here but unnamed in the SQLite branch.
        return String.format(
                "CREATE TABLE IF NOT EXISTS %s (\n"
                + "    `component_id` int(11) NOT NULL,\n"
                + "    `playeruuid` text COLLATE utf8_bin NOT NULL,\n"
                + "    `obtained_at` text NOT NULL,\n"
                + "    UNIQUE KEY `unique_bonus_player` (`component_id`, `playeruuid`)\n"
                + ");\n",
                BonusObtainedEntity.TABLE_NAME);
    }

    /**
     * Runs as two steps, each on its own connection: a lookup, then an insert when no row was
     * found. False means either the row already exists or a statement failed; true means the
     * insert ran.
     */
    public static boolean insertIfAbsent(int componentId, UUID playerUUID, String obtainedAt) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        String playerUUIDStr = playerUUID.toString();
        String selectSql = "SELECT 1 FROM " + BonusObtainedEntity.TABLE_NAME
                + " WHERE component_id = ? AND playeruuid = ?";
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            ps = conn.prepareStatement(selectSql);
            ps.setInt(1, componentId);
            ps.setString(2, playerUUIDStr);
            rs = ps.executeQuery();
            if (rs.next()) {
                // Returning inside the try still runs the finally block, so the lookup's resources
                // are closed.
                return false;
            }
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
            // A failed lookup does not go on to the insert.
            return false;
        } finally {
            closeQuietly(plugin, rs, ps, conn);
        }

        String insertSql = "INSERT INTO " + BonusObtainedEntity.TABLE_NAME
                + " (component_id, playeruuid, obtained_at) VALUES (?, ?, ?)";
        // Reset so that the second finally block closes only the insert's own resources.
        conn = null;
        ps = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            ps = conn.prepareStatement(insertSql);
            ps.setInt(1, componentId);
            ps.setString(2, playerUUIDStr);
            // Stored exactly as passed; the caller chooses the time format.
            ps.setString(3, obtainedAt);
            ps.executeUpdate();
            return true;
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
            // Covers any insert error, including a duplicate row rejected by the unique
            // constraint.
            return false;
        } finally {
            closeQuietly(plugin, null, ps, conn);
        }
    }

    /**
     * Lists every player UUID, as text, that has this component. On an error, the UUIDs read
     * before it are still returned.
     */
    public static List<String> findPlayerUUIDsByComponentId(int componentId) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        List<String> uuids = new ArrayList<>();
        String sql = "SELECT playeruuid FROM " + BonusObtainedEntity.TABLE_NAME
                + " WHERE component_id = ?";
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            ps = conn.prepareStatement(sql);
            ps.setInt(1, componentId);
            rs = ps.executeQuery();
            while (rs.next()) {
                uuids.add(rs.getString("playeruuid"));
            }
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            closeQuietly(plugin, rs, ps, conn);
        }
        return uuids;
    }

    /**
     * COUNT(*) always yields one row, so 0 comes back only for a player with no rows or after a
     * logged error.
     */
    public static int countByPlayer(UUID playerUUID) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        String sql = "SELECT COUNT(*) FROM " + BonusObtainedEntity.TABLE_NAME
                + " WHERE playeruuid = ?";
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            ps = conn.prepareStatement(sql);
            ps.setString(1, playerUUID.toString());
            rs = ps.executeQuery();
            if (rs.next()) {
                return rs.getInt(1);
            }
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            closeQuietly(plugin, rs, ps, conn);
        }
        return 0;
    }

    /**
     * Counts rows across all players and components; returns 0 on error.
     */
    public static int countTotal() {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        String sql = "SELECT COUNT(*) FROM " + BonusObtainedEntity.TABLE_NAME;
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            ps = conn.prepareStatement(sql);
            rs = ps.executeQuery();
            if (rs.next()) {
                return rs.getInt(1);
            }
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            closeQuietly(plugin, rs, ps, conn);
        }
        return 0;
    }

    /**
     * Removes every player's record of one component; the affected row count is ignored.
     */
    public static void deleteByComponent(int componentId) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        String sql = "DELETE FROM " + BonusObtainedEntity.TABLE_NAME + " WHERE component_id = ?";
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            ps = conn.prepareStatement(sql);
            ps.setInt(1, componentId);
            ps.executeUpdate();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            closeQuietly(plugin, null, ps, conn);
        }
    }

    /**
     * Removes all of one player's pickups across all areas.
     */
    public static void deleteByPlayer(UUID playerUUID) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        String sql = "DELETE FROM " + BonusObtainedEntity.TABLE_NAME + " WHERE playeruuid = ?";
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            ps = conn.prepareStatement(sql);
            ps.setString(1, playerUUID.toString());
            ps.executeUpdate();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            closeQuietly(plugin, null, ps, conn);
        }
    }

    /**
     * Matches rows through the component table: only ids of components in this area whose type is
     * the BONUS enum name are deleted.
     */
    public static void deleteByAreaId(int areaId) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        String sql = "DELETE FROM " + BonusObtainedEntity.TABLE_NAME
                + " WHERE component_id IN (SELECT _id FROM component WHERE area_id = ? AND type = ?)";
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            ps = conn.prepareStatement(sql);
            ps.setInt(1, areaId);
            // Binds the enum constant's name, so the type column has to hold that exact text.
            ps.setString(2, ComponentType.BONUS.name());
            ps.executeUpdate();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            closeQuietly(plugin, null, ps, conn);
        }
    }

    /**
     * Same area filter as deleteByAreaId, limited to one player; parameters are bound in
     * placeholder order: player, area, type.
     */
    public static void deleteByAreaIdAndPlayer(int areaId, UUID playerUUID) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        String sql = "DELETE FROM " + BonusObtainedEntity.TABLE_NAME
                + " WHERE playeruuid = ? AND component_id IN"
                + " (SELECT _id FROM component WHERE area_id = ? AND type = ?)";
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            ps = conn.prepareStatement(sql);
            ps.setString(1, playerUUID.toString());
            ps.setInt(2, areaId);
            ps.setString(3, ComponentType.BONUS.name());
            ps.executeUpdate();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            closeQuietly(plugin, null, ps, conn);
        }
    }

    /**
     * No WHERE clause: empties the whole table.
     */
    public static void deleteAll() {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        String sql = "DELETE FROM " + BonusObtainedEntity.TABLE_NAME;
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            ps = conn.prepareStatement(sql);
            ps.executeUpdate();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            closeQuietly(plugin, null, ps, conn);
        }
    }

    /**
     * Closes in the reverse order of opening and skips nulls. A close error is logged rather than
     * thrown, so it never replaces the calling method's result.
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
