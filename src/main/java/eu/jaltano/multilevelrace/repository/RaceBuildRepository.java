/*
 * Stores and reads race build rows in the multi_level_race_build table through static JDBC
 * helpers. Each helper opens its own connection from the plugin database and closes it before
 * returning. Reads go through queryOne or queryMany, which map each row with readRow, and most
 * writes go through runUpdate, with a PsBinder lambda filling the placeholders in order. SQL
 * errors are passed to Errors.logSQLException and become null, an empty result, false or a silent
 * no-op rather than an exception. The two tryAcquire methods set locked_by only while it is NULL,
 * and releaseLockAndSetState, clearLock or clearAllLocks set it back to NULL.
 */
package eu.jaltano.multilevelrace.repository;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.common.database.Errors;
import eu.jaltano.multilevelrace.entity.RaceBuildEntity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Raw-JDBC CRUD for {@code multi_level_race_build}. The {@code state} column
 * carries a CHECK constraint on SQLite only.
 *
 * <p>The lock contract: {@link #tryAcquireLock(int, String, String, String)}
 * is a conditional UPDATE matching both {@code locked_by IS NULL} and the
 * caller-supplied {@code expectedState}. Two admins racing on the same build
 * cannot both succeed.
 */
public final class RaceBuildRepository {

    /**
     * Static helpers only, so the class is never instantiated.
     */
    private RaceBuildRepository() {
    }

    /**
     * The flag picks the dialect: true gives SQLite text with a CHECK on state, and false gives
     * MySQL syntax with int(11), AUTO_INCREMENT and an inline state index. Both use IF NOT EXISTS,
     * so running this again against an existing table changes nothing.
     */
    public static String getCreateTableStatement(boolean isSqlLite) {
        final String table = "multi_level_race_build";
        // In SQLite an INTEGER PRIMARY KEY column aliases the rowid, so _id is assigned on insert
        // without an AUTO_INCREMENT keyword.
        if (isSqlLite) {
            return String.format(
                    "CREATE TABLE IF NOT EXISTS %s (\n"
                            + "    `_id` INTEGER PRIMARY KEY,\n"
                            + "    `name` TEXT NOT NULL UNIQUE,\n"
                            + "    `state` TEXT NOT NULL CHECK (`state` IN ("
                            + "'DRAFT','GENERATING','GENERATED','CONTINUING','COMPLETE',"
                            + "'GENERATION_FAILED','CONTINUATION_FAILED')),\n"
                            + "    `players_per_copy` INTEGER NOT NULL,\n"
                            + "    `copies_count` INTEGER NOT NULL,\n"
                            + "    `locked_by` TEXT,\n"
                            + "    `last_run_index` INTEGER NOT NULL DEFAULT 0,\n"
                            + "    `origin_world` TEXT,\n"
                            + "    `origin_x` REAL,\n"
                            + "    `origin_y` REAL,\n"
                            + "    `origin_z` REAL,\n"
                            + "    `origin_yaw` FLOAT,\n"
                            + "    `origin_pitch` FLOAT,\n"
                            + "    `spawn_anchor_world` TEXT,\n"
                            + "    `spawn_anchor_x` REAL,\n"
                            + "    `spawn_anchor_y` REAL,\n"
                            + "    `spawn_anchor_z` REAL,\n"
                            + "    `spawn_anchor_yaw` FLOAT,\n"
                            + "    `spawn_anchor_pitch` FLOAT\n"
                            + ");\n",
                    table);
        }
        // Here the state index is declared inline with KEY, so this dialect needs no separate
        // index statement, and state has no CHECK, so its allowed values are not enforced by this
        // DDL.
        return String.format(
                "CREATE TABLE IF NOT EXISTS %s (\n"
                        + "    `_id` int(11) NOT NULL AUTO_INCREMENT PRIMARY KEY,\n"
                        + "    `name` varchar(64) NOT NULL UNIQUE,\n"
                        + "    `state` varchar(16) NOT NULL,\n"
                        + "    `players_per_copy` int(11) NOT NULL,\n"
                        + "    `copies_count` int(11) NOT NULL,\n"
                        + "    `locked_by` varchar(36) DEFAULT NULL,\n"
                        + "    `last_run_index` int(11) NOT NULL DEFAULT 0,\n"
                        + "    `origin_world` varchar(64) DEFAULT NULL,\n"
                        + "    `origin_x` double DEFAULT NULL,\n"
                        + "    `origin_y` double DEFAULT NULL,\n"
                        + "    `origin_z` double DEFAULT NULL,\n"
                        + "    `origin_yaw` float DEFAULT NULL,\n"
                        + "    `origin_pitch` float DEFAULT NULL,\n"
                        + "    `spawn_anchor_world` varchar(64) DEFAULT NULL,\n"
                        + "    `spawn_anchor_x` double DEFAULT NULL,\n"
                        + "    `spawn_anchor_y` double DEFAULT NULL,\n"
                        + "    `spawn_anchor_z` double DEFAULT NULL,\n"
                        + "    `spawn_anchor_yaw` float DEFAULT NULL,\n"
                        + "    `spawn_anchor_pitch` float DEFAULT NULL,\n"
                        + "    KEY `idx_mlrb_state` (`state`)\n"
                        + ");\n",
                table);
    }

    /**
     * SQLite cannot declare a secondary index inside CREATE TABLE, so the state index is a
     * separate statement, run after the table exists. IF NOT EXISTS keeps it repeatable.
     */
    public static String[] getCreateIndexStatementsForSqlLite() {
        return new String[]{
            "CREATE INDEX IF NOT EXISTS `idx_mlrb_state` ON "
                    + "multi_level_race_build" + "(`state`);"
        };
    }

    /**
     * Inserts {@code e} and returns the generated {@code _id}, or
     * {@code null} on SQL error.
     */
    public static Integer create(RaceBuildEntity e) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        // The 18 column names, the 18 placeholders and the setter indexes 1 to 18 below must stay
        // in the same order, or values land in the wrong columns.
        String sql = "INSERT INTO " + "multi_level_race_build"
                + " (`name`, `state`, `players_per_copy`, `copies_count`,"
                + " `locked_by`, `last_run_index`,"
                + "`origin_world`, `origin_x`, `origin_y`, `origin_z`, `origin_yaw`, `origin_pitch`,"
                + "`spawn_anchor_world`, `spawn_anchor_x`, `spawn_anchor_y`, `spawn_anchor_z`,"
                + " `spawn_anchor_yaw`, `spawn_anchor_pitch`)"
                + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        try (Connection conn = plugin.getPluginDatabase().getSQLConnection()) {
            // RETURN_GENERATED_KEYS asks the driver to hand back the _id the database assigned to
            // the new row.
            try (PreparedStatement ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
                ps.setString(1, e.getName());
                ps.setString(2, e.getState());
                ps.setInt(3, e.getPlayersPerCopy());
                ps.setInt(4, e.getCopiesCount());
                ps.setString(5, e.getLockedBy());
                ps.setInt(6, e.getLastRunIndex());
                // The location parts are boxed and may be null, so they go through helpers that
                // bind a typed SQL NULL instead of unboxing a null Double or Float.
                setNullableString(ps, 7, e.getOriginWorld());
                setNullableDouble(ps, 8, e.getOriginX());
                setNullableDouble(ps, 9, e.getOriginY());
                setNullableDouble(ps, 10, e.getOriginZ());
                setNullableFloat(ps, 11, e.getOriginYaw());
                setNullableFloat(ps, 12, e.getOriginPitch());
                setNullableString(ps, 13, e.getSpawnAnchorWorld());
                setNullableDouble(ps, 14, e.getSpawnAnchorX());
                setNullableDouble(ps, 15, e.getSpawnAnchorY());
                setNullableDouble(ps, 16, e.getSpawnAnchorZ());
                setNullableFloat(ps, 17, e.getSpawnAnchorYaw());
                setNullableFloat(ps, 18, e.getSpawnAnchorPitch());
                ps.executeUpdate();
                try (ResultSet keys = ps.getGeneratedKeys()) {
                    // If no key row comes back, control falls through to return null, the same
                    // result as an SQL error, and the entity's id is left as it was.
                    if (keys.next()) {
                        int id = keys.getInt(1);
                        // The new id is written back into the entity, so the caller's object
                        // matches the stored row.
                        e.setId(id);
                        return id;
                    }
                }
            }
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        }
        return null;
    }

    /**
     * Returns empty both when no row matches and when the query fails, so callers cannot tell the
     * two apart.
     */
    public static Optional<RaceBuildEntity> findById(int id) {
        return queryOne("SELECT * FROM " + "multi_level_race_build" + " WHERE `_id` = ?",
                ps -> ps.setInt(1, id));
    }

    /**
     * name is UNIQUE in both dialects, so at most one row can match.
     */
    public static Optional<RaceBuildEntity> findByName(String name) {
        return queryOne("SELECT * FROM " + "multi_level_race_build" + " WHERE `name` = ?",
                ps -> ps.setString(1, name));
    }

    /**
     * Rows come back ordered by _id ascending. The list is empty when there are no rows or on an
     * SQL error.
     */
    public static List<RaceBuildEntity> findAll() {
        return queryMany("SELECT * FROM " + "multi_level_race_build" + " ORDER BY `_id` ASC",
                ps -> { });
    }

    /**
     * Builds one '?' per requested state, so the values stay bound parameters rather than being
     * concatenated into the SQL. For example, three states give "?, ?, ?".
     */
    public static List<RaceBuildEntity> findAllByStates(String... states) {
        // With zero states the method skips the query, because "IN ()" is not valid SQL. It
        // returns an immutable List.of(), unlike the mutable ArrayList that queryMany returns.
        if (states.length == 0) {
            return List.of();
        }
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < states.length; i++) {
            if (i > 0) {
                placeholders.append(", ");
            }
            placeholders.append('?');
        }
        String sql = "SELECT * FROM " + "multi_level_race_build"
                + " WHERE `state` IN (" + placeholders + ") ORDER BY `_id` ASC";
        return queryMany(sql, ps -> {
            for (int i = 0; i < states.length; i++) {
                // JDBC parameter indexes start at 1, hence i + 1.
                ps.setString(i + 1, states[i]);
            }
        });
    }

    /**
     * Writes the state unconditionally, without looking at locked_by or the current state. An
     * unknown id matches zero rows and has no effect.
     */
    public static void updateState(int id, String newState) {
        runUpdate("UPDATE " + "multi_level_race_build" + " SET `state` = ? WHERE `_id` = ?",
                ps -> {
                    ps.setString(1, newState);
                    ps.setInt(2, id);
                });
    }

    /**
     * No range check is made here, so any int is stored as given.
     */
    public static void updatePlayersPerCopy(int id, int newValue) {
        runUpdate("UPDATE " + "multi_level_race_build" + " SET `players_per_copy` = ? WHERE `_id` = ?",
                ps -> {
                    ps.setInt(1, newValue);
                    ps.setInt(2, id);
                });
    }

    /**
     * No range check is made here, so any int is stored as given.
     */
    public static void updateCopiesCount(int id, int newValue) {
        runUpdate("UPDATE " + "multi_level_race_build" + " SET `copies_count` = ? WHERE `_id` = ?",
                ps -> {
                    ps.setInt(1, newValue);
                    ps.setInt(2, id);
                });
    }

    /**
     * Deletes only this build row and touches no other table.
     */
    public static void deleteById(int id) {
        runUpdate("DELETE FROM " + "multi_level_race_build" + " WHERE `_id` = ?",
                ps -> ps.setInt(1, id));
    }

    /**
     * Conditional lock acquisition. Returns {@code true} iff this caller
     * transitioned the row from {@code expectedState} with {@code locked_by}
     * unset to {@code newState} with {@code locked_by = adminUuid}.
     */
    public static boolean tryAcquireLock(int id, String adminUuid, String expectedState, String newState) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        // The state check and the lock write share one UPDATE. Once one caller sets locked_by, a
        // competing UPDATE matches zero rows. Placeholders 1 and 2 are the SET values, and 3 and 4
        // are the WHERE values.
        String sql = "UPDATE " + "multi_level_race_build"
                + " SET `locked_by` = ?, `state` = ?"
                + " WHERE `_id` = ? AND `locked_by` IS NULL AND `state` = ?";
        try (Connection conn = plugin.getPluginDatabase().getSQLConnection();
            PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, adminUuid);
            ps.setString(2, newState);
            ps.setInt(3, id);
            ps.setString(4, expectedState);
            // Success means exactly one changed row. Zero rows means the id is missing, already
            // locked or in another state, and an SQL error also yields false.
            return ps.executeUpdate() == 1;
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
            return false;
        }
    }

    /**
     * Lightweight conditional lock: only acquires when {@code locked_by}
     * is {@code NULL}, ignoring state.
     */
    public static boolean tryAcquireLockAnyState(int id, String adminUuid) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        // Only the NULL lock is checked, and the state column is left unchanged.
        String sql = "UPDATE " + "multi_level_race_build"
                + " SET `locked_by` = ? WHERE `_id` = ? AND `locked_by` IS NULL";
        try (Connection conn = plugin.getPluginDatabase().getSQLConnection();
            PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, adminUuid);
            ps.setInt(2, id);
            return ps.executeUpdate() == 1;
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
            return false;
        }
    }

    public static void releaseLockAndSetState(int id, String newState) {
        // Clears the lock and writes the new state in one statement, without checking who holds
        // the lock. For example, a caller that took the lock with tryAcquireLock(id, admin,
        // "DRAFT", "GENERATING") can finish with releaseLockAndSetState(id, "GENERATED").
        runUpdate("UPDATE " + "multi_level_race_build"
                + " SET `locked_by` = NULL, `state` = ? WHERE `_id` = ?",
                ps -> {
                    ps.setString(1, newState);
                    ps.setInt(2, id);
                });
    }

    public static void updateLastRunIndex(int id, int newValue) {
        // Overwrites the stored index unconditionally, with no comparison to the previous value.
        runUpdate("UPDATE " + "multi_level_race_build"
                + " SET `last_run_index` = ? WHERE `_id` = ?",
                ps -> {
                    ps.setInt(1, newValue);
                    ps.setInt(2, id);
                });
    }

    public static void updateOrigin(int id, String world, double x, double y, double z, float yaw, float pitch) {
        // The coordinates, yaw and pitch are primitives, so this method cannot write NULL for
        // them. clearOriginAndSpawnAnchor is the way to null them.
        runUpdate("UPDATE " + "multi_level_race_build"
                + " SET `origin_world` = ?, `origin_x` = ?, `origin_y` = ?, `origin_z` = ?,"
                + " `origin_yaw` = ?, `origin_pitch` = ? WHERE `_id` = ?",
                ps -> {
                    ps.setString(1, world);
                    ps.setDouble(2, x);
                    ps.setDouble(3, y);
                    ps.setDouble(4, z);
                    ps.setFloat(5, yaw);
                    ps.setFloat(6, pitch);
                    ps.setInt(7, id);
                });
    }

    public static void updateSpawnAnchor(int id, String world, double x, double y, double z, float yaw, float pitch) {
        // Same shape as updateOrigin, but for the six spawn_anchor columns. Placeholder 7 is the
        // WHERE id.
        runUpdate("UPDATE " + "multi_level_race_build"
                + " SET `spawn_anchor_world` = ?, `spawn_anchor_x` = ?, `spawn_anchor_y` = ?, `spawn_anchor_z` = ?,"
                + " `spawn_anchor_yaw` = ?, `spawn_anchor_pitch` = ? WHERE `_id` = ?",
                ps -> {
                    ps.setString(1, world);
                    ps.setDouble(2, x);
                    ps.setDouble(3, y);
                    ps.setDouble(4, z);
                    ps.setFloat(5, yaw);
                    ps.setFloat(6, pitch);
                    ps.setInt(7, id);
                });
    }

    public static void clearOriginAndSpawnAnchor(int id) {
        // Nulls both location groups in one statement, so readRow afterwards returns null for
        // every boxed origin and spawn-anchor value.
        runUpdate("UPDATE " + "multi_level_race_build"
                + " SET `origin_world` = NULL, `origin_x` = NULL, `origin_y` = NULL, `origin_z` = NULL,"
                + " `origin_yaw` = NULL, `origin_pitch` = NULL,"
                + " `spawn_anchor_world` = NULL, `spawn_anchor_x` = NULL, `spawn_anchor_y` = NULL, `spawn_anchor_z` = NULL,"
                + " `spawn_anchor_yaw` = NULL, `spawn_anchor_pitch` = NULL WHERE `_id` = ?",
                ps -> ps.setInt(1, id));
    }

    public static void clearLock(int id) {
        // Clears the lock whoever holds it, and leaves the state unchanged.
        runUpdate("UPDATE " + "multi_level_race_build"
                + " SET `locked_by` = NULL WHERE `_id` = ?",
                ps -> ps.setInt(1, id));
    }

    public static void clearAllLocks() {
        // Clears every lock in the table. The IS NOT NULL filter limits the write to rows that
        // actually hold a lock.
        runUpdate("UPDATE " + "multi_level_race_build"
                + " SET `locked_by` = NULL WHERE `locked_by` IS NOT NULL",
                ps -> { });
    }

    public static void demoteInProgressStates() {
        // A row in GENERATING becomes GENERATION_FAILED, and one in CONTINUING becomes
        // CONTINUATION_FAILED. The two updates run as separate statements on separate connections,
        // and locked_by is not touched.
        runUpdate("UPDATE " + "multi_level_race_build"
                + " SET `state` = 'GENERATION_FAILED' WHERE `state` = 'GENERATING'",
                ps -> { });
        runUpdate("UPDATE " + "multi_level_race_build"
                + " SET `state` = 'CONTINUATION_FAILED' WHERE `state` = 'CONTINUING'",
                ps -> { });
    }

    /**
     * Opens a connection, lets the binder fill the placeholders, executes and discards the
     * affected-row count. Errors are logged and swallowed, so callers get no signal of failure.
     */
    private static void runUpdate(String sql, PsBinder binder) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        try (Connection conn = plugin.getPluginDatabase().getSQLConnection();
            PreparedStatement ps = conn.prepareStatement(sql)) {
            binder.bind(ps);
            ps.executeUpdate();
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        }
    }

    /**
     * Maps only the first row if the query returns several. On no row or an error it returns
     * empty.
     */
    private static Optional<RaceBuildEntity> queryOne(String sql, PsBinder binder) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        try (Connection conn = plugin.getPluginDatabase().getSQLConnection();
            PreparedStatement ps = conn.prepareStatement(sql)) {
            binder.bind(ps);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return Optional.of(readRow(rs));
                }
            }
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        }
        return Optional.empty();
    }

    /**
     * If an error occurs partway through, the rows read so far are still returned, because the
     * list is built before the catch.
     */
    private static List<RaceBuildEntity> queryMany(String sql, PsBinder binder) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        List<RaceBuildEntity> result = new ArrayList<>();
        try (Connection conn = plugin.getPluginDatabase().getSQLConnection();
            PreparedStatement ps = conn.prepareStatement(sql)) {
            binder.bind(ps);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    result.add(readRow(rs));
                }
            }
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        }
        return result;
    }

    /**
     * Columns are read by name, so the mapping holds whatever column order SELECT * returns.
     * getInt yields 0 for SQL NULL, which only the NOT NULL integer columns are read with. The
     * nullable location parts use the wasNull helpers.
     */
    private static RaceBuildEntity readRow(ResultSet rs) throws SQLException {
        RaceBuildEntity e = new RaceBuildEntity();
        e.setId(rs.getInt("_id"));
        e.setName(rs.getString("name"));
        e.setState(rs.getString("state"));
        e.setPlayersPerCopy(rs.getInt("players_per_copy"));
        e.setCopiesCount(rs.getInt("copies_count"));
        e.setLockedBy(rs.getString("locked_by"));
        e.setLastRunIndex(rs.getInt("last_run_index"));
        e.setOriginWorld(rs.getString("origin_world"));
        e.setOriginX(getNullableDouble(rs, "origin_x"));
        e.setOriginY(getNullableDouble(rs, "origin_y"));
        e.setOriginZ(getNullableDouble(rs, "origin_z"));
        e.setOriginYaw(getNullableFloat(rs, "origin_yaw"));
        e.setOriginPitch(getNullableFloat(rs, "origin_pitch"));
        e.setSpawnAnchorWorld(rs.getString("spawn_anchor_world"));
        e.setSpawnAnchorX(getNullableDouble(rs, "spawn_anchor_x"));
        e.setSpawnAnchorY(getNullableDouble(rs, "spawn_anchor_y"));
        e.setSpawnAnchorZ(getNullableDouble(rs, "spawn_anchor_z"));
        e.setSpawnAnchorYaw(getNullableFloat(rs, "spawn_anchor_yaw"));
        e.setSpawnAnchorPitch(getNullableFloat(rs, "spawn_anchor_pitch"));
        return e;
    }

    /**
     * Binds a NULL typed as VARCHAR when v is null, otherwise the string itself.
     */
    private static void setNullableString(PreparedStatement ps, int idx, String v) throws SQLException {
        if (v == null) {
            ps.setNull(idx, java.sql.Types.VARCHAR);
        } else {
            ps.setString(idx, v);
        }
    }

    /**
     * Binds a NULL typed as DOUBLE when v is null, which avoids unboxing null into setDouble.
     */
    private static void setNullableDouble(PreparedStatement ps, int idx, Double v) throws SQLException {
        if (v == null) {
            ps.setNull(idx, java.sql.Types.DOUBLE);
        } else {
            ps.setDouble(idx, v);
        }
    }

    /**
     * Binds a NULL typed as FLOAT when v is null, which avoids unboxing null into setFloat.
     */
    private static void setNullableFloat(PreparedStatement ps, int idx, Float v) throws SQLException {
        if (v == null) {
            ps.setNull(idx, java.sql.Types.FLOAT);
        } else {
            ps.setFloat(idx, v);
        }
    }

    private static Double getNullableDouble(ResultSet rs, String col) throws SQLException {
        // getDouble returns 0.0 for SQL NULL, so wasNull must be checked immediately after it to
        // tell a stored 0.0 from NULL.
        double v = rs.getDouble(col);
        return rs.wasNull() ? null : v;
    }

    private static Float getNullableFloat(ResultSet rs, String col) throws SQLException {
        // Works the same way as getNullableDouble: getFloat gives 0.0f for NULL, and the following
        // wasNull turns that case into null.
        float v = rs.getFloat(col);
        return rs.wasNull() ? null : v;
    }

    /**
     * Works like a Consumer of PreparedStatement but may throw SQLException, which the JDBC
     * setters declare. This lets the lambdas above hand their parameter binding to runUpdate,
     * queryOne and queryMany.
     */
    @FunctionalInterface
    private interface PsBinder {

        void bind(PreparedStatement ps) throws SQLException;
    }
}
