/*
 * Describes a conversion from a source object to a Bukkit event. It carries the source and
 * destination classes and the handler class that the transformer manager uses to find the handler
 * for it. Callers go through transform, which checks the input type and then delegates to the
 * subclass's apply. Identity rests on a random UUID, so equals and hashCode ignore the classes
 * entirely.
 */
package fr.belbelia.eventwrapperlib.transformer.attr;

import fr.belbelia.eventwrapperlib.transformer.handler.parent.AEventTransformerHandler;

import java.util.Objects;
import java.util.UUID;

import org.bukkit.event.Event;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class AEventTransformer<T, U extends Event> {

    /**
     * Drawn fresh for each instance, so two transformers built from identical arguments still
     * differ in equals and hashCode and can both sit in the same set.
     */
    protected final UUID id;

    protected final Class<T> sourceClass;
    protected final Class<U> destinationEventClass;

    protected final Class<? extends AEventTransformerHandler> handlerClass;

    protected AEventTransformer(Class<T> sourceClass, Class<U> destinationEventClass, Class<? extends AEventTransformerHandler> handlerClass) {
        this.id = UUID.randomUUID();
        this.sourceClass = sourceClass;
        this.destinationEventClass = destinationEventClass;
        this.handlerClass = handlerClass;
    }

    public U transform(JavaPlugin plugin, T source) {
        // A null source, or one not assignable to sourceClass, returns null here, so apply only
        // ever receives a non-null object of the declared type.
        if (!sourceClass.isInstance(source)) {
            return null;
        }
        return apply(plugin, sourceClass.cast(source));
    }

    protected abstract U apply(JavaPlugin plugin, T source);

    public UUID getId() {
        return id;
    }

    public Class<T> getSourceClass() {
        return sourceClass;
    }

    public Class<U> getDestinationEventClass() {
        return destinationEventClass;
    }

    public Class<? extends AEventTransformerHandler> getHandlerClass() {
        return handlerClass;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AEventTransformer<?, ?> that = (AEventTransformer<?, ?>) o;
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
