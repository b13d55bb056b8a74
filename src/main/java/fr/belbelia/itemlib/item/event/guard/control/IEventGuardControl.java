package fr.belbelia.itemlib.item.event.guard.control;

import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;

import java.util.Arrays;
import java.util.Collection;
import java.util.function.BiPredicate;
import java.util.function.Function;

/**
 * Interface for specifying equality checks on {@link AItemEvent}.
 * @param <T> - Event type, see {@link AItemEvent}
 */
public interface IEventGuardControl<T extends AItemEvent> {

    /**
     * Returns an {@link FieldsEqualityEventGuardControl} of a collection from the provided variadic arguments.
     * @param fieldFetchers - Variadic of getters for the event fields
     * @return - {@link FieldsEqualityEventGuardControl} control from the variadic arguments, empty by default.
     *************************************************************************************************************
     */
    @SafeVarargs
    static <T extends AItemEvent> IEventGuardControl<T> fieldsEquals(Function<T, ?> ... fieldFetchers) {
        // Arrays.asList wraps the varargs array without copying, so the control sees later writes
        // to that array.
        return fieldsEquals(Arrays.asList(fieldFetchers));
    }
    /**
     * Returns an {@link FieldsEqualityEventGuardControl} instance from the provided collection of field getters.
     * @param fieldFetchers - Getters for the event fields
     * @return - {@link FieldsEqualityEventGuardControl} control from the provided collections,
     * empty by default.
     *************************************************************************************************************
     */
    static <T extends AItemEvent> IEventGuardControl<T> fieldsEquals(Collection<Function<T, ?>> fieldFetchers) {
        // Every field must be equal for the events to count as the same, for example two fetchers
        // both returning 3 for each event.
        return new FieldsEqualityEventGuardControl<>(fieldFetchers);
    }

    /**
     * Returns an {@link PredicatesEventGuardControl} of a collection from the provided variadic arguments.
     * @param eventComparators - Variadic of event comparator predicates
     * @return - {@link PredicatesEventGuardControl} control from the variadic arguments, empty by default.
     *************************************************************************************************************
     */
    @SafeVarargs
    static <T extends AItemEvent> IEventGuardControl<T> predicates(BiPredicate<T, T> ... eventComparators) {
        // Arrays.asList wraps the varargs array without copying, so the control sees later writes
        // to that array.
        return predicates(Arrays.asList(eventComparators));
    }
    /**
     * Returns a {@link PredicatesEventGuardControl} instance from the provided collection of bi predicates.
     * @param eventComparators - Event bi-predicates
     * @return - {@link PredicatesEventGuardControl} control from the provided collections, empty by default.
     *************************************************************************************************************
     */
    static <T extends AItemEvent> IEventGuardControl<T> predicates(Collection<BiPredicate<T, T>> eventComparators) {
        // Every predicate must return true; calling this with none gives a control that always
        // returns true.
        return new PredicatesEventGuardControl<>(eventComparators);
    }

    /**
     * Returns an {@link AllMatchEventGuardControl} of a collection from the provided variadic arguments.
     * @param eventGuards - Variadic of inner {@link IEventGuardControl}
     * @return - {@link AllMatchEventGuardControl} control from the variadic arguments, empty by default.
     *************************************************************************************************************
     */
    @SafeVarargs
    static <T extends AItemEvent> IEventGuardControl<T> allMatch(IEventGuardControl<T> ... eventGuards) {
        // With no arguments the list is empty and the resulting control always returns true.
        return allMatch(Arrays.asList(eventGuards));
    }
    /**
     * Returns an {@link AllMatchEventGuardControl} instance from the provided collection of inner
     * {@link IEventGuardControl}.
     * @param eventGuards - collection of inner {@link IEventGuardControl} instances.
     * @return - {@link AllMatchEventGuardControl} control from the provided collections, empty by default.
     *************************************************************************************************************
     */
    static <T extends AItemEvent> IEventGuardControl<T> allMatch(Collection<IEventGuardControl<T>> eventGuards) {
        // Nested controls are evaluated in the iteration order of the given collection.
        return new AllMatchEventGuardControl<>(eventGuards);
    }

    /**
     * Returns an {@link AnyMatchEventGuardControl} of a collection from the provided variadic arguments.
     * @param eventGuards - Variadic of inner {@link IEventGuardControl}
     * @return - {@link AnyMatchEventGuardControl} control from the variadic arguments, empty by default.
     *************************************************************************************************************
     */
    @SafeVarargs
    static <T extends AItemEvent> IEventGuardControl<T> anyMatch(IEventGuardControl<T> ... eventGuards) {
        // With no arguments the list is empty and the resulting control still returns true, unlike
        // a plain anyMatch.
        return anyMatch(Arrays.asList(eventGuards));
    }
    /**
     * Returns an {@link AnyMatchEventGuardControl} instance from the provided collection of inner
     * {@link IEventGuardControl}.
     * @param eventGuards - collection of inner {@link IEventGuardControl} instances.
     * @return - {@link AnyMatchEventGuardControl} control from the provided collections, empty by default.
     *************************************************************************************************************
     */
    static <T extends AItemEvent> IEventGuardControl<T> anyMatch(Collection<IEventGuardControl<T>> eventGuards) {
        // Returns true if any inner control does, or if the collection is empty.
        return new AnyMatchEventGuardControl<>(eventGuards);
    }

    /**
     * Returns an {@link AnnotatedFieldsEqualityEventGuardControl} instance from the provided event class annotations.
     * @param itemEventClass - Class containing {@link fr.belbelia.itemlib.item.event.guard.provider.EventGuardField}
     * @param onlyUseDefaults - Use the default option from {@link fr.belbelia.itemlib.item.event.guard.provider.EventGuardField}: true or all
     * @return - {@link AnnotatedFieldsEqualityEventGuardControl}
     *************************************************************************************************************
     */
    static <T extends AItemEvent> IEventGuardControl<T> fromAnnotations(Class<T> itemEventClass, boolean onlyUseDefaults) {
        // The event class is scanned right away, so annotation errors show up here rather than
        // during event checks.
        return new AnnotatedFieldsEqualityEventGuardControl<>(itemEventClass, onlyUseDefaults);
    }

    /**
     * Returns an empty {@link ClassesEqualityEventGuardControl} instance. Slightly more optimized than other
     * controls since it doesn't need to check on the events.
     * @return - {@link ClassesEqualityEventGuardControl}.
     *************************************************************************************************************
     */
    static <T extends AItemEvent> IEventGuardControl<T> classesEquals() {
        // This control never reads the events, so it costs nothing per check.
        return new ClassesEqualityEventGuardControl<>();
    }

    /**
     * Returns the application default event guard control. See {@link IEventGuardControl#classesEquals()}.
     * @return - {@link ClassesEqualityEventGuardControl}.
     *************************************************************************************************************
     */
    static <T extends AItemEvent> IEventGuardControl<T> defaultControl() {
        // Change this to change the fallback used by every provider with no registered labels.
        return IEventGuardControl.classesEquals();
    }

    /**
     * Checks equality of two event, checks specified in the {@link IEventGuardControl} implementation.
     * @param previousEvent - Previous event checked against.
     * @param newEvent - Incoming event checked-in.
     * @return - True if the control matches, false otherwise.
     *************************************************************************************************************
     */
    boolean areSame(T previousEvent, T newEvent);

}
