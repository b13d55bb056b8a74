package eu.jaltano.component;

import static eu.jaltano.component.EditorSession.START;
import static eu.jaltano.component.EditorSession.after;
import static eu.jaltano.component.EditorSession.place;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The editor places a laser sender with the main hotbar, edits it through its shortcut bar and menus, and is refused
 * placements that break the rules.
 */
class ComponentEditingIT {

    private static String out;

    @BeforeAll
    static void run(@TempDir Path dir) throws Exception {
        // The sender is on page 0, slot 3, at 5 64 5. In the refused part, back at 5 64 5, slot 3
        // aims at the sender's block again. At 10 64 10, four page turns reach page 4, whose slot
        // 3 is the distributor and slot 5 the grid. Look -90 0 faces east toward the stone put at
        // x 23, outside the area's x 0 to 20.
        out = EditorSession.run(dir, Map.of(), START, place(0, 3, 5, 5), "entities",
                // A right click on the block under the sender opens its bar; the mode tool, then the menus.
                "@alex click right block 5 63 5 UP", "@alex show", "@alex hotbar 5", "@alex click right air",
                "@alex hotbar 7", "@alex click right air", "@alex invclick 0", "tick 1", "@alex invclick 5", "tick 1",
                "@alex show", "@alex invclick 53", "tick 1", "@alex invclick 10", "tick 1", "@alex show",
                "@alex close", "@alex hotbar 8", "@alex click right air",
                // Refused: the sender's block again, a distributor on the floor, a grid in the open, out of the area.
                "@alex hotbar 3", "@alex click right air", "@alex tp 10 64 10", "@alex hotbar 8", "@alex click right air",
                "@alex click right air", "@alex click right air", "@alex click right air", "@alex hotbar 3",
                "@alex click right air", "@alex hotbar 5", "@alex click right air",
                "setblock 23 65 10 STONE", "@alex look -90 0", "@alex hotbar 3", "@alex click right air");
    }

    @Test
    void aMainHotbarToolPlacesItsComponentOnTheAimedFace() {
        // The sender's armor stand is at the block's centre, x 5.50 z 5.50.
        assertTrue(after(out, "entities").contains("ARMOR_STAND \"jaltano-as\" at 5.50 62.81 5.50"), out);
        // The sender's shortcut bar as the first show printed it, slots 0 to 5.
        assertTrue(after(out, "@alex show").contains("0: PLAYER_HEAD x1 \"Rotate left\"; 1: PLAYER_HEAD x1 \"Rotate right\""
                + "; 2: PLAYER_HEAD x1 \"Rotate up\"; 3: PLAYER_HEAD x1 \"Rotate down\"; 4: PLAYER_HEAD x1 \"Change colour\""
                + "; 5: PLAYER_HEAD x1 \"Change mode\""), out);
    }

    @Test
    void theShortcutBarAndMenusChangeTheComponentSettings() {
        // The mode tool left "always on" for the next mode, which the settings menu shows with the durations.
        assertTrue(out.contains("@alex opens: \"Component settings\" (18 slots): 0: PLAYER_HEAD x1 \"Laser receivers\"; "
                + "1: PLAYER_HEAD x1 \"Durations\""), out);
        assertTrue(out.contains("3: LIME_STAINED_GLASS_PANE x1 \"Laser receivers: selected\""), out);
        assertTrue(out.contains("5: LIME_STAINED_GLASS_PANE x1 \"Redstone: selected\""), out);
        // One more tick of delay before the condition counts: "1" and a minus button.
        assertTrue(out.contains("11: PLAYER_HEAD x1 \"1\"; 12: PLAYER_HEAD x1 \"Condition delay -1\""), out);
    }

    @Test
    void placementsBreakingTheRulesAreRefused() {
        assertTrue(out.contains("@alex chat: There is already a component here."), out);
        assertTrue(out.contains("@alex chat: A cube distributor must be placed on a ceiling."), out);
        assertTrue(out.contains("@alex chat: The grid has 357 blocks; at most 100 are allowed."), out);
        assertTrue(out.contains("@alex chat: No area found here."), out);
    }
}
