// Stand-in for Mojang authlib (com.mojang.authlib), which no registry here serves.
package com.mojang.authlib.properties;

import com.google.common.collect.ForwardingMultimap;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;

import java.io.Serializable;

/**
 * The properties of a game profile, several per name.
 */
public class PropertyMap extends ForwardingMultimap<String, Property> implements Serializable {

    private final Multimap<String, Property> properties = LinkedHashMultimap.create();

    @Override
    protected Multimap<String, Property> delegate() {
        return properties;
    }
}
