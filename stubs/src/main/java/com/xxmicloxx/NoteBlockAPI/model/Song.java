// Stand-in for NoteBlockAPI (com.xxmicloxx.NoteBlockAPI), which no registry here serves.
package com.xxmicloxx.NoteBlockAPI.model;

import java.io.File;

/**
 * A decoded Note Block Studio song.
 */
public class Song {

    private final File path;

    /**
     * @param path the file the song was read from
     */
    public Song(File path) {
        this.path = path;
    }
}
