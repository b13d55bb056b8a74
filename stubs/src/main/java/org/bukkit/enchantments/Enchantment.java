// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.enchantments;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/**
 * An enchantment of the game, found by its key or by its legacy name.
 */
public final class Enchantment implements Keyed, Serializable {

    private static final Map<NamespacedKey, Enchantment> BY_KEY = new HashMap<>();
    private static final Map<String, Enchantment> BY_NAME = new HashMap<>();

    static {
        // key, legacy name
        String[][] enchantments = {
                {"protection", "PROTECTION_ENVIRONMENTAL"}, {"fire_protection", "PROTECTION_FIRE"},
                {"feather_falling", "PROTECTION_FALL"}, {"blast_protection", "PROTECTION_EXPLOSIONS"},
                {"projectile_protection", "PROTECTION_PROJECTILE"}, {"respiration", "OXYGEN"},
                {"aqua_affinity", "WATER_WORKER"}, {"thorns", "THORNS"}, {"depth_strider", "DEPTH_STRIDER"},
                {"frost_walker", "FROST_WALKER"}, {"binding_curse", "BINDING_CURSE"}, {"sharpness", "DAMAGE_ALL"},
                {"smite", "DAMAGE_UNDEAD"}, {"bane_of_arthropods", "DAMAGE_ARTHROPODS"}, {"knockback", "KNOCKBACK"},
                {"fire_aspect", "FIRE_ASPECT"}, {"looting", "LOOT_BONUS_MOBS"}, {"sweeping", "SWEEPING_EDGE"},
                {"efficiency", "DIG_SPEED"}, {"silk_touch", "SILK_TOUCH"}, {"unbreaking", "DURABILITY"},
                {"fortune", "LOOT_BONUS_BLOCKS"}, {"power", "ARROW_DAMAGE"}, {"punch", "ARROW_KNOCKBACK"},
                {"flame", "ARROW_FIRE"}, {"infinity", "ARROW_INFINITE"}, {"luck_of_the_sea", "LUCK"},
                {"lure", "LURE"}, {"loyalty", "LOYALTY"}, {"impaling", "IMPALING"}, {"riptide", "RIPTIDE"},
                {"channeling", "CHANNELING"}, {"multishot", "MULTISHOT"}, {"quick_charge", "QUICK_CHARGE"},
                {"piercing", "PIERCING"}, {"mending", "MENDING"}, {"vanishing_curse", "VANISHING_CURSE"},
                {"soul_speed", "SOUL_SPEED"}, {"swift_sneak", "SWIFT_SNEAK"}
        };
        // The set is fixed here, so getByKey never finds an enchantment added by a data pack or
        // plug-in, as the server's registry can.
        for (String[] enchantment : enchantments) {
            Enchantment value = new Enchantment(NamespacedKey.minecraft(enchantment[0]), enchantment[1]);
            BY_KEY.put(value.key, value);
            BY_NAME.put(value.name, value);
        }
    }

    private final NamespacedKey key;
    private final String name;

    private Enchantment(NamespacedKey key, String name) {
        this.key = key;
        this.name = name;
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    /**
     * @return the legacy name, such as DURABILITY
     * @deprecated names are not stable; use {@link #getKey()}
     */
    @Deprecated
    public String getName() {
        return name;
    }

    /**
     * @param key the key
     * @return the enchantment with this key, or null
     */
    public static Enchantment getByKey(NamespacedKey key) {
        return BY_KEY.get(key);
    }

    /**
     * @param name the legacy name
     * @return the enchantment with this legacy name, or null
     * @deprecated names are not stable; use {@link #getByKey(NamespacedKey)}
     */
    @Deprecated
    public static Enchantment getByName(String name) {
        return BY_NAME.get(name);
    }

    /**
     * Keeps one instance per enchantment when read back from a stream.
     */
    private Object readResolve() {
        return getByKey(key);
    }
}
