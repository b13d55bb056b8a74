/*
 * Implements INmsApi for a server of version 20 on top of this package's ItemUtils, and adds armor
 * trims. Skull text goes through ItemUtils.getSkullMetaStr, which picks a reader by server
 * version, while heads, custom model data and Base64 inventories are forwarded unchanged.
 * setItemStackTrim changes the given stack in place and returns it. The stack is left as it was
 * when the item is not armor or a trim name is unknown.
 */
package fr.belbelia.itemlib.nms.v1_20;

import fr.belbelia.itemlib.nms.api.INmsApi;

import java.util.UUID;

import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ArmorMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.trim.ArmorTrim;
import org.bukkit.inventory.meta.trim.TrimMaterial;
import org.bukkit.inventory.meta.trim.TrimPattern;

public class NmsApi implements INmsApi {
    @Override
    public int getVersion() {
        return 20;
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
        // Any non-null data value is refused, and the item comes only from its Material name.
        if (dataValue != null) {
            throw new IllegalArgumentException("DataValue is not allowed for Spigot Version > 1.13.");
        }
        return new ItemStack(ItemUtils.getItemMaterial(materialName));
    }

    @Override
    public Enchantment getEnchantment(String name) {
        return Enchantment.getByKey(NamespacedKey.minecraft(name));
    }

    @Override
    public String getEnchantmentName(Enchantment enchantment) {
        return enchantment.getKey().getKey();
    }

    @Override
    public ItemStack setItemStackTrim(ItemStack itemStack, String trimMaterial, String trimPattern) {
        // Stacks whose meta is not ArmorMeta come back unchanged.
        if (!(itemStack.getItemMeta() instanceof ArmorMeta))
            return itemStack;

        ArmorMeta armorMeta = (ArmorMeta) itemStack.getItemMeta();


        TrimMaterial material = ItemUtils.getTrimMaterial(trimMaterial);
        TrimPattern pattern = ItemUtils.getTrimPattern(trimPattern);
        // Both names are lowercased and looked up in the minecraft namespace, and if either is
        // unknown no trim is applied.
        if (material == null || pattern == null) {
            return itemStack;
        }
        ArmorTrim armorTrim = new ArmorTrim(material, pattern);
        armorMeta.setTrim(armorTrim);

        // The meta from getItemMeta is a copy, so the trim only reaches the stack once it is set
        // back.
        itemStack.setItemMeta(armorMeta);

        return itemStack;
    }
}
