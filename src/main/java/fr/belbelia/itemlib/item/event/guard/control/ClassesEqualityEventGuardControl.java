package fr.belbelia.itemlib.item.event.guard.control;

import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;

/**
 * Always returns true, without checking the {@link AItemEvent}'s. Used as default control.
 * @param <T> - Event type, see {@link AItemEvent}
 */
class ClassesEqualityEventGuardControl<T extends AItemEvent> implements IEventGuardControl<T> {

    @Override
    public boolean areSame(T previousEvent, T newEvent) {
        // Events of different classes never reach this check, so nothing is left to compare.
        return true;
    }

}
