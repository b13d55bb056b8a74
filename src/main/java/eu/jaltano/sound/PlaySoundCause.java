/*
 * Binds each cause to one sound sequence, fixed when the constant is built, so code that plays a
 * sound names the cause and reads its sequence through getSoundSequence; SoundLauncher then plays
 * the sounds of that sequence.
 */
package eu.jaltano.sound;

/**
 * Why a sound is played, each cause with the sequence it plays.
 */
public enum PlaySoundCause {
    PARTICLE_IMPACT_PLAYER(SoundSequence.PARTICLE_IMPACT_PLAYER),
    /**
     * Several causes share one sequence: CREATE_AREA, REACHED_AREA_WIN_CONDITIONS and OBTAIN_KEY
     * all play VICTORY, so changing VICTORY changes all three.
     */
    CREATE_AREA(SoundSequence.VICTORY),
    DELETE_AREA(SoundSequence.DEFEAT),
    REACHED_AREA_WIN_CONDITIONS(SoundSequence.VICTORY),
    OBTAIN_KEY(SoundSequence.VICTORY),
    OPEN_LOCK(SoundSequence.COMPONENT_ACTIVATED),
    CUBE_BUTTON_PRESSED(SoundSequence.PRESSURE_PLATE_PRESSED),
    CUBE_BUTTON_FAILED(SoundSequence.DEFEAT),
    CUBE_DISPENSED(SoundSequence.CUBE_DISPENSED),
    EMANCIPATION_GRID_AMBIENT(SoundSequence.EMANCIPATION_GRID_AMBIENT),
    PORTAL_PLACEMENT_FAILED(SoundSequence.PORTAL_PLACEMENT_FAILED),
    PORTAL_CREATED(SoundSequence.PORTAL_CREATED),
    PORTAL_TELEPORT(SoundSequence.PORTAL_TELEPORT),
    PRESSURE_PLATE_PRESSED(SoundSequence.PRESSURE_PLATE_PRESSED),
    PRESSURE_PLATE_RELEASED(SoundSequence.PRESSURE_PLATE_RELEASED),
    COMPONENT_ACTIVATED(SoundSequence.COMPONENT_ACTIVATED),
    COMPONENT_ROTATE(SoundSequence.COMPONENT_ROTATE),
    CLAY_MELTDOWN(SoundSequence.CLAY_MELTDOWN),
    MIRROR_INSERT(SoundSequence.MIRROR_INSERT),
    MIRROR_EXTRACT(SoundSequence.MIRROR_EXTRACT),
    LASER_AMBIENT(SoundSequence.LASER_AMBIENT);

    /**
     * Typed as the interface, so a cause can take any ISoundSequence, and it is never reassigned
     * after construction.
     */
    private final ISoundSequence soundSequence;

    PlaySoundCause(ISoundSequence soundSequence) {
        this.soundSequence = soundSequence;
    }

    /**
     * @return the sequence played for this cause
     */
    public ISoundSequence getSoundSequence() {
        return soundSequence;
    }
}
