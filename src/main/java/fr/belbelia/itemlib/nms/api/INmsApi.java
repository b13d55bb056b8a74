/*
 * Declares the item, skull, inventory and enchantment operations that a version-specific
 * implementation supplies, so callers can work through one type whatever server version backs it.
 */
package fr.belbelia.itemlib.nms.api;

import java.util.UUID;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public interface INmsApi {
    /**
     * The implementations here return their minor version number, 12 through 17.
     */
    int getVersion();

    String getSkullMetaStr(ItemMeta itemMeta);

    void setItemStackCustomModelData(ItemStack itemstack, int customModelData);

    ItemStack[] base64ToInventory(String inventoryBase64);

    String inventoryToBase64(ItemStack[] items);

    ItemStack getPlayerSkull(UUID playerUUID);

    ItemStack getCustomHead(String skullTextureURL);

    void setCustomHead(ItemStack itemStack, String skullTextureURL);

    /**
     * The 1.12 implementation requires a non-null dataValue; the later ones require null.
     */
    ItemStack getItemStack(String materialName, Integer dataValue);

    Enchantment getEnchantment(String name);

    String getEnchantmentName(Enchantment enchantment);

    /**
     * None of the implementations here override this, so calling it on any of them throws.
     */
    default ItemStack setItemStackTrim(ItemStack itemStack, String trimMaterial, String trimPattern) {
        throw new UnsupportedOperationException("Not supported in this Minecraft version. Please use a version >= 1.20.");
    }

}
