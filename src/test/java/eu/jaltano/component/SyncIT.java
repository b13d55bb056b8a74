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
 * The editor syncs the mirrors of two mirror supports (3 64 3 and 6 64 3) through the sync menus; a mirror then
 * placed on the first is placed on the second too.
 */
class SyncIT {

    private static String out;

    @BeforeAll
    static void run(@TempDir Path dir) throws Exception {
        // Both supports start empty, and the mirror command places a mirror only at 3 64 3.
        out = EditorSession.run(dir, Map.of(), START, place(0, 5, 3, 3), place(0, 5, 6, 3),
                // The sync tool on the first opens its syncs; "Add", then the second, then the "Mirror" preset.
                "@alex hotbar 1", "@alex click right block 3 63 3 UP", "@alex invclick 0", "tick 1",
                "@alex hotbar 0", "@alex click right block 6 63 3 UP", "@alex invclick 3", "tick 1",
                "@alex hotbar 1", "tick 2", "entities", "@alex /jaltano editor", "entities",
                "/jaltano component mirror place 3 64 3 RED", "tick 12", "/jaltano component mirror remove 6 64 3");
    }

    @Test
    void theSyncMenusSyncTwoComponents() {
        assertTrue(out.contains("@alex opens: \"What to sync\""), out);
        assertTrue(out.contains("@alex chat: Synced MIRROR_SUPPORT at 3, 64, 3 with "
                + "MIRROR_SUPPORT at 6, 64, 3 (MIRROR)."), out);
    }

    @Test
    void holdingTheSyncToolShowsTheSyncedPairsUntilTheEditorCloses() {
        // x 5.00 is the midpoint of the two supports' centres, 3.5 and 6.5, where the pair's link
        // is drawn.
        assertTrue(after(out, "entities").contains("ITEM_DISPLAY at 5.00 64.50 3.50"), out);
        assertTrue(after(out, "entities").contains("TEXT_DISPLAY at 5.00 64.50 3.50"), out);
        // The last entities list follows /jaltano editor, which closes the editor, so no display
        // may remain.
        assertFalse(out.substring(out.lastIndexOf("> entities")).contains("_DISPLAY"), out);
    }

    @Test
    void aMirrorPlacedOnOneIsPlacedOnItsPartner() {
        // The remove at 6 64 3 succeeds only because the sync placed a mirror there too.
        assertTrue(after(out, "/jaltano component mirror remove 6 64 3").contains("Removed the mirror."), out);
    }
}
