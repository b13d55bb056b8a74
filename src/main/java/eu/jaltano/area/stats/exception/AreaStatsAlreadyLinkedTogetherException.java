package eu.jaltano.area.stats.exception;

import eu.jaltano.common.exception.AbstractLasersException;

/**
 * Lancé lorsqu'un joueur tente de lier entre elles des zones qui sont déjà liées entre elles.
 */
public class AreaStatsAlreadyLinkedTogetherException extends AbstractLasersException {

    /**
     * The argument is a message key, not display text, so it must exist in the translation files.
     */
    public AreaStatsAlreadyLinkedTogetherException() {
        super("errors.stats_already_linked_together");
    }
}
