/*
 * Pairs a source Bukkit event class and a destination item event class with a predicate on the
 * destination event. Shorter constructors default the source to Event.class and the predicate to
 * always-true.
 */
package fr.belbelia.itemlib.item.event.transformer.handler;

import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;

import java.util.function.Predicate;

import org.bukkit.event.Event;

class ItemEventFilter<T extends AItemEvent> {
    private Class<? extends Event> sourceEventClass;
    private Class<T> destinationEventClass;
    private Predicate<T> destinationEventPredicate;

    /* Constructors */
    ItemEventFilter(Class<? extends Event> sourceEventClass, Class<T> destinationEventClass, Predicate<T> destinationEventPredicate) {
        this.sourceEventClass = sourceEventClass;
        this.destinationEventClass = destinationEventClass;
        this.destinationEventPredicate = destinationEventPredicate;
    }

    ItemEventFilter(Class<? extends Event> sourceEventClass, Class<T> destinationEventClass) {
        this(sourceEventClass, destinationEventClass, t -> true);
    }

    ItemEventFilter(Class<T> destinationEventClass, Predicate<T> destinationEventPredicate) {
        // Event.class is the broadest source class; the source class is stored here but not
        // checked by testDestinationEvent.
        this(Event.class, destinationEventClass, destinationEventPredicate);
    }

    ItemEventFilter(Class<T> destinationEventClass) {
        this(Event.class, destinationEventClass);
    }

    /* Methods */
    public Class<? extends Event> getSourceEventClass() {
        return sourceEventClass;
    }

    public Class<T> getDestinationEventClass() {
        return destinationEventClass;
    }

    public boolean testDestinationEvent(AItemEvent event) {
        // The class check comes first so the cast below cannot fail; subclasses of the destination
        // class also pass.
        if(!this.destinationEventClass.isAssignableFrom(event.getClass())) {
            return false;
        }
        return this.destinationEventPredicate.test(this.destinationEventClass.cast(event));
    }
}
