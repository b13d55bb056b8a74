package eu.jaltano.songs.internal.fileaccess;

import com.xxmicloxx.NoteBlockAPI.model.Song;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.songs.internal.exception.SongNotFoundException;

import java.util.function.Consumer;

import org.bukkit.Bukkit;

/**
 * Facade that allows to use song file manager methods that may block the main thread in an asynchronous way.
 */
public class AsyncSongFileManager {

    private final SongFileManager songFileManager;

    public AsyncSongFileManager(SongFileManager songFileManager) {
        this.songFileManager = songFileManager;
    }

    /**
     * Reads the file off the main thread, then hands the song back on the main thread. On a
     * missing song the callback is never called.
     */
    public void loadSongAsync(String songFileName, final Consumer<Song> callback) {
        Bukkit.getScheduler().runTaskAsynchronously(JaltaNoPlugin.getInstance(), () -> callSongCallbackSync(songFileName, callback));
    }

    public SongFileManager getSongFileManager() {
        return songFileManager;
    }
    
    
    /**
     * Loads the song, then calls the callback synchronously
     *
     * @param songFileName the name of the song's file to load
     * @param callback the callback to call when the song has been loaded
     */
    private void callSongCallbackSync(String songFileName, final Consumer<Song> callback) {
        try {
            Song song = songFileManager.getSong(songFileName);
            // Bukkit API and the runner state touched by the callback are only safe on the main
            // thread, so the callback is re-posted there.
            Bukkit.getScheduler().runTask(JaltaNoPlugin.getInstance(), () -> {
                callback.accept(song);
            });
        } catch (SongNotFoundException e) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().severe(e.getMessage() + " - Song not found: " + songFileName, e);
        }
    }

}
