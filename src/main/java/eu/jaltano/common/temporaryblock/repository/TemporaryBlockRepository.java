package eu.jaltano.common.temporaryblock.repository;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.common.database.Errors;
import eu.jaltano.common.temporaryblock.entity.TemporaryBlockEntity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Repository for temporary block persistence operations.
 * <p>
 * Provides:
 * </p>
 * <ul>
 *   <li>Table schema creation with chunk index for efficient lookups</li>
 *   <li>Batch upsert operations for additions and applied-block updates</li>
 *   <li>Batch delete operations for block restorations (per-position)</li>
 *   <li>Chunk-based reads for chunk restoration on load</li>
 *   <li>Combined write of upserts and deletes on one connection</li>
 *   <li>Full table deletion</li>
 * </ul>
 * <p>
 * Batch writes (INSERT ... ON CONFLICT DO UPDATE / INSERT ... ON DUPLICATE KEY UPDATE)
 * run with auto-commit=false and commit once per batch.
 * </p>
 * <p>
 * Utility class with static methods taking an explicit {@link Connection}.
 * {@link #findByChunk(String, int, int)}, {@link #deleteBatch(List)},
 * {@link #deleteAll()} and {@link #writeBatch(List, List)} each obtain and
 * close their own connection.
 * </p>
 */
public class TemporaryBlockRepository {

    /**
     * Private constructor to prevent instantiation of this utility class.
     */
    private TemporaryBlockRepository() {
    }

    /**
     * Returns the CREATE TABLE statement for the temporary_blocks table.
     * Primary key is (world_name, x, y, z).
     *
     * @param isSqlLite true for SQLite dialect, false for MySQL
     * @return the CREATE TABLE SQL string
     */
    public static String getCreateTableStatement(boolean isSqlLite) {
        // SQLite has no inline INDEX clause, so on that dialect the chunk index comes from
        // getCreateChunkIndexStatement instead.
        if (isSqlLite) {
            return String.format("""
                CREATE TABLE IF NOT EXISTS %s (
                    `world_name` TEXT NOT NULL,
                    `x` INTEGER NOT NULL,
                    `y` INTEGER NOT NULL,
                    `z` INTEGER NOT NULL,
                    `chunk_x` INTEGER NOT NULL,
                    `chunk_z` INTEGER NOT NULL,
                    `original_block_type` TEXT NOT NULL,
                    `applied_block_type` TEXT NOT NULL,
                    PRIMARY KEY (`world_name`, `x`, `y`, `z`)
                );
                """, "temporary_blocks");
        } else {
            return String.format("""
                CREATE TABLE IF NOT EXISTS %s (
                    `world_name` VARCHAR(255) NOT NULL,
                    `x` INT NOT NULL,
                    `y` INT NOT NULL,
                    `z` INT NOT NULL,
                    `chunk_x` INT NOT NULL,
                    `chunk_z` INT NOT NULL,
                    `original_block_type` VARCHAR(255) NOT NULL,
                    `applied_block_type` VARCHAR(255) NOT NULL,
                    PRIMARY KEY (`world_name`, `x`, `y`, `z`),
                    INDEX `idx_chunk` (`world_name`, `chunk_x`, `chunk_z`)
                );
                """, "temporary_blocks");
        }
    }

    /**
     * Returns the CREATE INDEX statement for the chunk lookup index.
     * This index improves performance of chunk-based restoration queries.
     *
     * @return the CREATE INDEX SQL string
     */
    public static String getCreateChunkIndexStatement() {
        // IF NOT EXISTS makes this safe to run on every startup; the MySQL table already defines
        // idx_chunk inline.
        return "CREATE INDEX IF NOT EXISTS idx_temporary_blocks_chunk ON temporary_blocks (world_name, chunk_x, chunk_z)";
    }

    /**
     * Batch upsert of temporary block entities; on an existing position only the
     * applied block type is updated.
     *
     * @param entities list of entities to upsert
     * @param conn     database connection
     * @throws SQLException if database operation fails
     */
    public static void upsertBatch(List<TemporaryBlockEntity> entities, Connection conn) throws SQLException {
        if (entities.isEmpty()) {
            return;
        }

        boolean isSqlLite = JaltaNoPlugin.getInstance().getPluginDatabase().isSqlLite();

        String sql;
        if (isSqlLite) {
            // On an existing position only applied_block_type is overwritten, so the first
            // recorded original block type is kept even when a later entry carries a different
            // one.
            sql = "INSERT INTO temporary_blocks (world_name, x, y, z, chunk_x, chunk_z, original_block_type, applied_block_type) VALUES (?, ?, ?, ?, ?, ?, ?, ?) ON CONFLICT(world_name, x, y, z) DO UPDATE SET applied_block_type = excluded.applied_block_type";
        } else {
            sql = "INSERT INTO temporary_blocks (world_name, x, y, z, chunk_x, chunk_z, original_block_type, applied_block_type) VALUES (?, ?, ?, ?, ?, ?, ?, ?) ON DUPLICATE KEY UPDATE applied_block_type = VALUES(applied_block_type)";
        }

        // Restore the connection's auto-commit flag afterwards.
        boolean prevAutoCommit = conn.getAutoCommit();
        PreparedStatement ps = null;
        try {
            // Turning off auto-commit makes the whole batch one transaction: either every row is
            // written or, after rollback, none are.
            conn.setAutoCommit(false);
            ps = conn.prepareStatement(sql);

            for (TemporaryBlockEntity entity : entities) {
                ps.setString(1, entity.getWorldName());
                ps.setInt(2, entity.getX());
                ps.setInt(3, entity.getY());
                ps.setInt(4, entity.getZ());
                ps.setInt(5, entity.getChunkX());
                ps.setInt(6, entity.getChunkZ());
                ps.setString(7, entity.getOriginalBlockType());
                ps.setString(8, entity.getAppliedBlockType());
                ps.addBatch();
            }

            ps.executeBatch();
            conn.commit();
        } catch (SQLException ex) {
            try {
                // A rollback failure is only logged so that the original exception is the one
                // rethrown to the caller.
                conn.rollback();
            } catch (SQLException rollbackEx) {
                Errors.logSQLException(JaltaNoPlugin.getInstance(), rollbackEx);
            }
            // The caller's exception is rethrown after rollback; the finally block still closes
            // the statement and restores auto-commit.
            throw ex;
        } finally {
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {
                    // Ignore
                }
            }
            try {
                // Restoring the previous flag lets the same connection be reused by the next batch
                // in writeBatch without inheriting manual-commit mode.
                conn.setAutoCommit(prevAutoCommit);
            } catch (SQLException e) {
                // Ignore
            }
        }
    }

    /**
     * Batch delete of temporary blocks at specific positions (per-position block restoration).
     *
     * @param entities list of entities to delete (position key: worldName, x, y, z)
     * @param conn     database connection
     * @throws SQLException if database operation fails
     */
    public static void deleteBatch(List<TemporaryBlockEntity> entities, Connection conn) throws SQLException {
        // An empty list returns before touching the connection, so its auto-commit state is never
        // changed.
        if (entities.isEmpty()) {
            return;
        }

        String sql = "DELETE FROM temporary_blocks WHERE world_name = ? AND x = ? AND y = ? AND z = ?";

        // Restore the connection's auto-commit flag afterwards.
        boolean prevAutoCommit = conn.getAutoCommit();
        PreparedStatement ps = null;
        try {
            // All deletes commit together; a failing position rolls back the deletes already
            // batched for this call.
            conn.setAutoCommit(false);
            ps = conn.prepareStatement(sql);

            for (TemporaryBlockEntity entity : entities) {
                ps.setString(1, entity.getWorldName());
                ps.setInt(2, entity.getX());
                ps.setInt(3, entity.getY());
                ps.setInt(4, entity.getZ());
                ps.addBatch();
            }

            ps.executeBatch();
            conn.commit();
        } catch (SQLException ex) {
            try {
                conn.rollback();
            } catch (SQLException rollbackEx) {
                Errors.logSQLException(JaltaNoPlugin.getInstance(), rollbackEx);
            }
            throw ex;
        } finally {
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {
                    // Ignore
                }
            }
            try {
                conn.setAutoCommit(prevAutoCommit);
            } catch (SQLException e) {
                // Ignore
            }
        }
    }

    /**
     * Deletes all rows from the temporary_blocks table.
     */
    public static void deleteAll() {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        String sql = "DELETE FROM temporary_blocks";
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            // This takes the database's shared connection rather than a new one, unlike the other
            // self-contained methods, yet closeQuietly still closes it afterwards.
            conn = plugin.getPluginDatabase().getSQLConnection();
            ps = conn.prepareStatement(sql);
            ps.executeUpdate();
        } catch (SQLException ex) {
            // Errors are only logged, so callers cannot tell whether the table was actually
            // emptied.
            Errors.logSQLException(plugin, ex);
        } finally {
            closeQuietly(plugin, null, ps, conn);
        }
    }

    /**
     * Fetches all temporary blocks for a given chunk.
     * Used for chunk-based restoration on load.
     *
     * @param worldName the world name
     * @param chunkX    the chunk X coordinate
     * @param chunkZ    the chunk Z coordinate
     * @param conn      database connection
     * @return list of matching entities
     * @throws SQLException if database operation fails
     */
    public static List<TemporaryBlockEntity> findByChunk(String worldName, int chunkX, int chunkZ, Connection conn)
            throws SQLException {
        List<TemporaryBlockEntity> result = new ArrayList<>();
        String sql = "SELECT world_name, x, y, z, chunk_x, chunk_z, original_block_type, applied_block_type FROM temporary_blocks WHERE world_name = ? AND chunk_x = ? AND chunk_z = ?";

        // The statement and result set are closed here, but the connection is left open; the
        // caller owns it.
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, worldName);
            ps.setInt(2, chunkX);
            ps.setInt(3, chunkZ);

            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    TemporaryBlockEntity entity = new TemporaryBlockEntity();
                    entity.setWorldName(rs.getString("world_name"));
                    entity.setX(rs.getInt("x"));
                    entity.setY(rs.getInt("y"));
                    entity.setZ(rs.getInt("z"));
                    entity.setChunkX(rs.getInt("chunk_x"));
                    entity.setChunkZ(rs.getInt("chunk_z"));
                    entity.setOriginalBlockType(rs.getString("original_block_type"));
                    entity.setAppliedBlockType(rs.getString("applied_block_type"));
                    result.add(entity);
                }
            }
        }
        return result;
    }

    /**
     * Convenience overload of {@link #findByChunk(String, int, int, Connection)} that
     * opens its own connection. Returns an empty list on error.
     *
     * @param worldName the world name
     * @param chunkX    the chunk X coordinate
     * @param chunkZ    the chunk Z coordinate
     * @return list of matching entities, or an empty list if a connection/query error occurs
     */
    public static List<TemporaryBlockEntity> findByChunk(String worldName, int chunkX, int chunkZ) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        // A fresh connection is opened for each chunk read, and a null one is treated as failure
        // rather than an exception.
        Connection conn = plugin.getPluginDatabase().createNewConnection();
        if (conn == null) {
            plugin.getJaltaNoLogger().log(Level.SEVERE,
                    "Failed to create database connection for temporary block chunk read (world: {0}, chunk [{1}, {2}])",
                    worldName, chunkX, chunkZ);
            // Returning an empty list makes a failed read look the same as a chunk with no stored
            // blocks, so nothing is restored for it.
            return new ArrayList<>();
        }
        try {
            return findByChunk(worldName, chunkX, chunkZ, conn);
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
            return new ArrayList<>();
        } finally {
            closeQuietly(plugin, null, null, conn);
        }
    }

    /**
     * Convenience overload of {@link #deleteBatch(List, Connection)} that opens its
     * own connection and never throws. An error is logged and the write is dropped.
     *
     * @param entities list of entities to delete (position key: worldName, x, y, z)
     */
    public static void deleteBatch(List<TemporaryBlockEntity> entities) {
        if (entities.isEmpty()) {
            return;
        }
        // Failures are logged inside runOnOwnConnection and the deletes are not retried.
        runOnOwnConnection(conn -> deleteBatch(entities, conn));
    }

    /**
     * Persists pending mutations on a single connection: the upserts (additions and
     * applied-block updates) first, then the deletes (restorations). Each batch is
     * committed on its own.
     *
     * @param toUpsert entities to insert or update
     * @param toDelete entities to delete (position key: worldName, x, y, z)
     */
    public static void writeBatch(List<TemporaryBlockEntity> toUpsert, List<TemporaryBlockEntity> toDelete) {
        // An empty call returns before a connection is opened.
        if (toUpsert.isEmpty() && toDelete.isEmpty()) {
            return;
        }
        runOnOwnConnection(conn -> {
            // Upserts run before deletes, so if the same position appears in both lists the row
            // ends up deleted.
            if (!toUpsert.isEmpty()) {
                upsertBatch(toUpsert, conn);
            }
            if (!toDelete.isEmpty()) {
                // Each batch commits on its own: if the deletes fail, the upserts already
                // committed stay in the table.
                deleteBatch(toDelete, conn);
            }
        });
    }

    /**
     * Runs a database write on a newly created connection, which is closed once
     * the write completes. An error is logged and the write is dropped.
     *
     * @param work the write to execute on the connection
     */
    private static void runOnOwnConnection(ConnectionWork work) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Connection conn = plugin.getPluginDatabase().createNewConnection();
        if (conn == null) {
            plugin.getJaltaNoLogger().log(Level.SEVERE,
                    "Failed to create database connection for a temporary block write");
            return;
        }
        try {
            // Any SQLException from the work, including one already rolled back inside a batch
            // method, stops here and is only logged.
            work.run(conn);
        } catch (SQLException ex) {
            Errors.logSQLException(plugin, ex);
        } finally {
            closeQuietly(plugin, null, null, conn);
        }
    }

    /**
     * A database write executed on a given connection.
     */
    @FunctionalInterface
    private interface ConnectionWork {
        void run(Connection conn) throws SQLException;
    }

    /**
     * Closes the given resources, logging any close failure.
     *
     * @param plugin the plugin, used to log close failures
     * @param rs     the result set to close, or null
     * @param ps     the prepared statement to close, or null
     * @param conn   the connection to close, or null
     */
    private static void closeQuietly(JaltaNoPlugin plugin, ResultSet rs, PreparedStatement ps, Connection conn) {
        // One try block covers all three closes, so if closing the result set or statement throws,
        // the connection is not closed.
        try {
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
}
