/*
 * Slot labelled ARMOR_CONTENT that returns the stacks of a player inventory's getArmorContents
 * array, as a fixed-size list view over that array.
 */
package fr.belbelia.itemlib.item.json.data.attr.slot;

import fr.belbelia.itemlib.item.json.data.attr.slot.parent.FetchableItemSlot;

import java.util.Arrays;
import java.util.Collection;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class PlayerArmorContentSlot extends FetchableItemSlot {

    public static final String SLOT_LABEL = "ARMOR_CONTENT";

    public PlayerArmorContentSlot() {
        super(SLOT_LABEL);
    }

    @Override
    public Collection<ItemStack> getItemStacks(PlayerInventory inventory) {
        // Entries are passed through unfiltered, so any null entries in the array reach the caller
        // as null list elements.
        return Arrays.asList(inventory.getArmorContents());
    }
}
