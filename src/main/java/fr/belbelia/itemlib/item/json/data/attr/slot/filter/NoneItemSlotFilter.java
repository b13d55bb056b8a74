/*
 * Filter whose test ignores its argument and returns false for every slot, null included.
 */
package fr.belbelia.itemlib.item.json.data.attr.slot.filter;

import fr.belbelia.itemlib.item.json.data.attr.slot.parent.ItemSlot;

public class NoneItemSlotFilter implements ItemSlotFilter {

    @Override
    public boolean test(ItemSlot itemSlot) {
        return false;
    }

    @Override
    public String toString() {
        return "NoneItemSlotFilter{}";
    }
}
