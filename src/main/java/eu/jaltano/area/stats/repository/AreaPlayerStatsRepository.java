package eu.jaltano.area.stats.repository;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.stats.entity.AreaGlobalStatsEntity;
import eu.jaltano.area.stats.entity.AreaPlayerStatsEntity;
import eu.jaltano.area.stats.entity.PlayerGlobalStatsEntity;
import eu.jaltano.common.database.Errors;
import eu.jaltano.component.leaderboard.LeaderboardCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Repository for {@link AreaPlayerStatsEntity}. Provides per-(area, player) CRUD, bulk
 * lookups, and aggregation queries.
 *
 * <p>Aggregation queries are written in standard SQL that works on both SQLite
 * and MySQL: {@code COALESCE}, {@code MAX}, {@code MIN}, {@code COUNT},
 * {@code IN (...)} — no GROUP_CONCAT, no SQLite-specific functions.
 */
public class AreaPlayerStatsRepository {

    /**
     * Returns the CREATE TABLE statement for the {@code area_player_stats} table.
     *
     * @param isSqlLite if {@code true}, generates SQLite-compatible DDL;
     * if {@code false}, generates MySQL DDL.
     */
    public static String getCreateTableStatement(boolean isSqlLite) {
        if (isSqlLite) {
            // The SQLite and MySQL DDL must keep the same column names and nullability. The
            // upserts and fromResultSet depend on both.
            return String.format("CREATE TABLE IF NOT EXISTS %s (\n" +
                    "    `area_id`                    INTEGER NOT NULL,\n" +
                    "    `playeruuid`                 TEXT    NOT NULL,\n" +
                    "    `record_duration`            INTEGER NOT NULL DEFAULT 0,\n" +
                    "    `record_nb_actions`          INTEGER NOT NULL DEFAULT 0,\n" +
                    "    `record_nb_steps`            INTEGER NOT NULL DEFAULT 0,\n" +
                    "    `record_nb_bonus`            INTEGER NOT NULL DEFAULT 0,\n" +
                    "    `nb_victories`               INTEGER NOT NULL DEFAULT 0,\n" +
                    "    `nb_entries`                 INTEGER NOT NULL DEFAULT 0,\n" +
                    "    `total_time_spent`           INTEGER NOT NULL DEFAULT 0,\n" +
                    "    `total_nb_steps`             INTEGER NOT NULL DEFAULT 0,\n" +
                    "    `total_nb_actions`           INTEGER NOT NULL DEFAULT 0,\n" +
                    "    `first_run_won_duration`     INTEGER NOT NULL DEFAULT 0,\n" +
                    "    `first_run_won_nb_actions`   INTEGER,\n" +
                    "    `first_run_won_nb_steps`     INTEGER,\n" +
                    "    `first_run_won_nb_bonus`     INTEGER,\n" +
                    "    PRIMARY KEY (`area_id`, `playeruuid`)\n" +
                    ");\n", "area_player_stats");
        } else {
            // Durations and total time use bigint here, which matches the getLong and setLong
            // calls. The counters are int(11), which matches getInt and setInt.
            return String.format("CREATE TABLE IF NOT EXISTS %s (\n" +
                    "    `area_id`                    int(11) NOT NULL,\n" +
                    "    `playeruuid`                 varchar(36) NOT NULL,\n" +
                    "    `record_duration`            bigint  NOT NULL DEFAULT 0,\n" +
                    "    `record_nb_actions`          int(11) NOT NULL DEFAULT 0,\n" +
                    "    `record_nb_steps`            int(11) NOT NULL DEFAULT 0,\n" +
                    "    `record_nb_bonus`            int(11) NOT NULL DEFAULT 0,\n" +
                    "    `nb_victories`               int(11) NOT NULL DEFAULT 0,\n" +
                    "    `nb_entries`                 int(11) NOT NULL DEFAULT 0,\n" +
                    "    `total_time_spent`           bigint  NOT NULL DEFAULT 0,\n" +
                    "    `total_nb_steps`             int(11) NOT NULL DEFAULT 0,\n" +
                    "    `total_nb_actions`           int(11) NOT NULL DEFAULT 0,\n" +
                    "    `first_run_won_duration`     bigint  NOT NULL DEFAULT 0,\n" +
                    "    `first_run_won_nb_actions`   int(11),\n" +
                    "    `first_run_won_nb_steps`     int(11),\n" +
                    "    `first_run_won_nb_bonus`     int(11),\n" +
                    "    PRIMARY KEY (`area_id`, `playeruuid`)\n" +
                    ");\n", "area_player_stats");
        }
    }

    /**
     * Finds the stats entry for a specific (area, player) pair.
     *
     * @param areaId     the area identifier
     * @param playerUUID the player UUID
     * @return {@link Optional#empty()} if no entry exists yet
     */
    public static Optional<AreaPlayerStatsEntity> findByAreaAndPlayer(int areaId, UUID playerUUID) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            // The composite primary key allows at most one matching row, so checking the first row
            // is enough.
            ps = conn.prepareStatement("SELECT * FROM area_player_stats WHERE area_id = ? AND playeruuid = ?");
            ps.setInt(1, areaId);
            ps.setString(2, playerUUID.toString());
            rs = ps.executeQuery();
            if (rs.next()) {
                return Optional.of(fromResultSet(rs));
            }
        } catch (SQLException ex) {
            // SQL failures are logged and swallowed, so a database error looks the same to the
            // caller as "no row for this pair".
            Errors.logSQLException(plugin, ex);
        } finally {
            closeQuietly(plugin, rs, ps, conn);
        }
        // This is reached both when no row exists and after a logged SQL error.
        return Optional.empty();
    }

    /**
     * Finds all player stats for a collection of area IDs in a single query.
     * Returns a map keyed by area ID for O(1) caller access.
     */
    public static Map<Integer, List<AreaPlayerStatsEntity>> findAllByAreaIds(Set<Integer> areaIds) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Map<Integer, List<AreaPlayerStatsEntity>> result = new HashMap<>();
        // An empty IN () list is not valid SQL, so a null or empty set returns an empty map before
        // any connection is opened.
        if (areaIds == null || areaIds.isEmpty()) return result;

        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            // There is one "?" per id, in the set's iteration order. The binding loop below walks
            // the same set again, so it has to see the ids in the same order. For example, {3, 7}
            // gives "?, ?", bound as 3 then 7.
            String placeholders = areaIds.stream().map(id -> "?").collect(Collectors.joining(", "));
            ps = conn.prepareStatement("SELECT * FROM area_player_stats WHERE area_id IN (" + placeholders + ")");
            int idx = 1;
            for (Integer id : areaIds) ps.setInt(idx++, id);
            rs = ps.executeQuery();
            while (rs.next()) {
                AreaPlayerStatsEntity e = fromResultSet(rs);
                // An area id with no rows gets no key in the map, so callers must treat a missing
                // key as an empty list.
                result.computeIfAbsent(e.getAreaId(), k -> new ArrayList<>()).add(e);
            }
        } catch (SQLException ex) {
            // If the query fails part way, the map can hold the rows read so far and is still
            // returned.
            Errors.logSQLException(plugin, ex);
        } finally {
            closeQuietly(plugin, rs, ps, conn);
        }
        return result;
    }

    /**
     * Returns the UUIDs of all players who have won at least once in the given area.
     *
     * @param areaId the area identifier
     * @return list of player UUID strings (empty if no winners yet)
     */
    public static List<String> findWinnerUUIDsByAreaId(int areaId) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        List<String> result = new ArrayList<>();
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            ps = conn.prepareStatement(
                    "SELECT playeruuid FROM area_player_stats WHERE area_id = ? AND nb_victories > 0"
            );
            ps.setInt(1, areaId);
            rs = ps.executeQuery();
            while (rs.next()) {
                result.add(rs.getString("playeruuid"));
            }
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            closeQuietly(plugin, rs, ps, conn);
        }
        return result;
    }

    /**
     * Inserts or replaces the full stats entry for the (area, player) pair.
     * Uses ON CONFLICT (SQLite) / ON DUPLICATE KEY (MySQL) upsert syntax.
     *
     * @param entity the stats entity to persist
     */
    public static void upsert(AreaPlayerStatsEntity entity) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            String sql;
            if (plugin.getPluginDatabase().isSqlLite()) {
                // Every column is overwritten with the entity's value, so an upsert built from
                // stale data replaces newer counters. For this reason nb_entries increments go
                // through incrementEntry instead.
                sql = "INSERT INTO area_player_stats "
                    + "(area_id,playeruuid,record_duration,record_nb_actions,record_nb_steps,record_nb_bonus,"
                    + "nb_victories,nb_entries,total_time_spent,total_nb_steps,total_nb_actions,"
                    + "first_run_won_duration,first_run_won_nb_actions,first_run_won_nb_steps,first_run_won_nb_bonus) "
                    + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) "
                    + "ON CONFLICT(area_id,playeruuid) DO UPDATE SET "
                    + "record_duration=excluded.record_duration,record_nb_actions=excluded.record_nb_actions, "
                    + "record_nb_steps=excluded.record_nb_steps,record_nb_bonus=excluded.record_nb_bonus, "
                    + "nb_victories=excluded.nb_victories,nb_entries=excluded.nb_entries, "
                    + "total_time_spent=excluded.total_time_spent,total_nb_steps=excluded.total_nb_steps, "
                    + "total_nb_actions=excluded.total_nb_actions, first_run_won_duration=excluded.first_run_won_duration,"
                    + "first_run_won_nb_actions=excluded.first_run_won_nb_actions, "
                    + "first_run_won_nb_steps=excluded.first_run_won_nb_steps,first_run_won_nb_bonus=excluded.first_run_won_nb_bonus";
            } else {
                sql = "INSERT INTO area_player_stats "
                    + "(area_id,playeruuid,record_duration,record_nb_actions,record_nb_steps,record_nb_bonus,"
                    + "nb_victories,nb_entries,total_time_spent,total_nb_steps,total_nb_actions,"
                    + "first_run_won_duration,first_run_won_nb_actions,first_run_won_nb_steps,first_run_won_nb_bonus) "
                    + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) "
                    + "ON DUPLICATE KEY UPDATE "
                    + "record_duration=VALUES(record_duration),record_nb_actions=VALUES(record_nb_actions), "
                    + "record_nb_steps=VALUES(record_nb_steps),record_nb_bonus=VALUES(record_nb_bonus), "
                    + "nb_victories=VALUES(nb_victories),nb_entries=VALUES(nb_entries), "
                    + "total_time_spent=VALUES(total_time_spent),total_nb_steps=VALUES(total_nb_steps), "
                    + "total_nb_actions=VALUES(total_nb_actions), first_run_won_duration=VALUES(first_run_won_duration),"
                    + "first_run_won_nb_actions=VALUES(first_run_won_nb_actions), "
                    + "first_run_won_nb_steps=VALUES(first_run_won_nb_steps),first_run_won_nb_bonus=VALUES(first_run_won_nb_bonus)";
            }
            ps = conn.prepareStatement(sql);
            // setParams binds exactly 15 parameters, in the column order listed in both
            // statements. Adding a column means changing the SQL, setParams and fromResultSet
            // together.
            setParams(ps, entity);
            ps.executeUpdate();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            closeQuietly(plugin, null, ps, conn);
        }
    }

    /**
     * Atomically increments {@code nb_entries} by 1 for the (area, player) pair.
     * Creates a stub row if none exists.
     *
     * @param areaId     the area identifier
     * @param playerUUID the player UUID
     */
    public static void incrementEntry(int areaId, UUID playerUUID) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            String sql;
            if (plugin.getPluginDatabase().isSqlLite()) {
                // Every column not listed here takes its DEFAULT 0 or NULL. A brand-new stub row
                // therefore has zero records and victories, and NULL first-run fields.
                sql = "INSERT INTO area_player_stats (area_id,playeruuid,nb_entries,total_time_spent) "
                    + "VALUES (?,?,1,0) "
                    + "ON CONFLICT(area_id,playeruuid) DO UPDATE SET nb_entries=nb_entries+1";
            } else {
                // In MySQL, ON DUPLICATE KEY fires on the (area_id, playeruuid) primary key, which
                // matches the SQLite ON CONFLICT target.
                sql = "INSERT INTO area_player_stats (area_id,playeruuid,nb_entries,total_time_spent) "
                    + "VALUES (?,?,1,0) "
                    + "ON DUPLICATE KEY UPDATE nb_entries=nb_entries+1";
            }
            ps = conn.prepareStatement(sql);
            ps.setInt(1, areaId);
            ps.setString(2, playerUUID.toString());
            ps.executeUpdate();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            closeQuietly(plugin, null, ps, conn);
        }
    }

    /**
     * Finds the subset of the given area IDs that a player has solved (won at least once).
     * Uses a single IN query instead of one query per area.
     *
     * @param playerUUID the player UUID
     * @param areaIds    the area IDs to check
     * @return the set of area IDs that are solved (subset of {@code areaIds})
     */
    public static Set<Integer> findSolvedAreaIdsByPlayer(UUID playerUUID, Set<Integer> areaIds) {
        Set<Integer> result = new HashSet<>();
        // This guard comes before the instance lookup and connection, because an empty IN () list
        // would be a syntax error.
        if (areaIds == null || areaIds.isEmpty()) return result;
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            String placeholders = areaIds.stream().map(id -> "?").collect(Collectors.joining(", "));
            ps = conn.prepareStatement(
                    "SELECT area_id FROM area_player_stats " +
                    "WHERE playeruuid = ? AND area_id IN (" + placeholders + ") AND nb_victories > 0");
            ps.setString(1, playerUUID.toString());
            // Parameter 1 is the UUID, so the area ids start at index 2. For example, areaIds {4,
            // 9} bind to indexes 2 and 3.
            int idx = 2;
            for (Integer id : areaIds) ps.setInt(idx++, id);
            rs = ps.executeQuery();
            while (rs.next()) {
                result.add(rs.getInt("area_id"));
            }
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            closeQuietly(plugin, rs, ps, conn);
        }
        return result;
    }

    /**
     * Deletes all stats entries for an area.
     *
     * @param areaId the area identifier
     */
    public static void deleteByAreaId(int areaId) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            // This removes every player's row for the area, and nothing here touches the other
            // stats tables.
            ps = conn.prepareStatement("DELETE FROM area_player_stats WHERE area_id = ?");
            ps.setInt(1, areaId);
            ps.executeUpdate();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            closeQuietly(plugin, null, ps, conn);
        }
    }

    /**
     * Deletes the stats entry for a single (area, player) pair.
     *
     * @param areaId     the area identifier
     * @param playerUUID the player UUID
     */
    public static void deleteByAreaAndPlayer(int areaId, UUID playerUUID) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            ps = conn.prepareStatement("DELETE FROM area_player_stats WHERE area_id = ? AND playeruuid = ?");
            ps.setInt(1, areaId);
            ps.setString(2, playerUUID.toString());
            ps.executeUpdate();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            closeQuietly(plugin, null, ps, conn);
        }
    }

    /**
     * Deletes all stats entries for a player.
     *
     * @param playerUUID the player UUID
     */
    public static void deleteByPlayer(UUID playerUUID) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            ps = conn.prepareStatement("DELETE FROM area_player_stats WHERE playeruuid = ?");
            ps.setString(1, playerUUID.toString());
            ps.executeUpdate();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            closeQuietly(plugin, null, ps, conn);
        }
    }

    /**
     * Deletes every row in the {@code area_player_stats} table. Table structure
     * is preserved so new stats can accumulate immediately after.
     *
     * <p>No-op if the table is already empty.
     */
    public static void deleteAll() {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            // This removes all rows without a WHERE clause, and the table definition stays in
            // place.
            ps = conn.prepareStatement("DELETE FROM area_player_stats");
            ps.executeUpdate();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            closeQuietly(plugin, null, ps, conn);
        }
    }

    /**
     * Returns the UUIDs of all players who have any stats entry for the given area,
     * whether they have won it or not.
     *
     * @param areaId the area identifier
     * @return list of player UUID strings (empty if no one has played yet)
     */
    public static List<String> findPlayerUUIDsByAreaId(int areaId) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        List<String> result = new ArrayList<>();
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            ps = conn.prepareStatement("SELECT playeruuid FROM area_player_stats WHERE area_id = ?");
            ps.setInt(1, areaId);
            rs = ps.executeQuery();
            while (rs.next()) {
                result.add(rs.getString("playeruuid"));
            }
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            closeQuietly(plugin, rs, ps, conn);
        }
        return result;
    }

    /**
     * Returns the distinct area IDs for which the given player has at least one entry
     * in {@code area_player_stats}.
     *
     * @param playerUUID the player UUID
     * @return set of area IDs (empty if the player has no activity yet)
     */
    public static Set<Integer> findAreaIdsByPlayer(UUID playerUUID) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Set<Integer> result = new HashSet<>();
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            ps = conn.prepareStatement(
                    "SELECT DISTINCT area_id FROM area_player_stats WHERE playeruuid = ?"
            );
            ps.setString(1, playerUUID.toString());
            rs = ps.executeQuery();
            while (rs.next()) {
                result.add(rs.getInt("area_id"));
            }
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            closeQuietly(plugin, rs, ps, conn);
        }
        return result;
    }

    // -------------------------------------------------------------------------
    // Aggregation queries (no GROUP_CONCAT — portable between SQLite and MySQL)
    // -------------------------------------------------------------------------

    /**
     * Computes player-level totals summed across all areas the player has played.
     * If the player has no entries, returns a {@link PlayerGlobalStatsEntity} with all
     * fields at their zero defaults — never returns {@code null}.
     *
     * @param playerUUID the player UUID
     * @return computed player totals
     */
    public static PlayerGlobalStatsEntity computePlayerTotals(UUID playerUUID) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        PlayerGlobalStatsEntity e = new PlayerGlobalStatsEntity();
        e.setPlayerUUID(playerUUID.toString());
        // On an SQL error the entity is still returned, with the UUID and zero time set. Any
        // counters that were not read keep the entity's own defaults.
        e.setTotalTimeSpent(0L);
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            ps = conn.prepareStatement(
                    "SELECT " +
                    "  COALESCE(SUM(nb_victories), 0)                                 AS nb_total_victories," +
                    "  COALESCE(SUM(nb_entries), 0)                                   AS nb_entries," +
                    "  COALESCE(SUM(total_time_spent), 0)                             AS total_time_spent," +
                    "  COALESCE(SUM(total_nb_steps), 0)                               AS total_nb_steps," +
                    "  COALESCE(SUM(total_nb_actions), 0)                             AS total_nb_actions," +
                    "  COALESCE(SUM(CASE WHEN nb_victories > 0 THEN 1 ELSE 0 END), 0) AS nb_unique_areas_won " +
                    "FROM area_player_stats WHERE playeruuid = ?"
            );
            ps.setString(1, playerUUID.toString());
            rs = ps.executeQuery();
            // An aggregate query with no GROUP BY always returns exactly one row, even when the
            // player has no rows. The COALESCE calls turn the NULL sums into 0.
            if (rs.next()) {
                // The sums are read with getInt. A total that goes past the int range in the
                // database will not fit in the int field.
                e.setNbTotalVictories(rs.getInt("nb_total_victories"));
                e.setNbEntries(rs.getInt("nb_entries"));
                e.setTotalTimeSpent(rs.getLong("total_time_spent"));
                e.setTotalNbSteps(rs.getInt("total_nb_steps"));
                e.setTotalNbActions(rs.getInt("total_nb_actions"));
                e.setNbUniqueAreasWon(rs.getInt("nb_unique_areas_won"));
            }
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            closeQuietly(plugin, rs, ps, conn);
        }
        return e;
    }

    /**
     * Computes area-level aggregate totals for a given area.
     * Returns {@link Optional#empty()} if no player has entered the area yet.
     *
     * <p>Best-record fields ({@code MIN} for duration, nb_steps, nb_actions) use
     * {@code 0 = "no record yet"} sentinel: rows with {@code record_X = 0} are excluded
     * from the {@code MIN} expression via a {@code CASE} expression so that an area with
     * all-zero records still yields {@code best_record_X = 0}.
     *
     * <p>{@code MAX(record_nb_bonus)} naturally returns 0 when all values are 0.
     *
     * @param areaId the area identifier
     * @return computed area totals, or empty if the area has no stats entries
     */
    public static Optional<AreaGlobalStatsEntity> computeAreaTotals(int areaId) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            ps = conn.prepareStatement(
                    "SELECT " +
                    "  COUNT(*)                                                                  AS nb_players," +
                    "  COALESCE(SUM(nb_victories), 0)                                            AS nb_total_victories," +
                    "  COALESCE(SUM(nb_entries), 0)                                              AS nb_entries," +
                    "  COALESCE(MIN(CASE WHEN record_duration   > 0 THEN record_duration   END), 0) AS best_record_duration," +
                    "  COALESCE(MIN(CASE WHEN record_nb_steps   > 0 THEN record_nb_steps   END), 0) AS best_record_nb_steps," +
                    "  COALESCE(MIN(CASE WHEN record_nb_actions > 0 THEN record_nb_actions END), 0) AS best_record_nb_actions," +
                    "  COALESCE(MAX(record_nb_bonus), 0)                                         AS best_record_nb_bonus " +
                    "FROM area_player_stats WHERE area_id = ?"
            );
            ps.setInt(1, areaId);
            rs = ps.executeQuery();
            if (rs.next()) {
                // The single-row aggregate result always has a row, so nbPlayers is the real count
                // of (area, player) rows.
                int nbPlayers = rs.getInt("nb_players");
                // COUNT(*) is 0 only when the area has no rows at all. This check is what
                // separates "never played" from a real area whose records are all zero.
                if (nbPlayers == 0) return Optional.empty();
                AreaGlobalStatsEntity e = new AreaGlobalStatsEntity();
                e.setAreaId(areaId);
                e.setNbPlayers(nbPlayers);
                e.setNbTotalVictories(rs.getInt("nb_total_victories"));
                e.setNbEntries(rs.getInt("nb_entries"));
                e.setBestRecordDuration(rs.getLong("best_record_duration"));
                e.setBestRecordNbSteps(rs.getInt("best_record_nb_steps"));
                e.setBestRecordNbActions(rs.getInt("best_record_nb_actions"));
                e.setBestRecordNbBonus(rs.getInt("best_record_nb_bonus"));
                return Optional.of(e);
            }
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            closeQuietly(plugin, rs, ps, conn);
        }
        return Optional.empty();
    }

    /**
     * Lightweight aggregate of server-wide totals, computed on-the-fly from
     * {@code area_player_stats}. Returns a primitive POJO (not an entity) — the server
     * totals are not persisted, only summed on demand.
     */
    public static class ServerGlobalStatsAggregate {
        /**
         * These are public mutable fields with zero defaults. A freshly constructed instance is
         * the value returned when nothing could be read.
         */
        public int nbTotalVictories;
        public int nbEntries;
        public long totalTimeSpent;
        public int totalNbSteps;
        public int totalNbActions;
        public int nbUniqueAreasWon;
    }

    /**
     * Computes server-wide totals on the fly by summing the per-(area, player) rows.
     * Always returns a non-null aggregate (all zeros on an empty database).
     *
     * @return the aggregated server stats
     */
    public static ServerGlobalStatsAggregate computeServerTotals() {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            ps = conn.prepareStatement(
                    "SELECT " +
                    "  COALESCE(SUM(nb_victories), 0)      AS total_victories," +
                    "  COALESCE(SUM(nb_entries), 0)        AS total_entries," +
                    "  COALESCE(SUM(total_time_spent), 0)  AS total_time," +
                    "  COALESCE(SUM(total_nb_steps), 0)    AS total_steps," +
                    "  COALESCE(SUM(total_nb_actions), 0)  AS total_actions," +
                    "  COALESCE(SUM(CASE WHEN nb_victories > 0 THEN 1 ELSE 0 END), 0) AS unique_areas_won " +
                    "FROM area_player_stats"
            );
            rs = ps.executeQuery();
            // As with the other aggregates, this row is always present. The fallback below is only
            // reached after an SQL error.
            if (rs.next()) {
                ServerGlobalStatsAggregate agg = new ServerGlobalStatsAggregate();
                agg.nbTotalVictories = rs.getInt("total_victories");
                agg.nbEntries = rs.getInt("total_entries");
                agg.totalTimeSpent = rs.getLong("total_time");
                agg.totalNbSteps = rs.getInt("total_steps");
                agg.totalNbActions = rs.getInt("total_actions");
                agg.nbUniqueAreasWon = rs.getInt("unique_areas_won");
                return agg;
            }
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            closeQuietly(plugin, rs, ps, conn);
        }
        // On failure the caller still gets an aggregate with every field at zero, never null.
        return new ServerGlobalStatsAggregate();
    }

    /**
     * Returns all players who won the given area with their stats and last-known in-game
     * name. The {@code last_known_name} comes from a LEFT JOIN with
     * {@code player_global_stats} and is {@code null} if the player has no row there.
     *
     * @param areaId the area identifier
     * @return list of (entity, lastKnownName) rows, unfiltered — caller filters/sorts by criteria
     */
    public static java.util.List<LeaderboardRow> findAllWinnersByArea(int areaId) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        java.util.List<LeaderboardRow> result = new java.util.ArrayList<>();
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            String sql = "SELECT aps.*, pgs.last_known_name FROM area_player_stats aps "
                    + "LEFT JOIN player_global_stats pgs ON aps.playeruuid = pgs.playeruuid "
                    + "WHERE aps.area_id = ? AND aps.nb_victories > 0";
            ps = conn.prepareStatement(sql);
            ps.setInt(1, areaId);
            rs = ps.executeQuery();
            while (rs.next()) {
                // fromResultSet reads the aps.* columns by name. The joined table adds only
                // last_known_name, so there is no name clash.
                result.add(new LeaderboardRow(fromResultSet(rs), rs.getString("last_known_name")));
            }
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            closeQuietly(plugin, rs, ps, conn);
        }
        return result;
    }

    /**
     * Returns the top {@code limit} rows that have won at least once in the given area,
     * ordered by the given criteria. The SQL column and order come from the given
     * {@link LeaderboardCriteria}.
     *
     * @param areaId   the area identifier
     * @param criteria the leaderboard metric
     * @param limit    the maximum number of rows
     * @return the top rows with player names
     */
    public static java.util.List<LeaderboardRow> findTopByArea(
            int areaId, LeaderboardCriteria criteria, int limit) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        java.util.List<LeaderboardRow> result = new java.util.ArrayList<>();
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            String sql = "SELECT aps.*, pgs.last_known_name FROM area_player_stats aps "
                    + "LEFT JOIN player_global_stats pgs ON aps.playeruuid = pgs.playeruuid "
                    + "WHERE aps.area_id = ? AND aps.nb_victories > 0"
                    + (criteria.requiresPositiveValue()
                            ? " AND aps." + criteria.getSqlColumn() + " > 0" : "")
                    + " ORDER BY aps." + criteria.toOrderByClause()
                    + " LIMIT ?";
            ps = conn.prepareStatement(sql);
            ps.setInt(1, areaId);
            // LIMIT is bound as a parameter, placed after the area id, so it is index 2 whatever
            // clauses come before it.
            ps.setInt(2, limit);
            rs = ps.executeQuery();
            while (rs.next()) {
                result.add(new LeaderboardRow(fromResultSet(rs), rs.getString("last_known_name")));
            }
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            closeQuietly(plugin, rs, ps, conn);
        }
        return result;
    }

    /**
     * A leaderboard row pairing a stats entry with the winner's last-known in-game name
     * (may be {@code null} if unknown). Used by {@link #findTopByArea} and
     * {@link #findAllWinnersByArea}.
     *
     * @param entity     the per-(area, player) stats row
     * @param playerName the last-known in-game name, or {@code null}
     */
    public record LeaderboardRow(AreaPlayerStatsEntity entity, String playerName) {}

    // -------------------------------------------------------------------------
    // Private helpers
    // -------------------------------------------------------------------------

    private static AreaPlayerStatsEntity fromResultSet(ResultSet rs) throws SQLException {
        AreaPlayerStatsEntity e = new AreaPlayerStatsEntity();
        e.setAreaId(rs.getInt("area_id"));
        e.setPlayerUUID(rs.getString("playeruuid"));
        e.setRecordDuration(rs.getLong("record_duration"));
        e.setRecordNbActions(rs.getInt("record_nb_actions"));
        e.setRecordNbSteps(rs.getInt("record_nb_steps"));
        e.setRecordNbBonus(rs.getInt("record_nb_bonus"));
        e.setNbVictories(rs.getInt("nb_victories"));
        e.setNbEntries(rs.getInt("nb_entries"));
        e.setTotalTimeSpent(rs.getLong("total_time_spent"));
        e.setTotalNbSteps(rs.getInt("total_nb_steps"));
        e.setTotalNbActions(rs.getInt("total_nb_actions"));
        e.setFirstRunWonDuration(rs.getLong("first_run_won_duration"));
        // getInt returns 0 for SQL NULL, so a NULL written by setParams reads back as 0. The round
        // trip therefore cannot tell 0 apart from "not set".
        e.setFirstRunWonNbActions(rs.getInt("first_run_won_nb_actions")); // returns 0 if NULL
        e.setFirstRunWonNbSteps(rs.getInt("first_run_won_nb_steps"));
        e.setFirstRunWonNbBonus(rs.getInt("first_run_won_nb_bonus"));
        return e;
    }

    private static void setParams(PreparedStatement ps, AreaPlayerStatsEntity e) throws SQLException {
        ps.setInt(1, e.getAreaId());
        ps.setString(2, e.getPlayerUUID());
        ps.setLong(3, e.getRecordDuration());
        ps.setInt(4, e.getRecordNbActions());
        ps.setInt(5, e.getRecordNbSteps());
        ps.setInt(6, e.getRecordNbBonus());
        ps.setInt(7, e.getNbVictories());
        ps.setInt(8, e.getNbEntries());
        ps.setLong(9, e.getTotalTimeSpent());
        ps.setInt(10, e.getTotalNbSteps());
        ps.setInt(11, e.getTotalNbActions());
        ps.setLong(12, e.getFirstRunWonDuration());
        // NULL sentinel: set to NULL when firstRunWonDuration == 0 (no first-win recorded yet)
        if (e.getFirstRunWonDuration() > 0) {
            ps.setInt(13, e.getFirstRunWonNbActions());
            ps.setInt(14, e.getFirstRunWonNbSteps());
            ps.setInt(15, e.getFirstRunWonNbBonus());
        } else {
            ps.setNull(13, java.sql.Types.INTEGER);
            ps.setNull(14, java.sql.Types.INTEGER);
            ps.setNull(15, java.sql.Types.INTEGER);
        }
    }

    private static void closeQuietly(JaltaNoPlugin plugin, ResultSet rs, PreparedStatement ps, Connection conn) {
        // Resources are closed in reverse order of opening. Callers that never create a result set
        // pass null, and null entries are skipped.
        try {
            if (rs != null) rs.close();
            if (ps != null) ps.close();
            if (conn != null) conn.close();
        } catch (SQLException ex) {
            // A close failure is logged, but it stops the closes that come after it. For example,
            // if rs.close() fails, ps and conn stay open.
            Errors.logSQLCloseException(plugin, ex);
        }
    }
}
