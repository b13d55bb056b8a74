// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.attribute;

/**
 * The attributes an attribute modifier can change.
 */
public enum Attribute {
    /**
     * Bukkit defines more attributes than these, such as GENERIC_ATTACK_KNOCKBACK.
     */
    GENERIC_MAX_HEALTH,
    GENERIC_FOLLOW_RANGE,
    GENERIC_KNOCKBACK_RESISTANCE,
    GENERIC_MOVEMENT_SPEED,
    GENERIC_FLYING_SPEED,
    GENERIC_ATTACK_DAMAGE,
    GENERIC_ATTACK_SPEED,
    GENERIC_ARMOR,
    GENERIC_ARMOR_TOUGHNESS,
    GENERIC_LUCK,
    HORSE_JUMP_STRENGTH,
    ZOMBIE_SPAWN_REINFORCEMENTS
}
