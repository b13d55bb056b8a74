package eu.jaltano.common;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Test helper: what a stand-in server run printed, cut at the console lines it echoed.
 */
public final class Transcript {

    private final String out;

    /**
     * @param out all a run printed
     */
    public Transcript(String out) {
        this.out = out;
    }

    /**
     * @return what followed the first echo of a console line, up to the next line that is not a {@code tick}
     * (so what the ticks after it brought is included)
     */
    public String after(String consoleLine) {
        return after(consoleLine, 1);
    }

    /**
     * @param nth which echo of the line, from 1
     * @return what followed that echo, as {@link #after(String)}
     */
    public String after(String consoleLine, int nth) {
        int at = -1;
        for (int i = 0; i < nth; i++) {
            // The echo must be a whole line. Each pass searches past the last one found, so nth
            // counts echoes from 1.
            at = out.indexOf("> " + consoleLine + "\n", at + 1);
            assertTrue(at >= 0, "no echo " + nth + " of '" + consoleLine + "' in:\n" + out);
        }
        int from = out.indexOf('\n', at) + 1;
        // This makes the first search begin at the newline that ends the echo, so an echo right
        // after it gives an empty answer.
        int end = from - 2;
        do {
            end = out.indexOf("\n> ", end + 1);
        } while (end >= 0 && out.startsWith("\n> tick", end));
        // end + 1 keeps the newline before the next echo; with no later echo, the answer runs to
        // the end of the output.
        return out.substring(from, end < 0 ? out.length() : end + 1);
    }

    /**
     * Asserts that the first echo of a console line was answered with a text.
     */
    public void expect(String consoleLine, String text) {
        expect(consoleLine, 1, text);
    }

    /**
     * Asserts that the nth echo of a console line was answered with a text.
     */
    public void expect(String consoleLine, int nth, String text) {
        assertTrue(after(consoleLine, nth).contains(text), "'" + consoleLine + "' (" + nth + ") not answered with '"
                + text + "' in:\n" + out);
    }

    /**
     * Asserts that the nth echo of a console line was not answered with a text.
     */
    public void expectNot(String consoleLine, int nth, String text) {
        assertFalse(after(consoleLine, nth).contains(text), "'" + consoleLine + "' (" + nth + ") answered with '"
                + text + "' in:\n" + out);
    }

    @Override
    public String toString() {
        return out;
    }
}
