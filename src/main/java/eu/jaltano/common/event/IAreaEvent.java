package eu.jaltano.common.event;

import eu.jaltano.area.Area;

/**
 * JaltaNo event interface allowing to get the event's area
 */
public interface IAreaEvent {

    /**
     * Returns the area this event concerns.
     */
    Area getArea();

}
