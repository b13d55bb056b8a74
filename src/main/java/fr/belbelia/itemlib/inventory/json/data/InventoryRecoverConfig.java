/*
 * Maps each event condition that should hand a player's saved inventory back to the listener
 * config it is registered with.
 */
package fr.belbelia.itemlib.inventory.json.data;

import fr.belbelia.eventwrapperlib.data.condition.EventCondition;
import fr.belbelia.eventwrapperlib.data.config.EventListenerConfig;
import fr.belbelia.itemlib.inventory.presets.InventoryRecoverPresets;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.event.player.PlayerEvent;

public class InventoryRecoverConfig {
	private final Map<EventCondition<? extends PlayerEvent>, EventListenerConfig> eventsData;

	public InventoryRecoverConfig() {
		eventsData = new HashMap<>();
	}

	/**
	 * The given map is stored as passed, not copied.
	 */
	public InventoryRecoverConfig(Map<EventCondition<? extends PlayerEvent>, EventListenerConfig> eventsData) {
		this.eventsData = eventsData;
	}

	/**
	 * Each preset contributes its condition as key and its config as value; two presets with equal
	 * conditions make Collectors.toMap throw IllegalStateException.
	 */
	public InventoryRecoverConfig(InventoryRecoverPresets... presets) {
		eventsData = Arrays.stream(presets)
				.collect(Collectors.toMap(InventoryRecoverPresets::getCondition, InventoryRecoverPresets::getConfig));
	}

	public static InventoryRecoverConfig fromPresets(InventoryRecoverPresets... presets) {
		return new InventoryRecoverConfig(presets);
	}

	public Map<EventCondition<? extends PlayerEvent>, EventListenerConfig> getEventsData() {
		return eventsData;
	}
}
