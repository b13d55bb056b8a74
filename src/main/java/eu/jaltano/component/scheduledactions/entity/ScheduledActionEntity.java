package eu.jaltano.component.scheduledactions.entity;

/**
 * Row holder for the scheduledactions table: one action of a component, at its position in the
 * component's action list.
 */
public class ScheduledActionEntity {

    private int componentId;
    /**
     * Index of the action in its component's action list; actions run in this order.
     */
    private int position;
    /**
     * Name of an ActionType constant, read back with valueOf, so it must match the constant's name
     * exactly.
     */
    private String type;
    /**
     * Ticks to wait before the action runs.
     */
    private int delay;

    public int getComponentId() {
        return componentId;
    }

    public void setComponentId(int componentId) {
        this.componentId = componentId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }
}
