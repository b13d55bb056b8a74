package eu.jaltano.component.cubepressureplate.exception;

import eu.jaltano.common.exception.AbstractLasersException;

/**
 * Thrown when a Cube Pressure Plate is being placed against a wall or ceiling
 * face rather than the floor.
 */
public class ComponentMustBePlacedOnFloorException extends AbstractLasersException {

    /**
     * The string passed to the parent is a message key, not the text shown to the player.
     */
    public ComponentMustBePlacedOnFloorException() {
        super("errors.cube_pressure_plate_floor_only");
    }

}
