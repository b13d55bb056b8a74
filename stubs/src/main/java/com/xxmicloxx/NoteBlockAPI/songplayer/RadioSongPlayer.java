// Stand-in for NoteBlockAPI (com.xxmicloxx.NoteBlockAPI), which no registry here serves.
package com.xxmicloxx.NoteBlockAPI.songplayer;

import com.xxmicloxx.NoteBlockAPI.model.Song;
import com.xxmicloxx.NoteBlockAPI.model.SoundCategory;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Plays a song to its listeners wherever they are. The stand-in keeps the player's state and
 * makes no sound.
 */
public class RadioSongPlayer {

    private final Song song;
    private final Set<UUID> playerUUIDs = new LinkedHashSet<>();
    private boolean playing;
    private boolean autoDestroy;
    private byte volume = 100;
    private SoundCategory category = SoundCategory.MASTER;

    /**
     * @param song the song to play
     */
    public RadioSongPlayer(Song song) {
        this.song = song;
    }

    /**
     * @param player a player who will hear the song
     */
    public void addPlayer(Player player) {
        playerUUIDs.add(player.getUniqueId());
    }

    /**
     * @param autoDestroy whether the player is destroyed once the song ends or is stopped
     */
    public void setAutoDestroy(boolean autoDestroy) {
        this.autoDestroy = autoDestroy;
    }

    /**
     * Starts or stops the song; with auto-destroy on, stopping also forgets the listeners.
     */
    public void setPlaying(boolean playing) {
        this.playing = playing;
        if (!playing && autoDestroy) {
            playerUUIDs.clear();
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * @param volume 0 to 100
     */
    public void setVolume(byte volume) {
        // Stored as given, unlike NoteBlockAPI, which clamps the volume to 0 to 100.
        this.volume = volume;
    }

    public byte getVolume() {
        return volume;
    }

    public void setCategory(SoundCategory category) {
        this.category = category;
    }
}
