/*
 * Slot labelled ALL_STORAGE that returns the stacks of a player inventory's getStorageContents
 * array, as a fixed-size list view over that array.
 */
package fr.belbelia.itemlib.item.json.data.attr.slot;

import fr.belbelia.itemlib.item.json.data.attr.slot.parent.FetchableItemSlot;

import java.util.Arrays;
import java.util.Collection;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class PlayerAllStorageSlot extends FetchableItemSlot {

    public static final String SLOT_LABEL = "ALL_STORAGE";

    public PlayerAllStorageSlot() {
        super(SLOT_LABEL);
    }

    @Override
    public Collection<ItemStack> getItemStacks(PlayerInventory inventory) {
        // Unlike the single-item slots, no null check happens here, so any null entries in the
        // array reach the caller unchanged.
        return Arrays.asList(inventory.getStorageContents());
    }
}
