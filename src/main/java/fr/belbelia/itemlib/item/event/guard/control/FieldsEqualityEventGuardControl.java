package fr.belbelia.itemlib.item.event.guard.control;

import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;

import java.util.Collection;
import java.util.Objects;
import java.util.function.Function;

/**
 * Returns true if all of the getter functions provided returns the same values for both events. If no function
 * is set, returns true.
 * @param <T> - Event type, see {@link AItemEvent}
 */
class FieldsEqualityEventGuardControl<T extends AItemEvent> implements IEventGuardControl<T> {

    /**
     * The collection is kept as given, not copied, so later changes to it change what this control
     * checks.
     */
    private Collection<Function<T, ?>> fieldFetchers;

    public FieldsEqualityEventGuardControl(Collection<Function<T, ?>> fieldFetchers) {
        this.fieldFetchers = fieldFetchers;
    }

    @Override
    public boolean areSame(T previousEvent, T newEvent) {
        // allMatch on an empty stream is already true, so this early return only makes the empty
        // case explicit.
        if (fieldFetchers.isEmpty()) return true;
        return this.fieldFetchers.stream().allMatch(fieldFetcher -> {
            final Object previousField = fieldFetcher.apply(previousEvent);
            final Object newField = fieldFetcher.apply(newEvent);
            // Null-safe: two null field values count as equal, while a null and a non-null value
            // do not.
            return Objects.equals(previousField, newField);
        });
    }
}
