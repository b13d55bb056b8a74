package eu.jaltano.songs.internal.songplayer;

import eu.jaltano.songs.internal.config.SongConfigProvider;
import eu.jaltano.songs.internal.fileaccess.AsyncSongFileManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Holds one runner per player UUID. Runners are created on first start and removed only on reload,
 * and all access is on the main thread.
 */
public class SongRunnerManager {
    
    private final AsyncSongFileManager asyncSongFileManager;
    private final Map<UUID, PlayerSongRunner> playersSongManagers;
    private final SongConfigProvider songConfigProvider;

    public SongRunnerManager(
            AsyncSongFileManager asyncSongFileManager,
            SongConfigProvider songConfigProvider
    ) {
        this.asyncSongFileManager = asyncSongFileManager;
        this.songConfigProvider = songConfigProvider;
        this.playersSongManagers = new HashMap<>();
    }

    public void reload() {
        // Stops every runner's tasks and playback before dropping them. Otherwise scheduled tasks
        // would keep running against runners the map no longer holds.
        playersSongManagers.forEach((playerUUID, playerSongRunner) -> {
            playerSongRunner.onReload();
        });
        playersSongManagers.clear();
    }
    
    /**
     * Start a song with the given parameters for the given player. Gets the
     * player manager associated to the given player. If it doesn't exist yet,
     * creates it and initializes it.
     *
     * @param p the player to get the song manager of
     * @param songFileName the name of the song's file. For example: doom
     * @param loop should the song loop ? (after a song end, start it again)
     * @param stopWhenPlayerLeftArea should the song stop completely when the
     * player's current associated area no more contains player's location ?
     */
    public void startSong(Player p, String songFileName, boolean loop, boolean stopWhenPlayerLeftArea) {
        final UUID playerUUID = p.getUniqueId();
        PlayerSongRunner playerSongRunner = playersSongManagers.get(playerUUID);
        if (playerSongRunner != null) {
            playerSongRunner.startSong(songFileName, loop, stopWhenPlayerLeftArea);
        } else {
            // A new runner already carries the requested song as "next", so it starts immediately
            // instead of going through startSong's checks.
            playerSongRunner = new PlayerSongRunner(playerUUID, songFileName, loop, stopWhenPlayerLeftArea, asyncSongFileManager, songConfigProvider);
            playerSongRunner.startSongNow();
            playersSongManagers.put(playerUUID, playerSongRunner);
        }
    }

    /**
     * If the player's song manager currently has scheduled to play a new song, this
     * will update the options so that the new values get used when the new song start.
     *
     * @param p the player to get the song manager of
     * @param songFileName the name of the song's file. For example: doom
     * @param loop should the song loop ? (after a song end, start it again)
     * @param stopWhenPlayerLeftArea should the song stop completely when the
     *  player's current associated area no more contains player's location ?
     */
    public void propagateOptions(Player p, String songFileName, boolean loop, boolean stopWhenPlayerLeftArea) {
        PlayerSongRunner playerSongRunner = playersSongManagers.get(p.getUniqueId());
        // A player who never started a song has nothing to update.
        if (playerSongRunner == null) {
            return;
        }
        playerSongRunner.propagateOptions(songFileName, loop, stopWhenPlayerLeftArea);
    }

    /**
     * Start a task to lower a player's volume to zero on a maximum amount of ticks.
     *
     * @param p the player to lower the music volume of
     * @param maximumFadeDuration the maximum duration of the fade in ticks
     *                            before completely stopping the sound
     */
    public void fadeOut(Player p, int maximumFadeDuration) {
        UUID playerUUID = p.getUniqueId();

        PlayerSongRunner playerSongRunner = playersSongManagers.get(playerUUID);
        if (playerSongRunner != null) {
            playerSongRunner.fadeOut(maximumFadeDuration);
        }
    }

    /**
     * Notify the song module that a song managed by a player song manager has reached its end.
     *
     * @param p the player for whom the song has reached its end
     */
    public void onSongEnd(Player p) {
        // Unlike the other entry points, a null player is tolerated here.
        if (p == null) {
            return;
        }

        UUID playerUUID = p.getUniqueId();

        PlayerSongRunner playerSongRunner = playersSongManagers.get(playerUUID);
        if (playerSongRunner != null) {
            playerSongRunner.onSongEnd();
        }
    }

    /**
     * Notify the song module that a player has left his current Area.
     *
     * @param p the player that has just left his Area
     */
    public void onPlayerLeftArea(Player p) {
        UUID playerUUID = p.getUniqueId();

        PlayerSongRunner playerSongRunner = playersSongManagers.get(playerUUID);
        if (playerSongRunner != null) {
            playerSongRunner.onPlayerLeftArea();
        }
    }
}
