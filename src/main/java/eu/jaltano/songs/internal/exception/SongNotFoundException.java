/*
 * Signals that a song name or index matches no song in the loaded list.
 */
package eu.jaltano.songs.internal.exception;

import eu.jaltano.common.exception.AbstractLasersException;

public class SongNotFoundException extends AbstractLasersException {

    public SongNotFoundException() {
        super("errors.song_file_not_found");
    }
}
