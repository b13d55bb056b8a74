/*
 * Filter whose test ignores its argument and returns true for every slot, null included.
 */
package fr.belbelia.itemlib.item.json.data.attr.slot.filter;

import fr.belbelia.itemlib.item.json.data.attr.slot.parent.ItemSlot;

public class AnyItemSlotFilter implements ItemSlotFilter {

    @Override
    public boolean test(ItemSlot itemSlot) {
        return true;
    }

    @Override
    public String toString() {
        return "AnyItemSlotFilter{}";
    }
}
