/*
 * Keeps two sets of transformers: the ones available, filled from the load strategy or by manual
 * registration, and the ones in use. Subclasses decide what enabling and disabling a transformer
 * means. loadAvailableTransformers merges what the strategy yields into the available set.
 * useTransformer and stopTransformer move transformers in and out of the used set and call the
 * subclass hooks. The static callEvent helper fires a Bukkit event on the thread Bukkit expects
 * for it.
 */
package fr.belbelia.eventwrapperlib.transformer.handler.parent;

import com.google.gson.reflect.TypeToken;

import fr.belbelia.eventwrapperlib.EventWrapperLib;
import fr.belbelia.eventwrapperlib.transformer.attr.AEventTransformer;
import fr.belbelia.eventwrapperlib.transformer.strategy.ATransformerLoadStrategy;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class AEventTransformerHandler<T extends AEventTransformer> {
    protected final EventWrapperLib eventWrapperLib;

    private final ATransformerLoadStrategy<T> loadStrategy;
    /**
     * The only field used by equals and hashCode, so two handlers of the same runtime class built
     * for the same type count as equal.
     */
    private final Type transformersType;

    protected final Set<T> usedTransformers = new HashSet<>();
    protected final Set<T> availableTransformers = new HashSet<>();

    public AEventTransformerHandler(EventWrapperLib eventWrapperLib, ATransformerLoadStrategy<T> loadStrategy, Type transformersClass) {
        this.eventWrapperLib = eventWrapperLib;
        this.loadStrategy = loadStrategy;

        this.transformersType = transformersClass;
    }
    /**
     * Builds the parameterized type rawTransformerClass<sourceObjectsClass,
     * destinationBukkitEventClass> through Gson's TypeToken. For example, raw type R with A and B
     * gives R<A, B>.
     */
    public AEventTransformerHandler(EventWrapperLib eventWrapperLib, ATransformerLoadStrategy<T> loadStrategy, Class<?> sourceObjectsClass, Class<? extends Event> destinationBukkitEventClass, Type rawTransformerClass) {
        this(
                eventWrapperLib, loadStrategy,
                TypeToken.getParameterized(rawTransformerClass, sourceObjectsClass, destinationBukkitEventClass).getType()
        );
    }

    /**
     * Adds to the available set rather than replacing it, so repeated calls accumulate, and
     * manually registered transformers survive a reload.
     */
    public void loadAvailableTransformers() {
        Set<T> loadedTransformers = loadStrategy.loadTransformers();
        availableTransformers.addAll(loadedTransformers);
    }
    public void registerAvailableTransformers(Collection<T> transformers) {
        transformers.forEach(this::registerAvailableTransformer);
    }
    public void registerAvailableTransformer(T transformer) {
        availableTransformers.add(transformer);
    }
    public void unregisterAvailableTransformers(Collection<T> transformers) {
        transformers.forEach(this::unregisterAvailableTransformer);
    }
    public void unregisterAvailableTransformer(T transformer) {
        availableTransformers.remove(transformer);
    }

    public void useTransformers(Collection<T> transformers) {
        transformers.forEach(this::useTransformer);
    }
    /**
     * The transformer is not checked against availableTransformers, and the hook runs after it is
     * recorded as used.
     */
    public void useTransformer(T transformer) {
        usedTransformers.add(transformer);
        enableTransformer(transformer);
    }
    protected abstract void enableTransformer(T transformer);

    public void stopTransformers(Collection<T> transformers) {
        transformers.forEach(this::stopTransformer);
    }
    public void stopTransformer(T transformer) {
        // disableTransformer runs only when the transformer was actually in use, so stopping an
        // unused or already stopped transformer does nothing.
        boolean removed = usedTransformers.remove(transformer);
        if (removed) {
            disableTransformer(transformer);
        }
    }
    protected abstract void disableTransformer(T transformer);

    /**
     * Both getters return read-only views that still reflect later changes to the underlying sets.
     */
    public Set<T> getUsedTransformers() {
        return Collections.unmodifiableSet(usedTransformers);
    }
    public Set<T> getAvailableTransformers() {
        return Collections.unmodifiableSet(availableTransformers);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing runtime classes means handlers of different subclasses are never equal, even
        // with the same transformersType.
        if (o == null || getClass() != o.getClass()) return false;
        AEventTransformerHandler<?> that = (AEventTransformerHandler<?>) o;
        return Objects.equals(transformersType, that.transformersType);
    }
    @Override
    public int hashCode() {
        return Objects.hash(transformersType);
    }

    /** Util methods */

    public static void callEvent(JavaPlugin plugin, Event event) {
        // A null event is ignored silently.
        if (event == null) {
            return;
        }
        // Asynchronous events are fired from a scheduler worker thread. Synchronous events are
        // fired directly on the primary thread, or otherwise handed to the scheduler to run on it,
        // since Bukkit requires synchronous events there.
        if (event.isAsynchronous()) {
            Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> Bukkit.getPluginManager().callEvent(event));
        } else if (Bukkit.isPrimaryThread()) {
            Bukkit.getPluginManager().callEvent(event);
        } else {
            Bukkit.getScheduler().runTask(plugin, () -> Bukkit.getPluginManager().callEvent(event));
        }
    }
}
