package eu.jaltano.area.stats.repository;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.stats.entity.ServerGlobalStatsPuzzleEntity;
import eu.jaltano.common.database.Errors;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;

/**
 * Repository for the server_global_stats_puzzle table (singleton row).
 */
public class ServerGlobalStatsPuzzleRepository {

    // -------------------------------------------------------------------------
    // Schema
    // -------------------------------------------------------------------------

    public static String getCreateTableStatement(boolean isSqlLite) {
        // This uses the same backtick quoting as the other stats tables.
        String prefix = "`";
        String suffix = "`";
        // the MySQL layout pads the column types one space wider
        String intType = " int(11)";
        // The leading space in intType and the trailing space in textType only align the MySQL
        // output text.
        String textType = "text ";
        // MySQL does not accept a literal default on a text column; initIfAbsent writes '{}'.
        String textDefault = "";
        if (isSqlLite) {
            intType = "INTEGER";
            textType = "TEXT";
            textDefault = " DEFAULT '{}'";
        }
        // The table has no key column. The single row is kept only because initIfAbsent inserts
        // when the table is empty. The argument order is the table name, then a prefix, suffix and
        // type triple for each of the four columns, with the text default after the third triple.
        return String.format("CREATE TABLE IF NOT EXISTS %s (\n" +
            "    %snb_areas%s             %s NOT NULL DEFAULT 0,\n" +
            "    %snb_components_total%s  %s NOT NULL DEFAULT 0,\n" +
            "    %snb_components_by_type%s %s   NOT NULL%s,\n" +
            "    %snb_bonus_total%s       %s NOT NULL DEFAULT 0\n" +
            ");\n",
            "server_global_stats_puzzle",
            prefix, suffix, intType,
            prefix, suffix, intType,
            prefix, suffix, textType, textDefault,
            prefix, suffix, intType
        );
    }

    // -------------------------------------------------------------------------
    // CRUD
    // -------------------------------------------------------------------------

    /**
     * Returns the singleton puzzle stats row.
     */
    public static Optional<ServerGlobalStatsPuzzleEntity> find() {
        // LIMIT 1 reads the first row. The result is empty until initIfAbsent has run, or when the
        // query fails.
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            ps = conn.prepareStatement("SELECT * FROM server_global_stats_puzzle LIMIT 1");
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
        // INSERT ... SELECT ... WHERE NOT EXISTS adds the row only when the table is empty, so
        // repeated calls still leave one row. The same statement text is used for SQLite and
        // MySQL.
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            ps = conn.prepareStatement(
                "INSERT INTO server_global_stats_puzzle " +
                "(nb_areas,nb_components_total,nb_components_by_type,nb_bonus_total) " +
                "SELECT 0,0,'{}',0 " +
                "WHERE NOT EXISTS (SELECT 1 FROM server_global_stats_puzzle)"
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
     * nbComponentsByType is stored as an already serialized string.
     */
    public static void update(ServerGlobalStatsPuzzleEntity entity) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = plugin.getPluginDatabase().getSQLConnection();
            // There is no WHERE clause because the table is meant to hold one row. If the row is
            // missing, the update affects nothing and the values are lost, so initIfAbsent must
            // have run first.
            ps = conn.prepareStatement(
                "UPDATE server_global_stats_puzzle SET " +
                "nb_areas=?,nb_components_total=?,nb_components_by_type=?,nb_bonus_total=?"
            );
            ps.setInt(1, entity.getNbAreas());
            ps.setInt(2, entity.getNbComponentsTotal());
            // The by-type counts are passed through as the already serialized string. This class
            // never parses that string.
            ps.setString(3, entity.getNbComponentsByType());
            ps.setInt(4, entity.getNbBonusTotal());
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

    private static ServerGlobalStatsPuzzleEntity fromResultSet(ResultSet rs) throws SQLException {
        ServerGlobalStatsPuzzleEntity e = new ServerGlobalStatsPuzzleEntity();
        e.setNbAreas(rs.getInt("nb_areas"));
        e.setNbComponentsTotal(rs.getInt("nb_components_total"));
        e.setNbComponentsByType(rs.getString("nb_components_by_type"));
        e.setNbBonusTotal(rs.getInt("nb_bonus_total"));
        return e;
    }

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
