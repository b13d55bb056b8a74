/*
 * Checks that InventoryUtils can copy a player inventory into an array, encode it to Base64 and
 * read it back. The round trip must keep empty slots, names, enchantments and the item-lib
 * technical name. It also checks that Base64 text which is not a saved inventory is refused.
 */
package fr.belbelia.itemlib.inventory.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.belbelia.itemlib.item.utils.ItemStackUtils;
import fr.belbelia.itemlib.item.utils.ItemStackWrapper;
import fr.belbelia.itemlib.nmsversion.TestNms;

import java.lang.reflect.Proxy;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.junit.jupiter.api.Test;

class InventoryUtilsTest {

	@Test
	void savedInventoryComesBackAsItWasWhenCopied() {
		// Selects the v1_19 NmsApi before any item is built.
		TestNms.use(new fr.belbelia.itemlib.nms.v1_19.NmsApi());
		ItemStackWrapper sword = new ItemStackWrapper(Material.DIAMOND_SWORD).setName("Blade")
				.addUnsafeEnchant(Enchantment.getByKey(NamespacedKey.minecraft("sharpness")), 7);
		sword.setItemLibTechnicalName("blade");
		ItemStack[] contents = {sword, null, new ItemStack(Material.STONE, 32)};
		// A proxy that answers every inventory method with the contents array, whichever method
		// copyInventory calls.
		PlayerInventory inventory = (PlayerInventory) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[]{PlayerInventory.class}, (proxy, method, args) -> contents);

		ItemStack[] copy = InventoryUtils.copyInventory(inventory);
		// Renamed after copying: the restored item still says "Blade", so the copy does not follow
		// later changes to the sword.
		sword.setName("Changed after the copy");
		ItemStack[] restored = InventoryUtils.toInventory(InventoryUtils.toBase64(copy));

		assertEquals(3, restored.length);
		// The empty slot stays null and keeps its position.
		assertNull(restored[1]);
		assertTrue(ItemStackUtils.compareStrict(copy[0], restored[0]));
		assertEquals("Blade", restored[0].getItemMeta().getDisplayName());
		assertEquals("blade", ItemStackUtils.getItemLibTechnicalName(restored[0]));
		assertTrue(ItemStackUtils.compareStrict(contents[2], restored[2]));
	}

	@Test
	void textThatIsNoSavedInventoryIsRefused() {
		TestNms.use(new fr.belbelia.itemlib.nms.v1_19.NmsApi());
		// Valid Base64 that does not decode to an inventory throws IllegalStateException.
		assertThrows(IllegalStateException.class, () -> InventoryUtils.toInventory("bm90IGFuIGludmVudG9yeQ=="));
	}
}
