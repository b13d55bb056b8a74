package fr.belbelia.itemlib.nms.v1_17;

import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Item helpers for Minecraft 1.17 servers, called by this package's {@link NmsApi}: the same as on
 * 1.20 but for the heads.
 */
public class ItemUtils extends fr.belbelia.itemlib.nms.v1_20.ItemUtils {
    /**
     * This prefix is put before a bare texture id. A value that starts with "http" is used as a
     * full URL.
     */
    private static final String URL = "http://textures.minecraft.net/texture/";

    /**
     * Not instantiated; the item helpers of the versions that work as 1.17 extend this class.
     */
    protected ItemUtils() {}

    /**
     * Reads the texture value of a head.
     *
     * @param itemMeta the meta to read
     * @return the texture value, or "" when the meta is not a head or has no texture
     */
    public static String getSkullMetaStr(ItemMeta itemMeta) {
        // The profile field and the getValue accessor of this reading exist on every server up to
        // 1.20.1.
        return getSkullMetaStr20_1(itemMeta);
    }

    /**
     * Makes a head with the given skin; see {@link #setCustomHead(ItemStack, String)}.
     *
     * @param skullTextureURL URL of the skin, or only its texture id
     * @return the head
     */
    public static ItemStack getCustomHead(String skullTextureURL) {
        return setCustomHead(new ItemStack(Material.PLAYER_HEAD, 1), skullTextureURL);
    }

    /**
     * Turns the item into a head with the given skin.
     *
     * @param itemStack       the item to change
     * @param skullTextureURL URL of the skin, or only its texture id
     * @return the same item
     */
    public static ItemStack setCustomHead(ItemStack itemStack, String skullTextureURL) {
        // The type is set first so that the meta read next is a head's.
        itemStack.setType(Material.PLAYER_HEAD);
        applySkullTexture(itemStack, skullTextureURL);
        return itemStack;
    }

    /**
     * Gives a head item the skin at the URL, through a game profile holding a "textures" property
     * put into the head's meta. Servers before 1.18.1 have no player profile API for this.
     *
     * @param itemStack       a head item
     * @param skullTextureURL URL of the skin, or only its texture id, appended to {@link #URL}
     */
    public static void applySkullTexture(ItemStack itemStack, String skullTextureURL) {
        // Any value starting with "http", https included, is kept whole. For example, the id "abc"
        // becomes URL + "abc". A null value throws NullPointerException here.
        if (!skullTextureURL.startsWith("http")) {
            skullTextureURL = URL + skullTextureURL;
        }

        // The property value is the Base64 of {"textures":{"SKIN":{"url":...}}}.
        JsonObject skin = new JsonObject();
        skin.addProperty("url", skullTextureURL);
        JsonObject textures = new JsonObject();
        textures.add("SKIN", skin);
        JsonObject value = new JsonObject();
        value.add("textures", textures);

        // A random UUID gives each textured head its own profile.
        GameProfile profile = new GameProfile(UUID.randomUUID(), "");
        // The JSON is encoded as UTF-8 before Base64. The property name and its key must both stay
        // "textures" for the head to carry the skin.
        profile.getProperties().put("textures", new Property("textures",
                Base64.getEncoder().encodeToString(value.toString().getBytes(StandardCharsets.UTF_8))));

        // An item with no meta throws here. An item that is not a head fails the cast, which is
        // why callers set the type first.
        SkullMeta skullMeta = (SkullMeta) Objects.requireNonNull(itemStack.getItemMeta());
        try {
            // Newer metas also keep a serialized copy of the profile, which their private
            // setProfile refreshes; older ones only have the field.
            try {
                // getDeclaredMethod searches only the meta's own class. A setProfile declared in a
                // superclass is not found, and the field branch is used instead.
                Method setProfile = skullMeta.getClass().getDeclaredMethod("setProfile", GameProfile.class);
                setProfile.setAccessible(true);
                setProfile.invoke(skullMeta, profile);
            } catch (NoSuchMethodException e) {
                // If the field is missing too, NoSuchFieldException is a
                // ReflectiveOperationException and is wrapped below.
                Field profileField = skullMeta.getClass().getDeclaredField("profile");
                profileField.setAccessible(true);
                profileField.set(skullMeta, profile);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to set the texture of the head.", e);
        }
        // The meta is set back on the stack, because changes made to it do not reach the stack on
        // their own.
        itemStack.setItemMeta(skullMeta);
    }
}
