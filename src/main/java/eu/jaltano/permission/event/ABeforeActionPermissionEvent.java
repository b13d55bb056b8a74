package eu.jaltano.permission.event;

import eu.jaltano.common.event.ABeforeActionEvent;

/**
 * Cancellable event fired before a player's action that needs a permission, so that permission
 * listeners can refuse the action by cancelling it.
 */
public abstract class ABeforeActionPermissionEvent extends ABeforeActionEvent {
}
