/*
 * Filter that passes a slot only when it is in a given set, so the result depends on ItemSlot's
 * equals and hashCode.
 */
package fr.belbelia.itemlib.item.json.data.attr.slot.filter;

import fr.belbelia.itemlib.item.json.data.attr.slot.parent.ItemSlot;

import java.util.Set;

public class AcceptedItemSlotFilter implements ItemSlotFilter {

    private Set<ItemSlot> slots;

    public AcceptedItemSlotFilter(Set<ItemSlot> slots) {
        // The set is kept by reference; ItemSlotFilter.accepts passes a fresh HashSet, and an
        // empty set rejects every slot.
        this.slots = slots;
    }

    @Override
    public boolean test(ItemSlot itemSlot) {
        return slots.contains(itemSlot);
    }

    @Override
    public String toString() {
        return "AcceptedItemSlotFilter{" +
                "slots=" + slots +
                '}';
    }
}
