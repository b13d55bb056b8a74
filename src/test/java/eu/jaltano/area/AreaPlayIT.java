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

    private static final String[] BOB_WINS = {"@bob move 15 65 15", "tick 40", "@bob move 25 64 15", "tick 10"};

    @TempDir
    static Path dir;

    private static Transcript out;

    @BeforeAll
    static void run() throws Exception {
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
        lines.addAll(Arrays.asList(BOB_WINS));
        lines.addAll(List.of(
                "@alex /jaltano stats resetProgress allAreasForPlayer bob",
                "@alex /jaltano stats resetProgress allAreasForPlayer bob confirm",
                "@alex /jaltano stats player bob"));
        lines.addAll(Arrays.asList(BOB_WINS));
        lines.addAll(List.of(
                "@alex /jaltano stats resetProgress allPlayersForArea 1",
                "@alex /jaltano stats resetProgress allPlayersForArea 1 confirm",
                "@alex /jaltano stats area 1",
                "world nether", "@bob move 15 65 15", "tick 40", "@bob tp 15 65 15 nether", "tick 10",
                "@alex /jaltano stats resetProgress allPlayerForAllArea",
                "@alex /jaltano stats server",
                "@alex /jaltano stats resetProgress allPlayerForAllArea confirm",
                "@alex /jaltano stats server"));
        out = new Transcript(new StandInServerRun(dir)
                .config(Map.of("show_stats_on_player_left_area", "true",
                        "save_victory_even_if_player_changed_world", "true"))
                .run(lines.toArray(String[]::new)));
    }

    /** Entering activates (loads) the area, leaving it empty unloads it again. */
    @Test
    void enteringActivatesTheAreaAndLeavingUnloadsIt() {
        assertTrue(out.after("@alex tp 15 65 15").contains("@alex title: #1 | subtitle: You entered the area!"),
                out.toString());
        assertTrue(out.after("@alex /jaltano area admin", 1).contains("Areas chargees en memoire: 0\n"), out.toString());
        assertTrue(out.after("@alex /jaltano area admin", 2).contains("Areas chargees en memoire: 1\n"), out.toString());
        assertTrue(out.after("@alex /jaltano area admin", 3).contains("Areas chargees en memoire: 0\n"), out.toString());
    }

    @Test
    void victoryIsSavedWhenTheWinnerLeaves() {
        assertTrue(out.after("@bob move 25 64 15", 1).contains(
                "@bob chat: ★★★ First victory! ★★★\n@bob chat: Time: "), out.toString());
    }

    /** The config lets a victory count when the winner leaves to another world: no distance check across worlds. */
    @Test
    void victoryCountsWhenLeavingToAnotherWorld() {
        assertTrue(out.after("@bob tp 15 65 15 nether").contains("@bob chat: ★★★ First victory! ★★★"), out.toString());
        assertFalse(out.toString().contains("Exception"), out.toString());
    }

    @Test
    void statsPlayerShowsOwnStatsOnlyToNonAdmins() {
        assertTrue(out.after("@bob /jaltano stats player").contains(
                "@bob chat: Statistics of bob\n@bob chat: Areas won: 1\n@bob chat: Total victories: 1\n"
                        + "@bob chat: Entries: 1\n"), out.toString());
        assertTrue(out.after("@bob /jaltano stats player alex")
                .contains("@bob chat: You do not have permission to do this."), out.toString());
    }

    @Test
    void statsAreaShowsCountersAndBestPlayers() {
        String area = out.after("@bob /jaltano stats area 1");
        assertTrue(area.contains("@bob chat: Victories: 1\n@bob chat: Entries: 1\n@bob chat: Best time: "), area);
        assertTrue(area.contains("@bob chat: Most victories: 1 (bob)"), area);
        assertTrue(out.after("@bob /jaltano stats area").contains("@bob chat: No area found here."), out.toString());
    }

    @Test
    void statsAreaRankingListsTheTopForAreaCriteriaOnly() {
        assertTrue(out.after("@bob /jaltano stats arearanking record_duration 1")
                .contains("@bob chat: Area #1: Best time\n@bob chat: #1 bob: "), out.toString());
        assertTrue(out.after("@bob /jaltano stats arearanking nb_unique_areas_won 1")
                .contains("@bob chat: This criterion does not apply to a single area."), out.toString());
    }

    @Test
    void statsServerSumsEveryPlayerForAdminsOnly() {
        assertTrue(out.after("@bob /jaltano stats server").contains("do not have permission"), out.toString());
        assertTrue(out.after("@alex /jaltano stats server", 1).contains(
                "@alex chat: Areas: 1\n@alex chat: Components: 0\n@alex chat: Areas won: 1\n"
                        + "@alex chat: Total victories: 1\n"), out.toString());
    }

    @Test
    void resetProgressPlayerForArea() {
        assertTrue(out.after("@alex /jaltano stats resetProgress playerForArea bob 1")
                .contains("@alex chat: Progress of bob reset in area #1."), out.toString());
        assertTrue(out.after("@alex /jaltano stats area 1", 1).contains("@alex chat: No statistics for this area yet."),
                out.toString());
    }

    @Test
    void resetProgressAllAreasForPlayerNeedsConfirm() {
        assertTrue(out.after("@alex /jaltano stats resetProgress allAreasForPlayer bob")
                .contains("Run it again with confirm."), out.toString());
        assertTrue(out.after("@alex /jaltano stats player bob").contains("@alex chat: Areas won: 0\n"), out.toString());
    }

    @Test
    void resetProgressAllPlayersForAreaNeedsConfirm() {
        assertTrue(out.after("@alex /jaltano stats resetProgress allPlayersForArea 1")
                .contains("Run it again with confirm."), out.toString());
        assertTrue(out.after("@alex /jaltano stats area 1", 2).contains("@alex chat: No statistics for this area yet."),
                out.toString());
    }

    @Test
    void resetProgressAllPlayerForAllAreaNeedsConfirm() {
        assertTrue(out.after("@alex /jaltano stats server", 2).contains("@alex chat: Total victories: 1\n"),
                out.toString());
        assertTrue(out.after("@alex /jaltano stats server", 3).contains("@alex chat: Total victories: 0\n"),
                out.toString());
    }
}
