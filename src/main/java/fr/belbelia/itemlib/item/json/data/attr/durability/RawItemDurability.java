/*
 * Durability rule that sets an item's durability to a fixed number of points, ignores the current
 * value, and serializes as a bare JSON number.
 */
package fr.belbelia.itemlib.item.json.data.attr.durability;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.Objects;

public class RawItemDurability implements IItemDurability {

    private final int durability;

    public RawItemDurability (int durability) {
        // Negative values are stored as 0.
        this.durability = Math.max(0, durability);
    }

    @Override
    public int computeDurability(int currentDurability, int maxDurability) {
        // Capped by the item's maximum: a stored 500 with a max of 250 gives 250.
        return Math.min(maxDurability, this.durability);
    }

    @Override
    public JsonElement serialize() {
        // Writes the stored value, which is already clamped, so a constructor argument of -5
        // serializes as 0.
        return new JsonPrimitive(this.durability);
    }

    public int getDurability() {
        return durability;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RawItemDurability that = (RawItemDurability) o;
        return durability == that.durability;
    }

    @Override
    public int hashCode() {
        return Objects.hash(durability);
    }

    @Override
    public String toString() {
        return "RawItemDurability{" +
                "durability=" + durability +
                '}';
    }
}
