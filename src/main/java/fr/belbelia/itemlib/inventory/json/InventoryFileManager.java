/*
 * Stores each player's inventory save as a JSON file named after the player's UUID, inside
 * "items/players-saved-inventories" under the plugin's data folder, using the library's
 * JsonManager to serialize and deserialize it. Every public method first resolves the folder
 * through getInventoryDirectory, which creates it when absent, so callers need no setup call.
 * Failures of any kind surface as IllegalStateException rather than checked exceptions.
 */
package fr.belbelia.itemlib.inventory.json;

import fr.belbelia.itemlib.ItemLib;
import fr.belbelia.itemlib.inventory.json.data.PlayerInventorySaveData;
import fr.belbelia.jsonlib.JsonManager;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;

public class InventoryFileManager {

	public final static String PLAYERS_SAVED_INVENTORIES_DIRECTORY = "players-saved-inventories";
	public final static String PLAYERS_SAVED_INVENTORIES_DIRECTORY_PATH = "items" + File.separator + "players-saved-inventories";
	public final static String FILE_EXT = "json";
	private final String playersSavedInventoriesDirectoryPath;
	private final JsonManager jsonManager;

	public InventoryFileManager(ItemLib itemLib) {
		this.jsonManager = itemLib.getJsonManager();
		// Computed once from the absolute data folder path, so later moves of the working
		// directory do not change where saves go.
		this.playersSavedInventoriesDirectoryPath = itemLib.getPlugin().getDataFolder().getAbsolutePath() + File.separator + PLAYERS_SAVED_INVENTORIES_DIRECTORY_PATH;
	}

	/**
	 * This function will write on disk the changes of the PlayerInventorySaveData
	 * @param playerInventorySaveData the save to write
	 */
	public void savePlayerInventory(PlayerInventorySaveData playerInventorySaveData) {
		// The name is "<uuid>.json", the same name removePlayerInventory builds, so each player
		// has at most one save file.
		File playerInventorySaveFile = new File(getInventoryDirectory(),  playerInventorySaveData.getPlayerUUID().toString() + '.' + FILE_EXT);
		try {
			jsonManager.serialize(playerInventorySaveData, PlayerInventorySaveData.class, playerInventorySaveFile);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * This function will remove the file on disk, which corresponding to the player UUID
	 * @param playerUUID the player whose save file is removed
	 */
	public void removePlayerInventory(UUID playerUUID) {
		// Relies on the same "<uuid>.json" naming as savePlayerInventory.
		File playerInventorySaveFileToRemove = new File(getInventoryDirectory(), playerUUID.toString() + '.' + FILE_EXT);
		// Throws when nothing was written for this UUID, or when a directory has that name.
		if(!playerInventorySaveFileToRemove.exists() || !playerInventorySaveFileToRemove.isFile()) throw new IllegalStateException("Could not find file " + playerInventorySaveFileToRemove.getAbsolutePath());
		if(!playerInventorySaveFileToRemove.delete())
			throw new IllegalStateException("Could not delete file " + playerInventorySaveFileToRemove.getAbsolutePath());
	}

	public Set<PlayerInventorySaveData> getPlayersInventories() {
		File inventoryDirectory = getInventoryDirectory();
		// listFiles returns null on an I/O error; requireNonNull turns that into a
		// NullPointerException. The extension check is case-sensitive, so "x.JSON" is skipped.
		return Arrays.stream(Objects.requireNonNull(inventoryDirectory.listFiles()))
				.filter(f -> FilenameUtils.getExtension(f.getName()).equals(FILE_EXT))
				.map(f -> {
					try {
						return jsonManager.deserialize(f, PlayerInventorySaveData.class);
					} catch (Exception e) {
						// One unreadable file aborts the whole load, so no saves are returned.
						throw new IllegalStateException("Could not parse player saved inventory file " + f.getName() + ".", e);
					}
				})
				.collect(Collectors.toSet());
	}

	// ------------------------------------------------------------------- //
	//                          UTILS
	// ------------------------------------------------------------------- //
	private File getInventoryDirectory() {
		File itemsDirectory = new File(this.playersSavedInventoriesDirectoryPath);
		// mkdirs is only tried when the path is missing or not a directory; if a regular file sits
		// there, mkdirs fails and this throws.
		if((!itemsDirectory.exists() || !itemsDirectory.isDirectory()) && !itemsDirectory.mkdirs()){
			throw new IllegalStateException("Could not create directory " + this.playersSavedInventoriesDirectoryPath);
		}
		return itemsDirectory;
	}
}
