package eu.jaltano.component.scheduledactions;

/**
 * What a scheduled action does to its component.
 */
public enum ActionType {
    /** Turns a rotatable component one step left. */
    ROTATE_LEFT,
    /** Turns a rotatable component one step right. */
    ROTATE_RIGHT,
    /** Turns a rotatable component one step up. */
    ROTATE_UP,
    /** Turns a rotatable component one step down. */
    ROTATE_DOWN,
    /** Moves a colourable component to its next colour. */
    CHANGE_COLOR
}
