/*
 * Implements the item interface for 1.12, where items carry a numeric data value and enchantments
 * are found by their legacy name. Skull, custom model data, Base64 inventory and custom head calls
 * go unchanged to this package's ItemUtils. Item stacks and enchantments are built here directly.
 */
package fr.belbelia.itemlib.nms.v1_12;

import fr.belbelia.itemlib.nms.api.INmsApi;

import java.util.UUID;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class NmsApi implements INmsApi {

    @Override
    public int getVersion() {
        // 12 identifies this implementation among the per-version classes.
        return 12;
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




    /**
     * Builds a single item of the named material, with the data value as the stack's damage short.
     */
    @Override
    public ItemStack getItemStack(String materialName, Integer dataValue) {
        // shortValue keeps data values up to 32767, so 300 stays 300 and 200 stays 200; a null
        // dataValue throws NullPointerException.
        return new ItemStack(ItemUtils.getItemMaterial(materialName), 1, dataValue.shortValue());
    }
    /**
     * The name is upper-cased before the lookup, so "durability" and "DURABILITY" find the same
     * enchantment; a null name throws NullPointerException.
     */
    @Override
    public Enchantment getEnchantment(String name) {
        return Enchantment.getByName(name.toUpperCase());
    }

    /**
     * Returns the legacy name, the same form getEnchantment accepts, so a name read here can be
     * looked up again.
     */
    @Override
    public String getEnchantmentName(Enchantment enchantment) {
        return enchantment.getName();
    }

}
