/*
 * Slot labelled BOOTS that reads the boots stack from a player inventory and returns it as a list
 * of at most one element.
 */
package fr.belbelia.itemlib.item.json.data.attr.slot;

import fr.belbelia.itemlib.item.json.data.attr.slot.parent.FetchableItemSlot;

import java.util.Collection;
import java.util.Collections;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class PlayerBootsSlot extends FetchableItemSlot {

    public static final String SLOT_LABEL = "BOOTS";

    public PlayerBootsSlot() {
        super(SLOT_LABEL);
    }

    @Override
    public Collection<ItemStack> getItemStacks(PlayerInventory inventory) {
        ItemStack itemStack = inventory.getBoots();
        // A null boots stack gives an empty list rather than a list holding null, so callers can
        // iterate without null checks.
        return itemStack == null ? Collections.emptyList() : Collections.singletonList(itemStack);
    }
}
