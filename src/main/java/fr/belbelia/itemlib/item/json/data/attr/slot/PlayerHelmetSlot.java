/*
 * Slot labelled HELMET that reads the helmet stack from a player inventory and returns it as a
 * list of zero or one element.
 */
package fr.belbelia.itemlib.item.json.data.attr.slot;

import fr.belbelia.itemlib.item.json.data.attr.slot.parent.FetchableItemSlot;

import java.util.Collection;
import java.util.Collections;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class PlayerHelmetSlot extends FetchableItemSlot {

    public static final String SLOT_LABEL = "HELMET";

    public PlayerHelmetSlot() {
        super(SLOT_LABEL);
    }

    @Override
    public Collection<ItemStack> getItemStacks(PlayerInventory inventory) {
        ItemStack itemStack = inventory.getHelmet();
        // A null helmet gives an empty list instead of a singleton holding null, matching the
        // other single-piece slots.
        return itemStack == null ? Collections.emptyList() : Collections.singletonList(itemStack);
    }
}
