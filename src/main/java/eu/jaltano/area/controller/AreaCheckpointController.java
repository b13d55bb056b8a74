package eu.jaltano.area.controller;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.area.service.area.AreaCheckpointService;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.component.emancipationgrid.EmancipationGrid;
import eu.jaltano.component.emancipationgrid.exception.EmancipationGridAabbCoversSpawnException;
import eu.jaltano.permission.Permission;
import eu.jaltano.player.LEPlayer;

import org.bukkit.Location;

/**
 * Static entry points for checkpoint commands. EDIT permission is checked before the config flag,
 * so a player without permission gets the permission message even when checkpoints are disabled.
 */
public class AreaCheckpointController {

    private AreaCheckpointController() {
    }

    /**
     * Defines the player's current position as the checkpoint for the given area.
     *
     * @param player the player defining the checkpoint
     * @param area   the area to define the checkpoint in
     */
    public static void defineCheckpoint(LEPlayer player, Area area) {
        if (!Permission.EDIT.checkPermissionAndSendMsg(player.getBukkitPlayer())) {
            return;
        }

        // When the checkpoint system is switched off, both commands return silently and send no
        // message.
        if (!JaltaNoPlugin.getInstance().getConfig().getBoolean("use_checkpoint_system")) {
            return;
        }

        Location location = player.getBukkitPlayer().getLocation();

        // Only grids whose effect touches players are checked, so a grid without such an effect
        // never blocks a checkpoint inside its box.
        boolean coversAnyActiveGrid = area.getComponents().stream()
                .filter(c -> c instanceof EmancipationGrid)
                .map(c -> (EmancipationGrid) c)
                .filter(EmancipationGrid::hasPlayerAffectingEffect)
                .anyMatch(grid -> grid.aabbContains(location));

        if (coversAnyActiveGrid) {
            TranslationUtils.sendExceptionMessage(player.getBukkitPlayer(), EmancipationGridAabbCoversSpawnException.onMoveSpawn());
            return;
        }

        AreaCheckpointService.getInstance().setCheckpoint(area, location);

        // Each value is shown with two decimals in the default locale, e.g. 12.3456 becomes
        // "12.35".
        TranslationUtils.sendTranslatedMessage(player.getBukkitPlayer(), "messages.checkpoint_selected",
                String.format("%.2f", location.getX()),
                String.format("%.2f", location.getY()),
                String.format("%.2f", location.getZ()),
                String.format("%.2f", location.getYaw()),
                String.format("%.2f", location.getPitch()));
    }

    /**
     * Deletes the checkpoint for the given area.
     *
     * @param player the player deleting the checkpoint
     * @param area   the area to delete the checkpoint from
     */
    public static void deleteCheckpoint(LEPlayer player, Area area) {
        if (!Permission.EDIT.checkPermissionAndSendMsg(player.getBukkitPlayer())) {
            return;
        }

        if (!JaltaNoPlugin.getInstance().getConfig().getBoolean("use_checkpoint_system")) {
            return;
        }

        AreaCheckpointService.getInstance().deleteCheckpoint(area);

        TranslationUtils.sendTranslatedMessage(player.getBukkitPlayer(), "messages.checkpoint_deleted");
    }
}
