/*
 * Wraps a single control built from the event class's EventGuardField annotations and delegates
 * every comparison to it; the constructor chooses once between the provider's default control and
 * its control over all annotated fields.
 */
package fr.belbelia.itemlib.item.event.guard.control;

import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;
import fr.belbelia.itemlib.item.event.guard.provider.AnnotationEventGuardControlProvider;

/**
 * Control which checks equality based on fields annotated with
 * {@link fr.belbelia.itemlib.item.event.guard.provider.EventGuardField}.
 * @param <T> - Event type, see {@link AItemEvent}
 */
class AnnotatedFieldsEqualityEventGuardControl<T extends AItemEvent> implements IEventGuardControl<T> {

    private IEventGuardControl<T> baseControl;

    public AnnotatedFieldsEqualityEventGuardControl(Class<T> itemEventClass, boolean onlyUseDefaults) {
        final AnnotationEventGuardControlProvider<T> provider = new AnnotationEventGuardControlProvider<>(itemEventClass);
        // When true, only fields marked usedByDefault are compared; otherwise every annotated
        // field, including inherited ones, must be equal.
        if (onlyUseDefaults) baseControl = provider.getDefaultControl();
        else baseControl = provider.getAllControl();
    }

    @Override
    public boolean areSame(T previousEvent, T newEvent) {
        return this.baseControl.areSame(previousEvent, newEvent);
    }
}
