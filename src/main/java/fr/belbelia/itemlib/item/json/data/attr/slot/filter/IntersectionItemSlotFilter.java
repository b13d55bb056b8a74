/*
 * Filter that passes a slot only when every filter in its collection passes it, so filters built
 * this way can be nested.
 */
package fr.belbelia.itemlib.item.json.data.attr.slot.filter;

import fr.belbelia.itemlib.item.json.data.attr.slot.parent.ItemSlot;

import java.util.Collection;

public class IntersectionItemSlotFilter implements ItemSlotFilter {

    private Collection<ItemSlotFilter> filters;

    public IntersectionItemSlotFilter(Collection<ItemSlotFilter> filters) {
        this.filters = filters;
    }

    @Override
    public boolean test(ItemSlot itemSlot) {
        // allMatch stops at the first filter that returns false and yields true on an empty
        // collection, so inter() with no filters accepts every slot.
        return filters.stream().allMatch(filter -> filter.test(itemSlot));
    }

    @Override
    public String toString() {
        return "IntersectionItemSlotFilter{" +
                "filters=" + filters +
                '}';
    }
}
