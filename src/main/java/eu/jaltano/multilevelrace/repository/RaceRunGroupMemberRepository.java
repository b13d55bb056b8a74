/*
 * Stores which players belong to a race run group, as rows keyed by group id and player UUID text.
 * Table creation returns DDL for SQLite or for the other dialect, and SQLite gets its player index
 * from a separate statement. Each method that reaches the database opens its own connection and
 * closes it on exit. Any SQLException is logged rather than thrown, so a failure reaches the
 * caller only as an empty result or a skipped write.
 */
package eu.jaltano.multilevelrace.repository;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.common.database.Errors;
import eu.jaltano.multilevelrace.entity.RaceRunGroupMemberEntity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class RaceRunGroupMemberRepository {

    private RaceRunGroupMemberRepository() {}

    /**
     * The composite primary key keeps a player from being stored twice in one group. SQLite cannot
     * declare a plain KEY inside CREATE TABLE, so its variant leaves the player index to
     * getCreateIndexStatementsForSqlLite; the other variant declares it inline.
     */
    public static String getCreateTableStatement(boolean isSqlLite) {
        if (isSqlLite) {
            return String.format("""
                    CREATE TABLE IF NOT EXISTS %s (
                        `run_group_id` INTEGER NOT NULL,
                        `player_uuid` TEXT NOT NULL,
                        PRIMARY KEY (`run_group_id`, `player_uuid`)
                    );
                    """, "multi_level_race_run_group_member");
        }

        return String.format("""
                CREATE TABLE IF NOT EXISTS %s (
                    `run_group_id` int(11) NOT NULL,
                    `player_uuid` varchar(36) NOT NULL,
                    PRIMARY KEY (`run_group_id`, `player_uuid`),
                    KEY `idx_mlrrgm_player` (`player_uuid`)
                );
                """, "multi_level_race_run_group_member");
    }

    /**
     * Run this after the SQLite table exists; IF NOT EXISTS lets it repeat on every startup
     * without error.
     */
    public static String[] getCreateIndexStatementsForSqlLite() {
        return new String[] {
            "CREATE INDEX IF NOT EXISTS `idx_mlrrgm_player` ON multi_level_race_run_group_member"
                    + "(`player_uuid`);"
        };
    }

    /**
     * Inserts one row per UUID in a single batch over one connection. An empty list returns before
     * any connection is opened. A UUID repeated in the list, or one already stored for this group,
     * breaks the primary key, and the resulting exception is logged.
     */
    public static void createAll(int runGroupId, List<UUID> memberUuids) {
        if (memberUuids.isEmpty()) {
            return;
        }
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        String sql = "INSERT INTO multi_level_race_run_group_member"
                + " (`run_group_id`, `"
                + "player_uuid`) VALUES (?, ?)";
        try (Connection conn = plugin.getPluginDatabase().getSQLConnection();
                PreparedStatement ps = conn.prepareStatement(sql)) {
            for (UUID uuid : memberUuids) {
                ps.setInt(1, runGroupId);
                ps.setString(2, uuid.toString());
                // Each addBatch records the parameters set at that moment as one row, so three
                // UUIDs give three inserts sent together by executeBatch.
                ps.addBatch();
            }
            ps.executeBatch();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        }
    }

    /**
     * Finds the groups to clear by joining group rows to their runs and matching the build id. It
     * must therefore run before that build's group and run rows are deleted; after that the
     * subquery matches nothing and these member rows stay.
     */
    public static void deleteAllByBuildId(int buildId) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        String sql = "DELETE FROM multi_level_race_run_group_member"
                + " WHERE `run_group_id` IN ("
                + "  SELECT g.`_id` FROM "
                + "multi_level_race_run_group g"
                + "  JOIN multi_level_race_run r"
                + "    ON g.`run_id` = r.`_id`"
                + "  WHERE r.`build_id` = ?"
                + ")";
        try (Connection conn = plugin.getPluginDatabase().getSQLConnection();
                PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setInt(1, buildId);
            ps.executeUpdate();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        }
    }

    /**
     * Leaves player_uuid as the stored text rather than parsing it. An unknown group id and a
     * logged SQL failure both give an empty list.
     */
    public static List<RaceRunGroupMemberEntity> findByRunGroupId(int runGroupId) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        String sql = "SELECT `run_group_id`, `"
                + "player_uuid` FROM "
                + "multi_level_race_run_group_member"
                + " WHERE `run_group_id` = ?";
        List<RaceRunGroupMemberEntity> out = new ArrayList<>();
        try (Connection conn = plugin.getPluginDatabase().getSQLConnection();
                PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setInt(1, runGroupId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    RaceRunGroupMemberEntity e = new RaceRunGroupMemberEntity();
                    e.setRunGroupId(rs.getInt("run_group_id"));
                    e.setPlayerUuid(rs.getString("player_uuid"));
                    out.add(e);
                }
            }
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        }
        return out;
    }
}
