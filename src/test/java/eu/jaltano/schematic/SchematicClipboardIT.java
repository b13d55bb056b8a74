/*
 * Runs one scripted session on a server whose files live in a temp directory that the whole class
 * shares, and every test then checks lines of the resulting transcript. The script runs once, in
 * @BeforeAll, so the tests can run in any order. Each result still depends on the commands before
 * it in the script: for example, the second paste fails only because the first one created area 2
 * at that spot. The last test plays its own short session with nothing served.
 */
package eu.jaltano.schematic;

import static org.junit.jupiter.api.Assertions.assertFalse;

import eu.jaltano.StandInServerRun;
import eu.jaltano.common.Transcript;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The clipboard and schematic commands, played in one run on the stand-in server, with the online index served by a
 * local HTTP server: a gold block and an area are copied, pasted, saved, loaded and downloaded back.
 */
class SchematicClipboardIT {

    @TempDir
    static Path dir;
    /**
     * Transcript of the whole shared session; the tests only read from it.
     */
    private static Transcript run;

    @BeforeAll
    static void playTheJobs() throws Exception {
        StandInServerRun server = new StandInServerRun(dir);
        // The index lists one entry, castle.leschem; list, download and load then refer to it as
        // castle, without the extension.
        Path index = Files.writeString(dir.resolve("api.php"), "{\"schematics\":[{\"name\":\"castle.leschem\"}]}");
        // castle.leschem is served from the path where the room schematic is saved, and the script
        // saves room before it downloads castle. The axe clicks select 0 64 0 to 10 68 10, which
        // encloses the area 0 64 0 to 8 68 8 and the gold block at 4 64 4. Pasting after the
        // teleport to 100 64 100 shifts both by 100. The second list, after tick 40, is the one
        // that shows the fetched index.
        run = new Transcript(server.runServing(Map.of("api.php", index, "castle.leschem", server.schematic("room")),
                "@alex join", "op alex", "@bob join", "op bob",
                "@alex /jaltano area create 0 64 0 8 68 8", "setblock 4 64 4 GOLD_BLOCK",
                "@alex give WOODEN_AXE", "@alex click left block 0 64 0", "@alex click right block 10 68 10",
                "@alex /jaltano clipboard copy",
                "@alex tp 100 64 100", "@alex /jaltano clipboard paste", "getblock 104 64 104",
                "@alex /jaltano area info 2", "@alex /jaltano clipboard paste",
                "@alex /jaltano clipboard save room", "@alex /jaltano clipboard save room",
                "/jaltano clipboard copyAndSave 0 64 0 10 68 10 hall",
                "/jaltano clipboard copyAndSave 4 64 4 20 68 20 half",
                "@bob /jaltano clipboard copy", "@bob /jaltano clipboard paste", "@bob /jaltano clipboard save x",
                "@bob /jaltano clipboard load nothere", "@bob /jaltano clipboard load hall",
                "@bob tp 300 64 300", "@bob /jaltano clipboard paste", "getblock 304 64 304",
                "@alex /jaltano schematic list", "tick 40", "@alex /jaltano schematic list",
                "@alex /jaltano schematic download castle", "tick 40", "@alex /jaltano clipboard load castle",
                "@alex /jaltano schematic download nothere", "tick 20"));
    }

    @Test
    void copiesTheWorldEditSelection() {
        run.expect("@alex /jaltano clipboard copy", "@alex chat: Selection copied.");
    }

    @Test
    void pastesBlocksAndAreasAtThePlayerButNotOverAnArea() {
        run.expect("@alex /jaltano clipboard paste", "@alex chat: Schematic pasted.");
        run.expect("getblock 104 64 104", "gold_block");
        // The area copied with the blocks moves by the same offset: 0..8 becomes 100..108.
        run.expect("@alex /jaltano area info 2", "From 100, 64, 100 to 108, 68, 108");
        // The number picks the second run of this identical line; that paste lands on area 2 and
        // must not report success.
        run.expectNot("@alex /jaltano clipboard paste", 2, "Schematic pasted.");
    }

    @Test
    void savesTheClipboardUnderANewName() {
        run.expect("@alex /jaltano clipboard save room", "Schematic room saved.");
        // A second save under a name that already exists is refused.
        run.expect("@alex /jaltano clipboard save room", 2, "already exists");
    }

    @Test
    void copyAndSaveFromTheConsoleRefusingAHalfCopiedArea() {
        run.expect("/jaltano clipboard copyAndSave 0 64 0 10 68 10 hall", "@console chat: Schematic hall saved.");
        // The box 4 64 4 to 20 68 20 cuts through the area that ends at 8 68 8, so nothing is
        // saved.
        run.expectNot("/jaltano clipboard copyAndSave 4 64 4 20 68 20 half", 1, "saved");
        // The run is built here only to resolve the file path of the half schematic.
        assertFalse(Files.exists(new StandInServerRun(dir).schematic("half")));
    }

    @Test
    void loadsASavedSchematicIntoTheClipboard() {
        run.expect("@bob /jaltano clipboard load nothere", "No schematic with this name.");
        run.expect("@bob /jaltano clipboard load hall", "Schematic hall loaded.");
        // Bob pasted hall after moving to 300 64 300, so the gold block at 4 64 4 lands at 304 64
        // 304.
        run.expect("getblock 304 64 304", "gold_block");
    }

    @Test
    void refusesToCopyWithoutSelectionAndToUseAnEmptyClipboard() {
        // Bob never made a selection or loaded anything, so copy, paste and save all answer with
        // the same message.
        for (String command : new String[]{"copy", "paste", "save x"}) {
            run.expect("@bob /jaltano clipboard " + command, "@bob chat: The selection is invalid.");
        }
    }

    @Test
    void listsTheOnlineIndexOnceFetched() {
        // No index has been fetched before the first list, so it is empty; the second list, after
        // tick 40, shows the one entry.
        run.expect("@alex /jaltano schematic list", "No schematics available.");
        run.expect("@alex /jaltano schematic list", 2, "1 schematic(s): castle");
    }

    @Test
    void downloadsASchematicOfTheIndex() {
        run.expect("@alex /jaltano schematic download castle", "Schematic castle downloaded.");
        run.expect("@alex /jaltano clipboard load castle", "Schematic castle loaded.");
        run.expect("@alex /jaltano schematic download nothere", "No schematic with this name.");
    }

    @Test
    void refusesToListOrDownloadWithoutAnIndex(@TempDir Path other) throws Exception {
        // A separate run in its own temp directory, with no files served.
        Transcript plain = new Transcript(new StandInServerRun(other).run("@alex join", "op alex",
                "@alex /jaltano schematic list", "tick 5", "@alex /jaltano schematic download castle", "tick 5"));

        plain.expect("@alex /jaltano schematic list", "No schematics available.");
        // Without an index the download fails with a message, and the next check shows that no
        // exception text reaches the output.
        plain.expect("@alex /jaltano schematic download castle", "Invalid schematic address");
        plain.expectNot("@alex /jaltano schematic download castle", 1, "Exception");
    }
}
