package eu.jaltano.area;

import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.jaltano.StandInServerRun;
import eu.jaltano.common.Transcript;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The manual reset of an area that has a spawn (checkpoint): the reset item with its double click, and
 * the vote of the players inside.
 */
class AreaResetIT {

    @TempDir
    static Path dir;

    private static Transcript out;

    /**
     * No command sets an area's spawn: the first run makes the area and the database gets the spawn
     * between the runs.
     */
    @BeforeAll
    static void run() throws Exception {
        StandInServerRun server = new StandInServerRun(dir);
        server.run("@alex join", "op alex", "@alex /jaltano area create 10 64 10 20 70 20");
        String url = "jdbc:sqlite:" + new File(server.dataFolder(), "database.sqlite");
        try (Connection db = DriverManager.getConnection(url)) {
            db.createStatement().executeUpdate("UPDATE area SET checkpointX = 12.5, checkpointY = 64, checkpointZ = 12.5");
        }
        out = new Transcript(server.run(
                "@bob join", "@bob move 15 64 15", "tick 10", "@bob show",
                "@bob hotbar 8", "@bob click right air", "tick 31", "@bob click right air",
                "@carl join", "@carl move 16 64 16", "tick 10",
                "@bob /jaltano area reset", "@carl /jaltano area reset",
                "jaltano area forceActivateById 1", "@bob /jaltano area reset",
                "@carl move 40 64 40", "tick 10", "@carl show"));
    }

    /** The item comes on entering and goes on leaving. */
    @Test
    void resetItemIsGivenInsideTheAreaOnly() {
        out.expect("@bob show", "@bob inventory: 8: PLAYER_HEAD x1 \"Reset the area\"");
        out.expect("@carl show", "@carl inventory: empty");
    }

    @Test
    void resetItemAsksForASecondClickThenResets() {
        out.expect("@bob click right air", 1, "@bob chat: Use the reset item again to confirm the reset.");
        out.expect("@bob click right air", 2, "@bob game mode: SPECTATOR\n"
                + "@bob is teleported to: 12.50 64.00 12.50 in world\n@bob game mode: SURVIVAL\n"
                + "@bob chat: The area has been reset.");
    }

    @Test
    void resetWithSeveralPlayersWaitsForEveryVote() {
        out.expect("@bob /jaltano area reset", 1, "@bob chat: Reset vote: 1 of 2 players agree.");
        String accepted = out.after("@carl /jaltano area reset");
        assertTrue(accepted.contains("@carl is teleported to: 12.50 64.00 12.50"), accepted);
        assertTrue(accepted.contains("@bob chat: The area has been reset."), accepted);
    }

    @Test
    void resetIsRefusedInAForceActivatedArea() {
        out.expect("@bob /jaltano area reset", 2, "@bob chat: A force-activated area cannot be reset.");
    }
}
