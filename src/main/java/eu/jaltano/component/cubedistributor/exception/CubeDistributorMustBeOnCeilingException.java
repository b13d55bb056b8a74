package eu.jaltano.component.cubedistributor.exception;

import eu.jaltano.common.exception.AbstractLasersException;

/**
 * Thrown when a cube distributor is not placed on a ceiling.
 */
public class CubeDistributorMustBeOnCeilingException extends AbstractLasersException
{
    public CubeDistributorMustBeOnCeilingException()
    {
        // The argument is a message key, not literal text; it must match an entry in the message
        // files.
        super("errors.cube_distributor_must_be_on_ceiling");
    }
}
