package fr.belbelia.itemlib.nms.api.mapping;

import java.util.Arrays;

import org.bukkit.attribute.Attribute;

/**
 * Links each Bukkit attribute to the name servers before 1.13 use in the legacy
 * "AttributeModifiers" NBT list. Constants carry the Bukkit attribute's own name, so
 * {@code valueOf(attribute.name())} finds the mapping of an attribute.
 */
public enum AttributeMapping {
    /**
     * Each constant must keep the exact name of its Bukkit attribute, because lookups use
     * valueOf(attribute.name()). Renaming a constant makes that lookup throw
     * IllegalArgumentException.
     */
    GENERIC_MAX_HEALTH("generic.maxHealth", Attribute.GENERIC_MAX_HEALTH),
    GENERIC_FOLLOW_RANGE("generic.followRange", Attribute.GENERIC_FOLLOW_RANGE),
    GENERIC_KNOCKBACK_RESISTANCE("generic.knockbackResistance", Attribute.GENERIC_KNOCKBACK_RESISTANCE),
    GENERIC_MOVEMENT_SPEED("generic.movementSpeed", Attribute.GENERIC_MOVEMENT_SPEED),
    GENERIC_FLYING_SPEED("generic.flyingSpeed", Attribute.GENERIC_FLYING_SPEED),
    GENERIC_ATTACK_DAMAGE("generic.attackDamage", Attribute.GENERIC_ATTACK_DAMAGE),
    GENERIC_ATTACK_SPEED("generic.attackSpeed", Attribute.GENERIC_ATTACK_SPEED),
    GENERIC_ARMOR("generic.armor", Attribute.GENERIC_ARMOR),
    GENERIC_ARMOR_TOUGHNESS("generic.armorToughness", Attribute.GENERIC_ARMOR_TOUGHNESS),
    GENERIC_LUCK("generic.luck", Attribute.GENERIC_LUCK),
    HORSE_JUMP_STRENGTH("horse.jumpStrength", Attribute.HORSE_JUMP_STRENGTH),
    ZOMBIE_SPAWN_REINFORCEMENTS("zombie.spawnReinforcements", Attribute.ZOMBIE_SPAWN_REINFORCEMENTS);

    /**
     * Legacy names must stay unique, because fromOldName returns the first match in declaration
     * order.
     */
    private final String oldName;
    private final Attribute attribute;

    AttributeMapping(String oldName, Attribute attribute) {
        this.oldName = oldName;
        this.attribute = attribute;
    }

    /**
     * @return the attribute name used in pre-1.13 NBT, e.g. "generic.maxHealth"
     */
    public String getOldName() {
        return oldName;
    }

    /**
     * @return the Bukkit attribute
     */
    public Attribute getAttribute() {
        return attribute;
    }

    /**
     * Finds the mapping of a pre-1.13 attribute name.
     *
     * @param oldName the legacy name, e.g. "generic.attackDamage"
     * @return the mapping
     * @throws IllegalArgumentException when no attribute has this legacy name
     */
    public static AttributeMapping fromOldName(String oldName) {
        // This is a linear, case-sensitive scan. An unknown name throws instead of returning null.
        // A null name also throws, since equals never matches null.
        return Arrays.stream(values())
                .filter(mapping -> mapping.oldName.equals(oldName))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No attribute known under the legacy name '" + oldName + "'"));
    }
}
