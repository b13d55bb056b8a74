package eu.jaltano.component.scheduledactions;

/**
 * Why a component changed: syncs only follow the changes made by a player or a command.
 */
public enum ActionCause {
    /** A player's click. */
    PLAYER,
    /** A command. */
    COMMAND,
    /** A synced partner's change. */
    SYNC,
    /** A scheduled action of the component. */
    SCHEDULED_ACTION
}
