/*
 * Exception for a failed level download; the level name and the failure reason are its two message
 * arguments.
 */
package eu.jaltano.multilevelrace.exception;

import eu.jaltano.common.exception.AbstractLasersException;

/**
 * Downloading a level failed.
 */
public class MultiLevelRaceLevelDownloadFailedException extends AbstractLasersException {
    public MultiLevelRaceLevelDownloadFailedException(String levelName, String reason) {
        super("race.error.level_download_failed", levelName, reason);
    }
}
