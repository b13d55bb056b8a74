package fr.belbelia.itemlib.item.json.data.attr.durability;

import com.google.gson.JsonElement;

/**
 * Rule for the durability an item gets, plus the JSON form to write it back.
 */
public interface IItemDurability {

    /**
     * @param currentDurability current durability to the concerned item
     * @param maxDurability maximum durability of the concerned item
     * @return the new durability of the item
     */
    int computeDurability (final int currentDurability, final int maxDurability);

    /**
     * Output should read back into the same rule.
     */
    JsonElement serialize();

}
