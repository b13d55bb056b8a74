/*
 * Runs the plug-in jar end to end through StandInServerRun and checks each run for a full start
 * and stop. The SQLite test runs two starts in one folder, so the second start meets the database
 * the first one made. The MySQL test is skipped unless JALTANO_MYSQL names a database. A third
 * test checks that a player who is not an operator gets no editor.
 */
package eu.jaltano;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The plug-in enabled, used and disabled on the stand-in server, on both database backends.
 */
class JaltaNoPluginIT {

    /**
     * alex is made operator before the editor command, which is refused otherwise. The final show
     * prints alex's inventory, which holds the editor hotbar.
     */
    private static final String[] EDITOR_SESSION = {
        "@alex join", "op alex", "@alex /jaltano editor", "tick 5", "@alex show"
    };

    @Test
    void startsOnSqliteGivesTheEditorHotbarAndStops(@TempDir Path dir) throws Exception {
        StandInServerRun run = new StandInServerRun(dir);
        // No config() call comes first, so the plug-in starts without a config.yml written by the
        // test.
        String out = run.run(EDITOR_SESSION);

        assertStartedAndStopped(out);
        assertTrue(out.contains("@alex chat: Edit mode on."), out);
        assertTrue(out.contains("0: PLAYER_HEAD x1 \"Resize the area\""), out);
        // The session types the editor command only once, yet the "off" message is expected, after
        // the "stop" that run appends.
        assertTrue(out.contains("@alex chat: Edit mode off."), out);
        // This file shows that the run used the SQLite backend.
        assertTrue(new java.io.File(run.dataFolder(), "database.sqlite").isFile());

        // A second start finds the tables and runs no migration again.
        String again = run.run();
        assertStartedAndStopped(again);
        assertFalse(again.contains("Database empty"), again);
    }

    @Test
    void startsOnMysql(@TempDir Path dir) throws Exception {
        Assumptions.assumeTrue(System.getenv("JALTANO_MYSQL") != null, "no local MariaDB (set by .ci/run)");
        // config replaces the values of the backend and database keys in the shipped config.yml
        // before the start.
        String out = new StandInServerRun(dir)
                .config(Map.of("backend", "mysql", "database", System.getenv("JALTANO_MYSQL")))
                .run(EDITOR_SESSION);

        assertStartedAndStopped(out);
        assertTrue(out.contains("0: PLAYER_HEAD x1 \"Resize the area\""), out);
    }

    @Test
    void refusesTheEditorWithoutPermission(@TempDir Path dir) throws Exception {
        // bob is never made operator, so the editor command must leave his inventory empty.
        String out = new StandInServerRun(dir).run("@bob join", "@bob /jaltano editor", "@bob show");

        assertTrue(out.contains("@bob inventory: empty"), out);
        assertFalse(out.contains("@bob chat: Edit mode on."), out);
    }

    /**
     * Every test run must reach both the end of initialization and the end of unloading, print no
     * SEVERE line except the one expected, and print no exception.
     */
    private static void assertStartedAndStopped(String out) {
        assertTrue(out.contains("[JaltaNo] Initialization end."), out);
        assertTrue(out.contains("[JaltaNo] Unloading process has ended"), out);
        // The BetonQuest integration announces its start at SEVERE level, on purpose.
        assertFalse(out.replace("[SEVERE] [JaltaNo] BetonQuest integration initialization...", "")
                .contains("[SEVERE]"), out);
        assertTrue(out.contains("BetonQuest integration initialized successfully."), out);
        assertFalse(out.contains("Exception"), out);
        // The output has to end with the server's stop line, so nothing was printed after a clean
        // shutdown.
        assertTrue(out.endsWith("[INFO] [Server] Stopped\n"), out);
    }
}
