/*
 * Bukkit handler that turns enabling and disabling transformers into Bukkit listener
 * registrations. It keeps one BukkitEventListener per source event class, shared by every enabled
 * transformer with that source class. enableTransformer creates and registers the listener on
 * first use and then adds the transformer to it. disableTransformer removes the transformer and
 * drops the listener once it holds none. Subclasses can override createListener to supply a
 * listener with custom pre or post checks.
 */
package fr.belbelia.eventwrapperlib.transformer.handler.bukkit;

import fr.belbelia.eventwrapperlib.EventWrapperLib;
import fr.belbelia.eventwrapperlib.transformer.attr.AEventTransformer;
import fr.belbelia.eventwrapperlib.transformer.handler.parent.AEventTransformerHandler;
import fr.belbelia.eventwrapperlib.transformer.strategy.ATransformerLoadStrategy;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public abstract class AGenericBukkitEventTransformerHandler<T extends AEventTransformer> extends AEventTransformerHandler<T> {

    /**
     * Keyed by source event class; an entry exists only while its listener holds at least one
     * transformer, as the enable and disable methods below maintain it.
     */
    private final Map<Class<? extends Event>, BukkitEventListener<? extends Event>> bukkitListeners;

    public AGenericBukkitEventTransformerHandler(EventWrapperLib eventWrapperLib, ATransformerLoadStrategy<T> loadStrategy, Type handledTransformerClass) {
        super(eventWrapperLib, loadStrategy, handledTransformerClass);

        this.bukkitListeners = new HashMap<>();
    }

    public AGenericBukkitEventTransformerHandler(EventWrapperLib eventWrapperLib, ATransformerLoadStrategy<T> loadStrategy, Class<? extends Event> sourceObjectsClass, Class<? extends Event> destinationBukkitEventClass, Type rawTransformerClass) {
        super(eventWrapperLib, loadStrategy, sourceObjectsClass, destinationBukkitEventClass, rawTransformerClass);

        this.bukkitListeners = new HashMap<>();
    }

    protected BukkitEventListener<? extends Event> createListener(Class<? extends Event> sourceEventClass) {
        return new BukkitEventListener<>(eventWrapperLib, sourceEventClass);
    }

    @Override
    protected void enableTransformer(T transformer) {
        Class<? extends Event> sourceEventClass = transformer.getSourceClass();

        BukkitEventListener<? extends Event> bukkitEventListener = bukkitListeners.get(sourceEventClass);
        // Only the first transformer for a source class creates and registers a listener. A second
        // transformer with the same source, such as two both converting PlayerJoinEvent, just
        // joins the existing listener's set, so Bukkit is hooked once per source class.
        if (bukkitEventListener == null) {
            bukkitEventListener = createListener(sourceEventClass);
            bukkitListeners.put(sourceEventClass, bukkitEventListener);

            bukkitEventListener.register(eventWrapperLib.getPlugin());
        }

        bukkitEventListener.pushTransformer(transformer);
    }

    @Override
    protected void disableTransformer(T transformer) {
        Class<? extends Event> sourceEventClass = transformer.getSourceClass();

        BukkitEventListener<? extends Event> bukkitEventListener = bukkitListeners.get(sourceEventClass);
        if (bukkitEventListener != null) {
            bukkitEventListener.removeTransformer(transformer);
        }
        // Dropping the map entry means a later enableTransformer for this source class builds and
        // registers a new listener instead of reusing this one.
        if (bukkitEventListener != null && !bukkitEventListener.hasTransformersRegistered()) {
            bukkitListeners.remove(sourceEventClass);

            HandlerList.unregisterAll(bukkitEventListener);
        }
    }

}
