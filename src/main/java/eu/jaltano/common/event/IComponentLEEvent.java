package eu.jaltano.common.event;

import eu.jaltano.component.IComponent;

/**
 * JaltaNo Component event interface allowing to get the component
 */
public interface IComponentLEEvent {

    /**
     * Returns the component this event concerns.
     */
    IComponent getComponent();

}
