/*
 * Fixed-value guard strategy: the constructor stores one delay, one filter and one control, and
 * every getter returns that stored value whatever event it is given, so all events guarded by one
 * instance share the same settings.
 */
package fr.belbelia.itemlib.item.event.guard.strategy;

import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;
import fr.belbelia.itemlib.item.event.filter.parent.IItemEventFilter;
import fr.belbelia.itemlib.item.event.guard.control.IEventGuardControl;

public class SimpleEventGuardStrategy<T extends AItemEvent> implements IEventGuardStrategy<T> {

    private int minimumIntervalBetween;
    private IItemEventFilter filter;
    private IEventGuardControl<T> control;

    public SimpleEventGuardStrategy(int minimumIntervalBetween, IItemEventFilter filter, IEventGuardControl<T> control) {
        this.minimumIntervalBetween = minimumIntervalBetween;
        this.filter = filter;
        this.control = control;
    }

    @Override
    public int getBanDelay(T originEvent) {
        // The originating event is ignored and minimumIntervalBetween is returned unchanged as the
        // ban delay.
        return minimumIntervalBetween;
    }

    @Override
    public IItemEventFilter getFilter(T originEvent) {
        return filter;
    }

    @Override
    public IEventGuardControl<T> getControl(T originEvent) {
        return control;
    }
}
