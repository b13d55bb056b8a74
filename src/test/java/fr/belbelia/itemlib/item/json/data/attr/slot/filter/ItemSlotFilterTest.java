/*
 * Checks that ItemSlotFilter instances combine like set operations over slots. It also checks that
 * a slot made from a label does not match the predefined slot of that name.
 */
package fr.belbelia.itemlib.item.json.data.attr.slot.filter;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.belbelia.itemlib.item.json.data.attr.slot.parent.ItemSlot;

import org.junit.jupiter.api.Test;

class ItemSlotFilterTest {

    @Test
    void filtersCombine() {
        ItemSlotFilter hands = ItemSlotFilter.accepts(ItemSlot.MAIN_HAND, ItemSlot.OFF_HAND);
        // Hands minus the off hand leaves only the main hand.
        ItemSlotFilter mainHandOnly = ItemSlotFilter.inter(hands, ItemSlotFilter.rejects(ItemSlot.OFF_HAND));
        // Either filter is enough: a hand slot or a dropped item.
        ItemSlotFilter handsOrDropped = ItemSlotFilter.union(hands, ItemSlotFilter.accepts(ItemSlot.DROPPED));

        assertTrue(mainHandOnly.test(ItemSlot.MAIN_HAND));
        assertFalse(mainHandOnly.test(ItemSlot.OFF_HAND));
        assertTrue(handsOrDropped.test(ItemSlot.DROPPED));
        assertFalse(handsOrDropped.test(ItemSlot.HELMET));
        // Inverting hands accepts every other slot, the helmet among them.
        assertTrue(ItemSlotFilter.inverse(hands).test(ItemSlot.HELMET));
        // none rejects every slot.
        assertFalse(ItemSlotFilter.none().test(ItemSlot.MAIN_HAND));
        // A plain slot with a known label is another slot.
        assertFalse(ItemSlotFilter.accepts(ItemSlot.HELMET).test(new ItemSlot("HELMET")));
    }
}
