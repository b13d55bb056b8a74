/*
 * Holds one sound cue: the Bukkit sound, its volume and pitch, and its delay in ticks from the
 * start of a sequence; a null sound is rejected when the record is built.
 */
package eu.jaltano.sound;

import org.bukkit.Sound;

/**
 * Model to play a sound with a volume, a pitch and a timing
 */
public record SoundData(Sound sound, float volume, float pitch, int tickFromStart) {
    public SoundData {
        if (sound == null) {
            throw new IllegalArgumentException("sound should not be null");
        }
    }

    /**
     * Floats are compared with Float.compare, so NaN equals NaN and 0.0 differs from -0.0.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        SoundData soundData = (SoundData) o;
        if (Float.compare(soundData.volume, volume) != 0)
            return false;
        if (Float.compare(soundData.pitch, pitch) != 0)
            return false;
        if (tickFromStart != soundData.tickFromStart)
            return false;
        return sound.equals(soundData.sound);
    }
}
