/*
 * Ready-made pairs of an event condition and a listener config that say which player events
 * trigger inventory recovery. Each constant wraps one Bukkit player event class and adds a
 * predicate only where the trigger needs filtering. All of them listen at HIGHEST priority.
 */
package fr.belbelia.itemlib.inventory.presets;

import fr.belbelia.eventwrapperlib.data.condition.EventCondition;
import fr.belbelia.eventwrapperlib.data.config.EventListenerConfig;

import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

public enum InventoryRecoverPresets {
    /**
     * A null predicate is passed for presets that react to every event of the class. Only the
     * distance preset supplies one.
     */
    REJOIN_SERVER(new EventCondition<>(PlayerJoinEvent.class, null),
            new EventListenerConfig(EventPriority.HIGHEST, true, true)),
    TELEPORT(new EventCondition<>(PlayerTeleportEvent.class, null),
            new EventListenerConfig(EventPriority.HIGHEST, true, false)),
    TELEPORT_MORE_THAN_200_BLOCKS_AWAY(new EventCondition<>(PlayerTeleportEvent.class,
            (plugin, listenerView, playerTeleportEvent) -> {
                // requireNonNull turns a missing location into a NullPointerException inside the
                // predicate rather than a false result.
                final Location from = Objects.requireNonNull(playerTeleportEvent.getFrom());
                final Location to = Objects.requireNonNull(playerTeleportEvent.getTo());
                if (Objects.equals(from.getWorld(), to.getWorld())) { //So we dont call location#distance when world are not equals
                    // Distance is Euclidean in blocks. A teleport from (0,64,0) to (150,64,150) is
                    // about 212 blocks and matches, while one to (100,64,100) is about 141 and
                    // does not. Exactly 200 does not match.
                    return from.distance(to) > 200;
                }
                // Teleports between different worlds never match this preset.
                return false;
            }), new EventListenerConfig(EventPriority.HIGHEST, true, false)),
    CHANGE_WORLD(new EventCondition<>(PlayerChangedWorldEvent.class, null),
            new EventListenerConfig(EventPriority.HIGHEST, true, false)),
    RESPAWN(new EventCondition<>(PlayerRespawnEvent.class, null),
            new EventListenerConfig(EventPriority.HIGHEST, true, false));

    private final EventCondition<? extends PlayerEvent> condition;
    private final EventListenerConfig config;

    InventoryRecoverPresets(final EventCondition<? extends PlayerEvent> condition, final EventListenerConfig config) {
        this.condition = condition;
        this.config = config;
    }

    public EventCondition<? extends PlayerEvent> getCondition() {
        return condition;
    }

    public EventListenerConfig getConfig() {
        return config;
    }
}
