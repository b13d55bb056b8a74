package eu.jaltano.sound;

import eu.jaltano.JaltaNoPlugin;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Plays the sound sequence of a {@link PlaySoundCause}: sounds at tick 0 at once, the others
 * later by the scheduler.
 */
public final class SoundLauncher {

    private SoundLauncher() {
    }

    /**
     * Plays the sequence at a location, for every player near it.
     *
     * @param location where the sound comes from; its world must be set
     * @param cause    why the sound is played
     */
    public static void playSound(Location location, PlaySoundCause cause) {
        // The location is cloned so that later moves of the caller's Location do not shift sounds
        // scheduled for later ticks.
        final Location soundLocation = location.clone();
        play(cause, soundData -> soundLocation.getWorld().playSound(soundLocation, soundData.sound(), soundData.volume(), soundData.pitch()));
    }

    /**
     * Plays the sequence at a location for one player only.
     *
     * @param player   the only player hearing it
     * @param location where the sound comes from
     * @param cause    why the sound is played
     */
    public static void playSoundToPlayer(Player player, Location location, PlaySoundCause cause) {
        final Location soundLocation = location.clone();
        play(cause, soundData -> {
            // A delayed sound may run after the player has left, and it is then dropped.
            if (player.isOnline()) {
                player.playSound(soundLocation, soundData.sound(), soundData.volume(), soundData.pitch());
            }
        });
    }

    private static void play(PlaySoundCause cause, Consumer<SoundData> player) {
        for (SoundData soundData : cause.getSoundSequence().getSounds()) {
            // A zero or negative offset plays at once, in the calling tick, so runTaskLater is
            // only given offsets of at least 1.
            if (soundData.tickFromStart() <= 0) {
                player.accept(soundData);
            } else {
                Bukkit.getScheduler().runTaskLater(JaltaNoPlugin.getInstance(), () -> player.accept(soundData), soundData.tickFromStart());
            }
        }
    }
}
