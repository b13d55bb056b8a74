package fr.belbelia.itemlib.nms.v1_18;

import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Item helpers for Minecraft 1.18 servers, called by this package's {@link NmsApi}.
 */
public class ItemUtils {
    private ItemUtils() {}

    /**
     * Reads the texture value of a head.
     *
     * @param itemMeta the meta to read
     * @return the texture value, or "" when the meta is not a head or has no texture
     */
    public static String getSkullMetaStr(ItemMeta itemMeta) {
        // The profile field and the getValue accessor of this reading exist on every server up to
        // 1.20.1.
        return fr.belbelia.itemlib.nms.v1_20.ItemUtils.getSkullMetaStr20_1(itemMeta);
    }

    /**
     * Sets the custom model data of the item.
     *
     * @param itemstack       the item to change
     * @param customModelData the custom model data
     */
    public static void setItemStackCustomModelData(ItemStack itemstack, int customModelData) {
        fr.belbelia.itemlib.nms.v1_20.ItemUtils.setItemStackCustomModelData(itemstack, customModelData);
    }

    /**
     * Decodes items written by {@link #inventoryToBase64(ItemStack[])}.
     *
     * @param inventoryBase64 the Base64 text
     * @return the items, null where a slot was empty
     */
    public static ItemStack[] base64ToInventory(String inventoryBase64) {
        return fr.belbelia.itemlib.nms.v1_20.ItemUtils.base64ToInventory(inventoryBase64);
    }

    /**
     * Encodes the items, null slots included, as Base64 text.
     *
     * @param items the items to encode
     * @return the Base64 text
     */
    public static String inventoryToBase64(ItemStack[] items) {
        return fr.belbelia.itemlib.nms.v1_20.ItemUtils.inventoryToBase64(items);
    }

    /**
     * Makes a head owned by the player with the given UUID.
     *
     * @param playerUUID the player's UUID
     * @return the head
     */
    public static ItemStack getPlayerSkull(UUID playerUUID) {
        return fr.belbelia.itemlib.nms.v1_20.ItemUtils.getPlayerSkull(playerUUID);
    }

    /**
     * Makes a head with the given skin; see {@link #setCustomHead(ItemStack, String)}.
     *
     * @param skullTextureURL URL of the skin, or only its texture id
     * @return the head
     */
    public static ItemStack getCustomHead(String skullTextureURL) {
        return fr.belbelia.itemlib.nms.v1_17.ItemUtils.getCustomHead(skullTextureURL);
    }

    /**
     * Turns the item into a head with the given skin.
     *
     * @param itemStack       the item to change
     * @param skullTextureURL URL of the skin, or only its texture id
     * @return the same item
     */
    public static ItemStack setCustomHead(ItemStack itemStack, String skullTextureURL) {
        // 1.18.0 has no player profile API yet, so the game profile way serves all of 1.18.
        return fr.belbelia.itemlib.nms.v1_17.ItemUtils.setCustomHead(itemStack, skullTextureURL);
    }

    /**
     * Finds a material by its exact name.
     *
     * @param materialName the material name
     * @return the material, or null when none has this name
     */
    public static Material getItemMaterial(String materialName) {
        return fr.belbelia.itemlib.nms.v1_20.ItemUtils.getItemMaterial(materialName);
    }
}
