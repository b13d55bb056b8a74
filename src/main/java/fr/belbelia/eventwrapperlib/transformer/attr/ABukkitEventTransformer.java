/*
 * Base for transformers that turn one Bukkit event type into another. It fixes the handler class
 * to BukkitEventTransformerHandler, so the transformer manager routes every such transformer to
 * that handler.
 */
package fr.belbelia.eventwrapperlib.transformer.attr;

import fr.belbelia.eventwrapperlib.transformer.handler.bukkit.BukkitEventTransformerHandler;

import org.bukkit.event.Event;

public abstract class ABukkitEventTransformer<T extends Event, U extends Event> extends AEventTransformer<T, U> {

    public ABukkitEventTransformer(Class<T> sourceClass, Class<U> destinationEventClass) {
        super(sourceClass, destinationEventClass, BukkitEventTransformerHandler.class);
    }

}
