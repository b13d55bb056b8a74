package fr.belbelia.itemlib.item.event.guard.control;

import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;

import java.util.Collection;

/**
 * Returns true only-if all the inner {@link IEventGuardControl} controls return true. If no inner control is set,
 * returns true. Inner controls can be nested.
 * @param <T> - Event type, see {@link AItemEvent}
 */
class AllMatchEventGuardControl<T extends AItemEvent> implements IEventGuardControl<T> {

    /**
     * The collection is kept as given, not copied, so later changes to it change what this control
     * checks.
     */
    private Collection<IEventGuardControl<T>> eventGuards;

    public AllMatchEventGuardControl(Collection<IEventGuardControl<T>> eventGuards) {
        this.eventGuards = eventGuards;
    }

    @Override
    public boolean areSame(T previousEvent, T newEvent) {
        // allMatch on an empty stream is already true, so this early return only makes the empty
        // case explicit.
        if (eventGuards.isEmpty()) return true;
        // Stops at the first inner control that returns false; later controls are not called.
        return this.eventGuards.stream().allMatch(eventGuard -> eventGuard.areSame(previousEvent, newEvent));
    }

}
