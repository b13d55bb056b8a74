/*
 * Exception for a build name that matches a reserved literal; its message arguments are the name
 * and every reserved literal joined by a comma and a space.
 */
package eu.jaltano.multilevelrace.exception;

import eu.jaltano.common.exception.AbstractLasersException;
import eu.jaltano.multilevelrace.ReservedRaceLiteral;

/**
 * A race build name matches a reserved literal.
 */
public class MultiLevelRaceBuildNameReservedException extends AbstractLasersException {
    public MultiLevelRaceBuildNameReservedException(String buildName) {
        super("race.error.name_reserved", buildName, String.join(", ", ReservedRaceLiteral.RESERVED));
    }
}
