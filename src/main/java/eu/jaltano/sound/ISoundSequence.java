package eu.jaltano.sound;

/**
 * A sequence of sounds, each played at its own tick offset from the start.
 */
public interface ISoundSequence {

    /**
     * @return the sounds of the sequence
     */
    SoundData[] getSounds();
}
