/*
 * Bukkit-to-Bukkit transformer whose conversion is supplied as a function taking the plugin and
 * the source event, so callers can define a transformer without subclassing. apply forwards both
 * arguments to that function and returns its result unchanged.
 */
package fr.belbelia.eventwrapperlib.transformer.attr;

import java.util.function.BiFunction;

import org.bukkit.event.Event;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitLambdaEventTransformer<T extends Event, U extends Event> extends ABukkitEventTransformer<T, U> {

    private final BiFunction<JavaPlugin, T, U> transformer;

    public BukkitLambdaEventTransformer(Class<T> sourceClass, Class<U> destinationEventClass, BiFunction<JavaPlugin, T, U> transformer) {
        super(sourceClass, destinationEventClass);
        this.transformer = transformer;
    }

    public BiFunction<JavaPlugin, T, U> getTransformer() {
        return transformer;
    }

    @Override
    protected U apply(JavaPlugin plugin, T previousEvent) {
        return transformer.apply(plugin, previousEvent);
    }
}
