// Stand-in for Mojang authlib (com.mojang.authlib), which no registry here serves.
package com.mojang.authlib;

import com.mojang.authlib.properties.PropertyMap;

import java.io.Serializable;
import java.util.UUID;

/**
 * A player's identity with its properties (such as the skin "textures").
 */
public class GameProfile implements Serializable {

    private final UUID id;
    private final String name;
    private final PropertyMap properties = new PropertyMap();

    /**
     * @param id   the player's UUID
     * @param name the player's name
     */
    public GameProfile(UUID id, String name) {
        // Nulls pass here; authlib checks id and name.
        this.id = id;
        this.name = name;
    }

    /**
     * @return the player's UUID
     */
    public UUID getId() {
        return id;
    }

    /**
     * @return the player's name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the properties, by name; changes apply to this profile
     */
    public PropertyMap getProperties() {
        return properties;
    }
}
