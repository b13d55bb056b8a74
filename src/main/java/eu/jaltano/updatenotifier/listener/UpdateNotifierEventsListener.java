package eu.jaltano.updatenotifier.listener;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.permission.Permission;
import eu.jaltano.updatenotifier.UpdateNotifier;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Tells administrators who join that a newer version of the plugin is out. Registers itself when
 * built.
 */
public class UpdateNotifierEventsListener implements Listener {

    /**
     * Builds the listener and registers it.
     */
    public UpdateNotifierEventsListener() {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        // The listener registers itself, so building a second instance would handle every join
        // twice.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Only players holding lasers.admin are told, and only once the check has found a newer
     * version.
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // This is checked first so that joins by non-admins never call getInstance, whose first
        // call starts the check.
        if (!player.hasPermission(Permission.ADMIN.getNode())) {
            return;
        }
        UpdateNotifier updateNotifier = UpdateNotifier.getInstance();
        // This stays false until the asynchronous check has answered, so admins joining before
        // then are not told.
        if (updateNotifier.isUpdateAvailable()) {
            TranslationUtils.sendTranslatedMessage(player, "messages.update_available",
                    updateNotifier.getLatestVersion().toString(), updateNotifier.getCurrentVersion().toString());
        }
    }
}
