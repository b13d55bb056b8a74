package fr.belbelia.itemlib.item.event.guard.control;

import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;

import java.util.Collection;
import java.util.function.BiPredicate;

/**
 * Returns true if all the specified predicates match. If no predicate is specified, returns true.
 * @param <T> - Event type, see {@link AItemEvent}
 */
class PredicatesEventGuardControl<T extends AItemEvent> implements IEventGuardControl<T> {

    private Collection<BiPredicate<T, T>> eventComparators;

    public PredicatesEventGuardControl(Collection<BiPredicate<T, T>> eventComparators) {
        this.eventComparators = eventComparators;
    }

    @Override
    public boolean areSame(T previousEvent, T newEvent) {
        if (eventComparators.isEmpty()) return true;
        return this.eventComparators.stream().allMatch(eventComporator -> eventComporator.test(previousEvent, newEvent));
    }

}
