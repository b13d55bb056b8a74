package eu.jaltano.area.exception;

import eu.jaltano.common.exception.AbstractLasersException;
import eu.jaltano.component.IComponent;

/**
 * Thrown when new area bounds would leave a component of the area outside them.
 */
public class ComponentOutsideAreaException extends AbstractLasersException {

    /**
     * @param component the component left outside; its type and block are the message parameters
     */
    public ComponentOutsideAreaException(IComponent component) {
        // Message parameters in order: the name of the component type, then the block x, y and z
        // of its location.
        super("errors.component_outside_area",
                component.getComponentType().name(),
                component.getComponentLocation().getBlockX(),
                component.getComponentLocation().getBlockY(),
                component.getComponentLocation().getBlockZ());
    }
}
