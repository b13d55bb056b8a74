/*
 * Implements INmsApi for a server of version 19. Skull text, custom model data, Base64 inventory
 * conversion and both kinds of head are delegated to the static ItemUtils of this package, and
 * item stacks and enchantments are resolved here with Bukkit lookups. No state is kept between
 * calls.
 */
package fr.belbelia.itemlib.nms.v1_19;

import fr.belbelia.itemlib.nms.api.INmsApi;

import java.util.UUID;

import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class NmsApi implements INmsApi {
    @Override
    public int getVersion() {
        return 19;
    }

    @Override
    public String getSkullMetaStr(ItemMeta itemMeta) {
        return ItemUtils.getSkullMetaStr(itemMeta);
    }

    @Override
    public void setItemStackCustomModelData(ItemStack itemstack, int customModelData) {
        ItemUtils.setItemStackCustomModelData(itemstack, customModelData);
    }

    @Override
    public ItemStack[] base64ToInventory(String inventoryBase64) {
        return ItemUtils.base64ToInventory(inventoryBase64);
    }

    @Override
    public String inventoryToBase64(ItemStack[] items) {
        return ItemUtils.inventoryToBase64(items);
    }

    @Override
    public ItemStack getPlayerSkull(UUID playerUUID) {
        return ItemUtils.getPlayerSkull(playerUUID);
    }

    @Override
    public ItemStack getCustomHead(String skullTextureURL) {
        return ItemUtils.getCustomHead(skullTextureURL);
    }

    @Override
    public void setCustomHead(ItemStack itemStack, String skullTextureURL) {
        ItemUtils.setCustomHead(itemStack, skullTextureURL);
    }

    @Override
    public ItemStack getItemStack(String materialName, Integer dataValue) {
        // A data value of any kind, even 0, throws, so only the material name selects the item.
        if (dataValue != null) {
            throw new IllegalArgumentException("DataValue is not allowed for Spigot Version > 1.13.");
        }
        return new ItemStack(ItemUtils.getItemMaterial(materialName));
    }

    @Override
    public Enchantment getEnchantment(String name) {
        // The lookup is in the minecraft namespace: "unbreaking" becomes minecraft:unbreaking, and
        // an unknown key yields null.
        return Enchantment.getByKey(NamespacedKey.minecraft(name));
    }

    @Override
    public String getEnchantmentName(Enchantment enchantment) {
        // Strips the namespace and returns just the key path, which is the same form
        // getEnchantment accepts.
        return enchantment.getKey().getKey();
    }
}
