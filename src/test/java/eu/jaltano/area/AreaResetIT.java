package eu.jaltano.area;

import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.jaltano.StandInServerRun;
import eu.jaltano.common.Transcript;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The spawn (checkpoint) of an area, defined and deleted by command, and the manual reset back to it: the reset
 * item with its double click, kept through a death, and the vote of the players inside.
 */
class AreaResetIT {

    @TempDir
    static Path dir;

    private static Transcript out;

    /**
     * With the checkpoint system on, alex defines the area's spawn from inside it, after a refusal outside it; at the
     * end alex deletes it again.
     */
    @BeforeAll
    static void run() throws Exception {
        StandInServerRun server = new StandInServerRun(dir).config(Map.of("use_checkpoint_system", "true",
                "get_back_to_checkpoint_on_death", "TRUE"));
        out = new Transcript(server.run(
                "@alex join", "op alex", "@alex /jaltano area create 10 64 10 20 70 20",
                "@alex /jaltano area checkpoint define",
                "@alex tp 12.5 64 12.5", "tick 10", "@alex /jaltano area checkpoint define", "@alex tp 40 64 40",
                "tick 10", "@bob join", "@bob move 15 64 15", "tick 10", "@bob show",
                "@bob damage 30", "@bob show", "entities",
                "@bob hotbar 8", "@bob click right air", "tick 31", "@bob click right air",
                "@carl join", "@carl move 16 64 16", "tick 10",
                "@bob /jaltano area reset", "@carl /jaltano area reset", "@bob /jaltano area reset",
                "jaltano area forceActivateById 1", "@bob /jaltano area reset",
                "@bob move 40 64 40", "@carl move 40 64 40", "tick 10", "@carl show", "@bob move 15 64 15", "tick 10",
                "jaltano area unforceActivateById 1", "@alex tp 12.5 64 12.5", "tick 10",
                "@alex /jaltano area checkpoint delete",
                "@alex tp 40 64 40", "tick 10", "@bob /jaltano area reset"));
    }

    @Test
    void checkpointIsDefinedInsideAnAreaAndDeleted() {
        out.expect("@alex /jaltano area checkpoint define", 1, "@alex chat: No area found here.");
        out.expect("@alex /jaltano area checkpoint define", 2, "@alex chat: Spawn set at 12.50, 64.00, 12.50");
        out.expect("@alex /jaltano area checkpoint delete", "@alex chat: Spawn deleted.");
        out.expect("@bob /jaltano area reset", 4, "@bob chat: This area has no spawn");
    }

    /** The item is not dropped on death: the player gets it back on respawning at the area's spawn. */
    @Test
    void resetItemIsKeptThroughDeathInTheArea() {
        out.expect("@bob damage 30", "@bob respawns at: 12.50 64.00 12.50 in world");
        out.expect("@bob show", 2, "@bob inventory: 8: PLAYER_HEAD x1 \"Reset the area\"");
        out.expectNot("entities", 1, "ITEM");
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
        out.expect("@bob /jaltano area reset", 3, "@bob chat: A force-activated area cannot be reset.");
    }

    /** The vote ends when every player leaves the area, so none is left to cancel when one comes back. */
    @Test
    void aVoteEndsWhenTheAreaEmpties() {
        out.expect("@bob /jaltano area reset", 2, "@bob chat: Reset vote: 1 of 2 players agree.");
        out.expectNot("@bob move 15 64 15", 2, "vote");
    }
}
