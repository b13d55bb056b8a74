package eu.jaltano.component.scheduledactions;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.component.IColorableComponent;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.IRotatableComponent;
import eu.jaltano.component.RotationType;
import eu.jaltano.component.exception.ColorNotSupportedException;

/**
 * One timed action of a component. A component runs its actions in list order, each one after its
 * delay, and starts over after the last one, while its area is activated.
 */
public class ScheduledAction {

    private final IComponent component;
    private final ActionType type;
    private final int delay;

    /**
     * @param component the component the action acts on
     * @param type      what the action does
     * @param delay     ticks to wait before the action runs
     */
    public ScheduledAction(IComponent component, ActionType type, int delay) {
        this.component = component;
        this.type = type;
        this.delay = delay;
    }

    /**
     * @return what the action does
     */
    public ActionType getType() {
        return type;
    }

    /**
     * @return ticks to wait before the action runs
     */
    public int getDelay() {
        return delay;
    }

    /**
     * Runs the action on its component. The change is not saved: it lasts while the area is
     * activated. An action that does not fit the component (a rotation on a component that cannot
     * turn, for instance) does nothing.
     */
    public void execute() {
        // Each action type maps to one case. A constant with no case here does nothing when run.
        switch (type) {
            case ROTATE_LEFT -> rotate(RotationType.LEFT);
            case ROTATE_RIGHT -> rotate(RotationType.RIGHT);
            case ROTATE_UP -> rotate(RotationType.UP);
            case ROTATE_DOWN -> rotate(RotationType.DOWN);
            case CHANGE_COLOR -> {
                if (component instanceof IColorableComponent colorable) {
                    try {
                        // A refused colour change is only logged at fine level, so the action list
                        // goes on to its next action.
                        colorable.changeColor(true);
                    } catch (ColorNotSupportedException ex) {
                        JaltaNoPlugin.getInstance().getJaltaNoLogger().fine(
                                "Scheduled colour change refused by component {0}", component.getComponentId());
                    }
                }
            }
        }
    }

    private void rotate(RotationType rotationType) {
        if (component instanceof IRotatableComponent rotatable) {
            // The SCHEDULED_ACTION cause keeps synced partners from following the turn, since
            // syncs follow only player and command changes.
            rotatable.rotate(rotationType, false, ActionCause.SCHEDULED_ACTION);
        }
    }
}
