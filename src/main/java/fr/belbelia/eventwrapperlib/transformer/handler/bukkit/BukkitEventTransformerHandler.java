/*
 * Concrete Bukkit handler for ABukkitEventTransformer instances that reuses the generic
 * per-source-class listener logic unchanged. It declares Event as both source and destination
 * type, so it accepts any Bukkit-to-Bukkit transformer naming this handler class.
 */
package fr.belbelia.eventwrapperlib.transformer.handler.bukkit;

import fr.belbelia.eventwrapperlib.EventWrapperLib;
import fr.belbelia.eventwrapperlib.transformer.attr.ABukkitEventTransformer;
import fr.belbelia.eventwrapperlib.transformer.strategy.ATransformerLoadStrategy;

import org.bukkit.event.Event;

public class BukkitEventTransformerHandler extends AGenericBukkitEventTransformerHandler<ABukkitEventTransformer> {

    public BukkitEventTransformerHandler(EventWrapperLib eventWrapperLib, ATransformerLoadStrategy<ABukkitEventTransformer> loadStrategy) {
        super(eventWrapperLib, loadStrategy, Event.class, Event.class, ABukkitEventTransformer.class);
    }

}
