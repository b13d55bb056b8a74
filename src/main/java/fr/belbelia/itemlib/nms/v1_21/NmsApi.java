/*
 * Version 21 implementation of INmsApi that forwards most calls to the ItemUtils class of the same
 * package and adds only small checks of its own. getItemStack refuses a data value, getEnchantment
 * and getEnchantmentName convert between a plain name and a minecraft-namespaced key, and
 * setItemStackTrim applies an armor trim only when both trim lookups succeed. No state is held, so
 * the methods can be called in any order.
 */
package fr.belbelia.itemlib.nms.v1_21;

import fr.belbelia.itemlib.nms.api.INmsApi;

import java.util.Locale;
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
        return 21;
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
        // ItemUtils returns the stack, but the value is dropped here; the caller's own stack is
        // turned into a player head in place.
        ItemUtils.setCustomHead(itemStack, skullTextureURL);
    }

    @Override
    public ItemStack getItemStack(String materialName, Integer dataValue) {
        // Any non-null value, even 0, throws before the material lookup runs.
        if (dataValue != null) {
            throw new IllegalArgumentException("DataValue is not allowed for Spigot Version > 1.13.");
        }
        return new ItemStack(ItemUtils.getItemMaterial(materialName));
    }

    @Override
    public Enchantment getEnchantment(String name) {
        // The name is lowercased before the key is built, and returns null when no enchantment has
        // that key.
        return Enchantment.getByKey(NamespacedKey.minecraft(name.toLowerCase(Locale.ROOT)));
    }

    @Override
    public String getEnchantmentName(Enchantment enchantment) {
        // Only the key's path is returned, without its namespace: minecraft:sharpness gives
        // "sharpness", which getEnchantment maps back to the same key.
        return enchantment.getKey().getKey();
    }

    @Override
    public ItemStack setItemStackTrim(ItemStack itemStack, String trimMaterial, String trimPattern) {
        // Items whose meta is not armor meta come back unchanged, with no error.
        if (!(itemStack.getItemMeta() instanceof ArmorMeta)) {
            return itemStack;
        }
        ArmorMeta armorMeta = (ArmorMeta) itemStack.getItemMeta();
        TrimMaterial material = ItemUtils.getTrimMaterial(trimMaterial);
        TrimPattern pattern = ItemUtils.getTrimPattern(trimPattern);
        // ItemUtils lowercases both names and looks them up under the minecraft namespace; an
        // unknown name leaves the stack untouched.
        if (material == null || pattern == null) {
            return itemStack;
        }

        ArmorTrim armorTrim = new ArmorTrim(material, pattern);
        armorMeta.setTrim(armorTrim);
        // The trim only takes effect once the edited meta is written back.
        itemStack.setItemMeta(armorMeta);

        return itemStack;
    }

}
