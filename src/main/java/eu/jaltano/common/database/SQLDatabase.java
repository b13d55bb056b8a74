/*
 * Opens and holds the plugin's JDBC connection to either an SQLite file or a MySQL server, picked
 * by the "backend" config key, and prepares the schema at startup. load() follows a fixed order:
 * it opens the connection, switches SQLite to WAL journaling, creates the tables in one batch,
 * runs the chain of migrations in update(), and then compares the stored schema version with the
 * one this code expects. Migrations avoid repeating work in two ways: they check the live schema
 * for columns or tables, and they store "done" markers as keys in the database_configuration
 * table. Callers receive either a shared proxy of the single main connection, whose close() is
 * ignored, or a new independent connection that they must close themselves.
 */
package eu.jaltano.common.database;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.repository.AreaRepository;
import eu.jaltano.area.repository.VictoryAreaRepository;
import eu.jaltano.area.reset.repository.PlayerResetStateRepository;
import eu.jaltano.area.stats.repository.AreaGlobalStatsRepository;
import eu.jaltano.area.stats.repository.AreaPlayerStatsRepository;
import eu.jaltano.area.stats.repository.PlayerGlobalStatsRepository;
import eu.jaltano.area.stats.repository.ServerGlobalStatsPuzzleRepository;
import eu.jaltano.area.stats.repository.ServerGlobalStatsRepository;
import eu.jaltano.area.stats.service.GlobalStatsUpdateService;
import eu.jaltano.common.database.configuration.DatabaseConfiguration;
import eu.jaltano.common.database.configuration.entity.DatabaseConfigurationEntity;
import eu.jaltano.common.database.configuration.mapper.DatabaseConfigurationMapper;
import eu.jaltano.common.database.configuration.repository.DatabaseConfigurationRepository;
import eu.jaltano.common.database.exception.DatabaseSchemaVersionMismatchException;
import eu.jaltano.common.inventory.saving.repository.PlayerInventoryRepository;
import eu.jaltano.common.items.ComponentType;
import eu.jaltano.common.temporaryblock.repository.TemporaryBlockRepository;
import eu.jaltano.component.DetectionMode;
import eu.jaltano.component.bonus.repository.BonusObtainedRepository;
import eu.jaltano.component.lockkeychest.playerskeys.repository.PlayersKeysRepository;
import eu.jaltano.component.repository.ComponentRepository;
import eu.jaltano.component.scheduledactions.repository.ScheduledActionRepository;
import eu.jaltano.component.sync.repository.ComponentSyncRepository;
import eu.jaltano.multilevelrace.repository.RaceBuildExitTeleporterRepository;
import eu.jaltano.multilevelrace.repository.RaceBuildLevelRepository;
import eu.jaltano.multilevelrace.repository.RaceBuildPlacementRepository;
import eu.jaltano.multilevelrace.repository.RaceBuildRepository;
import eu.jaltano.multilevelrace.repository.RaceResultRepository;
import eu.jaltano.multilevelrace.repository.RaceRunGroupMemberRepository;
import eu.jaltano.multilevelrace.repository.RaceRunGroupRepository;
import eu.jaltano.multilevelrace.repository.RaceRunRepository;
import eu.jaltano.player.checkpoint.repository.PlayerCheckpointIndexRepository;
import eu.jaltano.player.checkpoint.repository.PlayerCheckpointRepository;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Objects;
import java.util.logging.Level;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Reads and replaces the connection and plugin fields it inherits from Database, so the main
 * connection lives in the superclass field and this class only swaps what it holds.
 */
public class SQLDatabase extends Database {

    /**
     * Read here at construction, by openConnection on every open, and by several migrations. The
     * value "sqlite" selects SQLite; any other value falls to the MySQL branch of openConnection
     * and to the default branches of the migration switches.
     */
    public static final String BACKEND_CONFIG_PATH = "backend";
    /**
     * Prefix for settings specific to a backend, joined with the backend name and a leaf key. For
     * example, backend "sqlite" with FILE_CONFIG_PATH gives "backends.sqlite.file", and backend
     * "mysql" with HOST_CONFIG_PATH gives "backends.mysql.host".
     */
    private static final String BACKENDS_CONFIG_PATH = "backends.";
    private static final String FILE_CONFIG_PATH = "file";
    private static final String HOST_CONFIG_PATH = "host";
    private static final String DATABASE_CONFIG_PATH = "database";
    private static final String USER_CONFIG_PATH = "user";
    private static final String PASSWORD_CONFIG_PATH = "password";
    /**
     * Key in database_configuration that holds the schema version. Whether this key exists also
     * decides whether update_6_23_15_to_6_23_16 does anything.
     */
    private static final String CONFIGURATION_KEY_SCHEMA_VERSION = "database_schema_version";
    /**
     * Schema version this code expects, value "1". checkDatabaseSchemaVersion parses it with
     * Integer.parseInt, so it must stay a plain decimal number.
     */
    private static final DatabaseConfiguration databaseSchemaVersion = new DatabaseConfiguration(CONFIGURATION_KEY_SCHEMA_VERSION, "1");

    /**
     * Fixed once when the instance is built, after the superclass constructor runs. openConnection
     * and the switch-based migrations read the backend from config again, so both sources must
     * agree for the whole run.
     */
    public final boolean isSqlLite = Objects.equals(JaltaNoPlugin.getInstance().getConfig().getString(BACKEND_CONFIG_PATH), "sqlite");

    /**
     * Set by createTables from the emptiness check, which runs before any table is created. It
     * stays false until load() has run, and also stays false when that check fails.
     */
    private boolean wasFreshOnInit;

    /**
     * Proxy handed out by getSQLConnection. It is built on first use and then kept. Its handler
     * reads the connection field on every call, so the same proxy keeps working after the main
     * connection is replaced.
     */
    private Connection sharedConnectionView;

    // ─── Lifecycle ──────────────────────────────────────────────────────────────
    public SQLDatabase(JaltaNoPlugin instance) {
        super(instance);
    }

    @Override
    public boolean isSqlLite() {
        return isSqlLite;
    }

    /**
     * True only when the database had no tables before load() created them, so it separates a
     * first start from a start over existing data.
     */
    public boolean wasFreshOnInit() {
        return wasFreshOnInit;
    }

    /**
     * Reopens the main connection when it is missing or closed, then returns the shared proxy
     * instead of the raw connection. It returns null only when the field is still null after the
     * reopen attempt, for example when the driver class is missing on the very first call.
     */
    @Override
    public Connection getSQLConnection() {
        ensureConnectionOpen();
        if (connection == null) {
            return null;
        }
        // Return a shared proxy view of the connection so that closing it
        // doesn't close the main connection.
        if (sharedConnectionView == null) {
            sharedConnectionView = createSharedConnectionView();
        }
        return sharedConnectionView;
    }

    /**
     * Opens a new main connection when none exists or the current one reports closed. Failures are
     * logged and never thrown, so callers must be ready for the field to stay null or keep a
     * closed connection.
     */
    private void ensureConnectionOpen() {
        try {
            if (connection == null || connection.isClosed()) {
                connection = openConnection();
            }
        } catch (SQLException ex) {
            plugin.getLogger().log(Level.SEVERE, "Database exception on initialize", ex);
        } catch (ClassNotFoundException ex) {
            plugin.getLogger().log(Level.SEVERE, "JDBC Driver not found");
        }
    }

    /**
     * Builds a dynamic proxy that implements only Connection. The handler reads the connection
     * field at call time, not once at creation, so calls made after migrateDurationColumn or
     * ensureConnectionOpen replace the connection go to the new one.
     */
    private Connection createSharedConnectionView() {
        return (Connection) Proxy.newProxyInstance(
            Connection.class.getClassLoader(), 
            new Class[] { Connection.class }, 
            (proxy, method, args) -> {
                // Only the no-argument close() is dropped. Every other method, including
                // isClosed(), reaches the real connection, so code that wraps the proxy in
                // try-with-resources leaves the main connection open.
                if ("close".equals(method.getName()) && method.getParameterCount() == 0) {
                    // Ignore close() so the main connection stays open
                    return null;
                }
                try {
                    // Reflection wraps whatever the real method throws in
                    // InvocationTargetException. Rethrowing the cause lets callers catch
                    // SQLException exactly as they would with the real connection.
                    return method.invoke(connection, args);
                } catch (InvocationTargetException ex) {
                    throw ex.getCause();
                }
            }
        );
    }

    /**
     * Returns a separate physical connection, not the shared one. Each call opens a new one that
     * the caller owns and must close; an open failure is logged and yields null.
     */
    @Override
    public Connection createNewConnection() {
        try {
            return openConnection();
        } catch (SQLException ex) {
            plugin.getLogger().log(Level.SEVERE, "Failed to create new database connection", ex);
        } catch (ClassNotFoundException ex) {
            plugin.getLogger().log(Level.SEVERE, "JDBC Driver not found");
        }
        return null;
    }

    /**
     * Reads config on each call, so a changed backend setting applies to the next connection
     * opened. For SQLite, the file is resolved inside the plugin data folder with default name
     * database.sqlite and is created if missing; a failure to create it is only logged.
     * Driver-load and connect errors are thrown to the caller.
     */
    private Connection openConnection() throws SQLException, ClassNotFoundException {
        FileConfiguration config = JaltaNoPlugin.getInstance().getConfig();
        String backend = config.getString(BACKEND_CONFIG_PATH);
        switch (backend) {
            case "sqlite":
                String databaseFileNamePath = BACKENDS_CONFIG_PATH + backend + "." + FILE_CONFIG_PATH;
                String databaseFileName = config.getString(databaseFileNamePath, "database.sqlite");
                File databaseFile = new File(plugin.getDataFolder(), databaseFileName);
                if (!databaseFile.exists()) {
                    try {
                        databaseFile.createNewFile();
                    } catch (IOException e) {
                        plugin.getLogger().log(Level.SEVERE, "File write error: {0}", databaseFileName);
                    }
                }
                // Loads the SQLite JDBC driver class so DriverManager can match the jdbc:sqlite
                // URL. A missing driver surfaces as ClassNotFoundException to ensureConnectionOpen
                // or createNewConnection.
                Class.forName("org.sqlite.JDBC");
                Connection sqliteConn = DriverManager.getConnection("jdbc:sqlite:" + databaseFile);
                // Wait up to 30 seconds on a locked database instead of failing immediately
                try (Statement pragma = sqliteConn.createStatement()) {
                    // busy_timeout is a per-connection setting in SQLite, so it is applied to
                    // every connection opened here, including those returned by
                    // createNewConnection.
                    pragma.execute("PRAGMA busy_timeout = 30000");
                }
                return sqliteConn;
            default:
                // Mysql
                String baseConfigPath = BACKENDS_CONFIG_PATH + backend + ".";
                String uri = "jdbc:mysql://" + config.getString(baseConfigPath + HOST_CONFIG_PATH) + "/" + config.getString(baseConfigPath + DATABASE_CONFIG_PATH);
                String user = config.getString(baseConfigPath + USER_CONFIG_PATH);
                String password = config.getString(baseConfigPath + PASSWORD_CONFIG_PATH);
                // Registers the MySQL driver by class name before DriverManager is asked for a
                // jdbc:mysql connection.
                Class.forName("com.mysql.jdbc.Driver");
                return DriverManager.getConnection(uri, user, password);
        }
    }

    /**
     * The order matters. Tables must exist before migrations query or alter them, and before
     * markMigrationDone writes to database_configuration. update() must come before the version
     * check, because update_6_23_15_to_6_23_16 writes the schema version row when it is missing,
     * which a fresh database needs before checkDatabaseSchemaVersion reads it.
     */
    @Override
    public void load() {
        ensureConnectionOpen();
        if (isSqlLite) {
            // Runs once per load on the main connection. In SQLite the WAL journal mode is stored
            // in the database file, so connections opened to the same file later also use it.
            enableWalMode();
        }
        this.createTables();
        this.update();
        this.checkDatabaseSchemaVersion();
    }

    /**
     * Enables WAL (Write-Ahead Logging) mode for SQLite, allowing concurrent
     * readers and writers.
     */
    private void enableWalMode() {
        // A failure only logs a warning. The database keeps its previous journal mode and loading
        // goes on.
        try (Statement stmt = connection.createStatement()) {
            stmt.execute("PRAGMA journal_mode=WAL");
        } catch (SQLException ex) {
            plugin.getLogger().log(Level.WARNING, "Failed to enable WAL mode for SQLite", ex);
        }
    }

    /**
     * Queues one CREATE statement per listed repository, plus index statements only for SQLite,
     * and sends them all in one executeBatch. Any SQLException is logged and swallowed, so load()
     * still goes on into update() when table creation failed.
     */
    private void createTables() {
        try (Statement statement = connection.createStatement()) {
            // Checked before the batch runs, so the result describes the database as it was before
            // this call created anything.
            boolean isDatabaseEmpty = isDatabaseEmpty();
            this.wasFreshOnInit = isDatabaseEmpty;
            if (isDatabaseEmpty) {
                JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.INFO, "Database empty, initializing...");
            }

            // database_configuration is queued first. The migration markers written after the
            // batch, and every isMigrationDone lookup in update(), depend on this table.
            statement.addBatch(DatabaseConfigurationRepository.getCreateTableStatement(isSqlLite));
            statement.addBatch(AreaRepository.getCreateTableStatement(isSqlLite));
            statement.addBatch(VictoryAreaRepository.getCreateTableStatement(isSqlLite));
            statement.addBatch(ComponentRepository.getCreateTableStatement(isSqlLite));

            // Stats tables
            statement.addBatch(AreaPlayerStatsRepository.getCreateTableStatement(isSqlLite));
            statement.addBatch(AreaGlobalStatsRepository.getCreateTableStatement(isSqlLite));
            statement.addBatch(PlayerGlobalStatsRepository.getCreateTableStatement(isSqlLite));
            statement.addBatch(ServerGlobalStatsRepository.getCreateTableStatement(isSqlLite));
            statement.addBatch(ServerGlobalStatsPuzzleRepository.getCreateTableStatement(isSqlLite));

            statement.addBatch(BonusObtainedRepository.getCreateTableStatement(isSqlLite));
            statement.addBatch(PlayerInventoryRepository.getCreateTableStatement(isSqlLite));
            statement.addBatch(PlayersKeysRepository.getCreateTableStatement(isSqlLite));
            statement.addBatch(PlayerCheckpointRepository.getCreateTableStatement(isSqlLite));
            statement.addBatch(PlayerCheckpointIndexRepository.getCreateTableStatement(isSqlLite));
            statement.addBatch(PlayerResetStateRepository.getCreateTableStatement(isSqlLite));
            statement.addBatch(ScheduledActionRepository.getCreateTableStatement(isSqlLite));

            // Persistence of temporary blocks
            statement.addBatch(TemporaryBlockRepository.getCreateTableStatement(isSqlLite));

            // Component sync groups
            statement.addBatch(ComponentSyncRepository.getCreateTableStatement(isSqlLite));

            // MultiLevelRace tables
            statement.addBatch(RaceBuildRepository.getCreateTableStatement(isSqlLite));
            statement.addBatch(RaceBuildLevelRepository.getCreateTableStatement(isSqlLite));
            statement.addBatch(RaceBuildPlacementRepository.getCreateTableStatement(isSqlLite));
            statement.addBatch(RaceBuildExitTeleporterRepository.getCreateTableStatement(isSqlLite));
            statement.addBatch(RaceRunRepository.getCreateTableStatement(isSqlLite));
            statement.addBatch(RaceRunGroupRepository.getCreateTableStatement(isSqlLite));
            statement.addBatch(RaceRunGroupMemberRepository.getCreateTableStatement(isSqlLite));
            statement.addBatch(RaceResultRepository.getCreateTableStatement(isSqlLite));

            // SQLite indexes, added after the tables
            if (isSqlLite) {
                // Index statements come after all CREATE TABLE statements in the same batch, so
                // each index's table already exists when the index is created. MySQL gets no index
                // statements from this block.
                statement.addBatch(TemporaryBlockRepository.getCreateChunkIndexStatement());

                // RaceBuild indexes
                for (String stmt : RaceBuildRepository.getCreateIndexStatementsForSqlLite()) {
                    statement.addBatch(stmt);
                }
                // RaceBuildLevel indexes
                for (String stmt : RaceBuildLevelRepository.getCreateIndexStatementsForSqlLite()) {
                    statement.addBatch(stmt);
                }
                // RaceBuildPlacement indexes
                for (String stmt : RaceBuildPlacementRepository.getCreateIndexStatementsForSqlLite()) {
                    statement.addBatch(stmt);
                }
                // RaceBuildExitTeleporter indexes
                for (String stmt : RaceBuildExitTeleporterRepository.getCreateIndexStatementsForSqlLite()) {
                    statement.addBatch(stmt);
                }
                // RaceRun indexes
                for (String stmt : RaceRunRepository.getCreateIndexStatementsForSqlLite()) {
                    statement.addBatch(stmt);
                }
                // RaceRunGroup indexes
                for (String stmt : RaceRunGroupRepository.getCreateIndexStatementsForSqlLite()) {
                    statement.addBatch(stmt);
                }
                // RaceRunGroupMember indexes
                for (String stmt : RaceRunGroupMemberRepository.getCreateIndexStatementsForSqlLite()) {
                    statement.addBatch(stmt);
                }
                // RaceResult indexes
                for (String stmt : RaceResultRepository.getCreateIndexStatementsForSqlLite()) {
                    statement.addBatch(stmt);
                }
            }
            // Runs the queued statements in the order they were added. If one fails, the
            // SQLException jumps past the pre-marking below, so no migration is marked on that
            // start.
            statement.executeBatch();

            // If the database was empty, mark these migrations as done since the fresh schema already includes their changes
            if (isDatabaseEmpty) {
                // Only these six keys are pre-marked. Migrations with other keys, or with no key
                // at all, still run on a fresh database and depend on their own column checks to
                // find nothing to do.
                markMigrationDone("migration_5_1_1");
                markMigrationDone("migration_8_0_0");
                markMigrationDone("migration_8_1_1");
                markMigrationDone("migration_8_10_0_sync");
                markMigrationDone("migration_8_12_7");
                markMigrationDone("migration_8_16_0_duration_to_ms");
            }
        } catch (SQLException e) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.SEVERE, "Loading error", e);
        }
    }

    /**
     * Asks the JDBC metadata for any object of type TABLE matching the pattern "%"; no row at all
     * means empty. On error it returns false, so the database is treated as holding data: no
     * migration is pre-marked and each one runs its own checks.
     */
    private boolean isDatabaseEmpty() {
        try {
            DatabaseMetaData metaData = connection.getMetaData();
            try (ResultSet tables = metaData.getTables(null, null, "%", new String[]{"TABLE"})) {
                return !tables.next();
            }
        } catch (SQLException e) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.WARNING, "Failed to check if database is empty", e);
            return false;
        }
    }

    /**
     * Reads the stored version and compares it with the expected one; equal values return at once.
     * Otherwise both values are parsed as integers, and only a stored version higher than the
     * expected one throws. For example, expected 1 and stored 2 gives 2 > 1, so load() fails;
     * stored 0 passes without a message.
     */
    private void checkDatabaseSchemaVersion() {
        DatabaseConfiguration remoteDatabaseSchemaVersion = DatabaseConfigurationMapper.fromEntity(DatabaseConfigurationRepository.findByKey(CONFIGURATION_KEY_SCHEMA_VERSION));
        if (databaseSchemaVersion.equals(remoteDatabaseSchemaVersion)) {
            //schema versions are the same
            return;
        }

        // A stored value that is not a number makes parseInt throw NumberFormatException. load()
        // does not catch it, so it leaves load() just like the mismatch exception.
        int version = Integer.parseInt(databaseSchemaVersion.getValue());
        int remoteVersion = Integer.parseInt(remoteDatabaseSchemaVersion.getValue());
        if (remoteVersion > version) {
            throw new DatabaseSchemaVersionMismatchException(remoteVersion, version);
        }
    }

    /**
     * Runs every migration in a fixed order, oldest first, because later steps rely on earlier
     * results. update_8_15_0_to_8_16_0 converts first_run_won_duration, which
     * update_7_1_0_to_8_0_0 adds, and update_8_1_0_to_8_1_1 removes isineditionmode, which
     * update_5_1_0_to_5_1_1 may add. An SQLException thrown by any step ends the chain and skips
     * the stats setup below; migrations left unmarked run again on the next load.
     */
    private void update() {
        try {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.INFO, "Starting migrations if needed...");
            update_5_0_7_to_5_1_0();
            update_5_1_0_to_5_1_1();
            update_5_1_1_to_5_2_0();
            update_5_2_0_to_6_4_0();
            update_6_7_2_to_6_8_0();
            update_6_21_10_to_6_22_0();
            update_6_22_1_to_6_23_0();
            update_6_23_15_to_6_23_16();
            update_7_1_0_to_8_0_0();
            update_8_1_0_to_8_1_1();
            update_8_5_0_to_8_6_0();
            update_8_8_0_to_8_9_0();
            update_8_10_0_to_8_11_0();
            update_8_12_6_to_8_12_7();
            update_8_15_0_to_8_16_0();
            update_8_16_0_to_8_17_0();
            update_8_17_0_to_8_18_0();
            update_8_21_0_to_8_22_0();
            update_8_22_0_to_8_24_0();
            update_8_24_0_to_8_25_0();
            update_8_25_1_to_8_26_0();
            update_8_26_0_to_8_26_1();
            update_8_26_1_to_8_31_0();
            // Init server global stats rows if absent
            ServerGlobalStatsRepository.initIfAbsent();
            ServerGlobalStatsPuzzleRepository.initIfAbsent();
            // Recalculate puzzle totals when they look empty
            ServerGlobalStatsPuzzleRepository.find().ifPresent(puzzle -> {
                // Zero areas together with zero components is taken to mean the totals were never
                // computed. A fresh database gives 0 and 0, so the totals are rebuilt from the
                // existing tables. On a server with no areas and no components, this condition is
                // true on every load, so the recalculation and its log line repeat each time.
                if (puzzle.getNbAreas() == 0 && puzzle.getNbComponentsTotal() == 0) {
                    GlobalStatsUpdateService.getInstance().recalculatePuzzleStats();
                    JaltaNoPlugin.getInstance().getJaltaNoLogger()
                            .log(Level.INFO, "server_global_stats_puzzle recalculated from existing data.");
                }
            });
        } catch (SQLException e) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.SEVERE, "Error during migrations", e);
        }
    }

    /**
     * Uses no marker. It runs on every load and decides only by whether area.checkpointX exists.
     * SQLite columns get DEFAULT 0, while MySQL columns are NOT NULL with no default, and each
     * column is added with its own ALTER TABLE. Errors inside are logged and not thrown, so
     * update() goes on to the next step.
     */
    private void update_5_0_7_to_5_1_0() throws SQLException {
        ensureConnectionOpen();
        PreparedStatement alterStatement = null;
        boolean updateFrom5_0to5_1 = !isColumnInTable("checkpointX", "area");
        try {
            FileConfiguration config = JaltaNoPlugin.getInstance().getConfig();
            String backend = config.getString(BACKEND_CONFIG_PATH);
            if (updateFrom5_0to5_1) {
                JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.WARNING, "Updating database schema from 5.0.7 to 5.1.0 version.");
                ArrayList<String> alterTables = new ArrayList<>();
                switch (backend) {
                    case "sqlite":
                        alterTables.add("`checkpointX` REAL DEFAULT 0");
                        alterTables.add("`checkpointY` REAL DEFAULT 0");
                        alterTables.add("`checkpointZ` REAL DEFAULT 0");
                        alterTables.add("`checkpointPitch` FLOAT DEFAULT 0");
                        alterTables.add("`checkpointYaw` FLOAT DEFAULT 0");
                        break;
                    default:
                        alterTables.add("`checkpointX` double NOT NULL");
                        alterTables.add("`checkpointY` double NOT NULL");
                        alterTables.add("`checkpointZ` double NOT NULL");
                        alterTables.add("`checkpointPitch` float NOT NULL");
                        alterTables.add("`checkpointYaw` float NOT NULL");
                        break;
                }
                for (String sqlStrColumnInformation : alterTables) {
                    // The column definition is joined into the SQL text. Prepared statement
                    // parameters can only bind values, not identifiers or types, which is why
                    // these definitions are fixed literals.
                    alterStatement = connection.prepareStatement("ALTER TABLE area ADD " + sqlStrColumnInformation + ";");
                    alterStatement.executeUpdate();
                    alterStatement.close();
                }

                //Update Component table
                alterTables.clear();
                switch (backend) {
                    case "sqlite":
                        alterTables.add("`corresponding_lock_area_id` INTEGER");
                        alterTables.add("`corresponding_lock_component_id` INTEGER");
                        break;
                    default:
                        alterTables.add("`corresponding_lock_area_id` int(11)");
                        alterTables.add("`corresponding_lock_component_id` int(11)");
                        break;
                }
                for (String sqlStrColumnInformation : alterTables) {
                    alterStatement = connection.prepareStatement("ALTER TABLE component ADD " + sqlStrColumnInformation + ";");
                    alterStatement.executeUpdate();
                    alterStatement.close();

                }
                JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.WARNING, "database schema update successfully completed.");
            }
        } catch (SQLException ex) {
            plugin.getLogger().log(Level.SEVERE, "SQLite exception during update", ex);
            JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.SEVERE, "error during database schema update, please contact the plugin developer.");
        } finally {
            if (alterStatement != null) {
                alterStatement.close();
            }
        }
    }

    /**
     * Decides by whether playersinventories.isineditionmode exists. MySQL gets the two columns
     * added in place. SQLite instead drops the table and recreates it with four columns, so rows
     * stored there before are not carried over. The marker at the end is written even when the SQL
     * failed and was only logged.
     */
    private void update_5_1_0_to_5_1_1() throws SQLException {
        if (isMigrationDone("migration_5_1_1")) {
            return;
        }
        ensureConnectionOpen();
        PreparedStatement alterStatement = null;
        PreparedStatement dropStatement = null;
        PreparedStatement createStatement = null;
        boolean updateFrom5_1_0to5_1_1 = !isColumnInTable("isineditionmode", "playersinventories");
        if (updateFrom5_1_0to5_1_1) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.WARNING, "Updating database schema from 5.1.0 to 5.1.1 version.");
            try {
                FileConfiguration config = JaltaNoPlugin.getInstance().getConfig();
                String backend = config.getString(BACKEND_CONFIG_PATH);
                if (!backend.equals("sqlite")) {
                    ArrayList<String> alterTables = new ArrayList<>();
                    alterTables.add("`isineditionmode` int(1) NOT NULL");
                    alterTables.add("`isrotationshortcutbaropened` int(1) NOT NULL");
                    for (String sqlStrColumnInformation : alterTables) {
                        alterStatement = connection.prepareStatement("ALTER TABLE playersinventories ADD " + sqlStrColumnInformation + ";");
                        alterStatement.executeUpdate();
                        alterStatement.close();
                    }
                } else {
                    dropStatement = connection.prepareStatement("DROP TABLE IF EXISTS playersinventories;");
                    dropStatement.executeUpdate();
                    dropStatement.close();
                    createStatement = connection.prepareStatement("CREATE TABLE IF NOT EXISTS playersinventories(\n"
                            + "    `playeruuid` TEXT NOT NULL,\n"
                            + "    `savedinventory` TEXT NOT NULL,\n"
                            + "    `isineditionmode` INTEGER NOT NULL,\n"
                            + "    `isrotationshortcutbaropened` INTEGER NOT NULL\n"
                            + ");");
                    createStatement.executeUpdate();
                    createStatement.close();
                }
                JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.WARNING, "database schema update successfully completed.");
            } catch (SQLException ex) {
                plugin.getLogger().log(Level.SEVERE, "SQLite exception during update", ex);
                JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.SEVERE, "error during database schema update, please contact the plugin developer.");
            } finally {
                if (alterStatement != null) {
                    alterStatement.close();
                }
                if (dropStatement != null) {
                    dropStatement.close();
                }
                if (createStatement != null) {
                    createStatement.close();
                }
            }
        }
        markMigrationDone("migration_5_1_1");
    }

    /**
     * Uses no marker. Each load checks component.locations and, when it is absent, adds locations
     * plus the three vector columns. MySQL stores locations with binary collation; SQLite stores
     * it as plain TEXT.
     */
    private void update_5_1_1_to_5_2_0() throws SQLException {
        ensureConnectionOpen();
        PreparedStatement alterStatement = null;
        boolean updateFrom5_1_0to5_1_1 = !isColumnInTable("locations", "component");
        if (updateFrom5_1_0to5_1_1) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.WARNING, "Updating database schema from 5.1.1 to 5.2.0 version.");
            try {
                ArrayList<String> alterTables = new ArrayList<>();
                if (isSqlLite) {
                    alterTables.add("`locations` TEXT");
                    alterTables.add("`vectorX` REAL");
                    alterTables.add("`vectorY` REAL");
                    alterTables.add("`vectorZ` REAL");
                } else {
                    alterTables.add("`locations` text COLLATE utf8_bin");
                    alterTables.add("`vectorX` double");
                    alterTables.add("`vectorY` double");
                    alterTables.add("`vectorZ` double");
                }
                for (String sqlStrColumnInformation : alterTables) {
                    alterStatement = connection.prepareStatement("ALTER TABLE component ADD " + sqlStrColumnInformation + ";");
                    alterStatement.executeUpdate();
                    alterStatement.close();
                }
                JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.WARNING, "database schema update successfully completed.");
            } catch (SQLException ex) {
                plugin.getLogger().log(Level.SEVERE, "SQLite exception during update", ex);
                JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.SEVERE, "error during database schema update, please contact the plugin developer.");
            } finally {
                if (alterStatement != null) {
                    alterStatement.close();
                }
            }
        }
    }

    /**
     * Uses no marker and runs when area.mode is missing. The UPDATE after the ALTERs has no WHERE
     * clause, so every existing area gets mode DETECTION_VICTORY_AREA, minRange 1 and maxRange 10.
     */
    private void update_5_2_0_to_6_4_0() throws SQLException {
        ensureConnectionOpen();
        PreparedStatement alterStatement = null;
        PreparedStatement updateStatement = null;
        boolean updateFrom5_1_0to5_1_1 = !isColumnInTable("mode", "area");
        if (updateFrom5_1_0to5_1_1) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.WARNING, "Updating database schema from 5.2.0 to 6.4.0 version.");
            try {
                FileConfiguration config = JaltaNoPlugin.getInstance().getConfig();
                String backend = config.getString(BACKEND_CONFIG_PATH);
                ArrayList<String> alterTables = new ArrayList<>();
                switch (backend) {
                    case "sqlite":
                        alterTables.add("`mode` TEXT");
                        alterTables.add("`minRange` INTEGER");
                        alterTables.add("`maxRange` INTEGER");
                        break;
                    default:
                        alterTables.add("`mode` text COLLATE utf8_bin");
                        alterTables.add("`minRange` int(11) DEFAULT NULL");
                        alterTables.add("`maxRange` int(11) DEFAULT NULL");
                        break;
                }
                for (String sqlStrColumnInformation : alterTables) {
                    alterStatement = connection.prepareStatement("ALTER TABLE area ADD " + sqlStrColumnInformation + ";");
                    alterStatement.executeUpdate();
                    alterStatement.close();
                }

                updateStatement = connection.prepareStatement("UPDATE area SET mode = ?, minRange = ?, maxRange = ?");
                // The mode is stored as the enum's toString() text, so code that reads it back
                // must parse that same form.
                updateStatement.setString(1, DetectionMode.DETECTION_VICTORY_AREA.toString());
                updateStatement.setInt(2, 1);
                updateStatement.setInt(3, 10);
                updateStatement.executeUpdate();

                JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.WARNING, "database schema update successfully completed.");

            } catch (SQLException ex) {
                plugin.getLogger().log(Level.SEVERE, "SQLite exception during update", ex);
                JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.SEVERE, "error during database schema update, please contact the plugin developer.");
            } finally {
                if (alterStatement != null) {
                    alterStatement.close();
                }
                if (updateStatement != null) {
                    updateStatement.close();
                }
            }
        }
    }

    /**
     * Runs when component.lightLevel is missing. Only components of type LASER_RECEIVER or
     * LASER_SENDER then receive laser_default_light_level from config, or 12 when the key is
     * unset. Other rows keep NULL on SQLite and 0 on MySQL, from the column definitions above.
     */
    private void update_6_7_2_to_6_8_0() throws SQLException {
        ensureConnectionOpen();
        PreparedStatement alterStatement = null;
        PreparedStatement updateStatement = null;
        boolean update_6_7_2_to_6_8_0 = !isColumnInTable("lightLevel", "component");
        if (update_6_7_2_to_6_8_0) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.WARNING, "Updating database schema from 6.7.2 to 6.8.0 version.");
            try {
                FileConfiguration config = JaltaNoPlugin.getInstance().getConfig();
                String backend = config.getString(BACKEND_CONFIG_PATH);
                ArrayList<String> alterTables = new ArrayList<>();
                switch (backend) {
                    case "sqlite":
                        alterTables.add("`lightLevel` INTEGER");
                        break;
                    default:
                        alterTables.add("`lightLevel` int(11) DEFAULT 0");
                        break;
                }
                for (String sqlStrColumnInformation : alterTables) {
                    alterStatement = connection.prepareStatement("ALTER TABLE component ADD " + sqlStrColumnInformation + ";");
                    alterStatement.executeUpdate();
                    alterStatement.close();
                }

                updateStatement = connection.prepareStatement("UPDATE component SET lightLevel = ? WHERE type = ? OR type = ?");
                updateStatement.setInt(1, JaltaNoPlugin.getInstance().getConfig().getInt("laser_default_light_level", 12));
                updateStatement.setString(2, ComponentType.LASER_RECEIVER.toString());
                updateStatement.setString(3, ComponentType.LASER_SENDER.toString());
                updateStatement.executeUpdate();

                JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.WARNING, "database schema update successfully completed.");
            } catch (SQLException ex) {
                plugin.getLogger().log(Level.SEVERE, "SQLite exception during update", ex);
                JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.SEVERE, "error during database schema update, please contact the plugin developer.");
            } finally {
                if (alterStatement != null) {
                    alterStatement.close();
                }
                if (updateStatement != null) {
                    updateStatement.close();
                }
            }
        }
    }

    /**
     * Runs when component.material is missing. Besides adding the column, it rewrites stored type
     * MELTABLE_CLAY to the name() of ComponentType.BURNABLE_BLOCK; other types are untouched.
     */
    private void update_6_21_10_to_6_22_0() throws SQLException {
        ensureConnectionOpen();
        PreparedStatement alterStatement = null;
        PreparedStatement updateStatement = null;
        boolean update_6_21_10_to_6_22_0 = !isColumnInTable("material", "component");
        if (update_6_21_10_to_6_22_0) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.WARNING, "Updating database schema from 6.21.10 to 6.22.0 version.");
            try {
                FileConfiguration config = JaltaNoPlugin.getInstance().getConfig();
                String backend = config.getString(BACKEND_CONFIG_PATH);
                ArrayList<String> alterTables = new ArrayList<>();
                switch (backend) {
                    case "sqlite":
                        alterTables.add("`material` TEXT");
                        break;
                    default:
                        alterTables.add("`material` text COLLATE utf8_bin");
                        break;
                }
                for (String sqlStrColumnInformation : alterTables) {
                    alterStatement = connection.prepareStatement("ALTER TABLE component ADD " + sqlStrColumnInformation + ";");
                    alterStatement.executeUpdate();
                    alterStatement.close();
                }

                updateStatement = connection.prepareStatement("UPDATE component SET type = ? WHERE type = 'MELTABLE_CLAY'");
                updateStatement.setString(1, ComponentType.BURNABLE_BLOCK.name());
                updateStatement.executeUpdate();

                JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.WARNING, "database schema update successfully completed.");
            } catch (SQLException ex) {
                plugin.getLogger().log(Level.SEVERE, "SQLite exception during update", ex);
                JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.SEVERE, "error during database schema update, please contact the plugin developer.");
            } finally {
                if (alterStatement != null) {
                    alterStatement.close();
                }
                if (updateStatement != null) {
                    updateStatement.close();
                }
            }
        }
    }

    /**
     * Runs when component.letPassLaser is missing. For existing rows the new column holds NULL on
     * SQLite and 0 on MySQL.
     */
    private void update_6_22_1_to_6_23_0() throws SQLException {
        ensureConnectionOpen();
        PreparedStatement alterStatement = null;
        boolean update_6_22_2_to_6_23_0 = !isColumnInTable("letPassLaser", "component");
        if (update_6_22_2_to_6_23_0) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.WARNING, "Updating database schema from 6.22.2 to 6.23.0 version.");
            try {
                FileConfiguration config = JaltaNoPlugin.getInstance().getConfig();
                String backend = config.getString(BACKEND_CONFIG_PATH);
                ArrayList<String> alterTables = new ArrayList<>();
                switch (backend) {
                    case "sqlite":
                        alterTables.add("`letPassLaser` INTEGER");
                        break;
                    default:
                        alterTables.add("`letPassLaser` int(1) DEFAULT 0");
                        break;
                }

                for (String sqlStrColumnInformation : alterTables) {
                    alterStatement = connection.prepareStatement("ALTER TABLE component ADD " + sqlStrColumnInformation + ";");
                    alterStatement.executeUpdate();
                    alterStatement.close();
                }

                JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.WARNING, "database schema update successfully completed.");
            } catch (SQLException ex) {
                plugin.getLogger().log(Level.SEVERE, "SQLite exception during update", ex);
                JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.SEVERE, "error during database schema update, please contact the plugin developer.");
            } finally {
                if (alterStatement != null) {
                    alterStatement.close();
                }
            }
        }
    }

    /**
     * Controlled by the schema version row instead of a migration marker. While that row is
     * absent, every player key entry is cleared and the expected version is written. A fresh
     * database lacks the row too, so this step also runs there and writes the version that
     * checkDatabaseSchemaVersion later reads.
     */
    private void update_6_23_15_to_6_23_16() throws SQLException {
        if (DatabaseConfigurationRepository.exists(CONFIGURATION_KEY_SCHEMA_VERSION)) {
            return;
        }

        PlayersKeysRepository.clearAllEntries();
        DatabaseConfigurationRepository.upsert(DatabaseConfigurationMapper.toEntity(databaseSchemaVersion), isSqlLite);
    }

    /**
     * Five schema steps, each behind a presence check. The two drops log a warning and swallow
     * their errors. The three ADD steps throw instead, which leaves the marker unwritten so the
     * whole method runs again on the next load; running it again is harmless because each step
     * checks before acting.
     */
    private void update_7_1_0_to_8_0_0() throws SQLException {
        if (isMigrationDone("migration_8_0_0")) {
            return;
        }

        ensureConnectionOpen();

        // 1. Drop linked_area_id from the area table
        if (isColumnInTable("linked_area_id", "area")) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger()
                    .log(Level.INFO, "Migration 7.1.0 → 8.0.0 [1/3]: dropping linked_area_id from area table.");
            try (PreparedStatement ps = connection.prepareStatement(
                    "ALTER TABLE area DROP COLUMN linked_area_id;")) {
                ps.executeUpdate();
            } catch (SQLException ex) {
                JaltaNoPlugin.getInstance().getJaltaNoLogger()
                        .log(Level.WARNING, "Could not drop linked_area_id. Column is harmless and unused.");
            }
        }

        // 2. Drop obsolete playerstats table
        boolean oldTableExists = isTablePresent("playerstats");
        if (oldTableExists) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger()
                    .log(Level.INFO, "Migration 7.1.0 → 8.0.0 [2/3]: dropping playerstats.");
            try (Statement stmt = connection.createStatement()) {
                stmt.execute("DROP TABLE playerstats");
            } catch (SQLException ex) {
                JaltaNoPlugin.getInstance().getJaltaNoLogger()
                        .log(Level.WARNING, "Could not drop playerstats. Table is harmless and unused.");
            }
        }

        // 3. Add leaderboard_criteria column to component
        if (!isColumnInTable("leaderboard_criteria", "component")) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger()
                    .log(Level.INFO, "Migration 7.1.0 → 8.0.0 [3/3]: adding leaderboard_criteria to component.");
            try (PreparedStatement ps = connection.prepareStatement(
                    "ALTER TABLE component ADD leaderboard_criteria TEXT;")) {
                ps.executeUpdate();
            }
        }

        // 4. Add last_known_name to player_global_stats
        if (!isColumnInTable("last_known_name", "player_global_stats")) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger()
                    .log(Level.INFO, "Migration 7.1.0 → 8.0.0 [4/5]: adding last_known_name to player_global_stats.");
            try (PreparedStatement ps = connection.prepareStatement(
                    "ALTER TABLE player_global_stats ADD last_known_name TEXT;")) {
                ps.executeUpdate();
            }
        }

        // 5. Add first_run_won columns to area_player_stats
        if (!isColumnInTable("first_run_won_duration", "area_player_stats")) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger()
                    .log(Level.INFO, "Migration 7.1.0 → 8.0.0 [5/5]: adding first_run_won columns to area_player_stats.");
            try (PreparedStatement ps = connection.prepareStatement(
                    "ALTER TABLE area_player_stats ADD first_run_won_duration TEXT;")) {
                ps.executeUpdate();
            }
            try (PreparedStatement ps = connection.prepareStatement(
                    "ALTER TABLE area_player_stats ADD first_run_won_nb_actions INTEGER;")) {
                ps.executeUpdate();
            }
            try (PreparedStatement ps = connection.prepareStatement(
                    "ALTER TABLE area_player_stats ADD first_run_won_nb_steps INTEGER;")) {
                ps.executeUpdate();
            }
            try (PreparedStatement ps = connection.prepareStatement(
                    "ALTER TABLE area_player_stats ADD first_run_won_nb_bonus INTEGER;")) {
                ps.executeUpdate();
            }
        }

        JaltaNoPlugin.getInstance().getJaltaNoLogger()
                .log(Level.INFO, "Migration 7.1.0 → 8.0.0 completed successfully.");
        markMigrationDone("migration_8_0_0");
    }

    /**
     * Reduces playersinventories to one row per player, keyed by playeruuid. If isineditionmode is
     * already gone, the table is taken as already reduced and only the marker is written.
     */
    private void update_8_1_0_to_8_1_1() throws SQLException {
        if (isMigrationDone("migration_8_1_1")) {
            return;
        }

        if (!isColumnInTable("isineditionmode", "playersinventories")) {
            markMigrationDone("migration_8_1_1");
            return;
        }

        JaltaNoPlugin.getInstance().getJaltaNoLogger()
                .log(Level.INFO, "Migration 8.1.0 → 8.1.1: simplifying playersinventories table.");

        ensureConnectionOpen();

        if (isSqlLite) {
            // 1. Create the new table if it doesn't exist
            try (Statement stmt = connection.createStatement()) {
                // The new table gets its primary key up front. Because savedinventory is a bare
                // column in a GROUP BY query, SQLite takes it from one of the duplicate rows
                // without saying which one.
                stmt.execute("CREATE TABLE IF NOT EXISTS playersinventories_backup ("
                        + "`playeruuid` TEXT NOT NULL PRIMARY KEY,"
                        + "`savedinventory` TEXT NOT NULL"
                        + ");");

                // 2. Copy one inventory per player to avoid primary key errors
                stmt.execute("INSERT OR IGNORE INTO playersinventories_backup (playeruuid, savedinventory) "
                        + "SELECT playeruuid, savedinventory FROM playersinventories GROUP BY playeruuid;");

                // 3. Swap tables
                stmt.execute("DROP TABLE playersinventories;");
                // Drop and then rename replace the old table. The new one carries only playeruuid
                // and savedinventory, so the two editor-state columns also disappear on SQLite.
                stmt.execute("ALTER TABLE playersinventories_backup RENAME TO playersinventories;");
            }
        } else {
            // MySQL: Clean duplicates first
            try (Statement stmt = connection.createStatement()) {
                // For each player uuid, rows whose savedinventory sorts lower than another row's
                // are deleted, and of rows with equal savedinventory only one is kept, so the
                // primary key added below can be created.
                stmt.execute("ALTER TABLE playersinventories ADD `dedup_id` INT NOT NULL AUTO_INCREMENT UNIQUE;");
                // Example: uuid U with rows ("a", dedup_id 1), ("b", 2) and ("b", 3). Row 1 loses
                // to both others because "a" < "b", row 2 loses to row 3 on dedup_id, so only row
                // 3 remains.
                stmt.execute("DELETE t1 FROM playersinventories t1 INNER JOIN playersinventories t2 "
                        + "WHERE t1.playeruuid = t2.playeruuid AND (t1.savedinventory < t2.savedinventory "
                        + "OR (t1.savedinventory = t2.savedinventory AND t1.dedup_id < t2.dedup_id));");
                // The helper column exists only to break ties between identical rows, and is
                // removed once the duplicates are gone.
                stmt.execute("ALTER TABLE playersinventories DROP COLUMN `dedup_id`;");

                stmt.execute("ALTER TABLE playersinventories DROP COLUMN isineditionmode;");
                stmt.execute("ALTER TABLE playersinventories DROP COLUMN isrotationshortcutbaropened;");
                // MySQL cannot index a TEXT column without a prefix length, so playeruuid becomes
                // VARCHAR(36), the length of a UUID in text form, before the primary key is added.
                stmt.execute("ALTER TABLE playersinventories MODIFY playeruuid VARCHAR(36) NOT NULL;");
                stmt.execute("ALTER TABLE playersinventories ADD PRIMARY KEY (playeruuid);");
            }
        }

        JaltaNoPlugin.getInstance().getJaltaNoLogger()
                .log(Level.INFO, "Migration 8.1.0 → 8.1.1 completed successfully.");
        markMigrationDone("migration_8_1_1");
    }

    /**
     * Adds area.component_info_enabled, with existing rows set to 1 by the default. This method
     * has a finally but no catch, so an SQLException reaches update(), stops the chain and leaves
     * the marker unwritten.
     */
    private void update_8_5_0_to_8_6_0() throws SQLException {
        if (isMigrationDone("migration_8_6_0")) {
            return;
        }
        ensureConnectionOpen();
        boolean needed = !isColumnInTable("component_info_enabled", "area");
        if (needed) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger()
                    .log(Level.WARNING, "Updating database schema from 8.5.0 to 8.6.0: adding component_info_enabled to area table.");
            PreparedStatement st = null;
            try {
                String colDef = isSqlLite
                        ? "`component_info_enabled` INTEGER NOT NULL DEFAULT 1"
                        : "`component_info_enabled` int(1) NOT NULL DEFAULT 1";
                st = connection.prepareStatement("ALTER TABLE area ADD " + colDef + ";");
                st.executeUpdate();
                JaltaNoPlugin.getInstance().getJaltaNoLogger()
                        .log(Level.WARNING, "Database schema update successfully completed.");
            } finally {
                if (st != null) {
                    st.close();
                }
            }
        }
        markMigrationDone("migration_8_6_0");
    }

    /**
     * Checks component and area separately, so a run where only one table got the columns finishes
     * the other. Each check looks only at target_activable_component_id; the inverted column is
     * added together with it. Errors are logged, and the marker is written anyway.
     */
    private void update_8_8_0_to_8_9_0() throws SQLException {
        if (isMigrationDone("migration_8_9_0")) {
            return;
        }

        ensureConnectionOpen();

        boolean componentNeedsUpdate = !isColumnInTable("target_activable_component_id", "component");
        boolean areaNeedsUpdate = !isColumnInTable("target_activable_component_id", "area");

        if (componentNeedsUpdate || areaNeedsUpdate) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger()
                    .log(Level.WARNING, "Updating database schema from 8.8.0 to 8.9.0: adding target_activable columns.");
            try {
                if (componentNeedsUpdate) {
                    try (PreparedStatement ps = connection.prepareStatement(
                            "ALTER TABLE component ADD `target_activable_component_id` INTEGER DEFAULT -1;")) {
                        ps.executeUpdate();
                    }
                    try (PreparedStatement ps = connection.prepareStatement(
                            "ALTER TABLE component ADD `target_activable_inverted` INTEGER DEFAULT 0;")) {
                        ps.executeUpdate();
                    }
                }
                if (areaNeedsUpdate) {
                    try (PreparedStatement ps = connection.prepareStatement(
                            "ALTER TABLE area ADD `target_activable_component_id` INTEGER DEFAULT -1;")) {
                        ps.executeUpdate();
                    }
                    try (PreparedStatement ps = connection.prepareStatement(
                            "ALTER TABLE area ADD `target_activable_inverted` INTEGER DEFAULT 0;")) {
                        ps.executeUpdate();
                    }
                }
                JaltaNoPlugin.getInstance().getJaltaNoLogger()
                        .log(Level.WARNING, "Database schema update successfully completed.");
            } catch (SQLException ex) {
                plugin.getLogger().log(Level.SEVERE, "SQLException during migration 8.8.0 → 8.9.0", ex);
                JaltaNoPlugin.getInstance().getJaltaNoLogger()
                        .log(Level.SEVERE, "Error during database schema update, please contact the plugin developer.");
            }
        }
        markMigrationDone("migration_8_9_0");
    }

    /**
     * Runs the component_sync CREATE statement for databases whose marker is absent. It goes
     * through getSQLConnection, so closing the statement at the end of the try block leaves the
     * main connection open.
     */
    private void update_8_10_0_to_8_11_0() throws SQLException {
        if (isMigrationDone("migration_8_10_0_sync")) {
            return;
        }
        JaltaNoPlugin.getInstance().getJaltaNoLogger()
                .log(java.util.logging.Level.INFO, "Migration 8.10.0 → 8.11.0: creating component_sync table.");
        try (java.sql.Statement stmt = getSQLConnection().createStatement()) {
            stmt.execute(ComponentSyncRepository.getCreateTableStatement(isSqlLite));
        }
        JaltaNoPlugin.getInstance().getJaltaNoLogger()
                .log(java.util.logging.Level.INFO, "Migration 8.10.0 → 8.11.0 completed successfully.");
        markMigrationDone("migration_8_10_0_sync");
    }

    /**
     * Tries the drop of area.linked_area_id again for databases where update_7_1_0_to_8_0_0 could
     * not remove it. A failure is logged and the marker is still written, so this step does not
     * run again.
     */
    private void update_8_12_6_to_8_12_7() throws SQLException {
        if (isMigrationDone("migration_8_12_7")) {
            return;
        }

        ensureConnectionOpen();

        // Remove the obsolete 'linked_area_id' column from the area table.
        if (isColumnInTable("linked_area_id", "area")) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger()
                    .log(Level.INFO, "Migration 8.12.6 → 8.12.7: dropping obsolete linked_area_id from area table.");
            try (PreparedStatement ps = connection.prepareStatement("ALTER TABLE area DROP COLUMN linked_area_id;")) {
                ps.executeUpdate();
            } catch (SQLException ex) {
                JaltaNoPlugin.getInstance().getJaltaNoLogger()
                        .log(Level.WARNING,
                        "Could not drop linked_area_id. Column is harmless on MySQL but may cause NOT NULL failures on SQLite.");
            }
        }

        JaltaNoPlugin.getInstance().getJaltaNoLogger()
                .log(Level.INFO, "Migration 8.12.6 → 8.12.7 completed successfully.");
        markMigrationDone("migration_8_12_7");
    }

    /**
     * Check if a table is present in the MySQL/SQLite schema.
     *
     * @param tableName the name of the table
     * @return true if the table is present, false otherwise
     * @throws SQLException
     */
    public boolean isTablePresent(String tableName) throws SQLException {
        // SQLite looks the name up in sqlite_master among rows of type 'table'. MySQL looks it up
        // in INFORMATION_SCHEMA.TABLES by TABLE_NAME. A query error is logged and reported as
        // false, meaning not present.
        ensureConnectionOpen();
        FileConfiguration config = JaltaNoPlugin.getInstance().getConfig();
        String backend = config.getString(BACKEND_CONFIG_PATH);
        try {
            boolean next;
            try (PreparedStatement ps = isSqlLite
                    ? connection.prepareStatement("SELECT name FROM sqlite_master WHERE type='table' AND name=?")
                    : connection.prepareStatement("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME=?")) {
                ps.setString(1, tableName);
                try (ResultSet rs = ps.executeQuery()) {
                    next = rs.next();
                }
            }
            return next;
        } catch (SQLException ex) {
            plugin.getLogger().log(Level.SEVERE, "SQLite exception during isTablePresent", ex);
            return false;
        }
    }

    /**
     * Check if a column is present in a specific table.
     *
     * @param columnName the name of the column to be searched
     * @param tableName the name of the table in which the column is
     * @return true if the column is present in the table, else false
     * @throws SQLException
     */
    public boolean isColumnInTable(String columnName, String tableName) throws SQLException {
        ensureConnectionOpen();
        PreparedStatement checkTableStatement = null;
        try {
            FileConfiguration config = JaltaNoPlugin.getInstance().getConfig();
            String backend = config.getString(BACKEND_CONFIG_PATH);
            String baseConfigPath = BACKENDS_CONFIG_PATH + backend + ".";
            boolean exists = false;
            ResultSet rs;
            switch (backend) {
                case "sqlite":
                    checkTableStatement = connection.prepareStatement("PRAGMA table_info(" + tableName + ");");
                    rs = checkTableStatement.executeQuery();
                    while (rs.next()) {
                        if (columnName.equals(rs.getString("name"))) {
                            exists = true;
                            break;
                        }
                    }
                    rs.close();
                    break;
                default:
                    //MySQL
                    exists = true;
                    checkTableStatement = connection.prepareStatement("SELECT * FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA=? AND TABLE_NAME=? and COLUMN_NAME = ?;");
                    checkTableStatement.setString(1, config.getString(baseConfigPath + DATABASE_CONFIG_PATH));
                    checkTableStatement.setString(2, tableName);
                    checkTableStatement.setString(3, columnName);
                    rs = checkTableStatement.executeQuery();
                    if (!rs.next()) {
                        exists = false;
                    }
                    rs.close();
                    break;
            }
            checkTableStatement.close();
            return exists;

        } catch (SQLException ex) {
            plugin.getLogger().log(Level.SEVERE, "SQLite exception during update", ex);
            JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.SEVERE, "error during database schema update, please contact the plugin developer");
            return false;
        } finally {
            if (checkTableStatement != null) {
                checkTableStatement.close();
            }
        }
    }

    /**
     * Migrates the 6 columns that used Java ISO-8601 string durations (e.g.
     * "PT1H23M45.678S") to dedicated INTEGER *_ms columns (milliseconds),
     * then drops and renames them back to the original names for compatibility.
     */
    private void update_8_15_0_to_8_16_0() throws SQLException {
        // Each call below reopens the connection and converts one column in turn. The marker is
        // written only after all six calls, so if the process stops part way, the next load
        // repeats the method and each column resumes from whatever state migrateDurationColumn
        // finds.
        if (isMigrationDone("migration_8_16_0_duration_to_ms")) {
            return;
        }

        ensureConnectionOpen();

        JaltaNoPlugin.getInstance().getJaltaNoLogger()
                .log(java.util.logging.Level.INFO,
                        "Migration 8.15.0 → 8.16.0: converting duration columns from TEXT (ISO-8601) to INTEGER (milliseconds).");

        // area_player_stats
        migrateDurationColumn("area_player_stats", "record_duration");
        migrateDurationColumn("area_player_stats", "total_time_spent");
        migrateDurationColumn("area_player_stats", "first_run_won_duration");

        // player_global_stats
        migrateDurationColumn("player_global_stats", "total_time_spent");

        // server_global_stats
        migrateDurationColumn("server_global_stats", "total_time_spent");

        // area_global_stats
        migrateDurationColumn("area_global_stats", "best_record_duration");

        JaltaNoPlugin.getInstance().getJaltaNoLogger()
                .log(java.util.logging.Level.INFO,
                        "Migration 8.15.0 → 8.16.0 completed successfully.");
        markMigrationDone("migration_8_16_0_duration_to_ms");
    }

    /**
     * Migration 8.16.0 → 8.17.0: adds the {@code min_state_hold_ticks} and
     * {@code min_condition_met_ticks} columns to the {@code component} and
     * {@code area} tables, defaulting to {@code 0}.
     *
     * <p>Each column is guarded by its own presence check, so the migration
     * can resume after a partial previous run.
     */
    private void update_8_16_0_to_8_17_0() throws SQLException {
        if (isMigrationDone("migration_8_17_0_durations")) {
            return;
        }

        ensureConnectionOpen();

        JaltaNoPlugin.getInstance().getJaltaNoLogger()
                .log(java.util.logging.Level.INFO,
                        "Migration 8.16.0 → 8.17.0: adding min_state_hold_ticks / min_condition_met_ticks columns.");

        // Unlike update_8_8_0_to_8_9_0, every column here has its own presence check, and there is
        // no catch. An ALTER error goes to update() with the marker unwritten, and the columns
        // already added are skipped on the retry.
        if (!isColumnInTable("min_state_hold_ticks", "component")) {
            try (PreparedStatement ps = connection.prepareStatement(
                    "ALTER TABLE component ADD `min_state_hold_ticks` INTEGER DEFAULT 0;")) {
                ps.executeUpdate();
            }
        }

        if (!isColumnInTable("min_condition_met_ticks", "component")) {
            try (PreparedStatement ps = connection.prepareStatement(
                    "ALTER TABLE component ADD `min_condition_met_ticks` INTEGER DEFAULT 0;")) {
                ps.executeUpdate();
            }
        }

        if (!isColumnInTable("min_condition_met_ticks", "area")) {
            try (PreparedStatement ps = connection.prepareStatement(
                    "ALTER TABLE area ADD `min_condition_met_ticks` INTEGER DEFAULT 0;")) {
                ps.executeUpdate();
            }
        }

        if (!isColumnInTable("min_state_hold_ticks", "area")) {
            try (PreparedStatement ps = connection.prepareStatement(
                    "ALTER TABLE area ADD `min_state_hold_ticks` INTEGER DEFAULT 0;")) {
                ps.executeUpdate();
            }
        }

        JaltaNoPlugin.getInstance().getJaltaNoLogger()
                .log(java.util.logging.Level.INFO,
                        "Migration 8.16.0 → 8.17.0 completed successfully.");
        markMigrationDone("migration_8_17_0_durations");
    }

    /**
     * Migration 8.17.0 → 8.18.0: adds the nullable {@code block_data} TEXT
     * column to the {@code component} table.
     */
    private void update_8_17_0_to_8_18_0() throws SQLException {
        if (isMigrationDone("migration_8_18_0_component_block_data")) {
            return;
        }

        ensureConnectionOpen();

        JaltaNoPlugin.getInstance().getJaltaNoLogger()
                .log(java.util.logging.Level.INFO,
                        "Migration 8.17.0 → 8.18.0: adding block_data column to component table.");

        // The single guarded ALTER means a rerun does nothing. The marker is written only after
        // it, so an ALTER failure throws before marking and the step repeats on the next load.
        if (!isColumnInTable("block_data", "component")) {
            try (PreparedStatement ps = connection.prepareStatement(
                    "ALTER TABLE component ADD `block_data` TEXT;")) {
                ps.executeUpdate();
            }
        }

        JaltaNoPlugin.getInstance().getJaltaNoLogger()
                .log(java.util.logging.Level.INFO,
                        "Migration 8.17.0 → 8.18.0 completed successfully.");
        markMigrationDone("migration_8_18_0_component_block_data");
    }

    /**
     * Migration 8.21.0 → 8.22.0: adds the nullable {@code cage_snapshot}
     * column to the {@code component} table, stored as {@code BLOB} on
     * SQLite and {@code LONGBLOB} on MySQL.
     */
    private void update_8_21_0_to_8_22_0() throws SQLException {
        if (isMigrationDone("migration_8_22_0_component_cage_snapshot")) {
            return;
        }

        ensureConnectionOpen();

        JaltaNoPlugin.getInstance().getJaltaNoLogger()
                .log(java.util.logging.Level.INFO,
                        "Migration 8.21.0 → 8.22.0: adding cage_snapshot column to component table.");

        if (!isColumnInTable("cage_snapshot", "component")) {
            // MySQL's plain BLOB holds at most 65,535 bytes, while LONGBLOB allows up to 4 GB.
            // SQLite's BLOB affinity has no such size tier, so plain BLOB is enough there.
            String columnType = isSqlLite ? "BLOB" : "LONGBLOB";
            try (PreparedStatement ps = connection.prepareStatement(
                    "ALTER TABLE component ADD `cage_snapshot` " + columnType + ";")) {
                ps.executeUpdate();
            }
        }

        JaltaNoPlugin.getInstance().getJaltaNoLogger()
                .log(java.util.logging.Level.INFO,
                        "Migration 8.21.0 → 8.22.0 completed successfully.");
        markMigrationDone("migration_8_22_0_component_cage_snapshot");
    }

    /**
     * Migration 8.22.0 → 8.24.0: adds the {@code cube_type} column to the
     * {@code component} table, defaulting to {@code 0}.
     */
    private void update_8_22_0_to_8_24_0() throws SQLException {
        if (isMigrationDone("migration_8_24_0_component_cube_type")) {
            return;
        }

        ensureConnectionOpen();

        JaltaNoPlugin.getInstance().getJaltaNoLogger()
                .log(java.util.logging.Level.INFO,
                        "Migration 8.22.0 → 8.24.0: adding cube_type column to component table.");

        if (!isColumnInTable("cube_type", "component")) {
            // NOT NULL with DEFAULT 0 lets the column be added to a table that already has rows;
            // each existing row receives 0.
            try (PreparedStatement ps = connection.prepareStatement(
                    "ALTER TABLE component ADD `cube_type` INTEGER NOT NULL DEFAULT 0;")) {
                ps.executeUpdate();
            }
        }

        JaltaNoPlugin.getInstance().getJaltaNoLogger()
                .log(java.util.logging.Level.INFO,
                        "Migration 8.22.0 → 8.24.0 completed successfully.");
        markMigrationDone("migration_8_24_0_component_cube_type");
    }

    /**
     * Migration 8.24.0 → 8.25.0: adds the {@code activable_by_players}
     * column to the {@code component} table, stored as
     * {@code INTEGER NOT NULL DEFAULT 0} (false). Idempotent: the column is
     * checked before being added.
     */
    private void update_8_24_0_to_8_25_0() throws SQLException {
        if (isMigrationDone("migration_8_25_0_component_activable_by_players")) {
            return;
        }

        ensureConnectionOpen();

        JaltaNoPlugin.getInstance().getJaltaNoLogger()
                .log(java.util.logging.Level.INFO,
                        "Migration 8.24.0 → 8.25.0: adding activable_by_players column to component table.");

        // Follows the same pattern as cube_type. Existing rows get 0, and the marker is written
        // only after a successful or skipped ALTER.
        if (!isColumnInTable("activable_by_players", "component")) {
            try (PreparedStatement ps = connection.prepareStatement(
                    "ALTER TABLE component ADD `activable_by_players` INTEGER NOT NULL DEFAULT 0;")) {
                ps.executeUpdate();
            }
        }

        JaltaNoPlugin.getInstance().getJaltaNoLogger()
                .log(java.util.logging.Level.INFO,
                        "Migration 8.24.0 → 8.25.0 completed successfully.");
        markMigrationDone("migration_8_25_0_component_activable_by_players");
    }

    /**
     * Migration 8.25.1 → 8.26.0: adds the four Emancipation Grid columns
     * to the {@code component} table ({@code destroy_cubes},
     * {@code destroy_portals}, {@code death},
     * {@code teleport_to_area_spawn}). Idempotent: each column is
     * checked before being added.
     */
    private void update_8_25_1_to_8_26_0() throws SQLException {
        if (isMigrationDone("migration_8_26_0_component_emancipation_grid")) {
            return;
        }

        ensureConnectionOpen();

        JaltaNoPlugin.getInstance().getJaltaNoLogger()
                .log(java.util.logging.Level.INFO,
                        "Migration 8.25.1 → 8.26.0: adding Emancipation Grid columns to component table.");

        // Each of the four columns is checked on its own, so a run that stopped after some of the
        // ALTERs adds only the remaining ones.
        if (!isColumnInTable("destroy_cubes", "component")) {
            try (PreparedStatement ps = connection.prepareStatement(
                    "ALTER TABLE component ADD `destroy_cubes` INTEGER NOT NULL DEFAULT 0;")) {
                ps.executeUpdate();
            }
        }

        if (!isColumnInTable("destroy_portals", "component")) {
            try (PreparedStatement ps = connection.prepareStatement(
                    "ALTER TABLE component ADD `destroy_portals` INTEGER NOT NULL DEFAULT 0;")) {
                ps.executeUpdate();
            }
        }

        if (!isColumnInTable("death", "component")) {
            try (PreparedStatement ps = connection.prepareStatement(
                    "ALTER TABLE component ADD `death` INTEGER NOT NULL DEFAULT 0;")) {
                ps.executeUpdate();
            }
        }

        if (!isColumnInTable("teleport_to_area_spawn", "component")) {
            try (PreparedStatement ps = connection.prepareStatement(
                    "ALTER TABLE component ADD `teleport_to_area_spawn` INTEGER NOT NULL DEFAULT 0;")) {
                ps.executeUpdate();
            }
        }

        JaltaNoPlugin.getInstance().getJaltaNoLogger()
                .log(java.util.logging.Level.INFO,
                        "Migration 8.25.1 → 8.26.0 completed successfully.");
        markMigrationDone("migration_8_26_0_component_emancipation_grid");
    }

    /**
     * Migration 8.26.0 → 8.26.1: back-fills {@code record_nb_actions} and
     * {@code record_nb_steps} from the {@code first_run_won_*} columns
     * for winning rows where those values are still 0.
     *
     * <p>Idempotent: each statement only touches rows where the destination
     * column is still 0 and the source column has a positive value.
     */
    private void update_8_26_0_to_8_26_1() throws SQLException {
        if (isMigrationDone("migration_8_26_1_backfill_record_nb_actions_steps")) {
            return;
        }

        ensureConnectionOpen();

        JaltaNoPlugin.getInstance().getJaltaNoLogger()
                .log(java.util.logging.Level.INFO,
                        "Migration 8.26.0 → 8.26.1: back-filling record_nb_actions and record_nb_steps "
                        + "from first_run_won_*.");

        // Example: a row with nb_victories 3, record_nb_actions 0 and first_run_won_nb_actions 42
        // becomes 42. A row with first_run_won_nb_actions NULL or 0, or with no victories, is left
        // alone, so a second run changes nothing more.
        try (PreparedStatement ps = connection.prepareStatement(
                "UPDATE area_player_stats "
                + "SET record_nb_actions = first_run_won_nb_actions "
                + "WHERE nb_victories > 0 "
                + "AND record_nb_actions = 0 "
                + "AND first_run_won_nb_actions IS NOT NULL "
                + "AND first_run_won_nb_actions > 0")) {
            ps.executeUpdate();
        }

        try (PreparedStatement ps = connection.prepareStatement(
                "UPDATE area_player_stats "
                + "SET record_nb_steps = first_run_won_nb_steps "
                + "WHERE nb_victories > 0 "
                + "AND record_nb_steps = 0 "
                + "AND first_run_won_nb_steps IS NOT NULL "
                + "AND first_run_won_nb_steps > 0")) {
            ps.executeUpdate();
        }

        JaltaNoPlugin.getInstance().getJaltaNoLogger()
                .log(java.util.logging.Level.INFO,
                        "Migration 8.26.0 → 8.26.1 completed successfully.");
        markMigrationDone("migration_8_26_1_backfill_record_nb_actions_steps");
    }

    /**
     * Migration 8.26.1 → 8.31.0: adds the nullable {@code cube_config} TEXT
     * column to the {@code component} table.
     */
    private void update_8_26_1_to_8_31_0() throws SQLException {
        if (isMigrationDone("migration_8_31_0_component_cube_config")) {
            return;
        }

        ensureConnectionOpen();

        JaltaNoPlugin.getInstance().getJaltaNoLogger()
                .log(java.util.logging.Level.INFO,
                        "Migration 8.26.1 → 8.31.0: adding cube_config column to component table.");

        // Checked before adding, so a database whose component table already has cube_config only
        // gets the marker.
        if (!isColumnInTable("cube_config", "component")) {
            try (PreparedStatement ps = connection.prepareStatement("ALTER TABLE component ADD `cube_config` TEXT;")) {
                ps.executeUpdate();
            }
        }

        JaltaNoPlugin.getInstance().getJaltaNoLogger()
                .log(java.util.logging.Level.INFO,
                        "Migration 8.26.1 → 8.31.0 completed successfully.");
        markMigrationDone("migration_8_31_0_component_cube_config");
    }

    /**
     * Migrates a single duration column within a table from string ISO-8601 to integer milliseconds.
     * Adds a temporary {@code column_ms} integer column, fills it from the parsed values,
     * drops the original column and renames the temporary one to the original name.
     * A run interrupted between the drop and the rename is finished on the next run.
     */
    private void migrateDurationColumn(String table, String column) throws SQLException {
        // Name of the temporary column; for example, total_time_spent becomes total_time_spent_ms.
        // Whether this column exists is how a run interrupted earlier is recognised.
        String msColumn = column + "_ms";

        // Reopen the connection before inspecting the schema.
        try {
            // Closing here also ends any statements still open on the old connection. The shared
            // proxy follows the new connection because it reads the field on each call.
            if (connection != null && !connection.isClosed()) {
                connection.close();
            }
        } catch (SQLException ignored) {
        }
        ensureConnectionOpen();

        // The two checks pick one of four states: neither column means skip; only the _ms column
        // means rename only; both columns mean refill and finish; only the original means a full
        // conversion.
        boolean originalExists = isColumnInTable(column, table);
        boolean msExists = isColumnInTable(msColumn, table);

        if (!originalExists && !msExists) {
            // Neither column exists: nothing to migrate.
            JaltaNoPlugin.getInstance().getJaltaNoLogger()
                    .log(java.util.logging.Level.WARNING,
                            "Migration skipped: neither " + column + " nor " + msColumn + " found in " + table + ".");
            return;
        }

        // Case 1: the original column is already gone but the _ms column was not renamed yet.
        // Only the renaming is left to finish the migration.
        if (!originalExists && msExists) {
            try (Statement stmt = connection.createStatement()) {
                stmt.execute("ALTER TABLE " + table + " RENAME COLUMN " + msColumn + " TO " + column);
            }
            JaltaNoPlugin.getInstance().getJaltaNoLogger()
                    .log(java.util.logging.Level.INFO,
                            "Migrated " + table + "." + column + " from TEXT to INTEGER (ms) [resumed partial migration].");
            return;
        }

        // Case 2: add the _ms column if it is missing
        if (!msExists) {
            // NOT NULL DEFAULT 0 lets the ALTER succeed on a table that already has rows. Rows
            // whose text cannot be parsed also end up at 0 after the fill below.
            String addColType = isSqlLite ? "INTEGER NOT NULL DEFAULT 0" : "BIGINT NOT NULL DEFAULT 0";
            try (Statement stmt = connection.createStatement()) {
                stmt.execute("ALTER TABLE " + table + " ADD COLUMN " + msColumn + " " + addColType);
            }
        }

        // Step 2: Read all rows and update the _ms column with the parsed milliseconds.
        // MySQL has no rowid, so there the rows are matched by their original value.
        String keyColumn = isSqlLite ? "rowid" : column;
        // All updates are queued while the SELECT result is read, and they run only at
        // executeBatch after the last row. On MySQL the WHERE matches the original text, so rows
        // with the same text all receive the same millis, the value each would get on its own. A
        // NULL original matches nothing there, because = NULL is never true, so those rows keep
        // the default 0.
        try (Statement readStmt = connection.createStatement();
                ResultSet rs = readStmt.executeQuery("SELECT " + keyColumn + ", " + column + " FROM " + table);
                PreparedStatement updatePs = connection.prepareStatement(
                        "UPDATE " + table + " SET " + msColumn + " = ? WHERE " + keyColumn + " = ?")) {

            while (rs.next()) {
                Object rowId = rs.getObject(1);
                String isoValue = rs.getString(2);
                long millis = 0L;

                // NULL or blank text stays at 0 without a warning; only non-blank text that fails
                // to parse is logged.
                if (isoValue != null && !isoValue.isBlank()) {
                    try {
                        // Example: "PT1H23M45.678S" gives 3,600,000 + 1,380,000 + 45,678 =
                        // 5,025,678 ms. Parse errors and overflow in toMillis, which throws
                        // ArithmeticException, are both caught by the broad catch and give 0 with
                        // a warning.
                        millis = java.time.Duration.parse(isoValue).toMillis();
                    } catch (Exception e) {
                        JaltaNoPlugin.getInstance().getJaltaNoLogger()
                                .log(java.util.logging.Level.WARNING,
                                        "Could not parse duration '" + isoValue + "' in " + table + "." + column + ", defaulting to 0.");
                    }
                }

                updatePs.setLong(1, millis);
                updatePs.setObject(2, rowId);
                updatePs.addBatch();
            }
            updatePs.executeBatch();
        }

        // Step 3: Drop the old TEXT column and rename the _ms column to the original name
        try (Statement stmt = connection.createStatement()) {
            // The drop must come before the rename, because the rename target is the original
            // column name. If the process stops between the two, the next run finds only the _ms
            // column and finishes through the rename-only branch above.
            stmt.execute("ALTER TABLE " + table + " DROP COLUMN " + column);
        }
        try (Statement stmt = connection.createStatement()) {
            stmt.execute("ALTER TABLE " + table + " RENAME COLUMN " + msColumn + " TO " + column);
        }

        JaltaNoPlugin.getInstance().getJaltaNoLogger()
                .log(java.util.logging.Level.INFO,
                        "Migrated " + table + "." + column + " from TEXT to INTEGER (ms).");
    }

    /**
     * Marks a migration as done in the database_configuration table.
     */
    private void markMigrationDone(String migrationKey) {
        // Stores the value "done", but isMigrationDone only tests that the key exists. Upserting
        // means marking the same key twice leaves one row.
        DatabaseConfigurationEntity entity = new DatabaseConfigurationEntity();
        entity.setKey(migrationKey);
        entity.setValue("done");
        DatabaseConfigurationRepository.upsert(entity, isSqlLite);
    }

    /**
     * Checks if a migration has already been done.
     */
    private boolean isMigrationDone(String migrationKey) {
        // The key's existence alone counts as done, whatever value it holds.
        return DatabaseConfigurationRepository.exists(migrationKey);
    }

}
