/*
 * Durability rule that sets an item's durability to a fixed fraction of its maximum and ignores
 * the current value. The fraction is clamped into 0..1 on construction and round-trips through a
 * percent string: serialize writes it and matchStringPattern reads it back.
 */
package fr.belbelia.itemlib.item.json.data.attr.durability;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PercentageItemDurability implements IItemDurability {
    private static final Pattern REGEX_PATTERN = Pattern.compile("(\\d+(?:\\.\\d+)?)%");

    private final double percentage;

    /**
     * Create a percentage item durability
     * @param percentage in decimal format. Must be a real number between 0 and 1
     */
    public PercentageItemDurability (double percentage) {
        // Out-of-range inputs are clamped, so 1.5 becomes 1 and -0.2 becomes 0.
        this.percentage = Math.max(0, Math.min(1d, percentage));
    }

    @Override
    public int computeDurability(int currentDurability, int maxDurability) {
        // Rounds half up: max 3 at 0.5 gives round(1.5) = 2, and max 250 at 0.5 gives 125.
        int durability = (int) Math.round(maxDurability * this.percentage);
        return Math.min(maxDurability, durability); // prevent durability to be more than the maximum durability
    }

    @Override
    public JsonElement serialize() {
        // Locale.ENGLISH forces a dot as the decimal separator, so the output matches
        // REGEX_PATTERN; 0.5 gives "50.000%".
        return new JsonPrimitive(String.format(Locale.ENGLISH, "%.3f%%", this.percentage * 100));
    }

    public double getPercentage() {
        return this.percentage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PercentageItemDurability that = (PercentageItemDurability) o;
        return Double.compare(percentage, that.percentage) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(percentage);
    }

    @Override
    public String toString() {
        return "PercentageItemDurability{" +
                "percentage=" + percentage +
                '}';
    }

    public static PercentageItemDurability matchStringPattern (String pattern) {
        Matcher matcher = REGEX_PATTERN.matcher(pattern);
        // find() accepts the number anywhere in the text, so "x 12.5% y" yields 0.125; no match
        // returns null rather than throwing.
        if (!matcher.find()) return null;

        String digits = matcher.group(1);
        try {
            double percentage = Double.parseDouble(digits);
            return new PercentageItemDurability(percentage / 100);
        } catch (NumberFormatException e) {
            throw new RuntimeException(String.format("Unable to parse PercentageItemDurability: unable to parse percentage on '%s'", pattern), e);
        }
    }
}
