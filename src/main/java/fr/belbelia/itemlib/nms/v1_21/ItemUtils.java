package fr.belbelia.itemlib.nms.v1_21;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Objects;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Registry;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.inventory.meta.trim.TrimMaterial;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;
import org.yaml.snakeyaml.external.biz.base64Coder.Base64Coder;

@SuppressWarnings("deprecation")
public class ItemUtils {

    private final static String URL = "http://textures.minecraft.net/texture/";

    /**
     * Create a custom head item stack
     *
     * @param skullTextureURL the texture url to apply
     * @return itemStack corresponding to the skullTextureURL
     */
    public static ItemStack getCustomHead(String skullTextureURL) {
        ItemStack skull = new ItemStack(Material.PLAYER_HEAD, 1);

        return setCustomHead(skull, skullTextureURL);
    }

    /**
     * Set a custom head item in a item stack
     *
     * @param skullTextureURL the texture url to apply
     * @param itemStack       item stack to modify
     * @return itemStack corresponding to the skullTextureURL
     */
    public static ItemStack setCustomHead(ItemStack itemStack, String skullTextureURL) {
        // A value not starting with "http" is taken as a bare texture id and appended to the
        // texture base URL, so "abc" becomes the base URL followed by "abc".
        if (!skullTextureURL.startsWith("http")) {
            skullTextureURL = URL + skullTextureURL;
        }

        itemStack.setType(Material.PLAYER_HEAD);
        ItemMeta itemMeta = itemStack.getItemMeta();
        SkullMeta skullMeta = (SkullMeta) itemMeta;

        // The profile gets a random UUID and an empty name, so each call yields a distinct profile
        // that stands for no real player.
        PlayerProfile profile = Bukkit.createPlayerProfile(UUID.randomUUID(), "");
        PlayerTextures textures = profile.getTextures();
        try {
            URL url = new URL(skullTextureURL);
            textures.setSkin(url);
        } catch (MalformedURLException e) {
            Logger.getLogger(ItemUtils.class.getName()).log(
                    Level.SEVERE, String.format("Error during textured head item stack creation. skull texture url is malformed (%s).", skullTextureURL), e);
        }

        profile.setTextures(textures);
        // The cast succeeds because the type was set to PLAYER_HEAD just above; changing that
        // order would break the cast.
        Objects.requireNonNull(skullMeta).setOwnerProfile(profile);
        // Item meta is a working copy, so the changes only reach the stack once it is written back
        // here.
        itemStack.setItemMeta(skullMeta);

        return itemStack;
    }

    /**
     * Get string representing the skull data
     * or an empty string if not available
     *
     * @param itemMeta itemMeta to be checked
     * @return empty or value String
     */
    public static String getSkullMetaStr(ItemMeta itemMeta) {
        String urlStr = "";
        URL url = getSkullMetaUrl(itemMeta);
        if (url != null) {
            urlStr = url.toString();
        }
        return urlStr;
    }

    /**
     * Get the skullMeta url corresponding to the itemMeta
     *
     * @param itemMeta itemMeta to be checked
     * @return null or value URL
     */
    public static URL getSkullMetaUrl(ItemMeta itemMeta) {
        if (itemMeta instanceof SkullMeta) {
            SkullMeta skin = (SkullMeta) itemMeta;
            PlayerProfile ownerProfile = skin.getOwnerProfile();
            if (ownerProfile != null) {
                return ownerProfile.getTextures().getSkin();
            }
        }
        return null;
    }

    /**
     * Set custom model data
     *
     * @param itemstack      item stack to modify
     * @param customModelData customModelData value
     */
    public static void setItemStackCustomModelData(ItemStack itemstack, int customModelData) {
        ItemMeta meta = itemstack.getItemMeta();
        Objects.requireNonNull(meta).setCustomModelData(customModelData);
        itemstack.setItemMeta(meta);
    }

    /**
     * Deserialize a inventory from base 64 string
     *
     * @param inventoryBase64 inventory in base 64 String format
     */
    public static ItemStack[] base64ToInventory(String inventoryBase64) {
        try {
            // The layout read here must mirror inventoryToBase64: an int count, then that many
            // serialized ItemStack objects.
            ByteArrayInputStream inputStream = new ByteArrayInputStream(Base64Coder.decodeLines(inventoryBase64));
            BukkitObjectInputStream dataInput = new BukkitObjectInputStream(inputStream);
            // The array length comes from the stream; a negative count throws
            // NegativeArraySizeException, which this catch does not wrap.
            ItemStack[] items = new ItemStack[dataInput.readInt()];

            for (int i = 0; i < items.length; i++) {
                // Null slots written on encode come back as null entries.
                items[i] = (ItemStack) dataInput.readObject();
            }

            dataInput.close();
            return items;
        } catch (ClassNotFoundException | IOException e) {
            throw new IllegalStateException("Unable to decode class type.", e);
        }
    }

    /**
     * Convert inventory to base64 String
     *
     * @param items inventory to convert
     * @return inventory in base 64 String format
     */
    public static String inventoryToBase64(ItemStack[] items) {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            BukkitObjectOutputStream dataOutput = new BukkitObjectOutputStream(outputStream);

            // Write the size of the inventory
            dataOutput.writeInt(items.length);

            // Save every element in the list
            for (ItemStack item : items) {
                dataOutput.writeObject(item);
            }

            // Serialize that array
            dataOutput.close();
            return Base64Coder.encodeLines(outputStream.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException("Unable to save item stacks.", e);
        }
    }

    public static ItemStack getPlayerSkull(UUID playerUUID) {
        final OfflinePlayer player = Bukkit.getOfflinePlayer(playerUUID);
        final ItemStack item = new ItemStack(Material.PLAYER_HEAD, 1);
        final SkullMeta skull = (SkullMeta) item.getItemMeta();

        Objects.requireNonNull(skull).setOwningPlayer(player);
        item.setItemMeta(skull);

        return item;
    }

    public static Material getItemMaterial(String materialName) {
        // Returns null when no material has this name.
        return Material.getMaterial(materialName);
    }

    /**
     * Gets the durability of the item stack
     *
     * @param itemStack the checked item stack
     * @return the durability of the item stack or -1 if the meta is not correct
     */
    public static int getItemStackDurability(ItemStack itemStack) {
        final ItemMeta itemMeta = itemStack.getItemMeta();
        if (!(itemMeta instanceof Damageable damageable)) {
            return -1;
        }

        final Material material = itemStack.getType();
        final short maxDurability = material.getMaxDurability();
        // Durability is max durability minus damage, e.g. 250 - 40 = 210; materials with max
        // durability 0 give zero or a negative value.
        return maxDurability - damageable.getDamage();
    }

    /**
     * Sets the durability of the item stack
     *
     * @param itemStack  the checked item stack
     * @param durability the new durability
     * @return is item stack meta modified
     */
    public static boolean setItemStackDurability(ItemStack itemStack, int durability) {
        final ItemMeta itemMeta = itemStack.getItemMeta();
        if (!(itemMeta instanceof Damageable damageable)) {
            return false;
        }

        final Material material = itemStack.getType();
        final short maxDurability = material.getMaxDurability();
        // Damage is clamped at 0, so a durability above the maximum repairs fully, e.g. max 250
        // and 300 requested gives damage 0; nothing clamps the upper end for negative input.
        final int damage = Math.max(0, maxDurability - durability);
        damageable.setDamage(damage);
        return itemStack.setItemMeta(itemMeta);
    }

    public static TrimMaterial getTrimMaterial(String name) {
        // Names are lowercased into the minecraft namespace, so "GOLD" and "gold" find the same
        // entry; an unknown name returns null.
        NamespacedKey key = NamespacedKey.minecraft(name.toLowerCase());
        return Registry.TRIM_MATERIAL.get(key);
    }

    public static TrimPattern getTrimPattern(String name) {
        NamespacedKey key = NamespacedKey.minecraft(name.toLowerCase());
        return Registry.TRIM_PATTERN.get(key);
    }

}
