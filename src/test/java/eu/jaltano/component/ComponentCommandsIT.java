package eu.jaltano.component;

import static eu.jaltano.component.EditorSession.START;
import static eu.jaltano.component.EditorSession.after;
import static eu.jaltano.component.EditorSession.place;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * /jaltano component on an attraction sphere at 3 64 3 and mirror supports at 6 64 3 and 9 64 3, run by the console.
 */
class ComponentCommandsIT {

    private static String out;

    @BeforeAll
    static void run(@TempDir Path dir) throws Exception {
        // Places, in order, the sphere (page 1, slot 6) and the supports at 6 64 3 and 9 64 3.
        // alex then opens the sync menu on the first support, and the console deletes the second
        // while the menu is open. Mirror remove and delete are each sent twice, so the second
        // refusal shows.
        out = EditorSession.run(dir, Map.of(), START, place(1, 6, 3, 3), place(0, 5, 6, 3), place(0, 5, 9, 3),
                // alex pairs the first support with the second in the "What to sync" menu when the second is deleted.
                "@alex hotbar 1", "@alex click right block 6 63 3 UP", "@alex invclick 0", "tick 1", "@alex hotbar 0",
                "@alex click right block 9 63 3 UP", "/jaltano component delete 9 64 3", "@alex invclick 3", "tick 1",
                "@alex hotbar 8", "@alex /jaltano editor",
                "/jaltano component rotate 6 64 3 LEFT",
                "/jaltano component mirror place 6 64 3 RED", "/jaltano component mirror place 6 64 3 BLUE", "tick 12",
                "/jaltano component mirror remove 6 64 3", "tick 12", "/jaltano component mirror remove 6 64 3",
                "/jaltano component strength 3 64 3 7", "/jaltano component strength 3 64 3 99",
                "/jaltano component strength 6 64 3 3", "/jaltano component rotate 3 64 3 LEFT",
                // alex has the support's shortcut bar open when it is deleted.
                "@alex /jaltano editor", "@alex click right block 6 63 3 UP",
                "/jaltano component delete 6 64 3", "entities", "@alex show", "/jaltano component delete 6 64 3",
                "@bob join", "@bob /jaltano component delete 3 64 3");
    }

    @Test
    void rotateTurnsTheComponent() {
        // Matches the echo "/jaltano component rotate 6 64 3 LEFT" by its prefix.
        assertTrue(after(out, "/jaltano component rotate 6 64 3").contains("Rotated the MIRROR_SUPPORT component LEFT."), out);
    }

    @Test
    void mirrorPlacePutsAMirrorInAnEmptySupportOnly() {
        assertTrue(after(out, "/jaltano component mirror place 6 64 3 RED").contains("@console chat: Placed a RED mirror."), out);
        // The BLUE place finds the RED mirror still in the support.
        assertFalse(after(out, "/jaltano component mirror place 6 64 3 BLUE").contains("Placed"), out);
    }

    @Test
    void mirrorRemoveTakesTheMirrorOnce() {
        assertTrue(after(out, "/jaltano component mirror remove").contains("@console chat: Removed the mirror."), out);
        // after() would find the first remove, so the second one's answer is looked for right
        // behind its echo.
        assertTrue(out.contains("> /jaltano component mirror remove 6 64 3\n@console chat: This component holds no mirror."), out);
    }

    @Test
    void strengthSetsTheSphereGravityWithinItsLimit() {
        assertTrue(after(out, "/jaltano component strength 3 64 3 7").contains("Sphere strength set to 7."), out);
        // 99 is held to the limit of 10.
        assertTrue(after(out, "/jaltano component strength 3 64 3 99").contains("Sphere strength set to 10."), out);
    }

    @Test
    void deleteRemovesTheComponentItsDisplayAndItsShortcutBar() {
        // The support at 6 64 3 was the second of the three components placed.
        assertTrue(after(out, "/jaltano component delete 6 64 3").contains("Deleted the MIRROR_SUPPORT component #2."), out);
        assertFalse(after(out, "entities").contains("at 6.50"), out);
        // Slot 0 holds an area tool again, so the support's shortcut bar has left alex's hotbar.
        assertTrue(after(out, "@alex show").contains("@alex inventory: 0: PLAYER_HEAD x1 \"Resize the area\""), out);
        assertTrue(after(out, "/jaltano component delete 9 64 3").contains("@alex closes: \"What to sync\""), out);
        // The click alex makes in the closed menu after the delete syncs nothing.
        assertFalse(out.contains("Synced"), out);
    }

    @Test
    void commandsRefuseOtherTypesMissingComponentsAndPlayersWithoutPermission() {
        assertTrue(after(out, "/jaltano component strength 6 64 3")
                .contains("This command does not apply to a MIRROR_SUPPORT component."), out);
        assertTrue(after(out, "/jaltano component rotate 3 64 3")
                .contains("This command does not apply to a ATTRACTION_REPULSION_SPHERE component."), out);
        assertTrue(out.contains("> /jaltano component delete 6 64 3\n@console chat: No component found at 6, 64, 3."), out);
        // bob never got op; the prefix "@bob /jaltano" finds his only command.
        assertTrue(after(out, "@bob /jaltano").contains("you do not have permission"), out);
    }
}
