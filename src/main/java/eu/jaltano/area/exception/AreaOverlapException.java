package eu.jaltano.area.exception;

import eu.jaltano.area.IArea;
import eu.jaltano.common.exception.AbstractLasersException;

import lombok.Getter;

public class AreaOverlapException extends AbstractLasersException {

    /**
     * Kept so callers can inspect or show the area that blocked the operation.
     */
    @Getter
    private IArea overlappedArea;

    /**
     * Used when creating an area
     *
     * @param overlappedArea The area overlapped by the selection
     */
    public AreaOverlapException(IArea overlappedArea) {
        // Message parameters are the overlapped area's minimum corner then maximum corner as X, Y,
        // Z. A null overlappedArea fails here before any field is set.
        super("errors.area.selection_overlap_with_another_area",
                overlappedArea.getMinX(),
                overlappedArea.getMinY(),
                overlappedArea.getMinZ(),
                overlappedArea.getMaxX(),
                overlappedArea.getMaxY(),
                overlappedArea.getMaxZ());
        this.overlappedArea = overlappedArea;
    }

    /**
     * Used when resizing an area
     *
     * @param sourceArea The area being resized
     * @param overlappedArea The area overlapped by the resized area
     */
    public AreaOverlapException(IArea sourceArea, IArea overlappedArea) {
        // Message parameters are fourteen values: the resized area's id, its minimum and maximum
        // X, Y, Z, then the same seven values for the overlapped area. The message text must
        // reference them in this order.
        super("errors.area.resize_overlap_with_another_area",
                sourceArea.getAreaId(),
                sourceArea.getMinX(),
                sourceArea.getMinY(),
                sourceArea.getMinZ(),
                sourceArea.getMaxX(),
                sourceArea.getMaxY(),
                sourceArea.getMaxZ(),
                overlappedArea.getAreaId(),
                overlappedArea.getMinX(),
                overlappedArea.getMinY(),
                overlappedArea.getMinZ(),
                overlappedArea.getMaxX(),
                overlappedArea.getMaxY(),
                overlappedArea.getMaxZ());
        this.overlappedArea = overlappedArea;
    }
}
