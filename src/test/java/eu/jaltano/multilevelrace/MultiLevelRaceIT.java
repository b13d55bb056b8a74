/*
 * Builds one race through three server sessions on the same directory, run in order in
 * buildRunAndResetARace, and keeps each session's output as a Transcript. A race created in one
 * session is still there in the next, which is how the second session can reset and delete r1 and
 * the third can check that its level areas are gone. Tests call expect with a command, an optional
 * occurrence number and a text that must follow that occurrence.
 */
package eu.jaltano.multilevelrace;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import eu.jaltano.StandInServerRun;
import eu.jaltano.common.Transcript;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A two-level duo race built, run and cleaned up on the stand-in server: its levels (a saved area) are served by a
 * local HTTP server, alex administers, bob and carol race; the server stops mid-race. Generated at 100 64 100, in the
 * spawn chunks, the race has its start box at x 100-101, z 105-106 (door at z 104, far wall at z 107) and its levels'
 * areas at z 108-116 and 120-128 (x 100-108).
 */
class MultiLevelRaceIT {

    @TempDir
    static Path dir;
    private static Transcript run;
    private static Transcript restart;
    private static Transcript again;

    @BeforeAll
    static void buildRunAndResetARace() throws Exception {
        StandInServerRun server = new StandInServerRun(dir);
        // The one saved area is served under both level names, so both levels are built from the
        // same file.
        Path level = server.saveArea("level");
        // Bob and carol stand in the start box, then alex starts r1. It is used three times: it
        // starts run 1, then a second run that stop ends, then a third run that is still going
        // when the session ends.
        List<String> enterAndStart = List.of("@bob move 100.5 64 105.5", "@carol move 101.5 64 106.5", "tick 20",
                "@alex /jaltano race start r1", "tick 5");
        // The level missing is not a key of the served map, so its download fails.
        run = new Transcript(server.runServing(Map.of("lvl1.leschem", level, "lvl2.leschem", level),
                "@alex join", "op alex", "@bob join", "@carol join",
                "@alex /jaltano race create r1", "@alex invclick 5", "tick", "@alex close",
                "@alex /jaltano race create r1", "@alex /jaltano race create bad!name",
                "@alex /jaltano race addLevel r1 lvl1", "tick 40",
                "@alex /jaltano race addLevel r1 missing", "tick 20",
                "@alex /jaltano race addLevel r1 lvl2", "tick 20",
                "@alex /jaltano race list", "@alex /jaltano race start r1",
                "@alex tp 100 64 100", "@alex /jaltano race generate r1", "tick 40", "getblock 100 64 104",
                "@alex /jaltano race continue r1",
                "@alex /jaltano race getExitTeleporterItem r1", atEachExit("@alex click right air"),
                "@alex /jaltano race continue r1", "tick 20", "entities", "tick 4", "entities",
                "@bob /jaltano race list", enterAndStart, "@bob move 104.5 64 114.5", "tick 10",
                "@bob move 104.5 64 126.5", "tick 10", "@carol move 104.5 64 126.5", "tick 10",
                "@bob /jaltano race results r1", enterAndStart,
                "@alex /jaltano race stop r1", "@alex /jaltano race stop r1", enterAndStart));
        // The server stops mid-race.
        restart = new Transcript(server.run("@alex join", "op alex", "tick 2", "entities", "getblock 100 64 104",
                "@alex tp 100 64 90", "tick 20", // leaves the levels, which are unloaded
                "@alex /jaltano race reset r1", "@alex /jaltano race reset r1 confirm", "tick 5",
                "@alex /jaltano race list", "@alex /jaltano race delete r1", "@alex /jaltano race list"));
        // Only lvl1 is served here; alex quits right after generate, leaving r2 mid-generation for
        // bob to reset.
        again = new Transcript(server.runServing(Map.of("lvl1.leschem", level), "@alex join", "op alex",
                atEachExit("@alex /jaltano area info"), "@alex /jaltano race create r2", "@alex close",
                "@alex /jaltano race addLevel r2 lvl1", "tick 40", "@alex tp 100 64 200",
                "@alex /jaltano race generate r2", "@alex quit", "tick 5", // leaves mid-generation
                "@bob join", "op bob", "@bob /jaltano race reset r2 confirm"));
    }

    /**
     * @return lines that take alex to the exit of the first level, type the line, then the same at the second level
     */
    private static List<String> atEachExit(String line) {
        // These are the exits read elsewhere, at 104.50 64.50 114.50 for the first level; z 126 is
        // the same spot in the second level's area, 12 blocks further south.
        return List.of("@alex tp 104 64 114", line, "@alex tp 104 64 126", line);
    }

    @Test
    void createsARaceAndRefusesATakenOrBadName() {
        run.expect("@alex /jaltano race create r1", "@alex chat: Race r1 created.");
        // The second occurrence, because the first one prints the creation message.
        run.expect("@alex /jaltano race create r1", 2, "A race named r1 already exists.");
        run.expect("@alex /jaltano race create bad!name", "Invalid race name: bad!name");
    }

    @Test
    void addsDownloadedLevels() {
        run.expect("@alex /jaltano race addLevel r1 lvl1", "Level lvl1 added at position 1.");
        run.expect("@alex /jaltano race addLevel r1 missing", "Could not download the level missing: No schematic");
        run.expect("@alex /jaltano race addLevel r1 lvl2", "Level lvl2 added at position 2.");
    }

    @Test
    void listsRacesForAdminsAndPlayers() {
        // DRAFT comes before generation; bob's later list comes after continue has made the race
        // COMPLETE.
        run.expect("@alex /jaltano race list", "r1: DRAFT, 2 level(s), DUO, 1 copy(ies) [ready to generate]");
        run.expect("@bob /jaltano race list", "@bob chat: r1: COMPLETE, 2 level(s)");
    }

    @Test
    void generatesTheFirstCopyAtTheAdminWithItsStartBoxOpen() {
        run.expect("@alex /jaltano race generate r1", "The race r1 is generated");
        run.expect("getblock 100 64 104", "iron_door[facing=north,half=lower,hinge=left,open=true");
        // Continuing right after generation fails, since no exit teleporter is set yet.
        run.expect("@alex /jaltano race continue r1", "lacks exit teleporters");
    }

    @Test
    void setsAnExitTeleporterPerLevelWithTheWand() {
        run.expect("@alex /jaltano race getExitTeleporterItem r1", "You got the exit teleporter wand");
        run.expect("@alex click right air", "Exit teleporter of the level lvl1 set");
        // atEachExit clicks once per level, so the second click sets lvl2.
        run.expect("@alex click right air", 2, "Exit teleporter of the level lvl2 set");
    }

    @Test
    void continuesToACompleteRaceWhoseExitTeleportersTurn() {
        run.expect("@alex /jaltano race continue r1", 2, "The race r1 is complete.");
        // The two entities listings are 4 ticks apart; a part whose printed line differs between
        // them has changed during those ticks.
        assertNotEquals(exitTeleporterPart(1, "ITEM_DISPLAY"), exitTeleporterPart(2, "ITEM_DISPLAY"));
        assertNotEquals(exitTeleporterPart(1, "BLOCK_DISPLAY"), exitTeleporterPart(2, "BLOCK_DISPLAY"));
    }

    /**
     * @return the line of the nth entities list that shows the first display of a type (the root is the item display,
     * its parts block displays) at the first level's exit teleporter
     */
    private static String exitTeleporterPart(int nth, String type) {
        // orElseThrow fails the test when no such display is listed.
        return run.after("entities", nth).lines().filter(line -> line.contains(type + " at 104.50 64.50 114.50"))
                .findFirst().orElseThrow();
    }

    @Test
    void startsTheWaitingDuoWhoCrossTheLevelsTogether() {
        // The lone start before generation is refused; occurrence 2 is the first use of
        // enterAndStart.
        run.expect("@alex /jaltano race start r1", "is DRAFT; it must be");
        run.expect("@carol move 101.5 64 106.5", "@bob chat: You are waiting for the race r1 to start");
        run.expect("@alex /jaltano race start r1", 2, "@bob chat: The race r1 starts: run 1");
        run.expect("@alex /jaltano race start r1", 2, "@carol is teleported to: 100.50 64.00 108.50");
        // Bob reaching the first exit moves both duo players on: carol is sent to the second
        // level's start at z 120.5 as well.
        run.expect("@bob move 104.5 64 114.5", "@bob chat: Race r1: level 2/2 (lvl2).");
        run.expect("@bob move 104.5 64 114.5", "@carol chat: Race r1: level 2/2 (lvl2).");
        run.expect("@bob move 104.5 64 114.5", "@carol is teleported to: 100.50 64.00 120.50");
        run.expect("@bob move 104.5 64 126.5", "@bob chat: You finished the race r1");
    }

    @Test
    void showsTheResultsOfTheLatestRun() {
        run.expect("@bob /jaltano race results r1", "Race r1, run 1 (FINISHED)");
        run.expect("@bob /jaltano race results r1", "#1 bob, carol: ");
    }

    @Test
    void stopsARunningRace() {
        // The first stop ends the second run started by enterAndStart, with 2 players; the second
        // stop finds nothing running.
        run.expect("@alex /jaltano race stop r1", "@bob chat: The race r1 was stopped.");
        run.expect("@alex /jaltano race stop r1", "Stopped the race r1 (2 player(s)).");
        run.expect("@alex /jaltano race stop r1", 2, "The race r1 is not running.");
    }

    @Test
    void aRestartMidRaceOpensTheStartBoxAndKeepsTheExitTeleportersOfTheSpawnChunks() {
        // The third run was still going when the first session ended, so this door state is read
        // after the restart.
        restart.expect("getblock 100 64 104", "iron_door[facing=north,half=lower,hinge=left,open=true");
        restart.expect("entities", "ITEM_DISPLAY at 104.50 64.50 114.50");
    }

    @Test
    void resetsTheRaceToADraftAfterConfirmation() {
        // Without confirm, the reset only asks for a click.
        restart.expect("@alex /jaltano race reset r1", "Click to confirm the reset.");
        restart.expect("@alex /jaltano race reset r1 confirm", "Race r1 reset.");
        restart.expect("@alex /jaltano race list", "r1: DRAFT, 2 level(s)");
    }

    @Test
    void resetDeletesTheLevelAreasForGood() {
        // Both lookups are at the r1 exits, after r1 was reset and deleted in the previous
        // session.
        again.expect("@alex /jaltano area info", "No area nearby.");
        again.expect("@alex /jaltano area info", 2, "No area nearby.");
    }

    @Test
    void aGenerationItsAdminLeavesCanBeReset() {
        again.expect("@bob /jaltano race reset r2 confirm", "Race r2 reset.");
    }

    @Test
    void deletesADraftRace() {
        // The delete is accepted here because the reset just before made r1 a draft again.
        restart.expect("@alex /jaltano race delete r1", "Draft race r1 deleted (2 level(s)).");
        restart.expect("@alex /jaltano race list", 2, "No races yet.");
        assertFalse(run.toString().contains("Exception"), run.toString());
        assertFalse(restart.toString().contains("Exception"), restart.toString());
    }
}
