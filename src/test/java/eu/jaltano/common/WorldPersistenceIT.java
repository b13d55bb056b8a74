package eu.jaltano.common;

import static eu.jaltano.component.EditorSession.place;

import eu.jaltano.StandInServerRun;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The worlds kept in the run folder: a gold block, a dropped item and an area in the world w2 (loaded, unloaded and
 * loaded again) saved by a stop; then the light blocks of lasers shooting south, at 205 64 205 away from the spawn
 * chunks and at 105 64 105 in them, saved before a crash.
 */
class WorldPersistenceIT {

    /**
     * Five blocks south of the laser at 205 64 205, in its beam.
     */
    private static final String BEAM = "getblock 205 64 210";
    /**
     * The same, for the laser at 105 64 105 in the spawn chunks.
     */
    private static final String SPAWN_CHUNK_BEAM = "getblock 105 64 110";
    private static final String AREA_INFO = "@alex /jaltano area info 1";

    @Test
    void aRestartFindsTheSavedWorldsAndRestoresTheLightsACrashLeft(@TempDir Path dir) throws Exception {
        StandInServerRun server = new StandInServerRun(dir).config(Map.of("laser_light", "true"));
        // A normal stop saves the gold block, the dropped diamond, and w2 with its area #1.
        server.run("setblock 300 64 300 GOLD_BLOCK", "@alex join", "op alex", "@alex give DIAMOND", "@alex drop",
                "world w2", "@alex tp 0 64 0 w2", "@alex /jaltano area create 0 60 0 20 80 20");
        // The first area is forced on, so its light stays while alex is in the second.
        Transcript crash = new Transcript(server.crash("block 301 64 300 in world", "@alex join", "op alex",
                "@alex tp 105 64 105", "@alex /jaltano area create 100 60 100 120 80 120", "@alex /jaltano editor",
                "tick 30", "@alex look 0 90", place(0, 3, 105, 105), "@alex tp 103 64 103", "tick 40",
                SPAWN_CHUNK_BEAM, "jaltano area forceActivateById 2", "@alex tp 205 64 205",
                "@alex /jaltano area create 200 60 200 220 80 220", "tick 30", place(0, 3, 205, 205),
                "@alex tp 203 64 203", "tick 40", BEAM, "save-all", "setblock 301 64 300 GOLD_BLOCK"));
        // Before the crash both beams stand as light blocks, and save-all writes them out.
        crash.expect(BEAM, "minecraft:light");
        crash.expect(SPAWN_CHUNK_BEAM, "minecraft:light");

        // BEAM is read before and after five ticks. "world w2" loads w2, unloadworld takes it
        // away, and the last "world w2" loads it again.
        Transcript out = new Transcript(server.run("getblock 300 64 300", "getblock 301 64 300", "entities", BEAM,
                "tick 5", BEAM, SPAWN_CHUNK_BEAM, "@alex join", "op alex", AREA_INFO, "world w2", "unloadworld w2",
                AREA_INFO, "world w2", AREA_INFO));
        out.expect("getblock 300 64 300", "minecraft:gold_block");
        // This block was set after save-all, so the crash lost it.
        out.expect("getblock 301 64 300", "minecraft:air");
        // The diamond dropped in the first run, kept by its stop.
        out.expect("entities", "ITEM at 0.50 65.62 0.50 in world");
        // The chunk's first read finds the saved light; the plug-in takes it away once the chunk is loaded.
        out.expect(BEAM, "minecraft:light");
        out.expect(BEAM, 2, "minecraft:air");
        // Those of the chunks loaded before the plug-in are taken away at its start.
        out.expect(SPAWN_CHUNK_BEAM, "minecraft:air");
        // The areas of w2 are loaded with it, and leave with it.
        out.expect(AREA_INFO, "No area found here.");
        out.expect(AREA_INFO, 2, "No area found here.");
        out.expect(AREA_INFO, 3, "World: w2");
    }
}
