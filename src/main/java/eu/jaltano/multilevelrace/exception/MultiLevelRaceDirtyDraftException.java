package eu.jaltano.multilevelrace.exception;

import eu.jaltano.common.exception.AbstractLasersException;

/**
 * Refused because the draft build already has placement rows.
 */
public class MultiLevelRaceDirtyDraftException extends AbstractLasersException {
    /**
     * The placement row count is passed as the second argument so the message can show it.
     */
    public MultiLevelRaceDirtyDraftException(String buildName, int placementRowCount) {
        super("race.error.dirty_draft", buildName, placementRowCount);
    }
}
