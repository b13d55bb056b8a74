package eu.jaltano.component.cubedistributor.exception;

import eu.jaltano.common.exception.AbstractLasersException;

/**
 * Thrown when a portal ray is blocked by a cube.
 */
public class PortalRayBlockedByCubeException extends AbstractLasersException
{
    public PortalRayBlockedByCubeException()
    {
        // Message key resolved by the base exception; keep it in step with the message files.
        super("errors.portal_ray_blocked_by_cube");
    }
}
