/*
 * One server run in BeforeAll types a long script, and every test reads the same transcript, so
 * the expectations depend on the script's order and on what earlier lines changed. The first
 * create makes area 1 at 10..20. The overlapping create is refused, so the third create becomes
 * area 2 at 40..50. The last test makes two runs of its own in a separate folder and then reads
 * the SQLite table directly.
 */
package eu.jaltano.area;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.jaltano.StandInServerRun;
import eu.jaltano.common.Transcript;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The {@code /jaltano area} commands, driven by an operator on the stand-in server in one run.
 */
class AreaCommandsIT {

    /**
     * The folder is static so that the static BeforeAll method can use it.
     */
    @TempDir
    static Path dir;

    private static Transcript out;

    @BeforeAll
    static void run() throws Exception {
        out = new Transcript(new StandInServerRun(dir).run(
                "@alex join", "op alex",
                "@alex /jaltano area create 10 64 10 20 70 20",
                "@alex /jaltano area create 15 64 15 30 70 30",
                "@alex /jaltano area create 40 64 40 50 70 50",
                "@alex tp 15 65 15", "tick 10",
                "@alex /jaltano area info",
                "@alex /jaltano area admin",
                "@alex /jaltano area show 1", "tick 1", "entities", "tick 100", "entities",
                "@alex /jaltano area teleport 2", "@alex /jaltano area info",
                "@alex /jaltano area teleport 1", "tick 10",
                "@alex /jaltano area reset",
                "@alex /jaltano area resize expand 2 NORTH",
                "@alex /jaltano area resize contract 1 ALL",
                "@alex /jaltano area resize set 10 64 10 45 70 45",
                "@alex /jaltano area info 1",
                "@alex tp 0 64 0", "tick 10",
                "jaltano area forceActivateById 2",
                "jaltano area forceActivateByCommandSenderLocation",
                "@alex /jaltano area merge 1 2 confirm",
                "jaltano area unforceActivateById 2",
                "jaltano area unforceActivateById 2",
                "@alex /jaltano area merge 1 2",
                "@alex /jaltano area merge 1 2 confirm",
                "@alex /jaltano area info 1",
                "@alex tp 30 65 30",
                "@alex /jaltano area delete",
                "@alex /jaltano area info 1",
                "@alex /jaltano stats server",
                "@alex tp 500 65 500", "@alex /jaltano area show",
                "@bob join",
                "@bob /jaltano area create 100 64 100 110 70 110"));
    }

    @Test
    void createTakesTwoCornersAndRefusesAnOverlap() {
        // The two corners arrive as one command, so the first-corner prompt and the creation both
        // show in one reply.
        out.expect("@alex /jaltano area create 10 64 10 20 70 20",
                "@alex chat: First corner selected at 10, 64, 10; now select the opposite corner.\n"
                        + "@alex sound: ENTITY_EXPERIENCE_ORB_PICKUP\n@alex chat: Area created.");
        out.expect("@alex /jaltano area create 15 64 15 30 70 30",
                "@alex chat: The selection overlaps another area (10, 64, 10 to 20, 70, 20).");
        // bob joins without op, so creating an area is refused.
        out.expect("@bob /jaltano area create 100 64 100 110 70 110",
                "@bob chat: I'm sorry, but you do not have permission");
    }

    @Test
    void infoDescribesTheNearestArea() {
        out.expect("@alex /jaltano area info",
                "@alex chat: Area #1\n@alex chat: World: world\n@alex chat: From 10, 64, 10 to 20, 70, 20\n");
        // This is the info after "teleport 2", so alex stands in area 2.
        out.expect("@alex /jaltano area info", 2, "@alex chat: Area #2\n");
    }

    /** Only the area alex stands in stays loaded. */
    @Test
    void adminCountsLoadedAreas() {
        String admin = out.after("@alex /jaltano area admin");
        // Two areas exist, because the overlapping create made none. Only area 1, which alex
        // stands in at 15 65 15, is loaded.
        assertTrue(admin.contains("Total des areas: 2\n"), admin);
        assertTrue(admin.contains("Areas chargees en memoire: 1\n"), admin);
    }

    @Test
    void showDrawsTheEdgesAndLabelForAWhileOrTellsThereIsNone() {
        String shown = out.after("entities", 1);
        // Splitting with limit -1 keeps trailing empty parts, so length minus 1 counts the
        // ITEM_DISPLAY matches: 12 of them, one per edge of the box.
        assertEquals(12, shown.split("ITEM_DISPLAY", -1).length - 1, shown);
        // The label sits at the centre of area 1: x (10+20)/2 = 15, y (64+70)/2 = 67, z 15.
        assertTrue(shown.contains("TEXT_DISPLAY at 15.00 67.00 15.00"), shown);
        String later = out.after("entities", 2);
        // The second entities listing comes 100 ticks later, when the displays are gone.
        assertFalse(later.contains("DISPLAY"), later);
        // At 500 65 500 no area is near.
        out.expect("@alex /jaltano area show", "@alex chat: No area nearby.");
    }

    @Test
    void teleportGoesToTheAreaCentre() {
        // Centre of area 2 (40 64 40 to 50 70 50): x and z (40+50)/2 = 45, y (64+70)/2 = 67.
        out.expect("@alex /jaltano area teleport 2", "@alex is teleported to: 45.00 67.00 45.00");
    }

    @Test
    void resetNeedsAnAreaSpawn() {
        out.expect("@alex /jaltano area reset", "@alex chat: This area has no spawn to reset to.");
    }

    @Test
    void resizeMovesFacesAndRefusesAnOverlap() {
        out.expect("@alex /jaltano area resize expand 2 NORTH", "@alex chat: Area size updated.");
        out.expect("@alex /jaltano area resize set 10 64 10 45 70 45", "would overlap area #2");
        // Area 1 starts at 10 64 10 to 20 70 20. Expanding 2 north moves min z to 8. Contracting 1
        // on all faces gives 11 65 9 to 19 69 19. The set to 10..45 is refused, since it reaches
        // area 2 at 40.
        out.expect("@alex /jaltano area info 1", "From 11, 65, 9 to 19, 69, 19");
    }

    /** Forcing is silent: a merge tells it; a second unforce of the unloaded area must not fail. */
    @Test
    void forceActivateKeepsAnAreaActiveUntilUnforced() {
        // This command takes the sender's location, which the console does not have.
        out.expect("jaltano area forceActivateByCommandSenderLocation",
                "@console chat: This command cannot be used from the console.");
        // The first confirmed merge comes while area 2 is still force-activated.
        out.expect("@alex /jaltano area merge 1 2 confirm", 1, "@alex chat: A force-activated area cannot be merged.");
        assertFalse(out.toString().contains("Exception"), out.toString());
    }

    @Test
    void mergeNeedsConfirmAndJoinsTheBounds() {
        out.expect("@alex /jaltano area merge 1 2",
                "@alex chat: Run the command again with confirm to merge the areas.");
        out.expect("@alex /jaltano area merge 1 2 confirm", 2, "@alex chat: Area #2 merged into area #1.");
        // The merged bounds take the minimum and maximum of 11 65 9..19 69 19 and 40 64 40..50 70
        // 50, which gives 11 64 9 to 50 70 50.
        out.expect("@alex /jaltano area info 1", 2, "From 11, 64, 9 to 50, 70, 50");
    }

    @Test
    void deleteRemovesTheAreaAndCountsItOut() {
        out.expect("@alex /jaltano area delete", "@alex chat: Area deleted.");
        // alex stands at 30 65 30, inside the merged area, when deleting it. Since area 2 was
        // merged into area 1, no area is left.
        out.expect("@alex /jaltano area info 1", 3, "@alex chat: No area found here.");
        out.expect("@alex /jaltano stats server", "@alex chat: Areas: 0\n");
    }

    /** Right after a start the area is not loaded yet; deleting it must still remove it for good. */
    @Test
    void deletingAnAreaNotYetLoadedRemovesItsRow(@TempDir Path folder) throws Exception {
        StandInServerRun server = new StandInServerRun(folder);
        server.run("@alex join", "op alex", "@alex /jaltano area create 10 64 10 20 70 20");
        // The second run starts on the first run's data, and alex deletes the area right after
        // teleporting into it.
        String second = server.run("@alex join", "op alex", "@alex tp 15 65 15", "@alex /jaltano area delete");

        assertTrue(second.contains("@alex chat: Area deleted."), second);
        // The row count is read straight from the SQLite file of the run folder.
        String url = "jdbc:sqlite:" + new File(server.dataFolder(), "database.sqlite");
        try (Connection db = DriverManager.getConnection(url);
                ResultSet rows = db.createStatement().executeQuery("SELECT COUNT(*) FROM area")) {
            assertEquals(0, rows.getInt(1));
        }
    }
}
