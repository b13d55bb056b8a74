/*
 * Filter that negates a base filter's answer, for example turning accepts(HELMET slot) into a
 * filter that passes every other slot.
 */
package fr.belbelia.itemlib.item.json.data.attr.slot.filter;

import fr.belbelia.itemlib.item.json.data.attr.slot.parent.ItemSlot;

public class InversedItemSlotFilter implements ItemSlotFilter {

    private ItemSlotFilter base;

    public InversedItemSlotFilter(ItemSlotFilter base) {
        this.base = base;
    }

    @Override
    public boolean test(ItemSlot itemSlot) {
        // The base is held by reference, so it is evaluated on each test; a null base would throw
        // here, not at construction.
        return !base.test(itemSlot);
    }

    @Override
    public String toString() {
        return "InversedItemSlotFilter{" +
                "base=" + base +
                '}';
    }
}
