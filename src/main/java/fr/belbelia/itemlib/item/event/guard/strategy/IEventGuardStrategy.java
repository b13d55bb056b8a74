/*
 * Supplies, for each originating item event, the ban delay, event filter and control that a guard
 * applies, so an implementation may vary all three per event.
 */
package fr.belbelia.itemlib.item.event.guard.strategy;

import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;
import fr.belbelia.itemlib.item.event.filter.parent.IItemEventFilter;
import fr.belbelia.itemlib.item.event.guard.control.IEventGuardControl;

public interface IEventGuardStrategy<T extends AItemEvent> {

    int getBanDelay(T originEvent);
    IItemEventFilter getFilter(T originEvent);
    IEventGuardControl<T> getControl(T originEvent);
}
