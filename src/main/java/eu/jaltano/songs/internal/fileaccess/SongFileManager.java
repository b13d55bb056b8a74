package eu.jaltano.songs.internal.fileaccess;

import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.LoadingCache;
import com.xxmicloxx.NoteBlockAPI.model.Song;

import eu.jaltano.songs.internal.exception.SongNotFoundException;

import java.util.List;

/**
 * Facade that allows to get the cached songs and their number in a synchronous way.
 */
public class SongFileManager {

    private final SongFileLoader songLoader;

    private List<String> songNames;
    /**
     * Soft values let the JVM evict decoded songs under memory pressure. Evicted songs are
     * reloaded from disk on the next get.
     */
    private LoadingCache<String, Song> songs;

    public SongFileManager() {
        songLoader = new SongFileLoader();
        init();
    }

    public void reload() {
        init();
    }

    /**
     * Both fields are replaced wholesale, so a reload drops every cached song and re-reads the
     * directory listing.
     */
    private void init() {
        songNames = songLoader.getSongFileNamesWithNoExt();
        songs = Caffeine.newBuilder().softValues().build(
                key -> songLoader.getSong(key).orElseThrow(SongNotFoundException::new)
        );
    }

    public int getNbSongs() {
        return songNames.size();
    }

    /**
     * Get the index corresponding to this song file name.
     * Under the hood, it is the index of the file in the sounds directory.
     *
     * @param songFileName the song to get the index of. For example: doom
     * @return the index corresponding to the song file
     * @throws SongNotFoundException the song does not exist in the directory
     */
    public int getIndex(String songFileName) throws SongNotFoundException {
        // The index is the position in the listing. It shifts whenever the directory contents
        // change between reloads.
        int index = songNames.indexOf(songFileName);
        if (index == -1) {
            throw new SongNotFoundException();
        }
        return index;
    }

    public Song getSong(String songFileName) throws SongNotFoundException {
        // Names outside the listing are rejected before reaching the cache, so a file added after
        // the last reload is not found until the next reload.
        if (!songNames.contains(songFileName)) {
            throw new SongNotFoundException();
        }
        return songs.get(songFileName);
    }

    /**
     * Get the index next to the one given in parameter in the sounds directory list.
     * The returned index cannot be outside those bounds.
     * Thus, if index is after the last index, the returned index is equal to the first index.
     *
     * @param index the index to get the next index of
     * @return the index after but within the bounds of the sounds directory list
     */
    public int getNextIndex(int index) {
        // Wraps around: with 3 songs, 2 goes to 0, and a negative or out-of-range index also gives
        // 0. With no songs the result is still 0, which is not a valid index.
        int newIndex;
        newIndex = index + 1;
        if (newIndex < 0 || newIndex >= songNames.size()) {
            newIndex = 0;
        }
        return newIndex;
    }

    /**
     * Get the index previous to the one given in parameter in the sounds directory list.
     * The returned index cannot be outside those bounds.
     * Thus, if index is after the last index, the returned index is equal to the last index.
     *
     * @param index the index to get the previous index of
     * @return the index previous but within the bounds of the sounds directory list
     */
    public int getPrevIndex(int index) {
        // Wraps around: with 3 songs, 0 goes to 2. An out-of-range index gives the last index.
        // With no songs the result is -1.
        int newIndex;
        newIndex = index - 1;
        if (newIndex < 0 || newIndex >= songNames.size()) {
            newIndex = songNames.size() - 1;
        }
        return newIndex;
    }

    /**
     * Get the song's file name corresponding to the given index.
     *
     * @param index the index to get the song's file name of
     * @return the song's file name. For example: doom
     * @throws SongNotFoundException the song does not exist at the given index in the directory
     */
    public String getSongFileName(int index) throws SongNotFoundException {
        if (index < 0 || index >= songNames.size()) {
            throw new SongNotFoundException();
        }
        return songNames.get(index);
    }

    public Song getSong(int index) throws SongNotFoundException {
        return getSong(getSongFileName(index));
    }

    /**
     * Length of the longest name, or 0 when there are no songs.
     */
    public int getMaxSongFileName() {
        return songNames.stream().map(String::length).max(Integer::compareTo).orElse(0);
    }

}
