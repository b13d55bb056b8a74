/*
 * Names fixed sound cues for game events, each a list of SoundData read through getSounds. Within
 * one entry the sounds are spaced by tickFromStart. VICTORY plays three orb pickups at ticks 0, 4
 * and 8 with pitch rising 0.8, 1, 1.2, and DEFEAT plays bass notes falling 0.9, 0.7, 0.5.
 * COMPONENT_ACTIVATED layers three sounds, all at tick 0.
 */
package eu.jaltano.sound;

import org.bukkit.Sound;

/**
 * Model the space of available possibilities to play a sound
 * For a more flexible but less explicit API,
 * the {@link ISoundSequence} can be used
 */
public enum SoundSequence implements ISoundSequence {
    COMPONENT_ROTATE(
            new SoundData(Sound.ENTITY_IRON_GOLEM_ATTACK, 10, 0.7f, 0)
    ),
    PARTICLE_IMPACT_PLAYER(
            new SoundData(Sound.ENTITY_GENERIC_EXTINGUISH_FIRE, 0.2f, 2, 0)
    ),
    COMPONENT_CHANGE_COLOR(
            new SoundData(Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 10, 0.7f, 0)
    ),
    VICTORY(
            new SoundData(Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 10, 0.8f, 0),
            new SoundData(Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 10, 1, 4),
            new SoundData(Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 10, 1.2f, 8)
    ),
    DEFEAT(
            new SoundData(Sound.BLOCK_NOTE_BLOCK_BASS, 10, 0.9f, 0),
            new SoundData(Sound.BLOCK_NOTE_BLOCK_BASS, 10, 0.7f, 4),
            new SoundData(Sound.BLOCK_NOTE_BLOCK_BASS, 10, 0.5f, 8)
    ),
    /**
     * Lava hiss at once, then a lightning impact 49 ticks later.
     */
    CLAY_MELTDOWN(
            new SoundData(Sound.BLOCK_LAVA_EXTINGUISH, 10, 0.3f, 0),
            new SoundData(Sound.ENTITY_LIGHTNING_BOLT_IMPACT, 10, 1.5f, 49)
    ),
    /**
     * Shares both sounds with MIRROR_INSERT; only the door-close delay differs, 25 ticks here
     * against 5 there.
     */
    MIRROR_EXTRACT(
            new SoundData(Sound.BLOCK_PORTAL_AMBIENT, 10, 2, 0),
            new SoundData(Sound.BLOCK_WOODEN_DOOR_CLOSE, 10, 1.7f, 25)
    ),
    MIRROR_INSERT(
            new SoundData(Sound.BLOCK_PORTAL_AMBIENT, 10, 2, 0),
            new SoundData(Sound.BLOCK_WOODEN_DOOR_CLOSE, 10, 1.7f, 5)
    ),
    COMPONENT_ACTIVATED(
            new SoundData(Sound.ENTITY_ILLUSIONER_MIRROR_MOVE, 10, 1.5f, 0),
            new SoundData(Sound.BLOCK_SHULKER_BOX_OPEN, 10, 2, 0),
            new SoundData(Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 10, 1.2f, 0)
    ),
    /**
     * Both ambient entries use low volumes, 0.25 and 0.3, against 10 for most cues.
     */
    LASER_AMBIENT(
            new SoundData(Sound.BLOCK_BEACON_AMBIENT, 0.25f, 1.8f, 0)
    ),
    EMANCIPATION_GRID_AMBIENT(
            new SoundData(Sound.BLOCK_BEACON_AMBIENT, 0.3f, 1.2f, 0)
    ),
    PORTAL_PLACEMENT_FAILED(
            new SoundData(Sound.ENTITY_ENDERMAN_TELEPORT, 1, 0.5f, 0)
    ),
    PORTAL_CREATED(
            new SoundData(Sound.BLOCK_BEACON_ACTIVATE, 10, 1.5f, 0)
    ),
    PORTAL_TELEPORT(
            new SoundData(Sound.ENTITY_ENDERMAN_TELEPORT, 1, 1, 0)
    ),
    CUBE_DISPENSED(
            new SoundData(Sound.BLOCK_DISPENSER_DISPENSE, 10, 1, 0),
            new SoundData(Sound.BLOCK_BEACON_ACTIVATE, 10, 1.8f, 2)
    ),
    PRESSURE_PLATE_PRESSED(
            new SoundData(Sound.BLOCK_STONE_PRESSURE_PLATE_CLICK_ON, 0.3f, 0.6f, 0)
    ),
    PRESSURE_PLATE_RELEASED(
            new SoundData(Sound.BLOCK_STONE_PRESSURE_PLATE_CLICK_OFF, 0.3f, 0.5f, 0)
    )
    ;

    /**
     * The varargs array given to the constructor. getSounds returns this same instance, so callers
     * must not modify it, or every later use of the constant changes.
     */
    private final SoundData[] sounds;

    /**
     * Create a SoundSequence with multiple {@link SoundData}, each played at its own tick offset
     *
     * @param sounds the sounds of the sequence
     */
    SoundSequence(SoundData... sounds) {
        this.sounds = sounds;
    }

    @Override
    public SoundData[] getSounds() {
        return this.sounds;
    }
}
