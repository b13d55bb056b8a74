/*
 * Slot labelled EXTRA_CONTENT that returns the stacks of a player inventory's getExtraContents
 * array, as a fixed-size list view over that array.
 */
package fr.belbelia.itemlib.item.json.data.attr.slot;

import fr.belbelia.itemlib.item.json.data.attr.slot.parent.FetchableItemSlot;

import java.util.Arrays;
import java.util.Collection;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class PlayerExtraContentSlot extends FetchableItemSlot {

    public static final String SLOT_LABEL = "EXTRA_CONTENT";

    public PlayerExtraContentSlot() {
        super(SLOT_LABEL);
    }

    @Override
    public Collection<ItemStack> getItemStacks(PlayerInventory inventory) {
        // No null filtering is applied, so any null entries in the array come back as null list
        // elements.
        return Arrays.asList(inventory.getExtraContents());
    }

}
