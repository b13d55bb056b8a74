package eu.jaltano.area.stats.exception;

import eu.jaltano.common.exception.AbstractLasersException;

/**
 * Lancé lorsqu'aucune statistique n'est trouvée pour un joueur donné dans une zone.
 */
public class PlayerStatsNotFoundException extends AbstractLasersException {

    /**
     * Passes a message key to the parent class; the player never sees the raw key.
     */
    public PlayerStatsNotFoundException() {
        super("errors.player_stats_not_found");
    }
}
