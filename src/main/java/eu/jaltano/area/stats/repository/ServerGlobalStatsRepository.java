/*
 * Keeps server-wide totals of the same seven counters the per-player table holds, in a table with
 * no key column that is meant to hold one row. initIfAbsent creates that row with all zeros only
 * when the table is empty, and find reads the first row. update rewrites the counters of every row
 * with no WHERE clause, which with one row means that row. On an empty table, update changes
 * nothing and find returns an empty Optional, so initIfAbsent must run after the table is created.
 * Each call opens and closes its own connection and logs SQL errors instead of throwing.
 */
package eu.jaltano.area.stats.repository;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.stats.entity.ServerGlobalStatsEntity;
import eu.jaltano.common.database.Errors;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;

/**
 * Repository for the server_global_stats table (singleton row).
 */
public class ServerGlobalStatsRepository {

    // -------------------------------------------------------------------------
    // Schema
    // -------------------------------------------------------------------------

    public static String getCreateTableStatement(boolean isSqlLite) {
        // Uses the same type mapping as the player table, without the key and name columns. Under
        // SQLite every column is INTEGER; under MySQL the columns are int(11), except bigint for
        // total_time_spent.
        String prefix = "`";
        String suffix = "`";
        String intType = "int(11)";
        String bigIntType = "bigint ";
        if (isSqlLite) {
            intType = "INTEGER";
            bigIntType = "INTEGER";
        }
        // The arguments are the table name, then one prefix, suffix and type triple for each of
        // the seven columns in order. Every column is NOT NULL DEFAULT 0.
        return String.format("CREATE TABLE IF NOT EXISTS %s (\n" +
            "    %snb_unique_areas_won%s      %s NOT NULL DEFAULT 0,\n" +
            "    %snb_total_victories%s       %s NOT NULL DEFAULT 0,\n" +
            "    %snb_entries%s               %s NOT NULL DEFAULT 0,\n" +
            "    %stotal_time_spent%s         %s NOT NULL DEFAULT 0,\n" +
            "    %stotal_nb_steps%s           %s NOT NULL DEFAULT 0,\n" +
            "    %stotal_nb_actions%s         %s NOT NULL DEFAULT 0,\n" +
            "    %snb_unique_bonus_obtained%s %s NOT NULL DEFAULT 0\n" +
            ");\n",
            "server_global_stats",
            prefix, suffix, intType,
            prefix, suffix, intType,
            prefix, suffix, intType,
            prefix, suffix, bigIntType,
            prefix, suffix, intType,
            prefix, suffix, intType,
            prefix, suffix, intType
        );
    }

    // -------------------------------------------------------------------------
    // CRUD
    // -------------------------------------------------------------------------

    /**
     * Returns the singleton server global stats row.
     */
    public static Optional<ServerGlobalStatsEntity> find() {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            // LIMIT 1 reads the single row kept by initIfAbsent. The result is empty when the
            // table is empty or when the query failed and was logged.
            ps = conn.prepareStatement("SELECT * FROM server_global_stats LIMIT 1");
            rs = ps.executeQuery();
            if (rs.next()) return Optional.of(fromResultSet(rs));
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            closeQuietly(plugin, rs, ps, conn);
        }
        return Optional.empty();
    }

    /**
     * Inserts the singleton row if it does not already exist.
     */
    public static void initIfAbsent() {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            // The INSERT ... SELECT with WHERE NOT EXISTS adds a zero row only if the table has no
            // rows at all. Calling it again leaves an existing row and its totals untouched.
            ps = conn.prepareStatement(
                "INSERT INTO server_global_stats " +
                "(nb_unique_areas_won,nb_total_victories,nb_entries,total_time_spent," +
                "total_nb_steps,total_nb_actions,nb_unique_bonus_obtained) " +
                "SELECT 0,0,0,0,0,0,0 " +
                "WHERE NOT EXISTS (SELECT 1 FROM server_global_stats)"
            );
            ps.executeUpdate();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            closeQuietly(plugin, null, ps, conn);
        }
    }

    /**
     * Updates the singleton row with the values stored in the entity.
     */
    public static void update(ServerGlobalStatsEntity entity) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            // There is no WHERE clause, so every row in the table receives these values. Parameter
            // 4 is total_time_spent, bound as a long for its bigint column; the others are ints in
            // column order.
            ps = conn.prepareStatement(
                "UPDATE server_global_stats SET " +
                "nb_unique_areas_won=?,nb_total_victories=?,nb_entries=?, " +
                "total_time_spent=?,total_nb_steps=?,total_nb_actions=?,nb_unique_bonus_obtained=?"
            );
            ps.setInt(1, entity.getNbUniqueAreasWon());
            ps.setInt(2, entity.getNbTotalVictories());
            ps.setInt(3, entity.getNbEntries());
            ps.setLong(4, entity.getTotalTimeSpent());
            ps.setInt(5, entity.getTotalNbSteps());
            ps.setInt(6, entity.getTotalNbActions());
            ps.setInt(7, entity.getNbUniqueBonusObtained());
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

    private static ServerGlobalStatsEntity fromResultSet(ResultSet rs) throws SQLException {
        // Column names match those in getCreateTableStatement, and there is no key column to read.
        ServerGlobalStatsEntity e = new ServerGlobalStatsEntity();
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
     * Uses the same close order and logging as in PlayerGlobalStatsRepository: result set, then
     * statement, then connection, with nulls skipped.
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
