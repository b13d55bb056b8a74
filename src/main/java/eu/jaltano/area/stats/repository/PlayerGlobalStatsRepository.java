/*
 * Stores one row of cumulative counters per player, keyed by a UUID string, and offers per-player
 * reads, whole-row upserts, name-only upserts, top-N leaderboard queries, clamped decrements and a
 * reset of every counter. Every method is static and opens its own connection from the plugin
 * database. Each runs one statement and then closes the statement, any result set and the
 * connection through closeQuietly in its finally block. SQL errors are logged through Errors and
 * not rethrown. A failed read therefore looks like an empty one (0, an empty Optional or an empty
 * list), and a failed write leaves the table unchanged. Where SQLite and MySQL syntax differ, the
 * SQL is chosen at call time from isSqlLite.
 */
package eu.jaltano.area.stats.repository;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.stats.entity.PlayerGlobalStatsEntity;
import eu.jaltano.common.database.Errors;
import eu.jaltano.component.leaderboard.LeaderboardCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Repository for the player_global_stats table.
 * All queries take a playerUUID string.
 */
public class PlayerGlobalStatsRepository {

    // -------------------------------------------------------------------------
    // Schema
    // -------------------------------------------------------------------------

    public static String getCreateTableStatement(boolean isSqlLite) {
        // Backticks quote every column name in both dialects; only the type names change. Under
        // SQLite every counter becomes INTEGER, including the long total_time_spent, because
        // SQLite stores INTEGER in up to 64 bits. The key becomes TEXT.
        String prefix = "`";
        String suffix = "`";
        String intType = "int(11)";
        String textType = "text";
        String bigIntType = "bigint ";
        String primaryKeyType = "varchar(36)";
        if (isSqlLite) {
            intType = "INTEGER";
            textType = "TEXT";
            bigIntType = "INTEGER";
            primaryKeyType = "TEXT";
        }
        // The arguments are the table name, then a prefix, suffix and type triple for each of the
        // nine columns in declaration order. Adding a column means adding one line to the template
        // and one triple here at the same position. last_known_name has neither NOT NULL nor a
        // default, so it stays null until updateLastKnownName writes it.
        return String.format("CREATE TABLE IF NOT EXISTS %s (\n" +
            "    %splayeruuid%s               %s    PRIMARY KEY,\n" +
            "    %snb_unique_areas_won%s      %s NOT NULL DEFAULT 0,\n" +
            "    %snb_total_victories%s       %s NOT NULL DEFAULT 0,\n" +
            "    %snb_entries%s               %s NOT NULL DEFAULT 0,\n" +
            "    %stotal_time_spent%s         %s NOT NULL DEFAULT 0,\n" +
            "    %stotal_nb_steps%s           %s NOT NULL DEFAULT 0,\n" +
            "    %stotal_nb_actions%s         %s NOT NULL DEFAULT 0,\n" +
            "    %snb_unique_bonus_obtained%s %s NOT NULL DEFAULT 0,\n" +
            "    %slast_known_name%s          %s\n" +
            ");\n",
            "player_global_stats",
            prefix, suffix, primaryKeyType,
            prefix, suffix, intType,
            prefix, suffix, intType,
            prefix, suffix, intType,
            prefix, suffix, bigIntType,
            prefix, suffix, intType,
            prefix, suffix, intType,
            prefix, suffix, intType,
            prefix, suffix, textType
        );
    }

    // -------------------------------------------------------------------------
    // CRUD
    // -------------------------------------------------------------------------

    /**
     * Returns the total number of rows in player_global_stats.
     */
    public static int count() {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            ps = conn.prepareStatement("SELECT COUNT(*) FROM player_global_stats");
            rs = ps.executeQuery();
            // COUNT(*) always yields one row, so the 0 below is reached only after the query threw
            // and the error was logged.
            if (rs.next()) return rs.getInt(1);
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            closeQuietly(plugin, rs, ps, conn);
        }
        return 0;
    }

    public static Optional<PlayerGlobalStatsEntity> findByPlayer(String playerUUID) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            ps = conn.prepareStatement("SELECT * FROM player_global_stats WHERE playeruuid = ?");
            ps.setString(1, playerUUID);
            rs = ps.executeQuery();
            // playeruuid is the primary key, so at most one row matches and only the first is
            // read. The returned entity carries no name, because fromResultSet does not map
            // last_known_name.
            if (rs.next()) return Optional.of(fromResultSet(rs));
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            closeQuietly(plugin, rs, ps, conn);
        }
        return Optional.empty();
    }

    /**
     * Saves (insert-or-update) the entity.
     */
    public static void upsert(PlayerGlobalStatsEntity entity) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            String sql;
            // Both branches insert the same eight columns. On a key clash, SQLite takes the new
            // values from excluded.* and MySQL from VALUES(), and all seven counters are
            // overwritten. last_known_name is not in the list, so an existing name survives and a
            // newly inserted row starts with a null name.
            if (plugin.getPluginDatabase().isSqlLite()) {
                sql = "INSERT INTO player_global_stats " +
                    "(playeruuid,nb_unique_areas_won,nb_total_victories,nb_entries,total_time_spent," +
                    "total_nb_steps,total_nb_actions,nb_unique_bonus_obtained) " +
                    "VALUES (?,?,?,?,?,?,?,?) " +
                    "ON CONFLICT(playeruuid) DO UPDATE SET " +
                    "nb_unique_areas_won=excluded.nb_unique_areas_won," +
                    "nb_total_victories=excluded.nb_total_victories, " +
                    "nb_entries=excluded.nb_entries," +
                    "total_time_spent=excluded.total_time_spent, " +
                    "total_nb_steps=excluded.total_nb_steps," +
                    "total_nb_actions=excluded.total_nb_actions, " +
                    "nb_unique_bonus_obtained=excluded.nb_unique_bonus_obtained";
            } else {
                sql = "INSERT INTO player_global_stats " +
                    "(playeruuid,nb_unique_areas_won,nb_total_victories,nb_entries,total_time_spent," +
                    "total_nb_steps,total_nb_actions,nb_unique_bonus_obtained) " +
                    "VALUES (?,?,?,?,?,?,?,?) " +
                    "ON DUPLICATE KEY UPDATE " +
                    "nb_unique_areas_won=VALUES(nb_unique_areas_won)," +
                    "nb_total_victories=VALUES(nb_total_victories), " +
                    "nb_entries=VALUES(nb_entries)," +
                    "total_time_spent=VALUES(total_time_spent), " +
                    "total_nb_steps=VALUES(total_nb_steps)," +
                    "total_nb_actions=VALUES(total_nb_actions), " +
                    "nb_unique_bonus_obtained=VALUES(nb_unique_bonus_obtained)";
            }
            // Parameter indexes follow the column list above: 1 is the UUID, 5 is total_time_spent
            // bound as a long to match its bigint column, and the rest are ints.
            ps = conn.prepareStatement(sql);
            ps.setString(1, entity.getPlayerUUID());
            ps.setInt(2, entity.getNbUniqueAreasWon());
            ps.setInt(3, entity.getNbTotalVictories());
            ps.setInt(4, entity.getNbEntries());
            ps.setLong(5, entity.getTotalTimeSpent());
            ps.setInt(6, entity.getTotalNbSteps());
            ps.setInt(7, entity.getTotalNbActions());
            ps.setInt(8, entity.getNbUniqueBonusObtained());
            ps.executeUpdate();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            closeQuietly(plugin, null, ps, conn);
        }
    }

    /**
     * Updates only the last_known_name field (upsert on playerUUID, does not overwrite stats).
     */
    public static void updateLastKnownName(String playerUUID, String name) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            String sql;
            // If the player has no row yet, the insert creates one whose counters all take their
            // DEFAULT 0. If the row exists, only last_known_name is replaced and the counters keep
            // their values.
            if (plugin.getPluginDatabase().isSqlLite()) {
                sql = "INSERT INTO player_global_stats (playeruuid, last_known_name) VALUES (?, ?) " +
                    "ON CONFLICT(playeruuid) DO UPDATE SET last_known_name=excluded.last_known_name";
            } else {
                sql = "INSERT INTO player_global_stats (playeruuid, last_known_name) VALUES (?, ?) " +
                    "ON DUPLICATE KEY UPDATE last_known_name=VALUES(last_known_name)";
            }
            ps = conn.prepareStatement(sql);
            ps.setString(1, playerUUID);
            ps.setString(2, name);
            ps.executeUpdate();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            closeQuietly(plugin, null, ps, conn);
        }
    }

    /**
     * Returns the top rows of player_global_stats ordered by the given criteria,
     * paired with the last known player name.
     *
     * @param criteria the sort criterion
     * @param limit    maximum number of rows to return
     * @return list of LeaderboardRow, ordered as declared by the criteria
     */
    public static List<LeaderboardRow> findTop(LeaderboardCriteria criteria, int limit) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        List<LeaderboardRow> result = new ArrayList<>();
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            // The column and the ORDER BY text come from the criteria and are joined into the SQL,
            // while the limit is bound as a parameter. The > 0 filter drops players who score
            // nothing on that criterion. Fewer than limit rows can therefore come back even when
            // the table holds more players.
            String sql = "SELECT * FROM player_global_stats"
                + " WHERE " + criteria.getSqlColumn() + " > 0"
                + " ORDER BY " + criteria.toOrderByClause()
                + " LIMIT ?";
            ps = conn.prepareStatement(sql);
            ps.setInt(1, limit);
            rs = ps.executeQuery();
            while (rs.next()) {
                PlayerGlobalStatsEntity entity = fromResultSet(rs);
                // The name is read here because fromResultSet leaves it out of the entity. It is
                // null for a player whose name was never recorded.
                String playerName = rs.getString("last_known_name");
                result.add(new LeaderboardRow(entity, playerName));
            }
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            closeQuietly(plugin, rs, ps, conn);
        }
        // If an SQLException occurs partway through the loop, the rows already read stay in the
        // list. The caller then gets a shortened leaderboard rather than an empty one.
        return result;
    }

    /**
     * A single row returned by {@link #findTop}.
     */
    public record LeaderboardRow(PlayerGlobalStatsEntity entity, String playerName) {}

    /**
     * Decrements nb_unique_areas_won for the given player (minimum 0).
     * No-op if the player has no row in player_global_stats.
     */
    public static void decrementUniqueAreasWon(String playerUUID) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            // SQLite's two-argument MAX is GREATEST in MySQL
            String greatest = plugin.getPluginDatabase().isSqlLite() ? "MAX" : "GREATEST";
            // The clamp keeps the counter from going below zero: a value of 3 becomes 2, while 0
            // gives max(0, -1) = 0. A UUID with no row matches nothing, and no row is created.
            ps = conn.prepareStatement(
                "UPDATE player_global_stats SET nb_unique_areas_won = " + greatest + "(0, nb_unique_areas_won - 1)"
                    + " WHERE playeruuid = ?"
            );
            ps.setString(1, playerUUID);
            ps.executeUpdate();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            closeQuietly(plugin, null, ps, conn);
        }
    }

    /**
     * Resets all numeric stats to 0 for every player while preserving {@code last_known_name}.
     */
    public static void resetAllCountersKeepName() {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            // There is no WHERE clause, so every player's row is reset. playeruuid and
            // last_known_name are not in the SET list and keep their values. No rows are deleted,
            // so count() is unchanged.
            ps = conn.prepareStatement(
                "UPDATE player_global_stats SET "
                    + "nb_unique_areas_won = 0, "
                    + "nb_total_victories = 0, "
                    + "nb_entries = 0, "
                    + "total_time_spent = 0, "
                    + "total_nb_steps = 0, "
                    + "total_nb_actions = 0, "
                    + "nb_unique_bonus_obtained = 0"
            );
            ps.executeUpdate();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            closeQuietly(plugin, null, ps, conn);
        }
    }

    /**
     * Decrements nb_unique_bonus_obtained for the given player (minimum 0).
     * No-op if the player has no row in player_global_stats.
     */
    public static void decrementUniqueBonusObtained(String playerUUID) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            // SQLite's two-argument MAX is GREATEST in MySQL
            String greatest = plugin.getPluginDatabase().isSqlLite() ? "MAX" : "GREATEST";
            // This uses the same clamp as decrementUniqueAreasWon: 1 becomes 0 and 0 stays 0. An
            // unknown UUID updates no rows.
            ps = conn.prepareStatement(
                "UPDATE player_global_stats SET nb_unique_bonus_obtained = " + greatest + "(0, nb_unique_bonus_obtained - 1)"
                    + " WHERE playeruuid = ?"
            );
            ps.setString(1, playerUUID);
            ps.executeUpdate();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            closeQuietly(plugin, null, ps, conn);
        }
    }

    // -------------------------------------------------------------------------
    // Private helpers
    // -------------------------------------------------------------------------

    private static PlayerGlobalStatsEntity fromResultSet(ResultSet rs) throws SQLException {
        // Columns are read by name, so this works with the SELECT * queries above whatever the
        // column order. last_known_name is not copied into the entity; findTop reads it
        // separately.
        PlayerGlobalStatsEntity e = new PlayerGlobalStatsEntity();
        e.setPlayerUUID(rs.getString("playeruuid"));
        e.setNbUniqueAreasWon(rs.getInt("nb_unique_areas_won"));
        e.setNbTotalVictories(rs.getInt("nb_total_victories"));
        e.setNbEntries(rs.getInt("nb_entries"));
        e.setTotalTimeSpent(rs.getLong("total_time_spent"));
        e.setTotalNbSteps(rs.getInt("total_nb_steps"));
        e.setTotalNbActions(rs.getInt("total_nb_actions"));
        e.setNbUniqueBonusObtained(rs.getInt("nb_unique_bonus_obtained"));
        return e;
    }

    /**
     * Closes in reverse order of opening and skips nulls, so methods that open no result set pass
     * null for it. A close failure is logged through logSQLCloseException and not rethrown, so it
     * cannot replace the value the calling method returns.
     */
    private static void closeQuietly(JaltaNoPlugin plugin, ResultSet rs,
                                      PreparedStatement ps, Connection conn) {
        try {
            if (rs != null) rs.close();
            if (ps != null) ps.close();
            if (conn != null) conn.close();
        } catch (SQLException ex) {
            Errors.logSQLCloseException(plugin, ex);
        }
    }
}
