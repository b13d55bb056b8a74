package eu.jaltano.area.exception;

import eu.jaltano.common.exception.AbstractLasersException;

/**
 * Thrown when a world is not available to the plugin.
 */
public class WorldUnavailableException extends AbstractLasersException {

    /**
     * Accepts either a world name or a UUID string, which fills the single message parameter.
     */
    public WorldUnavailableException(String worldNameOrUUID) {
        super("errors.world.unavailable", worldNameOrUUID);
    }
}
