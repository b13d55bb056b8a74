package eu.jaltano.component;

import static eu.jaltano.component.EditorSession.START;
import static eu.jaltano.component.EditorSession.after;
import static eu.jaltano.component.EditorSession.powers;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A cube distributor on the ceiling at 8 67 8 over a cube pressure plate (its wire at 9 64 8), with a cube button at
 * 6 64 8: cubes are dispensed, fall, press the plate, are grabbed and deleted by /jaltano cube.
 */
class CubeIT {

    /**
     * The floor block under the button at 6 64 8.
     */
    private static final String PUSH = "@alex click right block 6 63 8 UP";
    private static String out;

    @BeforeAll
    static void run(@TempDir Path dir) throws Exception {
        // Pitch -90 looks up and 90 looks down. Four page turns reach page 4, with the distributor
        // at slot 3 and the plate at slot 4. The stone at 8 68 8 is the ceiling the distributor
        // goes under, at 8 67 8. After the editor is left, each PUSH dispenses a cube, and tick 40
        // lets it land.
        out = EditorSession.run(dir, Map.of(), START, "setblock 8 68 8 STONE", "setblock 9 64 8 REDSTONE_WIRE",
                // The tools aim: the distributor at the ceiling, the plate at the floor.
                "@alex tp 8 64 8", "@alex look 0 -90", "@alex hotbar 8", Collections.nCopies(4, "@alex click right air"),
                "@alex hotbar 3", "@alex click right air", "@alex look 0 90", "@alex hotbar 4", "@alex click right air",
                // The distributor's bar places a button on the aimed floor.
                "@alex click right block 8 68 8 DOWN",
                // Its settings: a click on a cube type's name picks it, then back to the standard cube.
                "@alex hotbar 7", "@alex click right air", "@alex invclick 11", "tick 1", "@alex show", "@alex invclick 9",
                "@alex close", "@alex tp 6 64 8", "@alex hotbar 5", "@alex click right air",
                "@alex hotbar 8", "@alex click right air", "@alex /jaltano editor",
                PUSH, "tick 40", "getblock 8 64 8", "getblock 9 64 8",
                "@alex /jaltano cube delete location 8 64 8 SENDER",
                "@alex tp 7 64 8", "@alex look -90 30", "@alex click right block 8 64 8 WEST", "tick 5", "entities",
                "getblock 9 64 8", "@alex /jaltano cube delete player alex",
                PUSH, "tick 40", "setblock 8 63 8 AIR", "tick 20", "entities world", "setblock 8 63 8 STONE",
                "@alex /jaltano cube delete cuboid 0 60 0 10 70 10",
                PUSH, "tick 40", "@alex /jaltano cube delete location 8 64 8", "tick 2", "getblock 8 64 8", "entities");
    }

    @Test
    void aButtonDispensesACubeThatFallsOnThePlate() {
        assertTrue(after(out, PUSH).contains("@alex sound: BLOCK_DISPENSER_DISPENSE"), out);
        // The landed cube stands on a barrier and presses the plate, which powers its wire.
        assertTrue(after(out, "getblock 8 64 8").contains("minecraft:barrier"), out);
        // 15 after the cube landed, 0 after it was grabbed off the plate.
        assertEquals(List.of(15, 0), powers(out, "9 64 8"), out);
    }

    @Test
    void aClickOnACubeTypeNameInTheSettingsPicksIt() {
        // This show comes after the click on 11 and before the click on 9 that goes back to the
        // standard cube.
        assertTrue(after(out, "@alex show").contains("12: LIME_STAINED_GLASS_PANE x1 \"Concentrator cube: selected\""), out);
    }

    @Test
    void aRightClickGrabsTheCubeOffThePlate() {
        // Held 1.5 blocks ahead of the eyes, up from the plate, which lets go (second power above).
        assertTrue(after(out, "entities").contains("ITEM_DISPLAY at 8.50 64.87 8.50"), out);
    }

    @Test
    void aLandedCubeFallsOnceTheBlockUnderItIsGone() {
        // At 63.25, below the plate's 64, once the stone at 8 63 8 is gone.
        assertTrue(after(out, "entities world").contains("ITEM_DISPLAY at 8.50 63.25 8.50"), out);
    }

    @Test
    void cubeDeletePlayerDestroysTheHeldCube() {
        assertTrue(after(out, "@alex /jaltano cube delete player").contains("@alex chat: Deleted 1 cube(s)."), out);
    }

    @Test
    void cubeDeleteCuboidDestroysTheCubesInside() {
        assertTrue(after(out, "@alex /jaltano cube delete cuboid").contains("@alex chat: Deleted 1 cube(s)."), out);
    }

    @Test
    void cubeDeleteLocationDestroysTheCubesOfTheTypeThere() {
        // The cube there is not of type SENDER, so nothing is deleted.
        assertTrue(after(out, "@alex /jaltano cube delete location 8 64 8 SENDER")
                .contains("@alex chat: No cube found at 8, 64, 8."), out);
        // Matched whole, because after() would find the SENDER line, which starts with the same
        // text.
        assertTrue(out.contains("> @alex /jaltano cube delete location 8 64 8\n@alex chat: Deleted 1 cube(s) at 8, 64, 8."), out);
        // The last read, after the last delete: the barrier under the cube is gone with it.
        String last = out.substring(out.lastIndexOf("> getblock 8 64 8"));
        assertTrue(last.contains("minecraft:air"), last);
        assertFalse(last.contains("ITEM_DISPLAY"), last);
    }
}
