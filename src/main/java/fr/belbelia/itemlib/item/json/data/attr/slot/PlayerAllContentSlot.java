/*
 * Slot labelled ALL_CONTENT that returns every stack in a player inventory's getContents array, as
 * a fixed-size list view over that array.
 */
package fr.belbelia.itemlib.item.json.data.attr.slot;

import fr.belbelia.itemlib.item.json.data.attr.slot.parent.FetchableItemSlot;

import java.util.Arrays;
import java.util.Collection;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class PlayerAllContentSlot extends FetchableItemSlot {

    public static final String SLOT_LABEL = "ALL_CONTENT";

    public PlayerAllContentSlot() {
        super(SLOT_LABEL);
    }

    @Override
    public Collection<ItemStack> getItemStacks(PlayerInventory inventory) {
        // Arrays.asList keeps each array entry as it is, so any null entries stay in the list;
        // nothing here filters them.
        return Arrays.asList(inventory.getContents());
    }

}
