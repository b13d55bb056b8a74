package eu.jaltano.component.cubedistributor.exception;

import eu.jaltano.common.exception.AbstractLasersException;

/**
 * Thrown when a location is already occupied by a cube.
 */
public class LocationOccupiedByCubeException extends AbstractLasersException
{
    public LocationOccupiedByCubeException()
    {
        // Message key resolved by the base exception; keep it in step with the message files.
        super("errors.location_occupied_by_cube");
    }
}
