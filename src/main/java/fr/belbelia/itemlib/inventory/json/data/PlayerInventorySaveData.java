/*
 * One player's inventory save, held in memory and written to JSON: owner UUID, Base64 inventory,
 * recovery config, and IDs of the condition-action pairs registered for it.
 */
package fr.belbelia.itemlib.inventory.json.data;

import java.util.Set;
import java.util.UUID;

public class PlayerInventorySaveData {
	private final UUID playerUUID;
	/**
	 * Serialized player inventory, in Base64
	 */
	private final String inventoryBase64;
	private final InventoryRecoverConfig inventoryRecoverConfig;
	/**
	 * ID of all the current enabled condition action pairs
	 */
	private final Set<UUID> currentConditionActionPairsIds;

	public PlayerInventorySaveData(UUID playerUUID, String inventoryBase64, InventoryRecoverConfig inventoryRecoverConfig, Set<UUID> currentConditionActionPairsIds) {
		this.playerUUID = playerUUID;
		this.inventoryBase64 = inventoryBase64;
		this.inventoryRecoverConfig = inventoryRecoverConfig;
		this.currentConditionActionPairsIds = currentConditionActionPairsIds;
	}

	public UUID getPlayerUUID() {
		return playerUUID;
	}

	public String getInventoryBase64() {
		return inventoryBase64;
	}

	public InventoryRecoverConfig getInventoryRecoverConfig() {
		return inventoryRecoverConfig;
	}

	/**
	 * Returns the stored set itself, so callers add IDs after registering pairs and clear or
	 * filter it in place.
	 */
	public Set<UUID> getCurrentConditionActionPairsIds() {
		return currentConditionActionPairsIds;
	}
}
