package eu.jaltano.permission;

import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.permission.exception.NoPermissionException;

import org.bukkit.command.CommandSender;

/**
 * The plugin's permissions.
 */
public enum Permission {
    /**
     * Editing areas and components.
     */
    EDIT("lasers.edit"),
    /**
     * Server-wide administration.
     */
    ADMIN("lasers.admin");

    private final String node;

    Permission(String node) {
        this.node = node;
    }

    /**
     * @return the permission node, e.g. lasers.edit
     */
    public String getNode() {
        return node;
    }

    /**
     * Checks that the sender holds this permission and tells it otherwise.
     *
     * @param sender the player or console to check
     * @return true if the sender holds the permission
     */
    public boolean checkPermissionAndSendMsg(CommandSender sender) {
        // Only this one node is checked; nothing here makes ADMIN imply EDIT.
        if (sender.hasPermission(getNode())) {
            return true;
        }
        // On refusal the sender is told before false is returned. The caller must still stop the
        // action itself.
        TranslationUtils.sendExceptionMessage(sender, new NoPermissionException());
        return false;
    }
}
