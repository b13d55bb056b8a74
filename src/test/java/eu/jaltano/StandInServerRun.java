package eu.jaltano;

import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.jaltano.common.LocalFileServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: runs the built plug-in jar on the stand-in server in its own process, as the README starts it, feeds
 * console lines to it and hands back what it printed.
 */
public final class StandInServerRun {

    private final Path runFolder;

    /**
     * @param runFolder the run folder; a second run in the same folder finds the first one's data
     */
    public StandInServerRun(Path runFolder) {
        this.runFolder = runFolder;
    }

    /**
     * Writes the plug-in's config.yml before the start: the shipped one with the given keys' values replaced.
     *
     * @param values top-level or indented keys (as written in the file) and their new values
     */
    public StandInServerRun config(Map<String, String> values) throws IOException {
        List<String> lines = new ArrayList<>();
        // Read relative to the working directory, one level up, so tests must start in a subfolder
        // of the project root.
        for (String line : Files.readAllLines(Path.of("../src/main/resources/config.yml"))) {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                // Matched after trimming and by prefix, so indented keys match, and every line
                // starting with the key is changed.
                if (line.trim().startsWith(entry.getKey() + ":")) {
                    // Indentation and key are kept; everything after the first colon, trailing
                    // comments included, is replaced.
                    line = line.substring(0, line.indexOf(':') + 1) + " " + entry.getValue();
                }
            }
            lines.add(line);
        }
        Path config = runFolder.resolve("plugins/JaltaNo/config.yml");
        Files.createDirectories(config.getParent());
        Files.write(config, lines);
        return this;
    }

    /**
     * Starts the server, types the lines and "stop", and waits for it to end.
     *
     * @param consoleLines strings, or lists of strings typed one after the other
     * @return all it printed
     */
    public String run(Object... consoleLines) throws IOException, InterruptedException {
        return crash(null, consoleLines);
    }

    /**
     * Starts the server, types the lines, and kills it once it has printed the text: a crash, without "stop".
     *
     * @param text the text to wait for, or null to type "stop" and wait for the end, as {@link #run(Object...)}
     * @return all it printed
     */
    public String crash(String text, Object... consoleLines) throws IOException, InterruptedException {
        List<String> lines = new ArrayList<>();
        for (Object line : consoleLines) {
            if (line instanceof List<?> list) {
                // Items that are not strings fail with a ClassCastException.
                list.forEach(item -> lines.add((String) item));
            } else {
                lines.add((String) line);
            }
        }
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        // stderr joins stdout in out.txt, which each run in the same folder overwrites.
        Process process = new ProcessBuilder(java, "-jar", System.getProperty("standin.server.jar"), "--dir",
                runFolder.toString(), System.getProperty("plugin.jar"))
                .redirectErrorStream(true)
                .redirectOutput(runFolder.resolve("out.txt").toFile())
                .start();
        // All lines are sent at once, before the server prints anything; a normal run appends
        // "stop" last.
        String input = String.join("\n", lines) + (text == null ? "\nstop\n" : "\n");
        process.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
        if (text == null) {
            // Closing stdin after "stop" gives the server its end of input.
            process.getOutputStream().close();
        } else {
            // Flushed but left open, so no end of input reaches the server before it is killed.
            process.getOutputStream().flush();
            // Polls every 100 ms, 1800 times at most, about 180 s; if the text never shows, the
            // server is killed anyway.
            for (int i = 0; i < 1800 && !Files.readString(runFolder.resolve("out.txt")).contains(text); i++) {
                Thread.sleep(100);
            }
            process.destroyForcibly();
        }
        // For a normal run the server must stop by itself within 180 s.
        assertTrue(process.waitFor(180, TimeUnit.SECONDS), "the stand-in server did not stop");
        return Files.readString(runFolder.resolve("out.txt"));
    }

    /**
     * Runs the lines, as {@link #run(Object...)}, with schematic_download_base_url set to a local HTTP server that
     * answers the files.
     *
     * @param files the files by the name asked for
     */
    public String runServing(Map<String, Path> files, Object... consoleLines) throws IOException, InterruptedException {
        try (LocalFileServer server = new LocalFileServer(files)) {
            // Quoted so YAML reads the URL as a string; the file server closes once the run
            // returns.
            return config(Map.of("schematic_download_base_url", "\"" + server.url() + "\"")).run(consoleLines);
        }
    }

    /**
     * Runs the server once: alex makes the area 0 64 0 to 8 68 8, which the console saves as a schematic.
     *
     * @return the schematic file
     */
    public Path saveArea(String name) throws IOException, InterruptedException {
        run("@alex join", "op alex", "@alex /jaltano area create 0 64 0 8 68 8",
                "/jaltano clipboard copyAndSave 0 64 0 8 68 8 " + name);
        return schematic(name);
    }

    /**
     * @return the file of a saved schematic in this run, which may not exist
     */
    public Path schematic(String name) {
        return dataFolder().toPath().resolve("schematics/" + name + ".leschem");
    }

    /**
     * @return the plug-in's data folder in this run
     */
    public File dataFolder() {
        return runFolder.resolve("plugins/JaltaNo").toFile();
    }
}
