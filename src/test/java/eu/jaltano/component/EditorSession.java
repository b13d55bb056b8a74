package eu.jaltano.component;

import eu.jaltano.StandInServerRun;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test helper: console lines of an editor in area #1 (0 60 0 to 20 80 20, flat stone floor at y 63) on the
 * stand-in server, and readers of what the run printed.
 */
public final class EditorSession {

    /** alex joins as an operator, makes the area, enters the editor, waits for the area to activate, looks down. */
    public static final List<String> START = List.of("@alex join", "op alex",
            "@alex /jaltano area create 0 60 0 20 80 20", "@alex /jaltano editor", "tick 30", "@alex look 0 90");

    /** Pages of component tools in the main hotbar. */
    private static final int TOOL_PAGES = 5;

    private EditorSession() {
    }

    /**
     * Lines that place the main hotbar's tool of a page (slot 3 to 7) on the floor at x 64 z, from page 0 back to
     * page 0.
     */
    public static List<String> place(int page, int slot, int x, int z) {
        // Slot 8 turns the page with each right click in the air.
        List<String> lines = new ArrayList<>(List.of("@alex tp " + x + " 64 " + z, "@alex hotbar 8"));
        lines.addAll(next(page));
        // The click hits the top face of the floor block under x 64 z.
        lines.addAll(List.of("@alex hotbar " + slot, "@alex click right block " + x + " 63 " + z + " UP", "@alex hotbar 8"));
        // Pages cycle through TOOL_PAGES: page 3 takes 3 turns there and 2 back. Page 0 takes
        // none. A page above 5 makes the count negative, and nCopies throws.
        lines.addAll(next(page == 0 ? 0 : TOOL_PAGES - page));
        return lines;
    }

    private static List<String> next(int times) {
        return Collections.nCopies(times, "@alex click right air");
    }

    /**
     * Runs the lines (strings or lists of strings) on a fresh stand-in server in the folder.
     *
     * @param config config.yml keys to change, may be empty
     */
    public static String run(Path dir, Map<String, String> config, Object... lines) throws Exception {
        StandInServerRun run = new StandInServerRun(dir);
        // config() is skipped when there is nothing to change.
        return (config.isEmpty() ? run : run.config(config)).run(lines);
    }

    /**
     * @return what the run printed for the first console line starting with the text, up to the next console line
     */
    public static String after(String out, String consoleLine) {
        // No newline follows the text, so this matches the first echo that starts with it. The
        // result includes the echo line itself.
        int start = out.indexOf("> " + consoleLine);
        if (start < 0) {
            throw new AssertionError("no console line " + consoleLine + " in\n" + out);
        }
        // Unlike Transcript.after, tick echoes end the answer here too.
        int end = out.indexOf("\n> ", start + 2);
        return out.substring(start, end < 0 ? out.length() : end);
    }

    /**
     * @return the power of the redstone wire at "X Y Z" each time getblock printed it
     */
    public static List<Integer> powers(String out, String xyz) {
        // The block line must follow the echo directly. xyz goes into the pattern as it is, which
        // holds for digits and spaces.
        Matcher matcher = Pattern.compile("> getblock " + xyz + "\nblock " + xyz + " in world: minecraft:redstone_wire\\[.*power=(\\d+)").matcher(out);
        List<Integer> powers = new ArrayList<>();
        while (matcher.find()) {
            powers.add(Integer.parseInt(matcher.group(1)));
        }
        return powers;
    }
}
