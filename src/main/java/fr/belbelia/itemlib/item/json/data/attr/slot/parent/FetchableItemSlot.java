/*
 * Abstract slot kind that, unlike a plain ItemSlot, can collect its matching item stacks from a
 * player's inventory.
 */
package fr.belbelia.itemlib.item.json.data.attr.slot.parent;

import java.util.Collection;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public abstract class FetchableItemSlot extends ItemSlot {
    public FetchableItemSlot(final String label) {
        super(label);
    }

    public abstract Collection<ItemStack> getItemStacks(final PlayerInventory playerInventory);
}
