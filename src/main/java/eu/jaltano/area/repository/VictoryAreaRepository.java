/*
 * Stores the victory areas of each area as rows of the victoryareas table. Each row is one box,
 * given by its min and max corner coordinates. All access is through static JDBC calls on
 * connections taken from the plugin database. The table comes from a statement built for SQLite or
 * for another dialect. Updates replace an area's rows by deleting them all and inserting the
 * current list. Reads rebuild entities, either for the whole table or grouped by area id. Each
 * method opens and closes its own connection and logs any SQLException instead of throwing it, so
 * callers get an empty or partial result on failure.
 */
package eu.jaltano.area.repository;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.entity.AreaEntity;
import eu.jaltano.area.entity.VictoryAreaEntity;
import eu.jaltano.common.database.Errors;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class VictoryAreaRepository {

    /**
     * Builds the table definition for the dialect: SQLite gets INTEGER and REAL columns, and any
     * other database gets int(11) and double. The table has no key, so one area_id may own any
     * number of rows, which both the update and the grouped read rely on.
     */
    public static String getCreateTableStatement(boolean isSqlLite) {
        String query;
        if (isSqlLite) {
            query = String.format(
                """
                CREATE TABLE IF NOT EXISTS %s (
                    `area_id` INTEGER NOT NULL,
                    `minX` REAL NOT NULL,
                    `minY` REAL NOT NULL,
                    `minZ` REAL NOT NULL,
                    `maxX` REAL NOT NULL,
                    `maxY` REAL NOT NULL,
                    `maxZ` REAL NOT NULL
                );
                """,
            "victoryareas");
        } else {
            query = String.format(
                """
                CREATE TABLE IF NOT EXISTS %s (
                    `area_id` int(11) NOT NULL,
                    `minX` double NOT NULL,
                    `minY` double NOT NULL,
                    `minZ` double NOT NULL,
                    `maxX` double NOT NULL,
                    `maxY` double NOT NULL,
                    `maxZ` double NOT NULL
                );
                """,
            "victoryareas");
        }
        return query;
    }

    /**
     * Replaces the stored victory areas of the area. The delete runs first on its own connection,
     * then each entity of the list is inserted on a second connection. A null list therefore
     * leaves the area with no rows at all, while an empty list opens a connection but inserts
     * nothing.
     */
    public static void updateAreaVictoryAreas(AreaEntity areaEntity) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement psVictoryArea = null;

        VictoryAreaRepository.deleteAreaVictoryAreas(areaEntity.getId());
        if (areaEntity.getVictoryAreas() != null) {
            try {
                conn = plugin.getPluginDatabase().getSQLConnection();

                for (VictoryAreaEntity va : areaEntity.getVictoryAreas()) {
                    // A new statement is prepared and closed for each entity, and each row takes
                    // its area_id from the victory area entity itself, not from areaEntity.
                    psVictoryArea = conn.prepareStatement("INSERT INTO victoryareas (area_id,minX,minY,minZ,maxX,maxY,maxZ) VALUES(?,?,?,?,?,?,?);");
                    psVictoryArea.setInt(1, va.getAreaId());
                    psVictoryArea.setDouble(2, va.getMinX());
                    psVictoryArea.setDouble(3, va.getMinY());
                    psVictoryArea.setDouble(4, va.getMinZ());
                    psVictoryArea.setDouble(5, va.getMaxX());
                    psVictoryArea.setDouble(6, va.getMaxY());
                    psVictoryArea.setDouble(7, va.getMaxZ());
                    psVictoryArea.executeUpdate();
                    // The finally block closes the last statement a second time; closing an
                    // already closed JDBC statement has no effect.
                    psVictoryArea.close();
                }
            } catch (SQLException ex) {
                // An SQLException ends the loop and is only logged, so rows inserted before it
                // stay and the earlier delete is not undone.
                Errors.logSQLException(plugin, ex);
            } finally {
                try {
                    if (psVictoryArea != null) {
                        psVictoryArea.close();
                    }
                    if (conn != null) {
                        conn.close();
                    }
                } catch (SQLException ex) {
                    Errors.logSQLCloseException(plugin, ex);
                }
            }
        }
    }

    /**
     * Removes every row whose area_id matches; an id with no rows is not an error and simply
     * deletes nothing.
     */
    public static void deleteAreaVictoryAreas(int areaId) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement psRemoveVictoryArea = null;

        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            psRemoveVictoryArea = conn.prepareStatement("DELETE FROM victoryareas WHERE area_id = ?");
            psRemoveVictoryArea.setInt(1, areaId);
            psRemoveVictoryArea.executeUpdate();
            psRemoveVictoryArea.close();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            try {
                if (psRemoveVictoryArea != null) {
                    psRemoveVictoryArea.close();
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
     * Reads the whole table into new entities in result order. If reading fails partway, the rows
     * read so far are returned; if the query fails at once, the list is empty.
     */
    public static List<VictoryAreaEntity> findAll() {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement psVictoryArea = null;
        ResultSet rsVictoryArea = null;
        List<VictoryAreaEntity> victoryAreas = new ArrayList<>();

        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            psVictoryArea = conn.prepareStatement("SELECT * FROM victoryareas;");
            rsVictoryArea = psVictoryArea.executeQuery();
            while (rsVictoryArea.next()) {
                VictoryAreaEntity victoryArea = new VictoryAreaEntity();
                
                victoryArea.setAreaId(rsVictoryArea.getInt("area_id"));
                victoryArea.setMinX(rsVictoryArea.getDouble("minX"));
                victoryArea.setMinY(rsVictoryArea.getDouble("minY"));
                victoryArea.setMinZ(rsVictoryArea.getDouble("minZ"));
                victoryArea.setMaxX(rsVictoryArea.getDouble("maxX"));
                victoryArea.setMaxY(rsVictoryArea.getDouble("maxY"));
                victoryArea.setMaxZ(rsVictoryArea.getDouble("maxZ"));
                
                victoryAreas.add(victoryArea);
            }
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            try {
                if (psVictoryArea != null) {
                    psVictoryArea.close();
                }
                if (rsVictoryArea != null) {
                    rsVictoryArea.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException ex) {
                Errors.logSQLCloseException(plugin, ex);
            }
        }
        return victoryAreas;
    }

    /**
     * Loads the victory areas of several areas in one query and groups them by area id. For
     * areaIds {3, 7} the statement ends in IN (?, ?), with one id bound to index 1 and the other
     * to index 2. Ids with no rows get no key in the map, so callers must handle a missing entry.
     * A null or empty set returns an empty map without touching the database.
     */
    public static Map<Integer, List<VictoryAreaEntity>> findAllByAreaIds(Set<Integer> areaIds) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Map<Integer, List<VictoryAreaEntity>> victoryAreasByAreaId = new HashMap<>();

        if (areaIds == null || areaIds.isEmpty()) {
            return victoryAreasByAreaId;
        }

        // Produces one placeholder per id, joined with commas, so the statement has exactly as
        // many parameters as the loop below binds.
        String placeholders = areaIds.stream()
                .map(id -> "?")
                .collect(Collectors.joining(", "));
        String statement = "SELECT * FROM victoryareas WHERE area_id IN (" + placeholders + ")";

        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            ps = conn.prepareStatement(statement);
            int index = 1;
            // The binding order need not match any particular id order, since IN only tests
            // membership.
            for (Integer areaId : areaIds) {
                ps.setInt(index++, areaId);
            }
            rs = ps.executeQuery();
            while (rs.next()) {
                VictoryAreaEntity victoryArea = new VictoryAreaEntity();
                int areaId = rs.getInt("area_id");
                victoryArea.setAreaId(areaId);
                victoryArea.setMinX(rs.getDouble("minX"));
                victoryArea.setMinY(rs.getDouble("minY"));
                victoryArea.setMinZ(rs.getDouble("minZ"));
                victoryArea.setMaxX(rs.getDouble("maxX"));
                victoryArea.setMaxY(rs.getDouble("maxY"));
                victoryArea.setMaxZ(rs.getDouble("maxZ"));
                // computeIfAbsent creates the list on the first row of an area and appends later
                // rows of that area to it.
                victoryAreasByAreaId.computeIfAbsent(areaId, k -> new ArrayList<>()).add(victoryArea);
            }
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            // Each resource is closed in its own try, so a failing close is logged and does not
            // leave the later resources open.
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException ex) {
                    Errors.logSQLException(plugin, ex);
                }
            }
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException ex) {
                    Errors.logSQLException(plugin, ex);
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException ex) {
                    Errors.logSQLException(plugin, ex);
                }
            }
        }
        return victoryAreasByAreaId;
    }
}
