// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.craftbukkit.inventory;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

/**
 * The server's in-memory meta of a player head. As on the server, the owner is kept in the private field
 * {@code profile}, a game profile whose "textures" property holds the skin as Base64 of
 * {"textures":{"SKIN":{"url":...}}}; plug-ins reach that field by reflection. Equal heads also have the same owner.
 */
public class CraftMetaSkull extends CraftMetaItem implements SkullMeta {

    private static final String TEXTURES = "textures";

    private GameProfile profile;

    CraftMetaSkull(CraftMetaItem from) {
        super(from);
        if (from instanceof CraftMetaSkull skull && skull.profile != null) {
            profile = new GameProfile(skull.profile.getId(), skull.profile.getName());
            profile.getProperties().putAll(skull.profile.getProperties());
        }
    }

    @Override
    public boolean setOwningPlayer(OfflinePlayer owner) {
        profile = owner == null ? null : new GameProfile(owner.getUniqueId(), owner.getName());
        return true;
    }

    @Override
    public PlayerProfile getOwnerProfile() {
        if (profile == null) {
            return null;
        }
        PlayerProfile ownerProfile = Bukkit.createPlayerProfile(profile.getId(), profile.getName());
        // Only the skin URL is read back here; the server's profile keeps every property, cape and
        // signature included.
        for (Property property : profile.getProperties().get(TEXTURES)) {
            String json = new String(Base64.getDecoder().decode(property.value()), StandardCharsets.UTF_8);
            JsonObject textures = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject(TEXTURES);
            JsonObject skin = textures == null ? null : textures.getAsJsonObject("SKIN");
            if (skin != null) {
                PlayerTextures playerTextures = ownerProfile.getTextures();
                try {
                    playerTextures.setSkin(new URL(skin.get("url").getAsString()));
                } catch (MalformedURLException e) {
                    throw new IllegalStateException("Bad skin URL in the head's textures", e);
                }
                ownerProfile.setTextures(playerTextures);
            }
        }
        return ownerProfile;
    }

    @Override
    public void setOwnerProfile(PlayerProfile ownerProfile) {
        if (ownerProfile == null) {
            profile = null;
            return;
        }
        profile = new GameProfile(ownerProfile.getUniqueId(), ownerProfile.getName());
        URL skin = ownerProfile.getTextures().getSkin();
        // Only the skin URL is written here; the server also writes the cape and the skin model
        // when set.
        if (skin != null) {
            JsonObject skinJson = new JsonObject();
            skinJson.addProperty("url", skin.toString());
            JsonObject textures = new JsonObject();
            textures.add("SKIN", skinJson);
            JsonObject value = new JsonObject();
            value.add(TEXTURES, textures);
            profile.getProperties().put(TEXTURES, new Property(TEXTURES,
                    Base64.getEncoder().encodeToString(value.toString().getBytes(StandardCharsets.UTF_8))));
        }
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Objects.equals(owner(), ((CraftMetaSkull) o).owner());
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hashCode(owner());
    }

    /**
     * @return the owner's UUID, name and textures, or null for no owner
     */
    private List<Object> owner() {
        return profile == null ? null : List.of(Objects.toString(profile.getId()), Objects.toString(profile.getName()),
                profile.getProperties().get(TEXTURES).stream().map(Property::value).toList());
    }

    @Override
    public CraftMetaSkull clone() {
        return new CraftMetaSkull(this);
    }
}
