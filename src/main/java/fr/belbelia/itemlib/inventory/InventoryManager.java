package fr.belbelia.itemlib.inventory;

import fr.belbelia.eventwrapperlib.data.action.EventAction;
import fr.belbelia.eventwrapperlib.listener.ConditionActionPair;
import fr.belbelia.itemlib.ItemLib;
import fr.belbelia.itemlib.inventory.json.InventoryFileManager;
import fr.belbelia.itemlib.inventory.json.data.InventoryRecoverConfig;
import fr.belbelia.itemlib.inventory.json.data.PlayerInventorySaveData;
import fr.belbelia.itemlib.inventory.utils.InventoryUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Keeps at most one inventory save per player UUID, mirrored in memory and as one file per player
 * on disk, and registers event handlers that restore the save when one of its conditions fires.
 */
public class InventoryManager {
	/**
	 * Store saved inventories from players
	 */
	private final HashMap<UUID, PlayerInventorySaveData> playerInventorySavePerUUID = new HashMap<>();
	private final ItemLib itemLib;
	private final InventoryFileManager inventoryFileManager;

	/**
	 * Can be set to define the default way to save and recover inventory. Used if saveInventory is called without any config.
	 */
	private InventoryRecoverConfig defaultInventoryRecoverConfig;

	public InventoryManager(ItemLib itemLib) {
		this.itemLib = itemLib;
		this.inventoryFileManager = new InventoryFileManager(itemLib);
		loadPlayersSavedInventories();
	}

	/**
	 * Load all the inventories in memory from the disk.
	 */
	private void loadPlayersSavedInventories() {
		// If two files carry the same player UUID, the one loaded last replaces the other in the
		// map.
		inventoryFileManager.getPlayersInventories().forEach(playerInventorySaveData -> playerInventorySavePerUUID.put(playerInventorySaveData.getPlayerUUID(), playerInventorySaveData));
		// Only the id set is pruned here. Handlers are not registered again, so a save whose ids
		// are all gone stays in memory and on disk until recovered by hand or forced over.
		playerInventorySavePerUUID.forEach((key, value) -> {
			// Forget the condition action pairs that are no longer registered
			value.getCurrentConditionActionPairsIds().removeIf(listenerUUID -> itemLib.getEventManager().getConditionActionPairFrom(listenerUUID) == null);
		});

	}

	// ------------------------------------------------------------------- //
	//                              GETTERS
	// ------------------------------------------------------------------- //
	public InventoryRecoverConfig getDefaultInventoryRecoverConfig() {
		return defaultInventoryRecoverConfig;
	}

	public void setDefaultInventoryRecoverConfig(InventoryRecoverConfig defaultInventoryRecoverConfig) {
		this.defaultInventoryRecoverConfig = defaultInventoryRecoverConfig;
	}

	public PlayerInventorySaveData getPlayerSave(UUID playerUUID) {
		return this.playerInventorySavePerUUID.get(playerUUID);
	}

	// ------------------------------------------------------------------- //
	//                               SAVE
	// ------------------------------------------------------------------- //

	/**
	 * Same as {@link InventoryManager#saveInventory(Player, boolean, InventoryRecoverConfig, boolean)}
	 * but use the default inventory recover config
	 */
	public void saveInventory(Player player, boolean clearAfterSave) {
		saveInventory(player, clearAfterSave, null);
	}

	/**
	 * Same as {@link InventoryManager#saveInventory(Player, boolean, InventoryRecoverConfig, boolean)}
	 * but use the default inventory recover config
	 */
	public void saveInventory(Player player, boolean clearAfterSave,  boolean force) {
		saveInventory(player, clearAfterSave, null, force);
	}

	/**
	 * Same as {@link InventoryManager#saveInventory(Player, boolean, InventoryRecoverConfig, boolean)}
	 * without forcing
	 */
	public void saveInventory(Player player, boolean clearAfterSave, InventoryRecoverConfig inventoryRecoverConfig) {
		saveInventory(player, clearAfterSave, inventoryRecoverConfig, false);
	}
	/**
	 * This function will save inventory of the player on memory and on disk. To clear inventory, only set
	 * parameter `clearAfterSave` to true instead of code :
	 * [ bukkitPlayer.getInventory.clear() ]
	 * @param player Player to save inventory
	 * @param clearAfterSave Call bukkitPlayer.getInventory.clear() if true. false do NOT call it.
	 * @param inventoryRecoverConfig Config defining the events that recover the inventory.
	 *                               If null, the default one is used
	 * @param force You may save player inventory, if the base behaviour is to throw an exception.
	 *              However, this will DELETE the old inventory of the player therefore you may lose
	 *              progressions items of the player.
	 */
	public void saveInventory(Player player, boolean clearAfterSave, InventoryRecoverConfig inventoryRecoverConfig, boolean force)  {
		// Fall back to the default config
		if(inventoryRecoverConfig == null) {
			// A null config with no default set fails before anything is changed, so the inventory
			// is neither copied nor cleared.
			if(defaultInventoryRecoverConfig == null) {
				throw new IllegalArgumentException("Please define a defaultSavingSystemConfig or send a specific inventorySavingConfig as parameter");
			}
			inventoryRecoverConfig = this.defaultInventoryRecoverConfig;
		}

		// If player already has save
		if(playerInventorySavePerUUID.containsKey(player.getUniqueId())) {
			// Either we throw an error
			if(!force) {
				// Without force an existing save is never overwritten. The exception comes before
				// any change to the inventory, the map or the disk.
				throw new IllegalStateException("You're going to override a player's inventory save (name:" + player.getName() + ", uuid:" + player.getUniqueId().toString() + ")." +
					" If you're sure you want to do so, please set force parameter to true");
			}
			// The old save is dropped first, together with its registered handlers and its file,
			// so the new save starts with no stale pair ids.
			clearInventoryFromMemoryAndDisk(player);
		}

		// Create object to save
		String inventoryBase64 = InventoryUtils.toBase64(InventoryUtils.copyInventory(player.getInventory()));
		PlayerInventorySaveData playerInventorySaveData = new PlayerInventorySaveData(player.getUniqueId(), inventoryBase64, inventoryRecoverConfig, new HashSet<>());

		// We clear inventory, if asked to
		if(clearAfterSave) player.getInventory().clear();

		// Register the recovering handlers, so the player won't lose his inventory
		playerInventorySavePerUUID.put(player.getUniqueId(), playerInventorySaveData);
		// Each condition in the config gets its own pair and handler. Every pair id is kept so
		// that clearInventoryFromMemoryAndDisk can unregister all of them later. An empty config
		// saves the inventory but registers nothing that would restore it.
		playerInventorySaveData.getInventoryRecoverConfig().getEventsData().forEach((condition, config) -> {
			ConditionActionPair conditionActionPair = new ConditionActionPair(condition, getAction(player.getUniqueId()));
			itemLib.getEventManager().registerEventHandler(conditionActionPair, config);
			playerInventorySaveData.getCurrentConditionActionPairsIds().add(conditionActionPair.getId());
		});

		// Save
		inventoryFileManager.savePlayerInventory(playerInventorySaveData);
	}

	// ------------------------------------------------------------------- //
	//                               LOAD
	// ------------------------------------------------------------------- //
	public boolean recoverInventory(Player player) {return recoverInventory(player, true);}
	/**
	 * Returns false and leaves the inventory unchanged when the player has no save.
	 */
	public boolean recoverInventory(Player player, boolean removeSaveAfterLoading) {
		PlayerInventorySaveData playerInventorySaveData = playerInventorySavePerUUID.get(player.getUniqueId());
		if(playerInventorySaveData == null) return false;

		ItemStack[] inventoryContent = InventoryUtils.toInventory(playerInventorySaveData.getInventoryBase64());
		// Clearing first means any item picked up since the save is dropped and not merged in.
		player.getInventory().clear();
		player.getInventory().setContents(inventoryContent);

		// With removeSaveAfterLoading false, the save and its handlers stay in place, so a later
		// matching event restores the inventory again.
		if(removeSaveAfterLoading) clearInventoryFromMemoryAndDisk(player);

		return true;
	}

	// ------------------------------------------------------------------- //
	//                             CLEAR
	// ------------------------------------------------------------------- //
	private void clearInventoryFromMemoryAndDisk(Player player) {
		// Removing from the map first makes a second call for the same player do nothing. This
		// stops handlers that fire more than once from deleting the file twice.
		PlayerInventorySaveData playerInventorySaveData = playerInventorySavePerUUID.remove(player.getUniqueId());
		if(playerInventorySaveData == null) return;
		Set<UUID> currentConditionActionPairsIds = playerInventorySaveData.getCurrentConditionActionPairsIds();
		itemLib.getEventManager().unregisterMultipleConditionAction(currentConditionActionPairsIds);
		currentConditionActionPairsIds.clear();

		// This throws when the file is missing, after the memory entry and the handlers are
		// already gone.
		inventoryFileManager.removePlayerInventory(player.getUniqueId());
	}

	// ------------------------------------------------------------------- //
	//                             GETTER
	// ------------------------------------------------------------------- //
	private EventAction<PlayerEvent> getAction(UUID playerUUID) {
		return new EventAction<>(PlayerEvent.class,
				(eventWrapperLib, handle, playerEvent) -> {
					UUID eventPlayerUUID = playerEvent.getPlayer().getUniqueId();
					if(eventPlayerUUID.equals(playerUUID)) {
						JavaPlugin javaPlugin = eventWrapperLib.getPlugin();
						// The manager is looked up through the plugin that the event wrapper
						// passes in, not through this instance.
						ItemLib itemLib = ItemLib.getInstance(javaPlugin);
						// This removes the save, so the handlers are unregistered on their first
						// successful restore.
						itemLib.getInventoryManager().recoverInventory(playerEvent.getPlayer(), true);
					}
				});
	}
}
