package eu.jaltano.area.controller;

import eu.jaltano.area.UnloadedArea;
import eu.jaltano.area.event.PlayerTryToDeleteAreaEvent;
import eu.jaltano.area.manager.AreaManager;
import eu.jaltano.area.service.area.AreaCreationService;
import eu.jaltano.common.exception.AbstractLasersException;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.permission.Permission;
import eu.jaltano.player.LEPlayer;
import eu.jaltano.player.LEPlayers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Static entry points to create and delete areas. An area is created from two corner blocks
 * selected one after the other by the same player.
 */
public final class AreaCreationController {

    /**
     * First corner selected by each player, waiting for the second one.
     */
    private static final Map<UUID, Location> FIRST_CORNER_BY_PLAYER = new HashMap<>();

    /**
     * The class holds only static entry points.
     */
    private AreaCreationController() {
    }

    /**
     * Selects a corner block of the area to create: the first call keeps the corner, the second
     * one creates the area between both corners (the area is then shown to the player).
     *
     * @param player the editing player
     * @param corner a location in the corner block
     */
    public static void createArea(LEPlayer player, Location corner) {
        Player bukkitPlayer = player.getBukkitPlayer();
        // A player without the permission leaves any pending corner untouched.
        if (!Permission.EDIT.checkPermissionAndSendMsg(bukkitPlayer)) {
            return;
        }
        // Snapped to whole block coordinates, so any point in the same block gives the same
        // corner.
        Location cornerBlock = new Location(corner.getWorld(), corner.getBlockX(), corner.getBlockY(), corner.getBlockZ());
        // The pending corner is taken out whatever happens next. After a failed creation, the next
        // selection starts over as a first corner.
        Location firstCorner = FIRST_CORNER_BY_PLAYER.remove(bukkitPlayer.getUniqueId());
        if (firstCorner == null) {
            FIRST_CORNER_BY_PLAYER.put(bukkitPlayer.getUniqueId(), cornerBlock);
            TranslationUtils.sendTranslatedMessage(bukkitPlayer, "messages.area_first_corner_selected",
                    cornerBlock.getBlockX(), cornerBlock.getBlockY(), cornerBlock.getBlockZ());
            return;
        }
        try {
            AreaCreationService.getInstance().createArea(bukkitPlayer, firstCorner, cornerBlock);
            TranslationUtils.sendTranslatedMessage(bukkitPlayer, "messages.area_created");
        } catch (AbstractLasersException e) {
            TranslationUtils.sendExceptionMessage(bukkitPlayer, e);
        }
    }

    /**
     * Deletes the area at the location, with its components, unless a listener cancels
     * {@link PlayerTryToDeleteAreaEvent}. Players editing the area get their main shortcut bar
     * back.
     *
     * @param player   the editing player
     * @param location a location in the area
     */
    public static void deleteArea(LEPlayer player, Location location) {
        Player bukkitPlayer = player.getBukkitPlayer();
        if (!Permission.EDIT.checkPermissionAndSendMsg(bukkitPlayer)) {
            return;
        }
        PlayerTryToDeleteAreaEvent event = new PlayerTryToDeleteAreaEvent(bukkitPlayer, location);
        Bukkit.getPluginManager().callEvent(event);
        // A cancelled event leaves the area and its editing players unchanged.
        if (event.isCancelled()) {
            return;
        }
        // Editing players are handled before the deletion, while the area can still be found at
        // the location. This is not undone if the deletion then fails.
        AreaManager.getInstance().findUnloadedAreaByLocation(location)
                .filter(UnloadedArea::isLoaded)
                .ifPresent(unloadedArea -> LEPlayers.getInstance().onAreaDeleted(unloadedArea.getLoadedArea()));
        try {
            AreaCreationService.getInstance().deleteArea(bukkitPlayer, location);
            TranslationUtils.sendTranslatedMessage(bukkitPlayer, "messages.area_deleted");
        } catch (AbstractLasersException e) {
            TranslationUtils.sendExceptionMessage(bukkitPlayer, e);
        }
    }
}
