/*
 * Wraps a plain (source event, ItemLib) function in the event wrapper library's transformer type
 * and tags it with ItemEventTransformerHandler as its handler class. On apply it finds the ItemLib
 * instance tied to the calling plugin and passes it to the function with the source event.
 */
package fr.belbelia.itemlib.item.event.transformer.attr;

import fr.belbelia.eventwrapperlib.transformer.attr.AEventTransformer;
import fr.belbelia.itemlib.ItemLib;
import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;
import fr.belbelia.itemlib.item.event.transformer.handler.ItemEventTransformerHandler;

import java.util.function.BiFunction;

import org.bukkit.event.Event;
import org.bukkit.plugin.java.JavaPlugin;

public class ItemEventTransformer<T extends Event, U extends AItemEvent> extends AEventTransformer<T, U> {
    /**
     * This function may return null to produce no event, as the sprint transformer does.
     */
    private final BiFunction<T, ItemLib, U> transformer;

    public ItemEventTransformer(Class<T> sourceClass, Class<U> destinationEventClass, BiFunction<T, ItemLib, U> transformer) {
        super(sourceClass, destinationEventClass, ItemEventTransformerHandler.class);
        this.transformer = transformer;
    }

    @Override
    protected U apply(JavaPlugin plugin, T source) {
        ItemLib itemLib = ItemLib.getInstance(plugin);
        return transformer.apply(source, itemLib);
    }

    public BiFunction<T, ItemLib, U> getTransformer() {
        return transformer;
    }
}
