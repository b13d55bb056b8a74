/*
 * Number of players per copy, from one to three.
 */
package eu.jaltano.multilevelrace;

public enum PlayersPerCopy {
    SOLO(1),
    DUO(2),
    TRIO(3);

    private final int count;

    PlayersPerCopy(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    /**
     * Scans the constants for a matching count, so 2 gives DUO, while 0 or 4 throws
     * IllegalArgumentException.
     */
    public static PlayersPerCopy fromCount(int count) {
        for (PlayersPerCopy value : values()) {
            if (value.count == count) {
                return value;
            }
        }
        throw new IllegalArgumentException("Invalid players-per-copy count: " + count);
    }
}
