/*
 * One BeforeAll run plays a script built from lists. alex sets area 1 up through editor hotbar
 * clicks, then bob enters, wins on leaving and reads stats. alex's three progress resets are each
 * followed by a repeated win from BOB_WINS, so every reset has something to clear. The final win
 * leaves to the nether world, and the config turns on both stats shown on leaving and victories
 * across worlds. Every test reads the single transcript, so the expectations rely on this order.
 */
package eu.jaltano.area;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.jaltano.StandInServerRun;
import eu.jaltano.common.Transcript;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A puzzle played: alex makes area 1 won after one second inside (time since activation), bob enters
 * it, wins it on leaving and looks at the stats, which alex then resets job by job; bob wins again
 * between resets, the last time by leaving to another world.
 */
class AreaPlayIT {

    /**
     * bob moves inside area 1 (10..20) and waits 40 ticks. He then moves to x 25, outside the
     * area, where leaving saves the victory.
     */
    private static final String[] BOB_WINS = {"@bob move 15 65 15", "tick 40", "@bob move 25 64 15", "tick 10"};

    @TempDir
    static Path dir;

    private static Transcript out;

    @BeforeAll
    static void run() throws Exception {
        // alex leaves to 0 64 0 after closing the editor, so the area is unloaded before the first
        // admin line.
        List<String> lines = new ArrayList<>(List.of(
                "@alex join", "op alex",
                "@alex /jaltano area create 10 64 10 20 70 20",
                "@alex /jaltano editor", "@alex tp 15 65 15", "tick 10",
                "@alex hotbar 2", "@alex click right air", "@alex invclick 12", "tick 1",
                "@alex close", "@alex /jaltano editor", "@alex tp 0 64 0", "tick 10",
                "@alex /jaltano area admin",
                "@bob join", "@bob move 15 65 15", "tick 40",
                "@alex /jaltano area admin",
                "@bob move 25 64 15", "tick 10",
                "@alex /jaltano area admin",
                "@bob /jaltano stats player",
                "@bob /jaltano stats player alex",
                "@bob /jaltano stats area 1",
                "@bob /jaltano stats area",
                "@bob /jaltano stats arearanking record_duration 1",
                "@bob /jaltano stats arearanking nb_unique_areas_won 1",
                "@bob /jaltano stats server",
                "@alex /jaltano stats server",
                "@alex /jaltano stats resetProgress playerForArea bob 1",
                "@alex /jaltano stats area 1"));
        // A first repeated win, which the allAreasForPlayer reset below clears.
        lines.addAll(Arrays.asList(BOB_WINS));
        lines.addAll(List.of(
                "@alex /jaltano stats resetProgress allAreasForPlayer bob",
                "@alex /jaltano stats resetProgress allAreasForPlayer bob confirm",
                "@alex /jaltano stats player bob"));
        // A second repeated win, which the allPlayersForArea reset below clears.
        lines.addAll(Arrays.asList(BOB_WINS));
        // The last win comes from a teleport into the nether world while inside. It is the one
        // victory left for the whole-server reset to remove.
        lines.addAll(List.of(
                "@alex /jaltano stats resetProgress allPlayersForArea 1",
                "@alex /jaltano stats resetProgress allPlayersForArea 1 confirm",
                "@alex /jaltano stats area 1",
                "world nether", "@bob move 15 65 15", "tick 40", "@bob tp 15 65 15 nether", "tick 10",
                "@alex /jaltano stats resetProgress allPlayerForAllArea",
                "@alex /jaltano stats server",
                "@alex /jaltano stats resetProgress allPlayerForAllArea confirm",
                "@alex /jaltano stats server"));
        // Both keys are replaced in the shipped config.yml before the start.
        out = new Transcript(new StandInServerRun(dir)
                .config(Map.of("show_stats_on_player_left_area", "true",
                        "save_victory_even_if_player_changed_world", "true"))
                .run(lines.toArray(String[]::new)));
    }

    /** Entering activates (loads) the area, leaving it empty unloads it again. */
    @Test
    void enteringActivatesTheAreaAndLeavingUnloadsIt() {
        out.expect("@alex tp 15 65 15", "@alex title: #1 | subtitle: You entered the area!");
        // The three admin lines come before bob enters, while he is inside, and after he has left,
        // which gives loaded counts of 0, 1 and 0.
        out.expect("@alex /jaltano area admin", 1, "Areas chargees en memoire: 0\n");
        out.expect("@alex /jaltano area admin", 2, "Areas chargees en memoire: 1\n");
        out.expect("@alex /jaltano area admin", 3, "Areas chargees en memoire: 0\n");
    }

    @Test
    void victoryIsSavedWhenTheWinnerLeaves() {
        // The first win prints the victory message on the move out to x 25.
        out.expect("@bob move 25 64 15", 1, "@bob chat: ★★★ First victory! ★★★\n@bob chat: Time: ");
    }

    /** The config lets a victory count when the winner leaves to another world: no distance check across worlds. */
    @Test
    void victoryCountsWhenLeavingToAnotherWorld() {
        // Under save_victory_even_if_player_changed_world, leaving by changing world still saves
        // the victory.
        out.expect("@bob tp 15 65 15 nether", "@bob chat: ★★★ First victory! ★★★");
        assertFalse(out.toString().contains("Exception"), out.toString());
    }

    @Test
    void statsPlayerShowsOwnStatsOnlyToNonAdmins() {
        out.expect("@bob /jaltano stats player",
                "@bob chat: Statistics of bob\n@bob chat: Areas won: 1\n@bob chat: Total victories: 1\n"
                        + "@bob chat: Entries: 1\n");
        // Reading another player's stats is refused for a player who is not an operator.
        out.expect("@bob /jaltano stats player alex", "@bob chat: You do not have permission to do this.");
    }

    @Test
    void statsAreaShowsCountersAndBestPlayers() {
        String area = out.after("@bob /jaltano stats area 1");
        assertTrue(area.contains("@bob chat: Victories: 1\n@bob chat: Entries: 1\n@bob chat: Best time: "), area);
        assertTrue(area.contains("@bob chat: Most victories: 1 (bob)"), area);
        // bob stands at 25 64 15, outside the area, so the command without an id finds no area.
        out.expect("@bob /jaltano stats area", "@bob chat: No area found here.");
    }

    @Test
    void statsAreaRankingListsTheTopForAreaCriteriaOnly() {
        out.expect("@bob /jaltano stats arearanking record_duration 1",
                "@bob chat: Area #1: Best time\n@bob chat: #1 bob: ");
        // nb_unique_areas_won counts areas per player, so it is refused for a single area's
        // ranking.
        out.expect("@bob /jaltano stats arearanking nb_unique_areas_won 1",
                "@bob chat: This criterion does not apply to a single area.");
    }

    @Test
    void statsServerSumsEveryPlayerForAdminsOnly() {
        out.expect("@bob /jaltano stats server", "do not have permission");
        // One area, one win by bob, and no component made in the script.
        out.expect("@alex /jaltano stats server", 1,
                "@alex chat: Areas: 1\n@alex chat: Components: 0\n@alex chat: Areas won: 1\n"
                        + "@alex chat: Total victories: 1\n");
    }

    @Test
    void resetProgressPlayerForArea() {
        out.expect("@alex /jaltano stats resetProgress playerForArea bob 1",
                "@alex chat: Progress of bob reset in area #1.");
        // bob was the area's only player, so clearing his progress leaves the area without
        // statistics.
        out.expect("@alex /jaltano stats area 1", 1, "@alex chat: No statistics for this area yet.");
    }

    @Test
    void resetProgressAllAreasForPlayerNeedsConfirm() {
        out.expect("@alex /jaltano stats resetProgress allAreasForPlayer bob", "Run it again with confirm.");
        // The confirmed reset also clears the win bob made just before it.
        out.expect("@alex /jaltano stats player bob", "@alex chat: Areas won: 0\n");
    }

    @Test
    void resetProgressAllPlayersForAreaNeedsConfirm() {
        out.expect("@alex /jaltano stats resetProgress allPlayersForArea 1", "Run it again with confirm.");
        // The area's stats are empty again after the confirmed reset, although bob won once more
        // before it.
        out.expect("@alex /jaltano stats area 1", 2, "@alex chat: No statistics for this area yet.");
    }

    @Test
    void resetProgressAllPlayerForAllAreaNeedsConfirm() {
        // Before the confirm, the server still counts the nether win. After it, the server counts
        // zero victories.
        out.expect("@alex /jaltano stats server", 2, "@alex chat: Total victories: 1\n");
        out.expect("@alex /jaltano stats server", 3, "@alex chat: Total victories: 0\n");
    }
}
