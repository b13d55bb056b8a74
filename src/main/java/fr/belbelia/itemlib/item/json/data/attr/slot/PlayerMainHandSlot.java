/*
 * Slot labelled MAIN_HAND that reads the stack held in the main hand and returns it as a list of
 * zero or one element.
 */
package fr.belbelia.itemlib.item.json.data.attr.slot;

import fr.belbelia.itemlib.item.json.data.attr.slot.parent.FetchableItemSlot;

import java.util.Collection;
import java.util.Collections;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class PlayerMainHandSlot extends FetchableItemSlot {

    public static final String SLOT_LABEL = "MAIN_HAND";

    public PlayerMainHandSlot() {
        super(SLOT_LABEL);
    }

    @Override
    public Collection<ItemStack> getItemStacks(PlayerInventory inventory) {
        ItemStack itemStack = inventory.getItemInMainHand();
        // The null check turns an absent main-hand stack into an empty list; any non-null stack is
        // wrapped as a single immutable element.
        return itemStack == null ? Collections.emptyList() : Collections.singletonList(itemStack);
    }

}
