/*
 * Holds one player's playback as a small state machine. startSong records the request in the next*
 * fields, then either waits for a delayed start, fades the current song and schedules a start
 * FADE_DURATION ticks later, lets an ongoing load pick the request up, or loads at once through
 * startSongNow. Songs load off the main thread and the callback runs back on it, so the fields are
 * only changed from the main thread. Each load takes a new lastLoadId; incrementing that counter
 * elsewhere makes a pending callback drop its song. A task id of -1 means that task is not
 * scheduled.
 */
package eu.jaltano.songs.internal.songplayer;

import com.xxmicloxx.NoteBlockAPI.songplayer.RadioSongPlayer;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.songs.internal.config.SongConfigProvider;
import eu.jaltano.songs.internal.fileaccess.AsyncSongFileManager;

import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Object managing the song played for a player. Allows the song played to stop
 * and fade out completely when the music starts again. Allows the song played to
 * start immediately to provide instantaneous feedback to the player.
 */
public class PlayerSongRunner {

    /**
     * Fade length in ticks, also used as the delay before the next song starts after a fade.
     */
    private static final int FADE_DURATION = 40;
    private static final byte startingVolume = 70;
    private final UUID playerUUID;
    private final SongConfigProvider songConfigProvider;
    private final AsyncSongFileManager asyncSongFileManager;
    /**
     * The task ids are -1 when no task is scheduled and hold the Bukkit task id otherwise.
     */
    private int fadingOutTaskId;
    private int startSongLaterTaskId;
    private RadioSongPlayer radioSongPlayer;
    /**
     * The current fields describe the song loading or playing; the next fields hold the latest
     * request, copied into the current ones by startSongNow.
     */
    private String songFileName;
    private boolean loop;
    private boolean stopWhenPlayerLeftArea;
    private String nextSongFileName;
    private boolean nextLoop;
    private boolean nextStopWhenPlayerLeftArea;
    /**
     * True from the moment startSongNow schedules a load until its callback runs or the load is
     * invalidated by incrementing lastLoadId.
     */
    private boolean asyncLoadOngoing;
    private long lastLoadId;

    PlayerSongRunner(UUID playerUUID, String nextSongFileName, boolean nextLoop, boolean nextStopWhenPlayerLeftArea,
                     AsyncSongFileManager asyncSongFileManager, SongConfigProvider songConfigProvider) {
        this.nextSongFileName = nextSongFileName;
        this.nextLoop = nextLoop;
        this.nextStopWhenPlayerLeftArea = nextStopWhenPlayerLeftArea;
        this.fadingOutTaskId = -1;
        this.startSongLaterTaskId = -1;
        this.playerUUID = playerUUID;
        this.radioSongPlayer = null;
        this.songConfigProvider = songConfigProvider;
        this.asyncSongFileManager = asyncSongFileManager;
        this.asyncLoadOngoing = false;
        this.lastLoadId = 0;
    }

    void startSong(String songFileName, boolean loop, boolean stopWhenPlayerLeftArea) {
        nextSongFileName = songFileName;
        nextLoop = loop;
        nextStopWhenPlayerLeftArea = stopWhenPlayerLeftArea;
        // A delayed start reads the next fields when it fires, so updating them above is enough.
        if (startSongLaterTaskId != -1) {
            return;
        }
        // During a fade the new song waits until the fade's duration is over; startSongLater
        // ignores a second request.
        if (fadingOutTaskId != -1) {
            startSongLater(FADE_DURATION);
            return;
        }
        // The load callback compares its song with nextSongFileName and restarts with the new
        // request if they differ.
        if (asyncLoadOngoing) {
            return;
        }
        if (radioSongPlayer != null && radioSongPlayer.isPlaying()) {
            // The same song keeps playing; only its options change, with no restart.
            if (this.songFileName.equals(nextSongFileName)) {
                this.loop = loop;
                this.stopWhenPlayerLeftArea = stopWhenPlayerLeftArea;
                return;
            } else {
                fadeOut(FADE_DURATION);
                startSongLater(FADE_DURATION);
                return;
            }
        }
        startSongNow();
        return;
    }

    /**
     * An idle runner ignores the options so that this never starts a song; a runner that is
     * playing, loading, fading or waiting goes through startSong.
     */
    void propagateOptions(String songFileName, boolean loop, boolean stopWhenPlayerLeftArea) {
        if (radioSongPlayer == null && !asyncLoadOngoing && fadingOutTaskId == -1 && startSongLaterTaskId == -1) {
            return;
        }
        startSong(songFileName, loop, stopWhenPlayerLeftArea);
    }

    void onSongEnd() {
        if (loop) {
            // The finished player is dropped; when looping, the current song and options are
            // requested again.
            radioSongPlayer = null;
            nextSongFileName = songFileName;
            nextLoop = loop;
            nextStopWhenPlayerLeftArea = stopWhenPlayerLeftArea;
            startSongNow();
        } else {
            radioSongPlayer = null;
        }
    }

    void onPlayerLeftArea() {
        // A delayed start is cancelled only if the pending song asked to stop when the player
        // leaves; otherwise it still fires.
        if (startSongLaterTaskId >= 0) {
            if (nextStopWhenPlayerLeftArea) {
                Bukkit.getScheduler().cancelTask(startSongLaterTaskId);
                startSongLaterTaskId = -1;
            }
            return;
        }
        if (asyncLoadOngoing) {
            // startSongNow has already copied the next options into the current ones, so these
            // describe the song being loaded; incrementing the id makes its callback drop the
            // song, while clearing loop lets it play once.
            if (stopWhenPlayerLeftArea) {
                lastLoadId++;
                asyncLoadOngoing = false;
            } else {
                loop = false;
            }
            return;
        }
        if (radioSongPlayer != null && radioSongPlayer.isPlaying()) {
            if (!stopWhenPlayerLeftArea) {
                loop = false;
                return;
            } else {
                // A fade already running is left alone instead of starting a second one.
                if (fadingOutTaskId >= 0) {
                    return;
                }
                fadeOut(FADE_DURATION);
            }
        } else {
            return;
        }
    }

    void onReload() {
        // Invalidates any pending load and stops tasks and playback; the ids are not reset because
        // SongRunnerManager.reload discards every runner afterwards.
        lastLoadId++;
        asyncLoadOngoing = false;
        if (startSongLaterTaskId >= 0) {
            Bukkit.getScheduler().cancelTask(startSongLaterTaskId);
        }
        if (fadingOutTaskId >= 0) {
            Bukkit.getScheduler().cancelTask(fadingOutTaskId);
        }
        if (radioSongPlayer != null && radioSongPlayer.isPlaying()) {
            radioSongPlayer.setPlaying(false);
        }
    }

    /**
     * Start the next song immediately for this runner's player
     */
    void startSongNow() {
        // Pending fade and delayed start are cancelled so they cannot stop the new song or start
        // yet another one.
        if (fadingOutTaskId != -1) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.FINER, "Canceling song fading task in startSongNow method");
            Bukkit.getScheduler().cancelTask(fadingOutTaskId);
            fadingOutTaskId = -1;
        }

        if (startSongLaterTaskId != -1) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.FINER, "Canceling song starting task in startSongNow method");
            Bukkit.getScheduler().cancelTask(startSongLaterTaskId);
            startSongLaterTaskId = -1;
        }

        if (radioSongPlayer != null && radioSongPlayer.isPlaying()) {
            radioSongPlayer.setPlaying(false);
            radioSongPlayer = null;
        }

        Player player = Bukkit.getPlayer(playerUUID);
        // For an offline player no load is made and the next fields stay as they are.
        if (player == null) {
            return;
        }

        songFileName = nextSongFileName;
        loop = nextLoop;
        stopWhenPlayerLeftArea = nextStopWhenPlayerLeftArea;

        String requestedSongFileName = songFileName;
        // Pre-increment gives this load its own id; any later increment, from a new load, fadeOut,
        // onReload or leaving the area, makes the callback below return without playing.
        long myLoadId = ++lastLoadId;
        asyncLoadOngoing = true;
        asyncSongFileManager.loadSongAsync(requestedSongFileName, song -> {
            // A newer load or a cancellation happened meanwhile
            if (myLoadId != lastLoadId) {
                return;
            }
            asyncLoadOngoing = false;
            // Another song was requested during the load; startSong now handles it with the load
            // flag cleared.
            if (!requestedSongFileName.equals(nextSongFileName)) {
                startSong(nextSongFileName, nextLoop, nextStopWhenPlayerLeftArea);
                return;
            }

            radioSongPlayer = new RadioSongPlayer(song);
            radioSongPlayer.addPlayer(player);
            radioSongPlayer.setAutoDestroy(true);
            radioSongPlayer.setPlaying(true);
            radioSongPlayer.setVolume(startingVolume);
            radioSongPlayer.setCategory(songConfigProvider.getSoundCategory());
        });
    }

    /**
     * Start a task to lower the player's music volume to zero. The task ends by
     * itself when the volume would reach zero or the maximum duration is over.
     *
     * @param maximumFadeDuration the maximum duration of the fade in ticks before completely stopping the sound
     */
    void fadeOut(int maximumFadeDuration) {
        // A fade always discards a song still being loaded.
        if (asyncLoadOngoing) {
            lastLoadId++;
            asyncLoadOngoing = false;
        }
        if (fadingOutTaskId >= 0 || radioSongPlayer == null) {
            return;
        }
        if (!radioSongPlayer.isPlaying()) {
            radioSongPlayer = null;
            return;
        }
        // Loop is cleared so onSongEnd does not replay this song if it ends during the fade.
        loop = false;
        double currentVolume = radioSongPlayer.getVolume();
        byte finalVolume = 0;
        double delay = maximumFadeDuration;
        // The step is the current volume divided evenly over the ticks, rounded down: volume 70
        // over 40 ticks gives floor(1.75) = 1, so a step of -1; volume 30 over 40 gives a step of
        // 0, so the volume stays and the task ends by the tick count.
        double diffVolumeDouble = -Math.floor(currentVolume/delay);
        byte diffVolume = (byte) diffVolumeDouble;

        BukkitRunnable fadeTask = new BukkitRunnable() {
            private int nbIteration = 0;

            @Override
            public void run() {
                nbIteration++;
                // The task ends after delay runs or as soon as the player has been stopped or
                // dropped elsewhere.
                if (nbIteration >= delay
                        || radioSongPlayer == null
                        || !radioSongPlayer.isPlaying()) {
                    if (radioSongPlayer != null) {
                        radioSongPlayer.setPlaying(false);
                    }
                    radioSongPlayer = null;
                    fadingOutTaskId = -1;
                    cancel();
                    return;
                }

                int newVolume = (int) radioSongPlayer.getVolume() + diffVolume;
                // Stops one step before zero: at volume 2 with step -1, newVolume is 1 and 1 - 1 =
                // 0, so playback stops instead of setting volume 1.
                if (newVolume + diffVolume <= finalVolume) {
                    radioSongPlayer.setPlaying(false);
                    radioSongPlayer = null;
                    fadingOutTaskId = -1;
                    cancel();
                    return;
                } else {
                    radioSongPlayer.setVolume((byte) newVolume);
                }
            }
        };

        // While the plugin is disabling no task is scheduled, so fadingOutTaskId stays -1 and the
        // song keeps playing.
        if (!JaltaNoPlugin.getInstance().isDisabling()) {
            fadingOutTaskId = fadeTask.runTaskTimer(JaltaNoPlugin.getInstance(), 0, 0).getTaskId();
        }
    }

    private void startSongLater(int delay) {
        // Only one delayed start exists at a time; later requests just update the next fields it
        // reads when it fires.
        if (startSongLaterTaskId >= 0) {
            return;
        }
        startSongLaterTaskId = Bukkit.getScheduler().runTaskLater(JaltaNoPlugin.getInstance(), () -> {
            startSongNow();
            startSongLaterTaskId = -1;
        }, delay).getTaskId();

    }
}
