package fr.belbelia.itemlib.item.event.guard.control;

import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;

import java.util.Collection;

/**
 * Returns true only-if at least one inner {@link IEventGuardControl} returns true. If no inner control is set,
 * returns true. Inner controls can be nested.
 * @param <T> - Event type, see {@link AItemEvent}
 */
class AnyMatchEventGuardControl<T extends AItemEvent> implements IEventGuardControl<T> {

    /**
     * The collection is kept as given, not copied, so later changes to it change what this control
     * checks.
     */
    private Collection<IEventGuardControl<T>> eventGuards;

    public AnyMatchEventGuardControl(Collection<IEventGuardControl<T>> eventGuards) {
        this.eventGuards = eventGuards;
    }

    @Override
    public boolean areSame(T previousEvent, T newEvent) {
        // Needed because anyMatch on an empty stream is false, while an empty control must return
        // true.
        if (eventGuards.isEmpty()) return true;
        // Stops at the first inner control that returns true.
        return this.eventGuards.stream().anyMatch(eventGuard -> eventGuard.areSame(previousEvent, newEvent));
    }
}
