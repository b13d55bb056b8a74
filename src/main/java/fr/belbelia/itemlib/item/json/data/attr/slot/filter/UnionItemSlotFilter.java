/*
 * Filter that passes a slot when at least one filter in its collection passes it.
 */
package fr.belbelia.itemlib.item.json.data.attr.slot.filter;

import fr.belbelia.itemlib.item.json.data.attr.slot.parent.ItemSlot;

import java.util.Collection;

public class UnionItemSlotFilter implements ItemSlotFilter {

    private Collection<ItemSlotFilter> filters;

    public UnionItemSlotFilter(Collection<ItemSlotFilter> filters) {
        this.filters = filters;
    }

    @Override
    public boolean test(ItemSlot itemSlot) {
        // anyMatch stops at the first filter that returns true and yields false on an empty
        // collection, so union() with no filters rejects every slot.
        return filters.stream().anyMatch(filter -> filter.test(itemSlot));
    }

    @Override
    public String toString() {
        return "UnionItemSlotFilter{" +
                "filters=" + filters +
                '}';
    }
}
