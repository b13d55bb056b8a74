package eu.jaltano.component.exception;

import eu.jaltano.common.exception.AbstractLasersException;
import eu.jaltano.common.items.LasersColor;

/**
 * Exception thrown when a color is not supported by a component.
 */
public class ColorNotSupportedException extends AbstractLasersException {

    /**
     * Instantiates a new ColorNotSupportedException object.
     *
     * @param color the color
     */
    public ColorNotSupportedException(LasersColor color) {
        // The key names a translatable message and the color is passed as its argument, so the key
        // and its placeholder must stay in step.
        super("errors.color_not_supported_by_component", color);
    }
}
