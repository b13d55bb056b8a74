package eu.jaltano.component;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.stream.Collectors;

/**
 * Optional flags of a component, stored as a bitmap (one bit per option, by ordinal). No option is
 * defined yet, so every bitmap reads as an empty set.
 */
public enum ComponentOption {
    /**
     * No constants. The semicolon is still needed before the members.
     */
    ;

    /**
     * @return this option's bit in the bitmap
     */
    public int getBit() {
        // Bits come from ordinals: reordering constants changes the meaning of stored bitmaps, and
        // an int holds at most 32 options.
        return 1 << ordinal();
    }

    /**
     * @param bitmap an options bitmap
     * @return the options whose bit is set, in declaration order
     */
    public static LinkedHashSet<ComponentOption> fromBitmap(int bitmap) {
        // Bits with no matching option are ignored. With no options, every bitmap gives an empty
        // set.
        return Arrays.stream(values())
                .filter(option -> (bitmap & option.getBit()) != 0)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }
}
