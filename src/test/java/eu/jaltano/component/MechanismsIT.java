package eu.jaltano.component;

import static eu.jaltano.component.EditorSession.START;
import static eu.jaltano.component.EditorSession.place;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.jaltano.common.Transcript;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Area #1 won after one second inside, with a leaderboard at 3 64 3, an emancipation grid sending players to the
 * area spawn in a doorway at 10 64..65 10, and an elevator whose cage is a gold block at 5 64 5, with a floor at
 * y 69 and call buttons at 8 65 5 and 8 70 5. bob rides the elevator up and down, walks through the grid, wins the
 * area, then alex's visit shows the ranking and bob asks the info tool about the leaderboard, whose settings alex
 * changes at last.
 */
class MechanismsIT {

    /**
     * Clicks the top of the stone at 8 69 5, where the upper call button stands, so the cage is
     * called up to the floor at y 69.
     */
    private static final String UP = "@bob click right block 8 69 5 UP";
    /**
     * Clicks the top of the stone at 8 64 5, under the lower call button, which brings the cage
     * back down to y 64.
     */
    private static final String DOWN = "@bob click right block 8 64 5 UP";
    /**
     * From 10.5 64 7.5 this step crosses the doorway at z 10 to z 12.5, passing through the grid.
     */
    private static final String THROUGH_GRID = "@bob move 10.5 64 12.5";
    /**
     * Filled once by run. Every test only reads it, so the tests may run in any order.
     */
    private static Transcript out;

    @BeforeAll
    static void run(@TempDir Path dir) throws Exception {
        // bob's "tick 40" inside the area is two seconds at 20 ticks per second. That is past the
        // one second that wins it, so he ranks #1 before alex's visit.
        out = new Transcript(EditorSession.run(dir, Map.of("component_info", "true"), START,
                List.of("@alex hotbar 2", "@alex click right air", "@alex invclick 12", "tick 1", "@alex close"),
                List.of("setblock 9 64 10 STONE", "setblock 9 65 10 STONE", "setblock 11 64 10 STONE",
                        "setblock 11 65 10 STONE", "setblock 10 66 10 STONE", "setblock 5 64 5 GOLD_BLOCK",
                        "setblock 8 64 5 STONE", "setblock 8 69 5 STONE"),
                place(3, 6, 3, 3), place(4, 5, 10, 10), place(3, 4, 5, 5),
                // The elevator's bar: a floor where alex stands, then a call button on each stone block below him.
                List.of("@alex click right block 5 64 5 UP", "@alex tp 5.5 70 5.5", "@alex hotbar 0",
                        "@alex click right air", "@alex tp 8.5 66 5.5", "@alex hotbar 5", "@alex click right air",
                        "@alex tp 8.5 71 5.5", "@alex click right air", "@alex hotbar 8", "@alex click right air"),
                // The grid's bar: "Send to spawn".
                List.of("@alex tp 10 64 10", "@alex click right block 10 63 10 UP", "@alex hotbar 3",
                        "@alex click right air", "@alex tp 30 64 30", "@alex /jaltano editor", "tick 10"),
                List.of("@bob join", "@bob move 10.5 64 7.5", "tick 40", THROUGH_GRID, "tick 2",
                        "@bob move 5.5 65 5.5", UP, "tick 2", "getblock 5 64 5", "getblock 5 69 5", DOWN, "tick 2",
                        "getblock 5 64 5", "@bob move 25 64 15", "tick 10", "@alex move 3.5 64 8.5", "tick 10",
                        "entities", "@bob /jaltano info", "@bob tp 3.5 64 6.5", "@bob look 180 30",
                        "@bob click right air"),
                // The leaderboard's settings menu: the scope, to one area, then area #1 in the target-area menu.
                List.of("@alex /jaltano editor", "@alex click right block 3 63 3 UP", "@alex hotbar 7",
                        "@alex click right air", "@alex invclick 0", "tick 1", "@alex invclick 2", "tick 1",
                        "@alex invclick 0", "tick 5", "entities")));
    }

    @Test
    void theCallButtonsBringTheCageAndItsPassenger() {
        // The passenger rides with the cage: bob goes from y 65 to y 70, one block above the gold
        // block now at y 69.
        out.expect(UP, "@bob is teleported to: 5.50 70.00 5.50");
        out.expect("getblock 5 64 5", "minecraft:air");
        out.expect("getblock 5 69 5", "minecraft:gold_block");
        out.expect(DOWN, "@bob is teleported to: 5.50 65.00 5.50");
        // Count 2 reads the second getblock 5 64 5, the one taken after DOWN.
        out.expect("getblock 5 64 5", 2, "minecraft:gold_block");
    }

    @Test
    void walkingThroughTheActiveGridAppliesItsEffect() {
        // Sent to the area spawn, which this area lacks; standing beside the grid did nothing.
        out.expect(THROUGH_GRID, "@bob chat: The area has no spawn to send players back to.");
        // Count 1 reads only the first move, made while bob stands beside the grid at z 7.5.
        out.expectNot("@bob move 10.5 64 7.5", 1, "no spawn");
    }

    @Test
    void theLeaderboardShowsTheRanking() {
        // The display hangs at y 65.50, above the leaderboard block at 3 64 3.
        out.expect("entities", "TEXT_DISPLAY at 3.50 65.50 3.50 in world text \"  ── Most areas won ──");
        out.expect("entities", "#1 bob  1");
    }

    @Test
    void theSettingsMenusMakeTheLeaderboardRankOneArea() {
        // This is the second entities list, taken after the settings menus switched the board to
        // area #1's best time.
        out.expect("entities", 2, "in world text \"  ── Best time ──   |  |   #1 bob");
    }

    @Test
    void theInfoToolDescribesTheAimedComponent() {
        // bob at 3.5 64 6.5 faces yaw 180, north toward z 3, and looks 30° down, so he aims at the
        // leaderboard at 3 64 3.
        out.expect("@bob click right air", "@bob chat: Leaderboard\nShows the best players.");
    }
}
