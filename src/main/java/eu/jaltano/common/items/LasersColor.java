package eu.jaltano.common.items;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

import org.bukkit.Color;
import org.bukkit.DyeColor;

/**
 * Colours of the lasers. Each colour is a mix of the three primary light colours (red, green,
 * blue): mixing lasers adds their primaries, so red and green make yellow and all three make
 * white; black holds none.
 */
public enum LasersColor {

    /**
     * The eight primaries values cover every 3-bit number from 0 to 7 exactly once, so
     * fromPrimaries always finds a colour.
     */
    RED(0b001, DyeColor.RED, 14),
    GREEN(0b010, DyeColor.GREEN, 13),
    BLUE(0b100, DyeColor.BLUE, 11),
    YELLOW(0b011, DyeColor.YELLOW, 4),
    MAGENTA(0b101, DyeColor.MAGENTA, 2),
    CYAN(0b110, DyeColor.CYAN, 9),
    WHITE(0b111, DyeColor.WHITE, 0),
    BLACK(0b000, DyeColor.BLACK, 15);

    /**
     * Bits of the primaries: 1 red, 2 green, 4 blue.
     */
    private final int primaries;
    private final DyeColor dyeColor;
    /**
     * The stored id, 0 to 15: the wool data value of the matching dye (16 is kept by the callers
     * for "no colour").
     */
    private final int id;

    LasersColor(int primaries, DyeColor dyeColor, int id) {
        this.primaries = primaries;
        this.dyeColor = dyeColor;
        this.id = id;
    }

    /**
     * @return the stored id of this colour (0 to 15)
     */
    public int getInt() {
        return id;
    }

    /**
     * @param id a stored id (0 to 15)
     * @return the colour of that id, or of the dye that has that wool data value; null when none
     */
    public static LasersColor fromInt(int id) {
        // The ids are unique, so at most one colour matches.
        for (LasersColor color : values()) {
            if (color.id == id) {
                return color;
            }
        }
        // Ids of dyes that are no laser colour fall back to the nearest laser colour, if any.
        return switch (id) {
            case 3 -> CYAN;     // light blue
            case 5 -> GREEN;    // lime
            default -> null;
        };
    }

    /**
     * @param dyeColor a dye colour, may be null
     * @return the laser colour of that dye (lime counts as green, light blue as cyan), or null
     */
    public static LasersColor fromDyeColor(DyeColor dyeColor) {
        if (dyeColor == null) {
            return null;
        }
        for (LasersColor color : values()) {
            if (color.dyeColor == dyeColor) {
                return color;
            }
        }
        // Dyes with no matching laser colour give null.
        return switch (dyeColor) {
            case LIME -> GREEN;
            case LIGHT_BLUE -> CYAN;
            default -> null;
        };
    }

    /**
     * Mixes colours as light does: the result holds every primary of every colour.
     *
     * @param colors the colours to mix, may be null
     * @return the mixed colour, or null when there is no colour to mix
     */
    public static LasersColor merge(Set<LasersColor> colors) {
        // A null set gives null, and so does an empty set or a set holding only nulls. BLACK alone
        // gives BLACK.
        if (colors == null) {
            return null;
        }
        int mixed = 0;
        boolean any = false;
        for (LasersColor color : colors) {
            if (color != null) {
                // The bits are OR-ed together: RED 001 and GREEN 010 give 011, YELLOW; YELLOW and
                // BLUE give 111, WHITE.
                mixed |= color.primaries;
                any = true;
            }
        }
        return any ? fromPrimaries(mixed) : null;
    }

    /**
     * @return the primary colours (red, green, blue) this colour is made of; none for black
     */
    public Collection<LasersColor> decompose() {
        Set<LasersColor> components = EnumSet.noneOf(LasersColor.class);
        // The result is an EnumSet, so it iterates in declaration order: RED, GREEN, BLUE.
        for (LasersColor primary : new LasersColor[]{RED, GREEN, BLUE}) {
            if ((primaries & primary.primaries) != 0) {
                components.add(primary);
            }
        }
        return components;
    }

    /**
     * @return the full-intensity RGB colour of this laser colour
     */
    public Color getBukkitColor() {
        // Each primary bit gives a full channel; MAGENTA 0b101 gives (255, 0, 255).
        return Color.fromRGB((primaries & 1) != 0 ? 255 : 0, (primaries & 2) != 0 ? 255 : 0, (primaries & 4) != 0 ? 255 : 0);
    }

    private static LasersColor fromPrimaries(int primaries) {
        for (LasersColor color : values()) {
            if (color.primaries == primaries) {
                return color;
            }
        }
        // The mix of bits 0 to 7 always matches a constant, so this throw is never reached from
        // merge.
        throw new IllegalStateException("No colour for primaries " + primaries);
    }
}
