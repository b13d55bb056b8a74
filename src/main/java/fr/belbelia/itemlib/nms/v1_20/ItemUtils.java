/*
 * Builds and reads item stacks on a server of version 20 through Bukkit, covering textured and
 * player-owned heads, custom model data, durability, armor trim lookups and a Base64 form of item
 * arrays. Head texture reading uses one of two reflective readers of the skull meta's profile, and
 * beforeVersion chooses between them from the server package name. The Base64 writer and reader
 * share one layout: an int count followed by that many serialized stacks.
 */
package fr.belbelia.itemlib.nms.v1_20;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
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

@SuppressWarnings("unused")
public class ItemUtils {
    /**
     * Prefix that setCustomHead puts in front of a bare texture id.
     */
    private static final String URL = "http://textures.minecraft.net/texture/";

    /**
     * Creates a player head item stack with a given url of the skin. <br>
     * The skin can be a full url like <code>http://textures.minecraft.net/texture/SKIN_ID_HERE</code>,
     * or only the texture id, in which case it is appended to {@link ItemUtils#URL}.
     *
     * @param skullTextureURL URL of the skin, or a texture id appended to {@link ItemUtils#URL}
     * @return player head item stack
     */
    public static ItemStack getCustomHead(String skullTextureURL) {

        ItemStack skull = new ItemStack(Material.PLAYER_HEAD, 1);
        // setCustomHead changes the new stack in place and returns the same object.
        return setCustomHead(skull, skullTextureURL);
    }

    /**
     * Turns the given stack into a player head in place and returns it. requireNonNull throws if
     * the stack has no meta after the type change.
     */
    public static ItemStack setCustomHead(ItemStack itemStack, String skullTextureURL) {
        // Any text that does not start with "http" is taken as a texture id, so "abc" becomes the
        // prefix plus "abc". https links pass through unchanged.
        if (!skullTextureURL.startsWith("http"))
            skullTextureURL = URL + skullTextureURL;

        // The type is changed before the meta is read, so getItemMeta yields skull meta and the
        // cast below holds.
        itemStack.setType(Material.PLAYER_HEAD);

        ItemMeta itemMeta = itemStack.getItemMeta();
        SkullMeta skullMeta = (SkullMeta) itemMeta;
        // The profile gets a random id and an empty name, and only its textures are filled in
        // below.
        PlayerProfile profile = Bukkit.createPlayerProfile(UUID.randomUUID(), "");

        PlayerTextures textures = profile.getTextures();
        try {
            URL url = new URL(skullTextureURL);
            textures.setSkin(url);
        } catch (MalformedURLException e) {
            // A malformed URL is logged, not thrown, and the head still gets the profile, just
            // without a skin.
            Logger.getLogger(ItemUtils.class.getName()).log(Level.SEVERE, String.format("Error during textured head item stack creation. skull texture url is malformed (%s).", skullTextureURL), e);
        }
        profile.setTextures(textures);
        Objects.requireNonNull(skullMeta).setOwnerProfile(profile);
        itemStack.setItemMeta(skullMeta);
        return itemStack;
    }

    public static String getSkullMetaStr(ItemMeta itemMeta) {
        // Servers below 20.2 use the getValue reader and later ones use the value() reader. See
        // beforeVersion for how the number is parsed.
        if (beforeVersion(20.2)) {
            return getSkullMetaStr20_1(itemMeta);
        }
        return getSkullTexture(itemMeta);
    }

    public static String getSkullTexture(ItemMeta itemMeta) {
        if (!(itemMeta instanceof SkullMeta)) {
            return "";
        }
        try {
            // The meta's private "profile" field is read by reflection, and any failure is wrapped
            // in a RuntimeException. A non-skull meta, a non-GameProfile value or a missing
            // textures property each give an empty string.
            Field profileField = itemMeta.getClass().getDeclaredField("profile");
            profileField.setAccessible(true);
            Object profileObj = profileField.get(itemMeta);
            if (!(profileObj instanceof GameProfile)) {
                return "";
            }
            GameProfile profile = (GameProfile) profileObj;
            Collection<Property> properties = profile.getProperties().get("textures");
            if (properties.isEmpty()) {
                return "";
            }
            // Only the first textures property is used, read through its value() accessor.
            return properties.iterator().next().value();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String getSkullMetaStr20_1(ItemMeta itemMeta) {
        String skullMetaStr = "";
        if (itemMeta instanceof SkullMeta) {
            try {
                Field profileField = itemMeta.getClass().getDeclaredField("profile");
                profileField.setAccessible(true);
                Object profileObject = profileField.get(itemMeta);

                if (profileObject instanceof GameProfile) {
                    GameProfile profile = (GameProfile) profileObject;
                    for (final Property property : profile.getProperties().get("textures")) {
                        // Here the value is read by looking up getValue on the property's runtime
                        // class. The loop stops after the first property, and the result stays ""
                        // when there is none.
                        Method getValueMethod = property.getClass().getMethod("getValue");
                        getValueMethod.setAccessible(true);
                        skullMetaStr = getValueMethod.invoke(property).toString();
                        break;
                    }
                }
            } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                throw new RuntimeException(e);
            }
        }
        return skullMetaStr;
    }


    public static void setItemStackCustomModelData(ItemStack itemstack, int customModelData) {
        ItemMeta meta = itemstack.getItemMeta();
        // Throws NullPointerException when the stack has no meta. Because the meta is a copy, it
        // has to be written back after the change.
        Objects.requireNonNull(meta).setCustomModelData(customModelData);
        itemstack.setItemMeta(meta);
    }

    /**
     * Transform a base64 String to an array of ItemStack
     */
    public static ItemStack[] base64ToInventory(String inventoryBase64) {
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(Base64Coder.decodeLines(inventoryBase64));
            BukkitObjectInputStream dataInput = new BukkitObjectInputStream(inputStream);

            // The leading int written by inventoryToBase64 sizes the array, and each slot then
            // receives one object.
            ItemStack[] items = new ItemStack[dataInput.readInt()];

            for (int i = 0; i < items.length; i++) {
                items[i] = (ItemStack) dataInput.readObject();
            }

            dataInput.close();
            return items;
        } catch (ClassNotFoundException | IOException e) {
            // Stream read failures and unknown classes both surface as IllegalStateException.
            throw new IllegalStateException("Unable to decode class type.", e);
        }
    }

    /**
     * Transform an array of ItemStack to a base64 String
     */
    public static String inventoryToBase64(ItemStack[] items) {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            BukkitObjectOutputStream dataOutput = new BukkitObjectOutputStream(outputStream);
            // The count is written first so base64ToInventory can size its array before reading.
            // For example, three stacks produce 3 followed by three objects.
            dataOutput.writeInt(items.length);

            for (ItemStack item : items) {
                dataOutput.writeObject(item);
            }

            dataOutput.close();
            return Base64Coder.encodeLines(outputStream.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException("Unable to save item stacks.", e);
        }
    }

    /**
     * Return a player head item stack owned by the player with the given UUID.
     *
     * @param playerUUID the player's UUID
     * @return the player's head item stack
     */
    @SuppressWarnings("deprecation")
    public static ItemStack getPlayerSkull(UUID playerUUID) {
        OfflinePlayer player = Bukkit.getOfflinePlayer(playerUUID);

        ItemStack item = new ItemStack(Material.PLAYER_HEAD, 1);
        SkullMeta skull = (SkullMeta) item.getItemMeta();
        // The owner is set from the offline player looked up by UUID, and requireNonNull throws if
        // the new head has no meta.
        Objects.requireNonNull(skull).setOwningPlayer(player);

        item.setItemMeta(skull);
        return item;
    }

    /**
     * Get the ItemStack material from the given name
     */
    public static Material getItemMaterial(String materialName) {
        // An unknown name gives null.
        return Material.getMaterial(materialName);
    }

    /**
     * Get the ItemStack durability of the item. Subtract from the max durability
     * to have the value
     *
     * @param itemStack the item
     * @return ItemStack durability
     */
    public static int getItemStackDurability(ItemStack itemStack) {
        ItemMeta itemMeta = itemStack.getItemMeta();
        // -1 marks a meta that cannot take damage.
        if (!(itemMeta instanceof Damageable)) return -1;
        Damageable damageable = (Damageable) itemMeta;
        Material material = itemStack.getType();

        int maxDurability = material.getMaxDurability();
        // Remaining durability: a material with a max of 250 and damage of 10 gives 240.
        return maxDurability - damageable.getDamage();
    }

    /**
     * Set the ItemStack durability of the item. Subtract from the max durability
     * to have the value
     *
     * @param itemStack  the item
     * @param durability the durability
     */
    public static boolean setItemStackDurability(ItemStack itemStack, int durability) {
        ItemMeta itemMeta = itemStack.getItemMeta();
        if (!(itemMeta instanceof Damageable)) return false;
        Damageable damageable = (Damageable) itemMeta;
        Material material = itemStack.getType();

        int maxDurability = material.getMaxDurability();
        // Damage is clamped at 0, so with a max of 250, a durability of 100 sets damage 150 and a
        // durability of 300 sets damage 0.
        int damage = Math.max(0, maxDurability - durability);
        damageable.setDamage(damage);
        return itemStack.setItemMeta(itemMeta);
    }

    public static boolean beforeVersion(double version) {
        String packageName = Bukkit.getServer().getClass().getPackage().getName();
        // For a package ending in v1_20_R1, the text after the last 'v' is "1_20_R1". Characters 2
        // up to the last '_' give "20" and the last character gives "1", so vNum is 20.1, which is
        // below 20.2.
        String packageVersion = packageName.substring(packageName.lastIndexOf('v') + 1);
        double vNum = Double.parseDouble(packageVersion.substring(2, packageVersion.lastIndexOf('_')) + "." + packageVersion.charAt(packageVersion.length() - 1));
        return vNum < version;
    }

    public static TrimMaterial getTrimMaterial(String name) {
        // The name is lowercased into the minecraft namespace, so "COAST" looks up
        // minecraft:coast, and the registry returns null when nothing matches.
        NamespacedKey key = NamespacedKey.minecraft(name.toLowerCase());
        return Registry.TRIM_MATERIAL.get(key);
    }

    public static TrimPattern getTrimPattern(String name) {
        NamespacedKey key = NamespacedKey.minecraft(name.toLowerCase());
        return Registry.TRIM_PATTERN.get(key);
    }
}
