package eu.jaltano.area.exception;

import eu.jaltano.common.exception.AbstractLasersException;

/**
 * Thrown when one of the areas to be merged is part of a race build.
 */
public class AreaMergeRaceBuildException extends AbstractLasersException {

    /**
     * Carries only the message key, without naming the race build.
     */
    public AreaMergeRaceBuildException() {
        super("errors.area.merge.area_in_race_build");
    }
}
