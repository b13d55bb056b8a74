package eu.jaltano.common.database;

import eu.jaltano.JaltaNoPlugin;

import java.sql.Connection;

/**
 * The plugin's database: one shared connection for the repositories, plus fresh connections for
 * work that must not share it.
 */
public abstract class Database {

    /**
     * The plugin owning this database.
     */
    protected JaltaNoPlugin plugin;

    /**
     * The shared connection, opened by the subclass.
     */
    protected Connection connection;

    /**
     * @param instance the plugin owning this database
     */
    protected Database(JaltaNoPlugin instance) {
        // Only the owner is kept here; the shared connection field stays null until a subclass
        // assigns it.
        this.plugin = instance;
    }

    /**
     * Opens the database, creates the tables and runs the migrations.
     */
    public abstract void load();

    /**
     * @return the shared connection, or null when it cannot be opened
     */
    public abstract Connection getSQLConnection();

    /**
     * @return a new connection that the caller must close, or null when it cannot be opened
     */
    public abstract Connection createNewConnection();

    /**
     * @return true for the SQLite backend, false for MySQL
     */
    public abstract boolean isSqlLite();
}
