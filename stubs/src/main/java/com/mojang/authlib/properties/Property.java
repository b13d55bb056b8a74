// Stand-in for Mojang authlib (com.mojang.authlib), which no registry here serves.
package com.mojang.authlib.properties;

import java.io.Serializable;

/**
 * A named value of a game profile. Newer authlib reads the value with {@link #value()}, older with
 * {@link #getValue()}; both are here.
 */
public class Property implements Serializable {

    private final String name;
    /**
     * Unlike authlib's Property, no signature is kept.
     */
    private final String value;

    /**
     * @param name  the property name
     * @param value the property value
     */
    public Property(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * @return the property name
     */
    public String name() {
        return name;
    }

    /**
     * @return the property value
     */
    public String value() {
        return value;
    }

    /**
     * @return the property value (older accessor)
     */
    public String getValue() {
        return value;
    }
}
