/*
 * Filter that passes a slot only when it is absent from a given set, so an empty set passes every
 * slot.
 */
package fr.belbelia.itemlib.item.json.data.attr.slot.filter;

import fr.belbelia.itemlib.item.json.data.attr.slot.parent.ItemSlot;

import java.util.Set;

public class RejectedItemSlotFilter implements ItemSlotFilter {

    private Set<ItemSlot> slots;

    public RejectedItemSlotFilter(Set<ItemSlot> slots) {
        this.slots = slots;
    }

    @Override
    public boolean test(ItemSlot itemSlot) {
        // Membership is checked with the set's contains, so it depends on ItemSlot's equals and
        // hashCode, as in the accepted filter.
        return !slots.contains(itemSlot);
    }

    @Override
    public String toString() {
        return "RejectedItemSlotFilter{" +
                "slots=" + slots +
                '}';
    }
}
