package eu.jaltano.area.schematic;

/**
 * A scheduled action of a component as kept in a schematic: the name of its action type and its
 * delay.
 */
public class ScheduledActionSchematic {

    private String type;
    private int delay;

    /**
     * Used when a schematic file is read.
     */
    private ScheduledActionSchematic() {
    }

    /**
     * @param type  the name of the action type
     * @param delay the delay of the action
     */
    public ScheduledActionSchematic(String type, int delay) {
        // Neither value is checked: the type may be null or match no action type, and the delay
        // may be negative.
        this.type = type;
        this.delay = delay;
    }

    /**
     * @return the name of the action type
     */
    public String getType() {
        return type;
    }

    /**
     * @return the delay of the action
     */
    public int getDelay() {
        return delay;
    }
}
