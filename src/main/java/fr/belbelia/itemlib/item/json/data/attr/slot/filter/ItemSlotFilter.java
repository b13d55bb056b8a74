/*
 * Factory entry point for slot filters: every method builds one of the concrete filters, and the
 * union, inter and inverse forms take other filters, so they can be combined into a tree such as
 * inter(accepts(a, b), inverse(rejects(c))). Because the interface extends Predicate, the
 * inherited and, or and negate also work, but they return a plain Predicate rather than an
 * ItemSlotFilter.
 */
package fr.belbelia.itemlib.item.json.data.attr.slot.filter;

import fr.belbelia.itemlib.item.json.data.attr.slot.parent.ItemSlot;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.function.Predicate;

public interface ItemSlotFilter extends Predicate<ItemSlot> {

    static AnyItemSlotFilter any() {
        return new AnyItemSlotFilter();
    }

    static NoneItemSlotFilter none() {
        return new NoneItemSlotFilter();
    }

    static AcceptedItemSlotFilter accepts (ItemSlot... acceptedSlots) {
        // The varargs form wraps the array with Arrays.asList and defers to the collection form,
        // so both give the same filter.
        return accepts(Arrays.asList(acceptedSlots));
    }

    static AcceptedItemSlotFilter accepts (Collection<ItemSlot> acceptedSlots) {
        // Copying into a new HashSet drops duplicates and detaches the filter from later changes
        // to the caller's collection.
        return new AcceptedItemSlotFilter(new HashSet<>(acceptedSlots));
    }

    static RejectedItemSlotFilter rejects (ItemSlot... rejectedSlots) {
        return rejects(Arrays.asList(rejectedSlots));
    }

    static RejectedItemSlotFilter rejects (Collection<ItemSlot> rejectedSlots) {
        return new RejectedItemSlotFilter(new HashSet<>(rejectedSlots));
    }

    static InversedItemSlotFilter inverse(ItemSlotFilter base) {
        return new InversedItemSlotFilter(base);
    }

    static UnionItemSlotFilter union(ItemSlotFilter... filters) {
        return union(Arrays.asList(filters));
    }

    static UnionItemSlotFilter union(Collection<ItemSlotFilter> filters) {
        // Unlike accepts and rejects, the collection is passed on uncopied, so later changes to it
        // change what the filter does.
        return new UnionItemSlotFilter(filters);
    }

    static IntersectionItemSlotFilter inter(ItemSlotFilter... filters) {
        return inter(Arrays.asList(filters));
    }

    static IntersectionItemSlotFilter inter(Collection<ItemSlotFilter> filters) {
        return new IntersectionItemSlotFilter(filters);
    }

}
