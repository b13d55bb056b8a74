package eu.jaltano.component.cubedistributor.exception;

import eu.jaltano.common.exception.AbstractLasersException;

/**
 * Thrown when a cube cannot be spawned because its spawn location
 * is blocked.
 */
public class CubeSpawnLocationBlockedException extends AbstractLasersException
{
    public CubeSpawnLocationBlockedException()
    {
        // Message key passed to the base exception; renaming it breaks the lookup of the shown
        // text.
        super("errors.cube_spawn_location_blocked");
    }
}
