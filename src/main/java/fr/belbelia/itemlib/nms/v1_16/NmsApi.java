/*
 * Implements the item interface for 1.16, where items have no data value and enchantments are
 * found by namespaced key. Skull, custom model data, Base64 inventory and custom head calls go
 * unchanged to this package's ItemUtils. Item stacks and enchantments are built here directly.
 */
package fr.belbelia.itemlib.nms.v1_16;

import fr.belbelia.itemlib.nms.api.INmsApi;

import java.util.UUID;

import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class NmsApi implements INmsApi {

    @Override
    public int getVersion() {
        // 16 identifies this implementation among the per-version classes.
        return 16;
    }
    @Override
    public String getSkullMetaStr(ItemMeta itemMeta){
        return ItemUtils.getSkullMetaStr(itemMeta);
    }

    @Override
    public void setItemStackCustomModelData(ItemStack itemstack, int customModelData){
        ItemUtils.setItemStackCustomModelData(itemstack,customModelData);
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
        // Any non-null value is rejected, 0 included, so callers must pass null here.
        if (dataValue != null)
            throw new IllegalArgumentException("DataValue is not allowed for Spigot Version > 1.13.");

        // The single-argument constructor gives a stack of one item.
        return new ItemStack(ItemUtils.getItemMaterial(materialName));
    }

    @Override
    public Enchantment getEnchantment(String name) {
        // The name is used as given, with no case change, in the minecraft namespace, so
        // "sharpness" gives minecraft:sharpness.
        return Enchantment.getByKey(NamespacedKey.minecraft(name));
    }

    @Override
    public String getEnchantmentName(Enchantment enchantment) {
        // Drops the namespace, so minecraft:sharpness gives "sharpness", the same form
        // getEnchantment accepts.
        return enchantment.getKey().getKey();
    }

}
