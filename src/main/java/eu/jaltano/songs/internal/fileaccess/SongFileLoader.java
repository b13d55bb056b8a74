package eu.jaltano.songs.internal.fileaccess;

import com.xxmicloxx.NoteBlockAPI.model.Song;
import com.xxmicloxx.NoteBlockAPI.utils.NBSDecoder;

import eu.jaltano.JaltaNoPlugin;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

/**
 * Reads the Note Block Studio songs (.nbs files) of the plugin's songs folder.
 */
public class SongFileLoader {

    private static final String SONGS_FOLDER_NAME = "songs";
    private static final String SONG_FILE_EXTENSION = ".nbs";

    private final File songsFolder;

    /**
     * Creates the songs folder in the plugin's data folder when it is missing.
     */
    public SongFileLoader() {
        songsFolder = new File(JaltaNoPlugin.getInstance().getDataFolder(), SONGS_FOLDER_NAME);
        // An existing folder is not created again; when creating fails, only a warning follows,
        // and the list below comes out empty.
        if (!songsFolder.isDirectory() && !songsFolder.mkdirs()) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().warning("Could not create the songs folder {0}", songsFolder);
        }
    }

    /**
     * @return the names of the song files without their extension, in alphabetical order (for
     * example doom for doom.nbs)
     */
    public List<String> getSongFileNamesWithNoExt() {
        // The extension check is case-sensitive: song.NBS is not listed.
        File[] files = songsFolder.listFiles((dir, name) -> name.endsWith(SONG_FILE_EXTENSION));
        // listFiles gives null when the folder is missing or cannot be read.
        if (files == null) {
            return List.of();
        }
        return Arrays.stream(files)
                .filter(File::isFile)
                .map(file -> file.getName().substring(0, file.getName().length() - SONG_FILE_EXTENSION.length()))
                .sorted()
                .toList();
    }

    /**
     * @param songFileName the file name without extension
     * @return the decoded song, or empty when the file is missing or cannot be decoded
     */
    public Optional<Song> getSong(String songFileName) {
        File songFile = new File(songsFolder, songFileName + SONG_FILE_EXTENSION);
        if (!songFile.isFile()) {
            return Optional.empty();
        }
        // A null from the decoder becomes an empty result.
        return Optional.ofNullable(NBSDecoder.parse(songFile));
    }
}
