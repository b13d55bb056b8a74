/*
 * Maps the component table to ComponentEntity objects and back over JDBC, through static methods
 * that hold no state between calls. Database work follows one pattern: take a connection from the
 * plugin singleton's database, run one statement, and close the statement and connection in a
 * finally block. The schema comes from getCreateTableStatement in SQLite and MySQL variants. The
 * readers map columns by name, while create and update bind parameters by position, so column
 * lists, placeholder counts and indexes must stay aligned when a column is added. SQL failures are
 * logged through Errors and not rethrown: readers return what they gathered, create returns -1,
 * and writers return nothing.
 */
package eu.jaltano.component.repository;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.common.database.Errors;
import eu.jaltano.component.entity.ComponentEntity;
import eu.jaltano.component.scheduledactions.entity.ScheduledActionEntity;
import eu.jaltano.component.scheduledactions.repository.ScheduledActionRepository;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.stream.Collectors;

/**
 * Holds only static methods and no fields, so every call reads or writes the database afresh and
 * nothing is cached here between calls.
 */
public class ComponentRepository {

    /**
     * Builds the DDL for the component table in the chosen dialect: SQLite when the flag is true,
     * MySQL otherwise. Both variants list the same columns in the same order, so a new column must
     * be added to both, to the two row readers, and to the create and update statements. IF NOT
     * EXISTS makes the statement do nothing when the table already exists, so it never alters an
     * existing table.
     */
    public static String getCreateTableStatement(boolean isSqlLite) {
        String query;
        if (isSqlLite) {
            // In SQLite an INTEGER PRIMARY KEY column aliases the rowid, so an insert that leaves
            // out _id, as create does, gets a fresh key assigned, and getGeneratedKeys reports
            // that key. The DEFAULT clauses only fill columns an INSERT leaves out; create binds
            // every non-key column itself.
            query = "CREATE TABLE IF NOT EXISTS %s (\n"
                    + "    `_id` INTEGER PRIMARY KEY,\n"
                    + "    `area_id` INTEGER NOT NULL,\n"
                    + "    `type` TEXT NOT NULL,\n"
                    + "    `x` REAL NOT NULL,\n"
                    + "    `y` REAL NOT NULL,\n"
                    + "    `z` REAL NOT NULL,\n"
                    + "    `face` TEXT,\n"
                    + "    `rotationX` FLOAT,\n"
                    + "    `rotationY` FLOAT,\n"
                    + "    `rotationZ` FLOAT,\n"
                    + "    `min` INTEGER,\n"
                    + "    `max` INTEGER,\n"
                    + "    `color` INTEGER,\n"
                    + "    `songFileName` TEXT,\n"
                    + "    `loopmode` INTEGER,\n"
                    + "    `stopOnExit` INTEGER,\n"
                    + "    `mode` TEXT,\n"
                    + "    `corresponding_lock_area_id` INTEGER,\n"
                    + "    `corresponding_lock_component_id` INTEGER,\n"
                    + "    `locations` TEXT,\n"
                    + "    `vectorX` REAL NOT NULL,\n"
                    + "    `vectorY` REAL NOT NULL,\n"
                    + "    `vectorZ` REAL NOT NULL,\n"
                    + "    `lightLevel` INTEGER,\n"
                    + "    `material` TEXT,\n"
                    + "    `block_data` TEXT,\n"
                    + "    `letPassLaser` INTEGER,\n"
                    + "    `leaderboard_criteria` TEXT,\n"
                    + "    `target_activable_component_id` INTEGER DEFAULT -1,\n"
                    + "    `target_activable_inverted` INTEGER DEFAULT 0,\n"
                    + "    `min_state_hold_ticks` INTEGER DEFAULT 0,\n"
                    + "    `min_condition_met_ticks` INTEGER DEFAULT 0,\n"
                    + "    `cage_snapshot` BLOB,\n"
                    + "    `cube_type` INTEGER NOT NULL DEFAULT 0,\n"
                    + "    `activable_by_players` INTEGER NOT NULL DEFAULT 0,\n"
                    + "    `destroy_cubes` INTEGER NOT NULL DEFAULT 0,\n"
                    + "    `destroy_portals` INTEGER NOT NULL DEFAULT 0,\n"
                    + "    `death` INTEGER NOT NULL DEFAULT 0,\n"
                    + "    `teleport_to_area_spawn` INTEGER NOT NULL DEFAULT 0,\n"
                    + "    `cube_config` TEXT\n"
                    + ");\n";
        } else {
            // This variant is MySQL syntax. Unlike the SQLite variant, `lightLevel` is NOT NULL here.
            query = "CREATE TABLE IF NOT EXISTS %s (\n"
                    + "    `_id` int(11) NOT NULL AUTO_INCREMENT PRIMARY KEY,\n"
                    + "    `area_id` int(11) DEFAULT NULL,\n"
                    + "    `type` text COLLATE utf8_bin NOT NULL,\n"
                    + "    `x` double NOT NULL,\n"
                    + "    `y` double NOT NULL,\n"
                    + "    `z` double NOT NULL,\n"
                    + "    `face` text COLLATE utf8_bin,\n"
                    + "    `rotationX` float DEFAULT NULL,\n"
                    + "    `rotationY` float DEFAULT NULL,\n"
                    + "    `rotationZ` float DEFAULT NULL,\n"
                    + "    `min` int(11) DEFAULT NULL,\n"
                    + "    `max` int(11) DEFAULT NULL,\n"
                    + "    `color` int(2) DEFAULT NULL,\n"
                    + "    `songFileName` text COLLATE utf8_bin,\n"
                    + "    `loopmode` int(1) DEFAULT NULL,\n"
                    + "    `stopOnExit` int(1) DEFAULT NULL,\n"
                    + "    `mode` text COLLATE utf8_bin,\n"
                    + "    `corresponding_lock_area_id` int(11),\n"
                    + "    `corresponding_lock_component_id` int(11),\n"
                    + "    `locations` text COLLATE utf8_bin,\n"
                    + "    `vectorX` double NOT NULL,\n"
                    + "    `vectorY` double NOT NULL,\n"
                    + "    `vectorZ` double NOT NULL,\n"
                    + "    `lightLevel` int(11) NOT NULL,\n"
                    + "    `material` text COLLATE utf8_bin,\n"
                    + "    `block_data` text COLLATE utf8_bin,\n"
                    + "    `letPassLaser` int(1) DEFAULT NULL,\n"
                    + "    `leaderboard_criteria` text COLLATE utf8_bin,\n"
                    + "    `target_activable_component_id` int(11) DEFAULT -1,\n"
                    + "    `target_activable_inverted` int(1) DEFAULT 0,\n"
                    + "    `min_state_hold_ticks` int(11) DEFAULT 0,\n"
                    + "    `min_condition_met_ticks` int(11) DEFAULT 0,\n"
                    + "    `cage_snapshot` longblob,\n"
                    + "    `cube_type` int(11) NOT NULL DEFAULT 0,\n"
                    + "    `activable_by_players` int(1) NOT NULL DEFAULT 0,\n"
                    + "    `destroy_cubes` int(1) NOT NULL DEFAULT 0,\n"
                    + "    `destroy_portals` int(1) NOT NULL DEFAULT 0,\n"
                    + "    `death` int(1) NOT NULL DEFAULT 0,\n"
                    + "    `teleport_to_area_spawn` int(1) NOT NULL DEFAULT 0,\n"
                    + "    `cube_config` text COLLATE utf8_bin\n"
                    + ");\n";
        }
        // The query text is used as a format string with a single %s for the table name. Any
        // literal percent sign later added to the DDL would have to be written as %%, or
        // String.format would misread it.
        return String.format(query, "component");
    }

    /**
     * Provides all components stored in the database by loading them all into memory.
     *
     * @return a List of all ComponentEntity
     */
    public static List<ComponentEntity> findAll() {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        List<ComponentEntity> components = new ArrayList<>();
        
        // Declared outside the try so that the finally block can close whichever resources were
        // opened before a failure.
        PreparedStatement psComponent = null;
        ResultSet rsComponent = null;
        Connection conn = null;

        try {
            // A new connection is taken for each call and closed in finally, so no connection is
            // held across calls.
            conn = plugin.getPluginDatabase().getSQLConnection();
            // No WHERE and no ORDER BY: every row is loaded, in whatever order the database
            // returns them. findAllByAreaIds limits the load to chosen areas.
            String selectStatement = "SELECT * FROM component;";
            psComponent = conn.prepareStatement(selectStatement);
            rsComponent = psComponent.executeQuery();

            while (rsComponent.next()) {
                ComponentEntity component = new ComponentEntity();
                // JDBC getInt, getDouble, getFloat and getBoolean return 0 or false for SQL NULL.
                // Nullable numeric columns such as min, max, color or the rotations therefore come
                // back as 0, not null. getString and getBytes return null for NULL instead.
                component.setId(rsComponent.getInt("_id"));
                component.setAreaId(rsComponent.getInt("area_id"));
                component.setType(rsComponent.getString("type"));
                component.setX(rsComponent.getDouble("x"));
                component.setY(rsComponent.getDouble("y"));
                component.setZ(rsComponent.getDouble("z"));
                component.setFace(rsComponent.getString("face"));
                component.setRotationX(rsComponent.getFloat("rotationX"));
                component.setRotationY(rsComponent.getFloat("rotationY"));
                component.setRotationZ(rsComponent.getFloat("rotationZ"));
                component.setMin(rsComponent.getInt("min"));
                component.setMax(rsComponent.getInt("max"));
                component.setColor(rsComponent.getInt("color"));
                component.setSongFileName(rsComponent.getString("songFileName"));
                // getBoolean turns the stored integer flag into a boolean, and a stored 0 or NULL
                // gives false.
                component.setLoopMode(rsComponent.getBoolean("loopmode"));
                component.setStopOnExit(rsComponent.getBoolean("stopOnExit"));
                component.setMode(rsComponent.getString("mode"));
                component.setCorrespondingComponentAreaId(rsComponent.getInt("corresponding_lock_area_id"));
                component.setCorrespondingComponentId(rsComponent.getInt("corresponding_lock_component_id"));
                component.setLocations(rsComponent.getString("locations"));
                component.setVectorX(rsComponent.getDouble("vectorX"));
                component.setVectorY(rsComponent.getDouble("vectorY"));
                component.setVectorZ(rsComponent.getDouble("vectorZ"));
                component.setLightLevel(rsComponent.getInt("lightLevel"));
                component.setMaterial(rsComponent.getString("material"));
                component.setBlockData(rsComponent.getString("block_data"));
                component.setLetPassLaser(rsComponent.getBoolean("letPassLaser"));
                component.setLeaderboardCriteria(rsComponent.getString("leaderboard_criteria"));
                component.setTargetActivableComponentId(rsComponent.getInt("target_activable_component_id"));
                // Unlike the other flags, this one is read with getInt and compared to 1. Only a
                // stored 1 yields true, and any other value, including NULL read as 0, gives
                // false.
                component.setTargetActivableInverted(rsComponent.getInt("target_activable_inverted") == 1);
                component.setMinStateHoldTicks(rsComponent.getInt("min_state_hold_ticks"));
                component.setMinConditionMetTicks(rsComponent.getInt("min_condition_met_ticks"));
                // Kept as raw bytes with no decoding here. A NULL cage_snapshot gives a null
                // array.
                component.setCageSnapshot(rsComponent.getBytes("cage_snapshot"));
                component.setCubeType(rsComponent.getInt("cube_type"));
                component.setActivableByPlayers(rsComponent.getBoolean("activable_by_players"));
                component.setDestroyCubes(rsComponent.getBoolean("destroy_cubes"));
                component.setDestroyPortals(rsComponent.getBoolean("destroy_portals"));
                component.setDeath(rsComponent.getBoolean("death"));
                component.setTeleportToAreaSpawn(rsComponent.getBoolean("teleport_to_area_spawn"));
                component.setCubeConfig(rsComponent.getString("cube_config"));
                components.add(component);
            }
            // Closing here and again in finally has no ill effect, because JDBC defines close on
            // an already closed statement as doing nothing.
            psComponent.close();
        } catch (SQLException ex) {
            // The error is logged, and the entities mapped before the exception stay in the list.
            // Callers can therefore receive a partial or empty list instead of an exception.
            Errors.logSQLException(plugin, ex);
        } finally {
            try {
                if (psComponent != null) {
                    psComponent.close();
                }
                if (rsComponent != null) {
                    rsComponent.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException ex) {
                // A failure while closing is logged on its own and does not change the list that
                // is returned.
                Errors.logSQLCloseException(plugin, ex);
            }
        }
        return components;
    }

    /**
     * Overwrites every mapped column of the row whose _id equals the entity's id with the entity's
     * current values. area_id is not in the SET list, so moving a component to another area goes
     * through reassignAreaId. If no row has that id, the statement changes nothing and raises no
     * error.
     */
    public static void update(ComponentEntity componentEntity){
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement psComponent = null;
                
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            // The placeholder order differs from create: the rotations come before face here, and
            // area_id is absent. The indexes bound below follow this SET order, with _id last at
            // 39.
            String updateQuery = "UPDATE component SET type = ?, x = ?, y = ?, z = ?, rotationX = ?, rotationY = ?, "
                    + "rotationZ = ?, face = ?, min = ?, max = ?, color = ?, songFileName = ?, loopmode = ?, stopOnExit = ?, "
                    + "mode = ?, corresponding_lock_area_id = ?,corresponding_lock_component_id = ?, vectorX = ?, vectorY = ?, vectorZ = ?, "
                    + "locations = ?, lightLevel = ?, material = ?, block_data = ?, letPassLaser = ?, "
                    + "leaderboard_criteria = ?, target_activable_component_id = ?, target_activable_inverted = ?, "
                    + "min_state_hold_ticks = ?, min_condition_met_ticks = ?, cage_snapshot = ?, cube_type = ?, "
                    + "activable_by_players = ?, destroy_cubes = ?, destroy_portals = ?, death = ?, teleport_to_area_spawn = ?, "
                    + "cube_config = ? WHERE _id = ?";
            psComponent = conn.prepareStatement(updateQuery);

            // Each index must match its position in the SET list above. Inserting a column in the
            // middle of the list shifts every later index, including the final _id.
            psComponent.setString(1, componentEntity.getType());
            psComponent.setDouble(2, componentEntity.getX());
            psComponent.setDouble(3, componentEntity.getY());
            psComponent.setDouble(4, componentEntity.getZ());
            psComponent.setDouble(5, componentEntity.getRotationX());
            psComponent.setDouble(6, componentEntity.getRotationY());
            psComponent.setDouble(7, componentEntity.getRotationZ());
            psComponent.setString(8, componentEntity.getFace());
            psComponent.setInt(9, componentEntity.getMin());
            psComponent.setInt(10, componentEntity.getMax());
            psComponent.setInt(11, componentEntity.getColor());
            psComponent.setString(12, componentEntity.getSongFileName());
            psComponent.setBoolean(13, componentEntity.isLoopMode());
            psComponent.setBoolean(14, componentEntity.isStopOnExit());
            psComponent.setString(15, componentEntity.getMode());
            psComponent.setInt(16, componentEntity.getCorrespondingComponentAreaId());
            psComponent.setInt(17, componentEntity.getCorrespondingComponentId());
            psComponent.setDouble(18, componentEntity.getVectorX());
            psComponent.setDouble(19, componentEntity.getVectorY());
            psComponent.setDouble(20, componentEntity.getVectorZ());
            psComponent.setString(21, componentEntity.getLocations());
            psComponent.setInt(22, componentEntity.getLightLevel());
            psComponent.setString(23, componentEntity.getMaterial());
            psComponent.setString(24, componentEntity.getBlockData());
            psComponent.setBoolean(25, componentEntity.getLetPassLaser());
            psComponent.setString(26, componentEntity.getLeaderboardCriteria());
            psComponent.setInt(27, componentEntity.getTargetActivableComponentId());
            // Flags are written with setBoolean. findAll reads them back with getBoolean, except
            // this one, which it reads as an int compared to 1.
            psComponent.setBoolean(28, componentEntity.isTargetActivableInverted());
            psComponent.setInt(29, componentEntity.getMinStateHoldTicks());
            psComponent.setInt(30, componentEntity.getMinConditionMetTicks());
            psComponent.setBytes(31, componentEntity.getCageSnapshot());
            psComponent.setInt(32, componentEntity.getCubeType());
            psComponent.setBoolean(33, componentEntity.isActivableByPlayers());
            psComponent.setBoolean(34, componentEntity.isDestroyCubes());
            psComponent.setBoolean(35, componentEntity.isDestroyPortals());
            psComponent.setBoolean(36, componentEntity.isDeath());
            psComponent.setBoolean(37, componentEntity.isTeleportToAreaSpawn());
            psComponent.setString(38, componentEntity.getCubeConfig());
            // The id is bound last because WHERE follows SET, and it picks the single row to
            // change.
            psComponent.setInt(39, componentEntity.getId());

            // The affected-row count is not checked, so updating an id that does not exist passes
            // silently.
            psComponent.executeUpdate();
            psComponent.close();
        } catch (SQLException ex) {
            if (psComponent != null) {
                // The statement's toString is logged before the exception itself. What it prints,
                // and whether it includes the bound values, depends on the JDBC driver.
                plugin.getLogger().log(Level.SEVERE, "Query:\n{0}", psComponent.toString());
            }
            Errors.logSQLException(plugin, ex);
        } finally {
            try {
                if (psComponent != null) {
                    psComponent.close();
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
     * Moves every component row from one area to another in one statement. For example, called
     * with (4, 9), all rows with area_id 4 get area_id 9. Component ids do not change. Lock links
     * that name the old area through corresponding_lock_area_id are not touched here;
     * reassignCorrespondingLockAreaId rewrites those.
     */
    public static void reassignAreaId(int fromAreaId, int toAreaId){
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement ps = null;
        
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            ps = conn.prepareStatement("UPDATE component SET area_id = ? WHERE area_id = ?");
            ps.setInt(1, toAreaId);
            ps.setInt(2, fromAreaId);
            // Nothing happens when no row carries the source id. Failures are logged and not
            // rethrown, so the caller gets no signal when the move did not take place.
            ps.executeUpdate();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            try {            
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

    /**
     * Rewrites corresponding_lock_area_id from one area id to another across all components, so
     * lock links keep pointing at an area whose id changed. The paired
     * corresponding_lock_component_id is left as it is. Only rows whose value equals the old id
     * exactly change, and rows holding NULL never match.
     */
    public static void reassignCorrespondingLockAreaId(int fromAreaId, int toAreaId){
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement ps = null;

        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            ps = conn.prepareStatement("UPDATE component SET corresponding_lock_area_id = ? WHERE corresponding_lock_area_id = ?");
            ps.setInt(1, toAreaId);
            ps.setInt(2, fromAreaId);
            ps.executeUpdate();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            try {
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

    /**
     * Deletes one component by primary key after removing the scheduled actions tied to it through
     * ScheduledActionRepository. The row itself is deleted on a connection opened here. Deleting
     * an id that does not exist affects no row and raises no error.
     */
    public static void deleteById(int componentId){
        // Runs before the DELETE below, so the component row is removed only after this call has
        // returned normally.
        ScheduledActionRepository.removeByComponentId(componentId);
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;   
        PreparedStatement psRemoveComponent = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            psRemoveComponent = conn.prepareStatement("DELETE FROM component WHERE _id = ?");
            psRemoveComponent.setInt(1, componentId);                        
            psRemoveComponent.executeUpdate();
            psRemoveComponent.close();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            try {
                if (psRemoveComponent != null) {
                    psRemoveComponent.close();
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
     * Inserts a new component row from the entity and returns the key the database generated, or
     * -1 when any SQL step throws. _id is left out of the column list so that SQLite's rowid alias
     * or MySQL's AUTO_INCREMENT assigns it. The entity's own id is not set here, so callers must
     * use the returned value.
     */
    public static int create(ComponentEntity entity) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement psComponent = null;
        // The failure value. It is returned unchanged when getting the connection, the insert, or
        // the key lookup throws.
        int componentId = -1;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            // 39 columns and 39 placeholders. RETURN_GENERATED_KEYS asks the driver to expose the
            // new _id through getGeneratedKeys once the statement has run.
            psComponent = conn.prepareStatement(
                    "INSERT INTO component (area_id,type,x,y,z,face,rotationX,rotationY,rotationZ,min,max,color,songFileName,loopmode,stopOnExit,mode,corresponding_lock_area_id,corresponding_lock_component_id,vectorX,vectorY,vectorZ,locations,lightLevel,material,block_data,letPassLaser,leaderboard_criteria,target_activable_component_id,target_activable_inverted,min_state_hold_ticks,min_condition_met_ticks,cage_snapshot,cube_type,activable_by_players,destroy_cubes,destroy_portals,death,teleport_to_area_spawn,cube_config) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    PreparedStatement.RETURN_GENERATED_KEYS
            );
            // Indexes follow the INSERT column list, starting with area_id at 1. A new column
            // needs an entry in that list, a placeholder, and a bind at the matching index here.
            psComponent.setInt(1, entity.getAreaId());
            psComponent.setString(2, entity.getType());
            psComponent.setDouble(3, entity.getX());
            psComponent.setDouble(4, entity.getY());
            psComponent.setDouble(5, entity.getZ());
            psComponent.setString(6, entity.getFace());
            psComponent.setDouble(7, entity.getRotationX());
            psComponent.setDouble(8, entity.getRotationY());
            psComponent.setDouble(9, entity.getRotationZ());
            psComponent.setInt(10, entity.getMin());
            psComponent.setInt(11, entity.getMax());
            psComponent.setInt(12, entity.getColor());
            psComponent.setString(13, entity.getSongFileName());
            psComponent.setBoolean(14, entity.isLoopMode());
            psComponent.setBoolean(15, entity.isStopOnExit());
            psComponent.setString(16, entity.getMode());
            psComponent.setInt(17, entity.getCorrespondingComponentAreaId());
            psComponent.setInt(18, entity.getCorrespondingComponentId());
            psComponent.setDouble(19, entity.getVectorX());
            psComponent.setDouble(20, entity.getVectorY());
            psComponent.setDouble(21, entity.getVectorZ());
            psComponent.setString(22, entity.getLocations());
            psComponent.setInt(23, entity.getLightLevel());
            psComponent.setString(24, entity.getMaterial());
            psComponent.setString(25, entity.getBlockData());
            psComponent.setBoolean(26, entity.getLetPassLaser());
            psComponent.setString(27, entity.getLeaderboardCriteria());
            psComponent.setInt(28, entity.getTargetActivableComponentId());
            psComponent.setBoolean(29, entity.isTargetActivableInverted());
            psComponent.setInt(30, entity.getMinStateHoldTicks());
            psComponent.setInt(31, entity.getMinConditionMetTicks());
            psComponent.setBytes(32, entity.getCageSnapshot());
            psComponent.setInt(33, entity.getCubeType());
            psComponent.setBoolean(34, entity.isActivableByPlayers());
            psComponent.setBoolean(35, entity.isDestroyCubes());
            psComponent.setBoolean(36, entity.isDestroyPortals());
            psComponent.setBoolean(37, entity.isDeath());
            psComponent.setBoolean(38, entity.isTeleportToAreaSpawn());
            psComponent.setString(39,entity.getCubeConfig());
            psComponent.executeUpdate();

            // The generated key comes back as a one-row result whose first column is the new _id.
            // Reading it when no row was returned throws, and the method then returns -1.
            ResultSet rs = psComponent.getGeneratedKeys();
            rs.next();
            componentId = rs.getInt(1);
            psComponent.close();
        } catch (SQLException ex) {
            if (psComponent != null) {
                plugin.getLogger().log(Level.SEVERE, "Query:\n{0}", psComponent.toString());
            }
            Errors.logSQLException(plugin, ex);
        } finally {
            try {
                if (psComponent != null) {
                    psComponent.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException ex) {
                Errors.logSQLCloseException(plugin, ex);
            }
        }
        return componentId;
    }

    /**
     * Provides all components for a collection of areaIds in one single query.
     *
     * @param areaIds set of areas IDs whose components will be loaded
     * @return a Map associating each areaId to its list of components
     */
    public static Map<Integer, List<ComponentEntity>> findAllByAreaIds(Set<Integer> areaIds) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Map<Integer, List<ComponentEntity>> result = new java.util.HashMap<>();

        // Returning before any query also avoids building an empty IN () list, which is not valid
        // SQL. A null or empty set gives an empty map.
        if (areaIds == null || areaIds.isEmpty()) {
            return result;
        }

        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            // One placeholder per id, joined by commas: a set {3, 7} gives "area_id IN (?, ?)".
            // The values are bound below, not concatenated into the SQL.
            String placeholders = areaIds.stream().map(id -> "?").collect(java.util.stream.Collectors.joining(", "));
            String sql = "SELECT * FROM component WHERE area_id IN (" + placeholders + ")";
            ps = conn.prepareStatement(sql);

            int index = 1;
            // Binding walks the same set as the placeholder stream, and nothing changes the set in
            // between, so the number of bound values equals the number of placeholders. The order
            // does not matter for IN.
            for (Integer id : areaIds) {
                ps.setInt(index++, id);
            }

            rs = ps.executeQuery();

            while (rs.next()) {
                ComponentEntity component = new ComponentEntity();
                // Read once into a local because it is both stored on the entity and used as the
                // map key.
                int areaId = rs.getInt("area_id");
                component.setId(rs.getInt("_id"));
                component.setAreaId(areaId);
                component.setType(rs.getString("type"));
                component.setX(rs.getDouble("x"));
                component.setY(rs.getDouble("y"));
                component.setZ(rs.getDouble("z"));
                component.setFace(rs.getString("face"));
                component.setRotationX(rs.getFloat("rotationX"));
                component.setRotationY(rs.getFloat("rotationY"));
                component.setRotationZ(rs.getFloat("rotationZ"));
                component.setMin(rs.getInt("min"));
                component.setMax(rs.getInt("max"));
                component.setColor(rs.getInt("color"));
                component.setSongFileName(rs.getString("songFileName"));
                component.setLoopMode(rs.getBoolean("loopmode"));
                component.setStopOnExit(rs.getBoolean("stopOnExit"));
                component.setMode(rs.getString("mode"));
                component.setCorrespondingComponentAreaId(rs.getInt("corresponding_lock_area_id"));
                component.setCorrespondingComponentId(rs.getInt("corresponding_lock_component_id"));
                component.setLocations(rs.getString("locations"));
                component.setVectorX(rs.getDouble("vectorX"));
                component.setVectorY(rs.getDouble("vectorY"));
                component.setVectorZ(rs.getDouble("vectorZ"));
                component.setLightLevel(rs.getInt("lightLevel"));
                component.setMaterial(rs.getString("material"));
                component.setBlockData(rs.getString("block_data"));
                component.setLetPassLaser(rs.getBoolean("letPassLaser"));
                component.setLeaderboardCriteria(rs.getString("leaderboard_criteria"));
                component.setTargetActivableComponentId(rs.getInt("target_activable_component_id"));
                component.setTargetActivableInverted(rs.getInt("target_activable_inverted") == 1);
                component.setMinStateHoldTicks(rs.getInt("min_state_hold_ticks"));
                component.setMinConditionMetTicks(rs.getInt("min_condition_met_ticks"));
                component.setCageSnapshot(rs.getBytes("cage_snapshot"));
                component.setCubeType(rs.getInt("cube_type"));
                component.setActivableByPlayers(rs.getBoolean("activable_by_players"));
                component.setDestroyCubes(rs.getBoolean("destroy_cubes"));
                component.setDestroyPortals(rs.getBoolean("destroy_portals"));
                component.setDeath(rs.getBoolean("death"));
                component.setTeleportToAreaSpawn(rs.getBoolean("teleport_to_area_spawn"));
                component.setCubeConfig(rs.getString("cube_config"));

                // Groups rows by area, creating the list the first time an area appears. Areas in
                // the input set that have no components get no entry at all, not an empty list.
                // Within a list, the order follows the result set, which has no ORDER BY.
                result.computeIfAbsent(areaId, k -> new java.util.ArrayList<>()).add(component);
            }
        } catch (SQLException ex) {
            // As in findAll, the error is logged and the map keeps whatever rows were grouped
            // before it.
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

        return result;
    }

    /**
     * Same as findAllByAreaIds, but also loads scheduled actions
     * for each component.
     * @param areaIds le set d'identifiants d'area
     * @return une Map associant chaque areaId à la liste de ses ComponentEntity
     */
    public static Map<Integer, List<ComponentEntity>> findAllByAreaIdFetchScheduledActions(Set<Integer> areaIds) {
        // The first query loads the components grouped by area. A null or empty set comes back as
        // an empty map.
        Map<Integer, List<ComponentEntity>> componentsByArea = findAllByAreaIds(areaIds);

        // Flattens every area's list into one set of component ids, so the actions are fetched in
        // one batched call instead of once per component.
        Set<Integer> componentIds = componentsByArea.values().stream()
                .flatMap(List::stream)
                .map(ComponentEntity::getId)
                .collect(Collectors.toSet());

        Map<Integer, List<ScheduledActionEntity>> actionsByComponentId =
                ScheduledActionRepository.findScheduledActionEntityByIDs(componentIds);

        for (List<ComponentEntity> componentList : componentsByArea.values()) {
            for (ComponentEntity component : componentList) {
                // A component with no actions gets its own new empty list, so no two components
                // share a list instance through this default.
                List<ScheduledActionEntity> actions = actionsByComponentId.getOrDefault(component.getId(), new ArrayList<>());
                component.setScheduledActions(actions);
            }
        }

        // The same map from the first query is returned, and the entities in it now carry their
        // actions.
        return componentsByArea;
    }

    /**
     * Counts all component rows with one COUNT(*) query. The total stays 0 when the query fails,
     * so a failure looks the same as an empty table.
     */
    public static int countAllComponents() {
        int total = 0;
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = JaltaNoPlugin.getInstance().getPluginDatabase().getSQLConnection();
            ps = conn.prepareStatement("SELECT COUNT(*) FROM component;");
            rs = ps.executeQuery();
            // COUNT(*) without GROUP BY yields exactly one row, so this check only guards against
            // an empty result.
            if (rs.next()) {
                total = rs.getInt(1);
            }
        } catch (SQLException e) {
            Errors.logSQLException(JaltaNoPlugin.getInstance(), e);
        } finally {
            try {
                if (rs != null) rs.close();
                if (ps != null) ps.close();
                if (conn != null) conn.close();
            } catch (SQLException e) {
                Errors.logSQLCloseException(JaltaNoPlugin.getInstance(), e);
            }
        }
        return total;
    }

    /**
     * Counts components per type within each requested area in one grouped query, mapping area id
     * to a map of type to count. With area 5 holding two components of one type and one of
     * another, the result is {5={firstType=2, secondType=1}}. A null or empty set returns an empty
     * map before touching the database, and areas with no rows get no entry.
     */
    public static Map<Integer, Map<String, Integer>> countComponentsByTypeByAreaIds(Set<Integer> areaIds) {
        Map<Integer, Map<String, Integer>> result = new HashMap<>();
        if (areaIds == null || areaIds.isEmpty()) {
            return result;
        }
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = JaltaNoPlugin.getInstance().getPluginDatabase().getSQLConnection();
            // Placeholders are built and bound exactly as in findAllByAreaIds, one per id.
            String placeholders = areaIds.stream().map(id -> "?").collect(Collectors.joining(", "));
            String sql = "SELECT area_id, type, COUNT(*) as count FROM component WHERE area_id IN (" + placeholders + ") GROUP BY area_id, type";
            ps = conn.prepareStatement(sql);
            int index = 1;
            for (Integer id : areaIds) {
                ps.setInt(index++, id);
            }
            rs = ps.executeQuery();
            while (rs.next()) {
                int areaId = rs.getInt("area_id");
                String type = rs.getString("type");
                int count = rs.getInt("count");
                // GROUP BY makes each (area_id, type) pair appear once, so put never overwrites an
                // earlier count. The inner map is created the first time an area appears.
                result.computeIfAbsent(areaId, k -> new HashMap<>()).put(type, count);
            }
        } catch (SQLException e) {
            // On failure, the counts gathered before the exception stay in the returned map.
            Errors.logSQLException(JaltaNoPlugin.getInstance(), e);
        } finally {
            try {
                if (rs != null) rs.close();
                if (ps != null) ps.close();
                if (conn != null) conn.close();
            } catch (SQLException e) {
                Errors.logSQLCloseException(JaltaNoPlugin.getInstance(), e);
            }
        }
        return result;
    }

    /**
     * Counts components of each type across the whole table and maps type to count. An empty table
     * or a failed query gives an empty map. type is NOT NULL in both schemas, so for tables built
     * by getCreateTableStatement the keys are never null.
     */
    public static HashMap<String, Integer> countOccurenceComponents() {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        HashMap<String, Integer> map = new HashMap<>();
        try {
            conn = JaltaNoPlugin.getInstance().getPluginDatabase().getSQLConnection();
            String sql = "SELECT type, COUNT(*) as count FROM component GROUP BY type";
            ps = conn.prepareStatement(sql);
            rs = ps.executeQuery();
            while (rs.next()) {
                String type = rs.getString("type");
                int count = rs.getInt("count");
                // GROUP BY type returns each type once, so no count is overwritten.
                map.put(type, count);
            }
        } catch (SQLException e) {
            Errors.logSQLException(JaltaNoPlugin.getInstance(), e);
        } finally {
            try {
                if (rs != null) rs.close();
                if (ps != null) ps.close();
                if (conn != null) conn.close();
            } catch (SQLException e) {
                Errors.logSQLCloseException(JaltaNoPlugin.getInstance(), e);
            }
        }
        return map;
    }
}
