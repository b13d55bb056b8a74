// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.bukkit.inventory.meta.trim.TrimMaterial;
import org.bukkit.inventory.meta.trim.TrimPattern;

/**
 * Game content looked up by key.
 *
 * @param <T> the kind of content
 */
public interface Registry<T extends Keyed> {

    /**
     * The armour trim materials of the game.
     */
    Registry<TrimMaterial> TRIM_MATERIAL = new SimpleRegistry<>(Stream.of("quartz", "iron", "netherite", "redstone",
            "copper", "gold", "emerald", "diamond", "lapis", "amethyst")
            .map(name -> (TrimMaterial) () -> NamespacedKey.minecraft(name)));

    /**
     * The armour trim patterns of the game.
     */
    Registry<TrimPattern> TRIM_PATTERN = new SimpleRegistry<>(Stream.of("sentry", "dune", "coast", "wild", "ward",
            "eye", "vex", "tide", "snout", "rib", "spire", "wayfinder", "shaper", "silence", "raiser", "host")
            .map(name -> (TrimPattern) () -> NamespacedKey.minecraft(name)));

    /**
     * @param key the key
     * @return the content with this key, or null
     */
    T get(NamespacedKey key);

    /**
     * A registry holding a fixed set of content.
     *
     * @param <T> the kind of content
     */
    final class SimpleRegistry<T extends Keyed> implements Registry<T> {

        private final Map<NamespacedKey, T> byKey = new HashMap<>();

        /**
         * Only the listed keys resolve here; the real registries hold whatever content the running
         * server defines.
         */
        SimpleRegistry(Stream<T> values) {
            values.forEach(value -> byKey.put(value.getKey(), value));
        }

        @Override
        public T get(NamespacedKey key) {
            return byKey.get(key);
        }
    }
}
