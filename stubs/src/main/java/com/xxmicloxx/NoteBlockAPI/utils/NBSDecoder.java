// Stand-in for NoteBlockAPI (com.xxmicloxx.NoteBlockAPI), which no registry here serves.
package com.xxmicloxx.NoteBlockAPI.utils;

import com.xxmicloxx.NoteBlockAPI.model.Song;

import java.io.File;

/**
 * Reads .nbs files.
 */
public final class NBSDecoder {

    private NBSDecoder() {
    }

    /**
     * The stand-in keeps no notes: any readable file gives a song.
     *
     * @param songFile the .nbs file
     * @return the song, or null when the file cannot be read
     */
    public static Song parse(File songFile) {
        if (!songFile.isFile() || !songFile.canRead()) {
            return null;
        }
        return new Song(songFile);
    }
}
