/*
 * Bukkit listener bound to one exact event class that passes each received event to a set of
 * transformers and fires every produced event. register hooks execute into Bukkit's plugin
 * manager, while pushTransformer and removeTransformer maintain the set. hasTransformersRegistered
 * lets the owning handler decide when to drop the listener. preTest and postTest are hooks that
 * subclasses can override to filter events before and after transformation; both accept everything
 * by default.
 */
package fr.belbelia.eventwrapperlib.transformer.handler.bukkit;

import fr.belbelia.eventwrapperlib.EventWrapperLib;
import fr.belbelia.eventwrapperlib.transformer.attr.AEventTransformer;
import fr.belbelia.eventwrapperlib.transformer.handler.parent.AEventTransformerHandler;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitEventListener<T extends Event> implements Listener {

    private final EventWrapperLib eventWrapperLib;
    private final Class<T> eventClass;
    /**
     * Relies on the transformers' id-based equality, so pushing the same instance twice keeps a
     * single entry.
     */
    private final Set<AEventTransformer<T, ? extends Event>> transformers;

    /**
     * Empty anonymous listener handed to Bukkit as the registration owner, alongside the executor
     * this::execute.
     */
    private final Listener listener;

    protected BukkitEventListener(EventWrapperLib eventWrapperLib, Class<T> eventClass) {
        this.eventWrapperLib = eventWrapperLib;
        this.eventClass = eventClass;
        this.transformers = new HashSet<>();

        this.listener = new Listener() {};
    }

    protected void pushTransformer(AEventTransformer<? extends Event, ? extends Event> transformer) {
        //noinspection unchecked
        AEventTransformer<T, ? extends Event> castedTransformer = (AEventTransformer<T, ? extends Event>) transformer;

        // The owning handler keys listeners by source class, so a mismatch means a transformer
        // reached the wrong listener. It fails loudly here, while removeTransformer silently
        // ignores the same case.
        if (!castedTransformer.getSourceClass().equals(eventClass)) {
            throw new IllegalStateException(String.format("(BukkitEventListener) Listened Event and EventTransformer does not match (got: %s, listening: %s)", castedTransformer.getSourceClass(), eventClass));
        }
        transformers.add(castedTransformer);
    }

    protected void removeTransformer(AEventTransformer<? extends Event, ? extends Event> transformer) {
        //noinspection unchecked
        AEventTransformer<T, ? extends Event> castedTransformer = (AEventTransformer<T, ? extends Event>) transformer;

        if (!castedTransformer.getSourceClass().equals(eventClass)) {
            return;
        }
        transformers.remove(castedTransformer);
    }

    protected boolean hasTransformersRegistered() {
        return !transformers.isEmpty();
    }

    private void execute(Listener listener, Event previousEvent) {
        JavaPlugin plugin = eventWrapperLib.getPlugin();

        // Exact class comparison: an event whose runtime class is a subclass of eventClass is
        // skipped rather than transformed.
        if (!eventClass.equals(previousEvent.getClass())) {
            return;
        }

        //noinspection unchecked
        T castedEvent = (T) previousEvent;

        if (!preTest(castedEvent)) {
            return;
        }

        // Every transformer receives the same source event object, and the order follows the
        // HashSet, so no order among transformers is defined.
        for (AEventTransformer<T, ? extends Event> transformer : transformers) {
            handleEventTransformation(transformer, castedEvent);
        }
    }

    protected boolean preTest(T castedEvent) {
        return true;
    }

    protected boolean postTest(T castedEvent, Event newEvent) {
        return true;
    }

    protected void handleEventTransformation(AEventTransformer<T, ? extends Event> transformer, T castedEvent) {
        JavaPlugin plugin = eventWrapperLib.getPlugin();
        // newEvent is null when the transformer's type check fails, and postTest receives it as
        // is.
        Event newEvent = transformer.transform(plugin, castedEvent);

        if (!postTest(castedEvent, newEvent)) {
         return;
        }

        AEventTransformerHandler.callEvent(plugin, newEvent);
    }

    public void register(JavaPlugin plugin) {
        // Registered at LOW priority with ignoreCancelled false, so execute also runs for events
        // that another listener has already cancelled.
        Bukkit.getPluginManager().registerEvent(eventClass, listener, EventPriority.LOW, this::execute, plugin, false);
    }
}
