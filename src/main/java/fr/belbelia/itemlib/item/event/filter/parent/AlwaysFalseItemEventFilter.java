/*
 * Rejects every item event without looking at it.
 */
package fr.belbelia.itemlib.item.event.filter.parent;

import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;

public class AlwaysFalseItemEventFilter implements IItemEventFilter {

    @Override
    public boolean filter(AItemEvent itemEvent) {
        // Ignores the event, so a null argument is accepted.
        return false;
    }
}
