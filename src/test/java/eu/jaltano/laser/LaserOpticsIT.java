package eu.jaltano.laser;

import static eu.jaltano.component.EditorSession.START;
import static eu.jaltano.component.EditorSession.after;
import static eu.jaltano.component.EditorSession.place;
import static eu.jaltano.component.EditorSession.powers;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.jaltano.component.EditorSession;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The optical and logic components in an area 0 60 0 to 40 80 40. Lanes of senders at z 1 shooting south, receivers
 * turned north with a wire east of them: a white beam through a prism at 36 64 4 to a green receiver at 36 64 10; a
 * white beam through a filtering sphere at 28 64 4 and a red one through a reflecting sphere at 22 64 4 to red
 * receivers at z 10; a red beam passing 2 blocks from a gravitational sphere at 18 64 6 to a red receiver at 16 64 12;
 * a white beam on a burnable block at 10 64 5; red (4 64 1) and green (8 64 5, turned west) beams into a concentrator
 * at 4 64 5 facing a yellow receiver at 4 64 11. A solidifier at 30 64 25 targets a red sender at 34 64 20; a
 * redstone sensor at 20 64 25 drives, in redstone sensors mode, the floor winner blocks: redstone at 14 63 25 (wire
 * above), disappearing at 12 63 25, appearing at 10 63 25; a music block stands at 6 64 25, with the one song
 * aurora_borealis in the songs folder.
 */
class LaserOpticsIT {

    private static final String BURNABLE = "getblock 10 64 5";
    /**
     * READ is read twice: before, and after the mirrors, the sphere strength and the redstone
     * block change. Each position therefore gets two readings in powers or blocks.
     */
    private static final List<String> READ = List.of("getblock 29 64 10", "getblock 23 64 10", "getblock 17 64 12",
            "getblock 14 64 25", "getblock 12 63 25", "getblock 10 63 25");
    private static String out;

    @BeforeAll
    static void run(@TempDir Path dir) throws Exception {
        // The song file is created empty. The tests check only that its name is offered and that
        // nothing throws.
        Files.createFile(Files.createDirectories(dir.resolve("plugins/JaltaNo/songs")).resolve("aurora_borealis.nbs"));
        // Widens the area from 20 80 20 to 40 80 40, so lanes up to x 37 and z 25 lie inside it.
        List<String> start = START.stream().map(line -> line.replace("20 80 20", "40 80 40")).toList();
        out = EditorSession.run(dir, Map.of(), start,
                // Prism lane: the sender made white (6 colour steps), the receiver made green (1 step).
                place(0, 3, 36, 1), bar(36, 1, 4, 6), place(0, 7, 36, 4), place(0, 4, 36, 10), bar(36, 10, 4, 1),
                north(36, 10), "setblock 37 64 10 REDSTONE_WIRE",
                place(0, 3, 28, 1), bar(28, 1, 4, 6), place(1, 5, 28, 4), place(0, 4, 28, 10), north(28, 10),
                "setblock 29 64 10 REDSTONE_WIRE",
                place(0, 3, 22, 1), place(1, 4, 22, 4), place(0, 4, 22, 10), north(22, 10), "setblock 23 64 10 REDSTONE_WIRE",
                place(0, 3, 16, 1), place(1, 6, 18, 6), place(0, 4, 16, 12), north(16, 12), "setblock 17 64 12 REDSTONE_WIRE",
                place(0, 3, 10, 1), bar(10, 1, 4, 6), place(1, 7, 10, 5),
                // Concentrator lane: the green sender turned west, the receiver made yellow (3 steps).
                place(0, 3, 4, 1), place(1, 3, 4, 5), place(0, 3, 8, 5), bar(8, 5, 4, 1),
                Collections.nCopies(4, "/jaltano component rotate 8 64 5 RIGHT"), place(0, 4, 4, 11), bar(4, 11, 4, 3),
                north(4, 11), "setblock 5 64 11 REDSTONE_WIRE",
                // The solidifier's bar: "select senders", then the sender clicked with the select tool.
                place(0, 3, 34, 20), place(3, 7, 30, 25), "@alex click right block 30 63 25 UP", "@alex hotbar 6",
                "@alex click right air", "@alex hotbar 0", "@alex click right block 34 63 20 UP", "@alex hotbar 8",
                "@alex click right air",
                // The winner blocks' mode tool twice: laser receivers, players, redstone sensors.
                place(2, 3, 20, 25), place(2, 5, 14, 25), place(2, 6, 12, 25), place(2, 7, 10, 25), place(2, 4, 6, 25),
                "setblock 14 64 25 REDSTONE_WIRE", bar(14, 25, 4, 2), bar(12, 25, 4, 2), bar(10, 25, 4, 2),
                bar(6, 25, 0, 1), "@alex show", // the music block's next song
                "@alex tp 1 64 30", "@alex /jaltano editor", "tick 10", BURNABLE, "tick 50", "entities",
                "getblock 37 64 10", "getblock 5 64 11", "getblock 34 64 25", READ,
                "/jaltano component mirror place 28 64 4 RED", "/jaltano component mirror place 22 64 4 RED",
                "/jaltano component strength 18 64 6 1", "setblock 21 64 25 REDSTONE_BLOCK", "tick 40", BURNABLE, READ,
                "setblock 21 64 25 AIR", "tick 20", "getblock 14 64 25",
                // The music block plays while a player is in the area: out and back in.
                "@alex tp 60 64 60", "tick 50", "@alex tp 1 64 30", "tick 20", "entities");
    }

    /** Opens the bar of the component at x 64 z, clicks its tool in the slot some times, closes the bar. */
    private static List<String> bar(int x, int z, int slot, int times) {
        // The bar opens from the block under the component, at y 63. Clicking hotbar 8 closes it
        // again.
        List<String> lines = new ArrayList<>(List.of("@alex click right block " + x + " 63 " + z + " UP", "@alex hotbar " + slot));
        lines.addAll(Collections.nCopies(times, "@alex click right air"));
        lines.addAll(List.of("@alex hotbar 8", "@alex click right air"));
        return lines;
    }

    /** Turns a receiver (facing south when placed) to face north. */
    private static List<String> north(int x, int z) {
        // Eight 22.5° steps make the 180° turn from south to north.
        return Collections.nCopies(8, "/jaltano component rotate " + x + " 64 " + z + " RIGHT");
    }

    /** @return the block ids getblock printed for "X Y Z", in order */
    private static List<String> blocks(String xyz) {
        // The leading newline anchors the match to getblock output lines. The id group stops
        // before any block state in brackets.
        Matcher matcher = Pattern.compile("\nblock " + xyz + " in world: minecraft:([a-z_]+)").matcher(out);
        List<String> blocks = new ArrayList<>();
        while (matcher.find()) {
            blocks.add(matcher.group(1));
        }
        return blocks;
    }

    @Test
    void aPrismSplitsAWhiteBeamIntoRedGreenAndBlue() {
        // Only the green part goes straight on to the green receiver; three beams leave the prism.
        assertEquals(List.of(15), powers(out, "37 64 10"), out);
        String entities = after(out, "entities");
        // Splitting with limit -1 keeps a trailing empty piece, so pieces minus one counts every
        // occurrence, even one at the very end of the text.
        assertEquals(3, entities.split("BLOCK_DISPLAY at 36.50 64.50 4.50", -1).length - 1, entities);
        assertFalse(out.contains("Exception"), out);
    }

    @Test
    void aConcentratorMergesRedAndGreenIntoYellow() {
        assertEquals(List.of(15), powers(out, "5 64 11"), out);
    }

    @Test
    void aFilteringSpherePassesOnlyTheColoursItSharesWithItsFilter() {
        // Without a filter the white beam goes through (the red receiver stays off); a red filter lets red only.
        assertEquals(List.of(0, 15), powers(out, "29 64 10"), out);
    }

    @Test
    void aCoatedReflectingSphereSendsTheBeamBack() {
        // Before the red mirror the beam reaches the receiver. Once the mirror is placed, the
        // coated sphere sends the beam back.
        assertEquals(List.of(15, 0), powers(out, "23 64 10"), out);
    }

    @Test
    void aGravitationalSphereBendsABeamWithinItsStrength() {
        // Strength 3 bends the beam passing 2 blocks away off the receiver; strength 1 no longer reaches it.
        assertEquals(List.of(0, 15), powers(out, "17 64 12"), out);
        assertTrue(after(out, "/jaltano component strength").contains("@console chat: Sphere strength set to 1."), out);
    }

    @Test
    void aLaserOfItsColourBurnsABurnableBlockAway() {
        // The block is still clay ten ticks after the editor closes and gone forty ticks later.
        assertEquals(List.of("clay", "air"), blocks("10 64 5"), out);
        assertTrue(out.contains("@alex sound: BLOCK_LAVA_EXTINGUISH"), out);
    }

    @Test
    void aLaserSolidifierTurnsTheBeamOfItsTargetSenderIntoGlass() {
        // Read once, 50 ticks after the editor closes.
        assertEquals(List.of("red_stained_glass"), blocks("34 64 25"), out);
    }

    /**
     * The three readings come from the first READ, the second READ while 21 64 25 holds a redstone
     * block, and the last getblock after that block is set back to AIR.
     */
    @Test
    void aRedstoneSensorIsActivatedWhilePowered() {
        // The redstone winner block counting powered sensors powers its wire only while the sensor's block is powered.
        assertEquals(List.of(0, 15, 0), powers(out, "14 64 25"), out);
    }

    @Test
    void winnerBlocksAppearAndDisappearWithTheirCondition() {
        // The first READ shows each block before the sensor is powered, the second while it is
        // powered.
        assertEquals(List.of("stone", "air"), blocks("12 63 25"), out);
        assertEquals(List.of("air", "stone"), blocks("10 63 25"), out);
    }

    @Test
    void aMusicBlockSwitchesOnAndOffWithThePlayersInside() {
        assertTrue(after(out, "@alex show").contains("> aurora_borealis 5;"), out);
        String rest = out.substring(out.indexOf("> @alex tp 60 64 60"));
        // Only the text from alex leaving the area onward is searched, so this stand comes from
        // the last entities list.
        assertTrue(rest.contains("ARMOR_STAND \"jaltano-as\" at 6.50 62.81 25.50"), rest);
        assertFalse(rest.contains("Exception") || rest.contains("[SEVERE]"), rest);
    }
}
