package eu.jaltano.common;

import eu.jaltano.StandInServerRun;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The plug-in's own commands (help, lang, info), the update notice and the checkpoints, on the stand-in server.
 */
class CoreJobsIT {

    /**
     * Position reported for alex by the three checkpoint tests.
     */
    private static final String IN_WORLD_AT_CHECKPOINT = "104.00 64.00 104.00 in world";

    @TempDir
    static Path dir;
    @TempDir
    static Path checkpointDir;
    private static Transcript run;
    private static Transcript checkpoints;

    @BeforeAll
    static void playTheJobs() throws Exception {
        // Takes the first plugin.yml line starting with "version:", drops those 8 characters and
        // trims, so "version: 1.2.3" gives "1.2.3". Setup fails if no such line exists.
        String version = Files.readAllLines(Path.of("../src/main/resources/plugin.yml")).stream()
                .filter(line -> line.startsWith("version:")).findFirst().orElseThrow().substring(8).trim();
        Path lang = Files.createDirectories(dir.resolve("plugins/JaltaNo/lang"));
        // The French file carries the plug-in's own version and one translation, so only the empty
        // race list reads in French.
        Files.writeString(lang.resolve("fr.json"), "{\"currentPluginVersion\":\"" + version + "\",\"language\":"
                + "{\"languageCode\":\"fr\",\"language\":\"Français\",\"isDefault\":false},"
                + "\"translations\":[{\"code\":\"race.list.empty\",\"translation\":\"Aucune course.\"}]}");
        Path latest = Files.writeString(dir.resolve("latest.txt"), "99.0.0\n");
        // The file server is closed only after run returns, so the update check made during the
        // run still finds latest.txt.
        try (LocalFileServer files = new LocalFileServer(Map.of("latest.txt", latest))) {
            // url() ends with a slash, so the value is the full file address, quoted as a YAML
            // string.
            run = new Transcript(new StandInServerRun(dir)
                    .config(Map.of("update_check_url", "\"" + files.url() + "latest.txt\"", "component_info", "true"))
                    .run("tick 60", "@alex join", "@bob join", "op alex", "@alex quit", "@alex join",
                            "@alex /jaltano help", "@bob /jaltano help",
                            "@alex /jaltano lang fr", "@alex /jaltano race list", "@bob /jaltano race list",
                            "@bob /jaltano lang xx",
                            "@bob /jaltano info", "@bob /jaltano info", "@bob /jaltano info alex", "/jaltano info alex",
                            "@alex show"));
        }

        // An area with a spawn: saved, its spawn set in the file, then pasted where the checkpoints are on.
        StandInServerRun server = new StandInServerRun(checkpointDir);
        Path room = server.saveArea("spawnroom");
        // Sets the saved area's checkpointSet flag by text replacement before clipboard load reads
        // the file again.
        Files.writeString(room, Files.readString(room).replace("\"checkpointSet\":false", "\"checkpointSet\":true"));
        // No component_info key is set here. alex reaches the pasted area by moving to 102 64 102,
        // with ticks on both sides of the move.
        checkpoints = new Transcript(server.config(Map.of("use_checkpoint_system", "true",
                        "get_back_to_checkpoint_on_death", "TRUE", "get_back_to_checkpoint_on_join", "TRUE",
                        "get_back_to_checkpoint_on_change_world", "TRUE"))
                .run("world nether", "@alex join", "op alex", "@alex /jaltano info",
                        "@alex tp 100 64 100", "@alex /jaltano clipboard load spawnroom",
                        "@alex /jaltano clipboard paste",
                        "@alex tp 50 64 50", "tick 20", "@alex move 102 64 102", "tick 20", "@alex tp 150 64 150",
                        "@alex damage 30", "@alex tp 150 64 150", "@alex quit", "@alex join",
                        "@alex tp 0 64 0 nether", "@alex tp 5 64 5 world"));
    }

    @Test
    void helpListsTheCommandsTheSenderMayUse() {
        run.expect("@alex /jaltano help", "@alex chat: /jaltano race create <name>");
        run.expect("@bob /jaltano help", "@bob chat: /jaltano race list");
        // bob is not an operator, so his help must lack the create command.
        run.expectNot("@bob /jaltano help", 1, "race create");
    }

    @Test
    void langSetsThePlayersLanguage() {
        run.expect("@alex /jaltano lang fr", "@alex chat: Language set to fr.");
        run.expect("@alex /jaltano race list", "@alex chat: Aucune course.");
        run.expect("@bob /jaltano race list", "@bob chat: No races yet.");
        run.expect("@bob /jaltano lang xx", "Unknown language: xx");
    }

    @Test
    void infoGivesTheInfoToolOnceAndOnlyWhereAllowed() {
        run.expect("@bob /jaltano info", "@bob chat: You got the info tool.");
        run.expect("@bob /jaltano info", 2, "You already have the info tool.");
        run.expect("@bob /jaltano info alex", "You do not have permission");
        run.expect("/jaltano info alex", "Gave the info tool to alex.");
        run.expect("@alex show", "8: BOOK x1 \"Info tool\"");
        // Checked in the checkpoint run, where the info tool is not turned on.
        checkpoints.expect("@alex /jaltano info", "The info tool is turned off on this server.");
    }

    @Test
    void tellsJoiningAdminsOfANewerVersion() {
        String notice = "A new version is available: 99.0.0";
        // alex's first join comes before op alex, so neither it nor bob's join may show the
        // notice.
        run.expectNot("@alex join", 1, notice);
        run.expectNot("@bob join", 1, notice);
        run.expect("@alex join", 2, "@alex chat: " + notice);
    }

    @Test
    void respawnsAtTheCheckpointAfterDeath() {
        checkpoints.expect("@alex damage 30", "respawns at: " + IN_WORLD_AT_CHECKPOINT);
    }

    @Test
    void joinsAtTheCheckpoint() {
        checkpoints.expect("@alex join", 2, "is teleported to: " + IN_WORLD_AT_CHECKPOINT);
    }

    @Test
    void comesBackToTheCheckpointOfTheWorldReturnedTo() {
        checkpoints.expect("@alex tp 5 64 5 world", "is teleported to: " + IN_WORLD_AT_CHECKPOINT);
    }
}
