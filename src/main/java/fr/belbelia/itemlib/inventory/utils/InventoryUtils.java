package fr.belbelia.itemlib.inventory.utils;

import fr.belbelia.itemlib.nmsversion.VersionResolver;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Copies a player inventory and turns item arrays into Base64 text and back, with the codec of the
 * server version (see {@link VersionResolver}).
 */
public class InventoryUtils {

	private InventoryUtils() {}

	/**
	 * Copies every slot of the inventory (storage, armour and off hand, in
	 * {@link PlayerInventory#getContents()} order), so that later changes to the inventory leave the copy as it is.
	 *
	 * @param inventory the inventory to copy
	 * @return one clone per slot, null where the slot is empty
	 */
	public static ItemStack[] copyInventory(PlayerInventory inventory) {
		// getContents covers every slot, so the copy has the same length and slot order as the
		// inventory.
		ItemStack[] contents = inventory.getContents();
		ItemStack[] copy = new ItemStack[contents.length];
		for (int i = 0; i < contents.length; i++) {
			// Each slot gets its own clone so that later edits to the live item do not reach the
			// copy. Empty slots stay null.
			copy[i] = contents[i] == null ? null : contents[i].clone();
		}
		return copy;
	}

	/**
	 * Encodes the items, null slots included, in order.
	 *
	 * @param items the items to encode
	 * @return the items as Base64 text, readable by {@link #toInventory(String)}
	 */
	public static String toBase64(ItemStack[] items) {
		// The encoding is delegated to the implementation VersionResolver picks for the running
		// server, and toInventory must use the same one to read it back.
		return VersionResolver.getNms().inventoryToBase64(items);
	}

	/**
	 * Decodes items written by {@link #toBase64(ItemStack[])}.
	 *
	 * @param inventoryBase64 the Base64 text
	 * @return the items, with null where a slot was empty
	 */
	public static ItemStack[] toInventory(String inventoryBase64) {
		return VersionResolver.getNms().base64ToInventory(inventoryBase64);
	}
}
