/*
 * Stores the scheduled actions of components in the `scheduledactions` table, one row per action
 * holding a component id, position, type string and delay. Each static method gets a connection
 * from the plugin database, runs one kind of statement, and closes the statement and connection in
 * a finally block. SQL errors are passed to `Errors.logSQLException` and not rethrown. A caller
 * therefore gets an empty or partial map, or a write that stopped early, rather than an exception.
 * `getCreateTableStatement` only builds the table DDL, and running it is left to the caller.
 */
package eu.jaltano.component.scheduledactions.repository;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.common.database.Errors;
import eu.jaltano.component.scheduledactions.entity.ScheduledActionEntity;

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

public class ScheduledActionRepository {

    /**
     * Both variants create the same four columns with no key, so several rows per component are
     * allowed and only `component_id` must be non-null. The non-SQLite variant uses `utf8_bin`,
     * which compares `type` values by their bytes.
     */
    public static String getCreateTableStatement(boolean isSqlLite) {
        String query;
        if (isSqlLite) {
            query = String.format("""
                            CREATE TABLE IF NOT EXISTS %s (
                                `component_id` INTEGER NOT NULL,
                                `position` INTEGER,
                                `type` TEXT,
                                `delay` INTEGER
                            );
                            """,
                    "scheduledactions");
        } else {
            query = String.format("""
                            CREATE TABLE IF NOT EXISTS %s (
                                `component_id` int(11) NOT NULL,
                                `position` int(11),
                                `type` text COLLATE utf8_bin,
                                `delay` int(11)
                            );
                            """,
                    "scheduledactions");
        }
        return query;
    }

    /**
     * Reads every action for the given component ids in one query and groups the rows by component
     * id. A component with no rows gets no key in the map at all, not an empty list. The query has
     * no ORDER BY, so each list follows the result-set order, not `position`.
     */
    public static Map<Integer, List<ScheduledActionEntity>> findScheduledActionEntityByIDs(Set<Integer> componentIds){
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Map<Integer, List<ScheduledActionEntity>> scheduledActionsMap = new HashMap<>();

        PreparedStatement ps = null;
        ResultSet rs = null;
        Connection conn = null;

        // An empty id set returns at once, because it would otherwise produce `IN ()`, which is
        // not valid SQL.
        if (componentIds == null || componentIds.isEmpty()) {
            return scheduledActionsMap;
        }

        try {
            conn = plugin.getPluginDatabase().getSQLConnection();

            // Builds one `?` per id, so ids {3, 7} give `IN (?, ?)`. The loop below binds the ids
            // in the same set iteration order, keeping placeholders and values aligned.
            String componentIdsPlaceholder = componentIds.stream().map(id -> "?").collect(Collectors.joining(", "));
            String sql = "SELECT sa.* FROM scheduledactions sa WHERE sa.component_id IN ("
                    + componentIdsPlaceholder + ")";

            ps = conn.prepareStatement(sql);
            int index = 1;
            for (Integer id : componentIds) {
                ps.setInt(index++, id);
            }

            rs = ps.executeQuery();
            while (rs.next()) {
                ScheduledActionEntity sa = new ScheduledActionEntity();
                int componentId = rs.getInt("component_id");

                sa.setComponentId(componentId);
                // `getInt` yields 0 for a SQL NULL, so a null position or delay comes back as 0,
                // while a null type stays null.
                sa.setPosition(rs.getInt("position"));
                sa.setType(rs.getString("type"));
                sa.setDelay(rs.getInt("delay"));

                // The first row for a component creates its list, and later rows for it append to
                // that list.
                scheduledActionsMap.computeIfAbsent(componentId, k -> new ArrayList<>()).add(sa);
            }
        } catch (SQLException ex) {
            // After a failure the map still holds the rows read before the error, and it is
            // returned as is.
            Errors.logSQLException(plugin, ex);
        } finally {
            try {
                if (rs != null) rs.close();
                if (ps != null) ps.close();
                if (conn != null) conn.close();
            } catch (SQLException ex) {
                Errors.logSQLCloseException(plugin, ex);
            }
        }
        return scheduledActionsMap;
    }

    /**
     * Deletes every action row of the component. An id with no rows changes nothing.
     */
    public static void removeByComponentId(int componentId){
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement psRemoveComponentScheduledActions = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();

            psRemoveComponentScheduledActions = conn.prepareStatement("DELETE FROM scheduledactions WHERE component_id = ?");
            psRemoveComponentScheduledActions.setInt(1, componentId);
            psRemoveComponentScheduledActions.executeUpdate();
            psRemoveComponentScheduledActions.close();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            try {
                if (psRemoveComponentScheduledActions != null) {
                    psRemoveComponentScheduledActions.close();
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
     * Inserts one row per entity, each with its own prepared statement. The first failing insert
     * ends the loop, so the entities after it are not attempted.
     */
    public static void create(List<ScheduledActionEntity> scheduledActionEntities){
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement psInsertComponentScheduledActions = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();

            for (ScheduledActionEntity scheduledAction : scheduledActionEntities) {
                psInsertComponentScheduledActions = conn.prepareStatement(
                        "INSERT INTO scheduledactions (component_id, position, type, delay) VALUES(?, ?, ?, ?)");

                psInsertComponentScheduledActions.setInt(1, scheduledAction.getComponentId());
                psInsertComponentScheduledActions.setInt(2, scheduledAction.getPosition());
                psInsertComponentScheduledActions.setString(3, scheduledAction.getType());
                psInsertComponentScheduledActions.setInt(4, scheduledAction.getDelay());
                psInsertComponentScheduledActions.executeUpdate();
                psInsertComponentScheduledActions.close();
            }
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            try {
                if (psInsertComponentScheduledActions != null) {
                    psInsertComponentScheduledActions.close();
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
