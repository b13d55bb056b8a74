/*
 * Signals that an elevator is not at its ground floor, with one fixed error key.
 */
package eu.jaltano.component.elevator.exception;

import eu.jaltano.common.exception.AbstractLasersException;

public class ElevatorNotAtGroundFloorException extends AbstractLasersException {

    public ElevatorNotAtGroundFloorException() {
        super("errors.elevator_not_at_ground_floor");
    }

}
