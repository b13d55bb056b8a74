/*
 * Stores and loads the plugin's areas in the `area` SQL table through static JDBC methods. Every
 * method borrows its own connection from the plugin database and closes what it opened in a
 * finally block. Nearly all of them log SQL errors instead of throwing, so callers get an empty,
 * partial, zero or null result when a query fails. The richer loaders first read the base area
 * rows, then merge in victory areas and components fetched by the sibling repositories. The
 * writers cover insert, full update, bounds-only update and delete. Victory areas are kept in step
 * by calling VictoryAreaRepository before deletes and after updates.
 */
package eu.jaltano.area.repository;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.area.entity.AreaEntity;
import eu.jaltano.area.entity.UnloadedAreaEntityView;
import eu.jaltano.area.entity.VictoryAreaEntity;
import eu.jaltano.area.mapper.AreaMapper;
import eu.jaltano.common.database.Errors;
import eu.jaltano.component.entity.ComponentEntity;
import eu.jaltano.component.repository.ComponentRepository;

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
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class AreaRepository {
    /**
     * Builds the DDL for the `area` table in either the SQLite or the other SQL dialect, with the
     * table name filled in by String.format. The SQLite checkpoint columns allow NULL, while the
     * other dialect declares them NOT NULL. Both dialects give the same defaults to rows that omit
     * the last columns: component info enabled (1), no target component (-1), not inverted (0) and
     * zero-tick thresholds.
     */
    public static String getCreateTableStatement(boolean isSqlLite) {
        String query;

        if (isSqlLite) {
            // As an INTEGER PRIMARY KEY, `_id` is assigned by SQLite on insert, which is why
            // create() leaves it out.
            query = """
                    CREATE TABLE IF NOT EXISTS %s (
                        `_id` INTEGER PRIMARY KEY,
                        `minX` REAL NOT NULL,
                        `minY` REAL NOT NULL,
                        `minZ` REAL NOT NULL,
                        `maxX` REAL NOT NULL,
                        `maxY` REAL NOT NULL,
                        `maxZ` REAL NOT NULL,
                        `world` TEXT NOT NULL,
                        `vrotation` INTEGER NOT NULL,
                        `hrotation` INTEGER NOT NULL,
                        `cvrotation` INTEGER NOT NULL,
                        `chrotation` INTEGER NOT NULL,
                        `lsvrotation` INTEGER NOT NULL,
                        `lshrotation` INTEGER NOT NULL,
                        `lrvrotation` INTEGER NOT NULL,
                        `lrhrotation` INTEGER NOT NULL,
                        `arspheresizing` INTEGER NOT NULL,
                        `checkpointX` REAL,
                        `checkpointY` REAL,
                        `checkpointZ` REAL,
                        `checkpointPitch` FLOAT,
                        `checkpointYaw` FLOAT,
                        `mode` TEXT,
                        `minRange` INTEGER,
                        `maxRange` INTEGER,
                        `component_info_enabled` INTEGER NOT NULL DEFAULT 1,
                        `target_activable_component_id` INTEGER DEFAULT -1,
                        `target_activable_inverted` INTEGER DEFAULT 0,
                        `min_condition_met_ticks` INTEGER DEFAULT 0,
                        `min_state_hold_ticks` INTEGER DEFAULT 0
                    );
                    """;
        } else {
            // Here AUTO_INCREMENT plays the role that INTEGER PRIMARY KEY plays in SQLite, so
            // inserts may omit `_id`. COLLATE utf8_bin makes world and mode comparisons
            // case-sensitive.
            query = """
                    CREATE TABLE IF NOT EXISTS %s (
                        `_id` int(11) NOT NULL AUTO_INCREMENT PRIMARY KEY,
                        `minX` double NOT NULL,
                        `minY` double NOT NULL,
                        `minZ` double NOT NULL,
                        `maxX` double NOT NULL,
                        `maxY` double NOT NULL,
                        `maxZ` double NOT NULL,
                        `world` text COLLATE utf8_bin NOT NULL,
                        `vrotation` int(1) NOT NULL,
                        `hrotation` int(1) NOT NULL,
                        `cvrotation` int(1) NOT NULL,
                        `chrotation` int(1) NOT NULL,
                        `lsvrotation` int(1) NOT NULL,
                        `lshrotation` int(1) NOT NULL,
                        `lrvrotation` int(1) NOT NULL,
                        `lrhrotation` int(1) NOT NULL,
                        `arspheresizing` int(1) NOT NULL,
                        `checkpointX` double NOT NULL,
                        `checkpointY` double NOT NULL,
                        `checkpointZ` double NOT NULL,
                        `checkpointPitch` float NOT NULL,
                        `checkpointYaw` float NOT NULL,
                        `mode` text COLLATE utf8_bin,
                        `minRange` int(11) DEFAULT NULL,
                        `maxRange` int(11) DEFAULT NULL,
                        `component_info_enabled` int(1) NOT NULL DEFAULT 1,
                        `target_activable_component_id` int(11) DEFAULT -1,
                        `target_activable_inverted` int(1) DEFAULT 0,
                        `min_condition_met_ticks` int(11) DEFAULT 0,
                        `min_state_hold_ticks` int(11) DEFAULT 0
                    );
                    """;
        }
        // The single %s in either template becomes `area`, the name every query in this class
        // hardcodes.
        query = String.format(query, "area");
        return query;
    }

    /**
     * Loads the base area rows for the given ids, without victory areas or components. Ids with no
     * row are simply absent, so the result can be shorter than the input.
     */
    public static List<AreaEntity> findAllByAreaIds(Set<Integer> areaIds) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        List<AreaEntity> areas = new ArrayList<>();
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        // A null set is rejected outright, while an empty set returns an empty list below without
        // opening a connection. This also keeps the IN clause from ever being empty, which would
        // not be valid SQL.
        if (areaIds == null) {
            throw new IllegalArgumentException("areaIds is null");
        }

        if (areaIds.isEmpty()) {
            return areas;
        }

        // Construction de la requête avec des marqueurs de paramètres
        String placeholders = areaIds.stream()
            .map(id -> "?")
            .collect(Collectors.joining(", "));
        // For ids {3, 7, 9} this yields `SELECT * FROM area WHERE _id IN (?, ?, ?)`, one marker
        // per id. The ids themselves are bound as parameters, not concatenated into the SQL.
        String query = "SELECT * FROM area WHERE _id IN (" + placeholders + ")";

        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            ps = conn.prepareStatement(query);

            // Lier les paramètres à la requête préparée
            int index = 1;
            // The ids are walked in the set's iteration order, and the index runs 1..n to match
            // the n markers. Because every marker is identical, the iteration order does not
            // affect the result.
            for (Integer id : areaIds) {
                ps.setInt(index++, id);
            }

            rs = ps.executeQuery();
            while (rs.next()) {
                AreaEntity area = new AreaEntity();

                area.setId(rs.getInt("_id"));
                area.setWorld(rs.getString("world"));
                area.setMinX(rs.getDouble("minX"));
                area.setMinY(rs.getDouble("minY"));
                area.setMinZ(rs.getDouble("minZ"));
                area.setMaxX(rs.getDouble("maxX"));
                area.setMaxY(rs.getDouble("maxY"));
                area.setMaxZ(rs.getDouble("maxZ"));
                area.setVrotation(rs.getBoolean("vrotation"));
                area.setHrotation(rs.getBoolean("hrotation"));
                area.setCvrotation(rs.getBoolean("cvrotation"));
                area.setChrotation(rs.getBoolean("chrotation"));
                area.setLsvrotation(rs.getBoolean("lsvrotation"));
                area.setLshrotation(rs.getBoolean("lshrotation"));
                area.setLrvrotation(rs.getBoolean("lrvrotation"));
                area.setLrhrotation(rs.getBoolean("lrhrotation"));
                area.setArspheresizing(rs.getBoolean("arspheresizing"));
                area.setCheckpointX(rs.getDouble("checkpointX"));
                area.setCheckpointY(rs.getDouble("checkpointY"));
                area.setCheckpointZ(rs.getDouble("checkpointZ"));
                area.setCheckpointPitch(rs.getFloat("checkpointPitch"));
                area.setCheckpointYaw(rs.getFloat("checkpointYaw"));
                area.setMode(rs.getString("mode"));
                // JDBC getInt returns 0 for a NULL column, so a NULL minRange or maxRange arrives
                // in the entity as 0.
                area.setMinRange(rs.getInt("minRange"));
                area.setMaxRange(rs.getInt("maxRange"));
                area.setComponentInfoEnabled(rs.getBoolean("component_info_enabled"));
                area.setTargetActivableComponentId(rs.getInt("target_activable_component_id"));
                // This column is read as an int and compared with 1, while the other flags use
                // getBoolean. A stored 1 means true and any other value means false.
                area.setTargetActivableInverted(rs.getInt("target_activable_inverted") == 1);
                area.setMinConditionMetTicks(rs.getInt("min_condition_met_ticks"));
                area.setMinStateHoldTicks(rs.getInt("min_state_hold_ticks"));

                areas.add(area);
            }

        } catch (SQLException e) {
            // On a query failure the error is only logged, and the method returns whatever rows
            // were read before it, possibly none.
            JaltaNoPlugin.getInstance().getJaltaNoLogger().severe("Could not initialize Lasers-Enigma data from database", e);
        } finally {
            try {
                // Resources are closed in reverse order of opening: result set, then statement,
                // then connection.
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

        return areas;
    }

    /**
     * Builds lightweight views of every area in one world, carrying only id, world and bounds plus
     * the ids of linked areas. The result comes from a map's values, so its order is unspecified.
     * It is empty when the world has no areas or when loading fails.
     */
    public static List<UnloadedAreaEntityView> findUnloadedAreaEntityViews(String worldName) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement psArea = null;
        PreparedStatement psLinks = null;
        ResultSet rsArea = null;
        ResultSet rsLinks = null;
        Map<Integer, UnloadedAreaEntityView> areaEntityViewsPerId = new HashMap<>();

        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            // The first query fills the id-to-view map, which the link pass below relies on to
            // find both ends of a link.
            psArea = conn.prepareStatement("SELECT * FROM area WHERE world = ?;");
            psArea.setString(1, worldName);
            rsArea = psArea.executeQuery();

            while (rsArea.next()) {
                UnloadedAreaEntityView areaEntity = new UnloadedAreaEntityView();
                int areaId = rsArea.getInt("_id");
                areaEntity.setId(areaId);
                areaEntity.setWorld(rsArea.getString("world"));
                areaEntity.setMinX(rsArea.getDouble("minX"));
                areaEntity.setMinY(rsArea.getDouble("minY"));
                areaEntity.setMinZ(rsArea.getDouble("minZ"));
                areaEntity.setMaxX(rsArea.getDouble("maxX"));
                areaEntity.setMaxY(rsArea.getDouble("maxY"));
                areaEntity.setMaxZ(rsArea.getDouble("maxZ"));

                areaEntityViewsPerId.put(areaId, areaEntity);
            }

            // A link is a pair of different areas where a component in the second area names,
            // through corresponding_lock_component_id, a component that sits in the first area. A
            // pair qualifies when either area lies in the requested world. DISTINCT collapses
            // several component pairs between the same two areas into one row.
            psLinks = conn.prepareStatement("SELECT DISTINCT "
                    + "  lockcomp.area_id AS area_id_1, "
                    + "  keychest.area_id AS area_id_2 "
                    + "FROM component AS lockcomp "
                    + "INNER JOIN area AS lockarea ON lockarea._id = lockcomp.area_id "
                    + "INNER JOIN component AS keychest ON keychest.corresponding_lock_component_id = lockcomp._id "
                    + "INNER JOIN area AS keychestarea ON keychestarea._id = keychest.area_id "
                    + "WHERE (lockcomp.area_id <> keychest.area_id) AND (lockarea.world = ? OR keychestarea.world = ?);");
            psLinks.setString(1, worldName);
            psLinks.setString(2, worldName);
            rsLinks = psLinks.executeQuery();

            while (rsLinks.next()) {
                // With a lock in area 4 and its key chest in area 9, the row is (4, 9). View 4
                // then records 9, and view 9 records 4, so each side sees the link whichever way
                // it points.
                int area1 = rsLinks.getInt("area_id_1");
                int area2 = rsLinks.getInt("area_id_2");

                // A link row may name an area in another world, which has no entry here; only the
                // sides loaded by the first query record the link.
                UnloadedAreaEntityView view1 = areaEntityViewsPerId.get(area1);
                if (view1 != null) {
                    view1.getLinkedAreas().add(area2);
                }
                UnloadedAreaEntityView view2 = areaEntityViewsPerId.get(area2);
                if (view2 != null) {
                    view2.getLinkedAreas().add(area1);
                }
            }

        } catch (Exception ex) {
            // This catch takes any Exception, not only SQLException, so failures in the mapping
            // code are also just logged. The views built so far are still returned.
            plugin.getJaltaNoLogger().severe("Could not initialize Lasers-Enigma data from database", ex);
        } finally {
            try {
                if (rsLinks != null) {
                    rsLinks.close();
                }
                if (psLinks != null) {
                    psLinks.close();
                }
                if (rsArea != null) {
                    rsArea.close();
                }
                if (psArea != null) {
                    psArea.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException ex) {
                Errors.logSQLCloseException(plugin, ex);
            }
        }

        return new ArrayList<>(areaEntityViewsPerId.values());
    }

    /**
     * Returns fully populated area entities: base rows plus their victory areas and their
     * components with scheduled actions. Each of the three loads runs as its own query on its own
     * connection.
     */
    public static List<AreaEntity> findAllByAreaIdsWithVictoryAreaStatsComponentsAndScheduledActions(
        Set<Integer> areaIds) {
        // Récupérer toutes les zones pour les IDs donnés
        Map<Integer, AreaEntity> areaById = findAllByAreaIds(areaIds).stream()
            .collect(Collectors.toMap(AreaEntity::getId, area -> area));

        // Récupérer toutes les VictoryAreas dans une map
        Map<Integer, List<VictoryAreaEntity>> victoryAreasByAreaId = VictoryAreaRepository.findAllByAreaIds(areaIds);

        // Récupérer tous les composants dans une map
        Map<Integer, List<ComponentEntity>> componentsByAreaId = ComponentRepository.findAllByAreaIdFetchScheduledActions(
            areaIds);

        // Attacher les VictoryAreas et les composants à leurs zones correspondantes
        for (Integer areaId : areaIds) {
            // Iterating the requested ids, not the map, means requested ids with no row are
            // skipped here. Children returned for those ids are discarded.
            AreaEntity area = areaById.get(areaId);
            if (area == null) {
                continue; // Sauter si aucune zone trouvée pour l'ID donné
            }

            // Attacher les VictoryAreas
            List<VictoryAreaEntity> victories = victoryAreasByAreaId.getOrDefault(areaId, Collections.emptyList());
            // addAll appends to the entity's own lists. Children are attached only once, because
            // each entity is freshly built by findAllByAreaIds.
            area.getVictoryAreas().addAll(victories); // Ajouter les VictoryAreas à l'entité de la zone

            // Attacher les composants
            List<ComponentEntity> components = componentsByAreaId.getOrDefault(areaId, Collections.emptyList());
            area.getComponents().addAll(components); // Ajouter les composants à l'entité de la zone
        }

        // Retourner la liste de zones
        return new ArrayList<>(areaById.values());
    }

    public static Optional<AreaEntity> findByAreaIdWithVictoryAreaStatsComponentsAndScheduledActions(Integer areaId) {
        // Set.of throws NullPointerException for a null id, so callers must pass a real id. A
        // missing row gives Optional.empty().
        List<AreaEntity> areas = findAllByAreaIdsWithVictoryAreaStatsComponentsAndScheduledActions(Set.of(areaId));
        // The list holds at most one entity, because a single id matches at most one primary-key
        // row.
        return areas.isEmpty() ? Optional.empty()
                : Optional.ofNullable(areas.get(0)); // Récupérer la première zone si présente
    }

    /**
     * Inserts a new area row from every entity field except the id, and returns the key generated
     * by the database. It returns null if the insert fails, because the SQLException is only
     * logged and areaId keeps its initial value.
     */
    public static Integer create(AreaEntity areaEntity) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement psArea = null;
        Integer areaId = null;

        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            // The column list and the 29 markers must stay aligned with the setters below by
            // position. Adding a column means adding a name, a marker and a setter at the same
            // index.
            psArea = conn.prepareStatement(
                    "INSERT INTO area (minX,minY,minZ,maxX,maxY,maxZ,world,"
                            + "vrotation,hrotation,cvrotation,chrotation,lsvrotation,lshrotation,lrvrotation,lrhrotation,arspheresizing,"
                            + "checkpointX,checkpointY,checkpointZ,checkpointPitch,checkpointYaw,mode, minRange, maxRange, component_info_enabled,"
                            + "target_activable_component_id, target_activable_inverted,min_condition_met_ticks, min_state_hold_ticks"
                            + ") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    Statement.RETURN_GENERATED_KEYS);

            psArea.setDouble(1, areaEntity.getMinX());
            psArea.setDouble(2, areaEntity.getMinY());
            psArea.setDouble(3, areaEntity.getMinZ());
            psArea.setDouble(4, areaEntity.getMaxX());
            psArea.setDouble(5, areaEntity.getMaxY());
            psArea.setDouble(6, areaEntity.getMaxZ());
            psArea.setString(7, areaEntity.getWorld());
            psArea.setBoolean(8, areaEntity.isVrotation());
            psArea.setBoolean(9, areaEntity.isHrotation());
            psArea.setBoolean(10, areaEntity.isCvrotation());
            psArea.setBoolean(11, areaEntity.isChrotation());
            psArea.setBoolean(12, areaEntity.isLsvrotation());
            psArea.setBoolean(13, areaEntity.isLshrotation());
            psArea.setBoolean(14, areaEntity.isLrvrotation());
            psArea.setBoolean(15, areaEntity.isLrhrotation());
            psArea.setBoolean(16, areaEntity.isArspheresizing());
            psArea.setDouble(17, areaEntity.getCheckpointX());
            psArea.setDouble(18, areaEntity.getCheckpointY());
            psArea.setDouble(19, areaEntity.getCheckpointZ());
            psArea.setFloat(20, areaEntity.getCheckpointPitch());
            psArea.setFloat(21, areaEntity.getCheckpointYaw());
            psArea.setString(22, areaEntity.getMode());
            psArea.setInt(23, areaEntity.getMinRange());
            psArea.setInt(24, areaEntity.getMaxRange());
            psArea.setBoolean(25, areaEntity.isComponentInfoEnabled());
            psArea.setInt(26, areaEntity.getTargetActivableComponentId());
            psArea.setBoolean(27, areaEntity.isTargetActivableInverted());
            psArea.setInt(28, areaEntity.getMinConditionMetTicks());
            psArea.setInt(29, areaEntity.getMinStateHoldTicks());
            psArea.executeUpdate();

            // The generated-key result set holds one row for the single inserted row, and column 1
            // is the new `_id`.
            ResultSet rs = psArea.getGeneratedKeys();
            rs.next();
            areaId = rs.getInt(1);
            // The finally block closes the statement again, which JDBC defines as having no effect
            // on an already closed statement.
            psArea.close();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            try {
                if (psArea != null) {
                    psArea.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException ex) {
                Errors.logSQLCloseException(plugin, ex);
            }
        }

        return areaId;
    }


    /**
     * Converts the domain area to an entity with AreaMapper, then saves it through the entity
     * overload.
     */
    public static void updateWithVictoryAreas(Area area) {
        updateWithVictoryAreas(AreaMapper.toEntity(area));
    }

    /**
     * Overwrites every column of the row with the entity's `_id` except world and `_id` itself, so
     * an area cannot move to another world this way. The area's victory areas are then persisted
     * through VictoryAreaRepository.
     */
    public static void updateWithVictoryAreas(AreaEntity areaEntity) {

        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement psArea = null;

        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            // The SET order here (rotations, checkpoint, mode/range, bounds, flags) differs from
            // the INSERT column order. The indices below follow this statement, with `_id` last at
            // 29.
            psArea = conn.prepareStatement(
                    "UPDATE area SET "
                            + "vrotation = ?, hrotation = ?, cvrotation = ?, chrotation = ?, "
                            + "lsvrotation = ?, lshrotation = ?, lrvrotation = ?, lrhrotation = ?, arspheresizing = ?, "
                            + "checkpointX = ?, checkpointY = ?, checkpointZ = ?,"
                            + "checkpointPitch = ?, checkpointYaw = ?,"
                            + "mode = ?, minRange = ?, maxRange = ?,"
                            + "minX = ?, minY = ?, minZ = ?,"
                            + "maxX = ?, maxY = ?, maxZ = ?,"
                            + "component_info_enabled = ?,"
                            + "target_activable_component_id = ?, target_activable_inverted = ?,"
                            + "min_condition_met_ticks = ?, min_state_hold_ticks = ? "
                            + "WHERE _id = ?"
            );

            psArea.setBoolean(1, areaEntity.isVrotation());
            psArea.setBoolean(2, areaEntity.isHrotation());
            psArea.setBoolean(3, areaEntity.isCvrotation());
            psArea.setBoolean(4, areaEntity.isChrotation());
            psArea.setBoolean(5, areaEntity.isLsvrotation());
            psArea.setBoolean(6, areaEntity.isLshrotation());
            psArea.setBoolean(7, areaEntity.isLrvrotation());
            psArea.setBoolean(8, areaEntity.isLrhrotation());
            psArea.setBoolean(9, areaEntity.isArspheresizing());

            psArea.setDouble(10, areaEntity.getCheckpointX());
            psArea.setDouble(11, areaEntity.getCheckpointY());
            psArea.setDouble(12, areaEntity.getCheckpointZ());
            psArea.setFloat(13, areaEntity.getCheckpointPitch());
            psArea.setFloat(14, areaEntity.getCheckpointYaw());

            psArea.setString(15, areaEntity.getMode());
            psArea.setInt(16, areaEntity.getMinRange());
            psArea.setInt(17, areaEntity.getMaxRange());

            psArea.setDouble(18, areaEntity.getMinX());
            psArea.setDouble(19, areaEntity.getMinY());
            psArea.setDouble(20, areaEntity.getMinZ());
            psArea.setDouble(21, areaEntity.getMaxX());
            psArea.setDouble(22, areaEntity.getMaxY());
            psArea.setDouble(23, areaEntity.getMaxZ());
            psArea.setBoolean(24, areaEntity.isComponentInfoEnabled());
            psArea.setInt(25, areaEntity.getTargetActivableComponentId());
            psArea.setBoolean(26, areaEntity.isTargetActivableInverted());
            psArea.setInt(27, areaEntity.getMinConditionMetTicks());
            psArea.setInt(28, areaEntity.getMinStateHoldTicks());
            // If no row has this id, the update matches nothing and raises no error. The
            // victory-area step below still runs.
            psArea.setInt(29, areaEntity.getId());
            psArea.executeUpdate();
            psArea.close();

            // This step runs only after the area update succeeds. If the update throws, control
            // jumps to the catch, and the victory areas are left untouched.
            VictoryAreaRepository.updateAreaVictoryAreas(areaEntity);
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            try {
                if (psArea != null) {
                    psArea.close();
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
     * Deletes only the area row. Callers wanting its victory areas removed too use
     * removeWithVictoryAreas. A missing id deletes nothing and raises no error.
     */
    public static void delete(int areaId) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement psRemoveArea = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            psRemoveArea = conn.prepareStatement("DELETE FROM area WHERE _id = ?");
            psRemoveArea.setInt(1, areaId);
            psRemoveArea.executeUpdate();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            try {
                if (psRemoveArea != null) {
                    psRemoveArea.close();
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
     * Count the existing areas.
     *
     * @return the number of existing areas
     */
    public static int countAreas() {
        // This value starts at 0 and is also what a failed query returns, so an error cannot be
        // told apart from an empty table.
        int nbAreas = 0;
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement psArea = null;

        ResultSet rsArea = null;

        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            psArea = conn.prepareStatement("SELECT COUNT(*) FROM area");

            rsArea = psArea.executeQuery();
            // COUNT(*) always yields exactly one row, and the if only guards against a driver
            // returning none.
            if (rsArea.next()) {
                nbAreas = rsArea.getInt(1);
            }
        } catch (SQLException e) {
            Errors.logSQLException(JaltaNoPlugin.getInstance(), e);
        } finally {
            try {
                if (rsArea != null) {
                    rsArea.close();
                }
                if (psArea != null) {
                    psArea.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) {
                Errors.logSQLCloseException(JaltaNoPlugin.getInstance(), e);
            }
        }
        return nbAreas;
    }

    /**
     * Rewrites only the six bounding coordinates and leaves every other column unchanged. No check
     * is made that min values are below max values.
     */
    public static void updateBounds(int areaId, double minX, double minY, double minZ,
            double maxX, double maxY, double maxZ) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement psArea = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            psArea = conn.prepareStatement(
                "UPDATE area SET "
                    + "minX = ?, minY = ?, minZ = ?, maxX = ?, maxY = ?, maxZ = ? "
                    + "WHERE _id = ?"
            );

            psArea.setDouble(1, minX);
            psArea.setDouble(2, minY);
            psArea.setDouble(3, minZ);
            psArea.setDouble(4, maxX);
            psArea.setDouble(5, maxY);
            psArea.setDouble(6, maxZ);
            psArea.setInt(7, areaId);
            psArea.executeUpdate();

        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            try {
                if (psArea != null) {
                    psArea.close();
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
     * Removes an area's victory areas first and then the area row. Each call runs on its own
     * connection, so a failure in the second step leaves the victory areas already deleted.
     */
    public static void removeWithVictoryAreas(int areaId) {
        VictoryAreaRepository.deleteAreaVictoryAreas(areaId);
        delete(areaId);
    }
}
