package eu.jaltano.laser;

import static eu.jaltano.component.EditorSession.START;
import static eu.jaltano.component.EditorSession.place;
import static eu.jaltano.component.EditorSession.powers;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.jaltano.component.EditorSession;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The laser task of an activated area: a red sender at 5 64 5 shoots south, a mirror support at 5 64 10 turned 45°
 * sends the beam east to a receiver at 10 64 10 turned to face it, whose redstone wire at 11 64 10 shows its state;
 * a second sender at 15 64 5 in redstone mode faces a receiver at 15 64 10 (wire at 16 64 10).
 */
class LaserIT {

    private static final String WIRE = "getblock 11 64 10";
    private static final String WIRE2 = "getblock 16 64 10";
    private static String out;
    private static List<Integer> powers;

    @BeforeAll
    static void run(@TempDir Path dir) throws Exception {
        // Each RIGHT rotation turns a component 22.5°. Eight turn the second receiver 180°, two
        // turn the mirror support 45°, and four turn the first receiver 90° toward the mirror. The
        // redstone block at 14 64 5 stands beside the second sender at 15 64 5.
        out = EditorSession.run(dir, Map.of(), START, place(0, 3, 5, 5), place(0, 5, 5, 10), place(0, 4, 10, 10),
                "setblock 11 64 10 REDSTONE_WIRE", "@alex tp 2 64 2",
                // The second sender's bar: the mode tool twice, from always on to redstone.
                place(0, 3, 15, 5), place(0, 4, 15, 10), "setblock 16 64 10 REDSTONE_WIRE",
                Collections.nCopies(8, "/jaltano component rotate 15 64 10 RIGHT"), "@alex click right block 15 63 5 UP",
                "@alex hotbar 5", "@alex click right air", "@alex click right air", "@alex hotbar 8", "@alex click right air",
                Collections.nCopies(2, "/jaltano component rotate 5 64 10 RIGHT"),
                Collections.nCopies(4, "/jaltano component rotate 10 64 10 RIGHT"),
                "@alex /jaltano editor", "tick 40", WIRE, WIRE2, "setblock 14 64 5 REDSTONE_BLOCK",
                "/jaltano component mirror place 5 64 10 GREEN", "tick 40", WIRE,
                "/jaltano component mirror remove 5 64 10", "tick 15",
                "/jaltano component mirror place 5 64 10 RED", "tick 40", WIRE, "entities",
                "/jaltano component mirror remove 5 64 10", "tick 40", WIRE, WIRE2, "setblock 14 64 5 AIR", "tick 40", WIRE2);
        // One reading per WIRE getblock, in order: no mirror, green mirror, red mirror, mirror
        // removed.
        powers = powers(out, "11 64 10");
    }

    @Test
    void theSenderBeamReflectedByTheMirrorLightsTheReceiver() {
        // Index 2 is the reading with the red mirror in place.
        assertEquals(15, powers.get(2), out);
        // The beam is drawn in two segments: sender to mirror, mirror to receiver.
        String entities = EditorSession.after(out, "entities");
        // One segment starts at the sender's centre, the other at the mirror's centre.
        assertTrue(entities.contains("BLOCK_DISPLAY at 5.50 64.50 5.50"), entities);
        assertTrue(entities.contains("BLOCK_DISPLAY at 5.50 64.50 10.50"), entities);
        assertFalse(out.contains("Exception"), out);
    }

    @Test
    void theReceiverIsOffWithoutAMirrorOrBehindOneOfAnotherColour() {
        // No mirror yet; a green mirror lets the red beam through; the mirror taken away turns it off again.
        assertEquals(List.of(0, 0, 15, 0), powers, out);
    }

    @Test
    void aSenderInRedstoneModeShootsOnlyWhilePowered() {
        // The three readings come before the redstone block at 14 64 5 is set, while it stands,
        // and after it is set back to AIR.
        assertEquals(List.of(0, 15, 0), powers(out, "16 64 10"), out);
    }
}
