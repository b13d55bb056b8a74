/*
 * Scripts one editor session in run and keeps its whole printed transcript in a static string.
 * Each test searches the part of it that after returns for a given command line. The script's
 * order matters: portals are shot, walked through and then deleted three ways, so each test reads
 * the output of a different stage of the same session.
 */
package eu.jaltano.component;

import static eu.jaltano.component.EditorSession.START;
import static eu.jaltano.component.EditorSession.after;
import static eu.jaltano.component.EditorSession.place;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A mirror chest at 3 64 3 set to give the portal gun, and two quartz walls (z 5 and z 15, x 9 to 11, y 64 and 65):
 * the player shoots a portal on each, walks through one, and /jaltano portal deletes them.
 */
class PortalIT {

    /**
     * The cuboid reaches z 8, so it holds the wall at z 5 and its portal, but not the wall at z
     * 15.
     */
    private static final String SOUTH = "/jaltano portal delete cuboid 0 60 0 20 70 8";
    private static String out;

    @BeforeAll
    static void run(@TempDir Path dir) throws Exception {
        // Twelve setblock lines: three x values times two y values, once for each wall at z 5 and
        // z 15.
        List<String> walls = new ArrayList<>();
        for (int x = 9; x <= 11; x++) {
            for (int y = 64; y <= 65; y++) {
                walls.add("setblock " + x + " " + y + " 5 QUARTZ_BLOCK");
                walls.add("setblock " + x + " " + y + " 15 QUARTZ_BLOCK");
            }
        }
        // After the cuboid delete, alex shoots the wall at z 5 again, so the location delete still
        // has a portal to remove.
        out = EditorSession.run(dir, Map.of(), START, place(0, 6, 3, 3), walls,
                // The chest's content menu: the portal gun marker is slot 37.
                "@alex click right block 3 64 3 UP", "@alex hotbar 0", "@alex click right air", "@alex invclick 37",
                "tick 1", "@alex close", "@alex /jaltano editor", "@alex hotbar 8",
                "@alex click right block 3 64 3 UP", "@alex click right block 3 64 3 UP", "@alex show",
                "@alex tp 10.5 64 10.5", "@alex look 0 0", "@alex hotbar 1", "@alex click right air", "tick 2",
                "@alex look 180 0", "@alex click left air", "tick 2", "entities",
                "@alex look 0 0", "@alex move 10.5 64 13.5", "@alex move 10.5 64 15.1",
                SOUTH, "@alex tp 10.5 64 10.5", "@alex look 180 0", "@alex click left air", "tick 2",
                "/jaltano portal delete location 10 64 5", "/jaltano portal delete player alex", "entities");
    }

    @Test
    void theMirrorChestGivesItsMirrorThenThePortalGunOnceTheMenuEnablesIt() {
        assertTrue(after(out, "@alex show").contains("0: WHITE_CONCRETE_POWDER x1 \"White mirror\"; 1: PLAYER_HEAD x1 \"Portal gun\""),
                out);
    }

    @Test
    void theGunOpensAPortalOnEachWallAndOneLeadsToTheOther() {
        String entities = after(out, "entities");
        // Each display sits 0.1 off its wall's face. The z 15 wall's north face is at z 15, giving
        // 14.90; the z 5 wall's south face is at z 6, giving 6.10.
        assertTrue(entities.contains("BLOCK_DISPLAY at 10.50 64.50 14.90") && entities.contains("BLOCK_DISPLAY at 10.50 64.50 6.10"),
                entities);
        // Walking into the south portal comes out in front of the north one.
        String walk = after(out, "@alex move 10.5 64 15.1");
        // Arrival is one block up and 0.6 past the other portal's display at 6.10.
        assertTrue(walk.contains("@alex is teleported to: 10.50 65.00 6.70"), walk);
        assertFalse(walk.contains("@alex is at: 10.50 64.00 15.10"), walk);
    }

    @Test
    void portalDeleteCuboidDestroysThePortalsTouchingIt() {
        assertTrue(after(out, SOUTH).contains("@console chat: Deleted 1 portal(s)."), out);
    }

    @Test
    void portalDeleteLocationDestroysThePortalOnThatBlock() {
        assertTrue(after(out, "/jaltano portal delete location").contains("Deleted 1 portal(s) at 10, 64, 5."), out);
    }

    @Test
    void portalDeletePlayerDestroysAllThePlayersPortals() {
        assertTrue(after(out, "/jaltano portal delete player").contains("Deleted the portals of alex."), out);
        // The last entities listing follows the player delete, so no block display may be left in
        // it.
        assertFalse(out.substring(out.lastIndexOf("> entities")).contains("BLOCK_DISPLAY"), out);
    }
}
