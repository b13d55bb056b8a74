package eu.jaltano.area.controller;

import eu.jaltano.area.Area;
import eu.jaltano.area.repository.AreaRepository;
import eu.jaltano.area.service.area.AreaVictoryService;
import eu.jaltano.component.DetectionMode;
import eu.jaltano.component.IComponent;
import eu.jaltano.permission.Permission;
import eu.jaltano.player.LEPlayer;
import eu.jaltano.player.LEPlayers;

/**
 * Static entry points of the area conditions menus: the victory mode, its range, its target
 * component, its victory areas and its delays. Each one checks the EDIT permission, changes and
 * saves the area, then refreshes the inventories of the players editing it.
 */
public final class AreaVictoryController {

    private AreaVictoryController() {
    }

    /**
     * Sets how the victory of the area is detected.
     *
     * @param player the editing player
     * @param area   the area
     * @param mode   the new detection mode
     */
    public static void setVictoryCriteria(LEPlayer player, Area area, DetectionMode mode) {
        // A player without EDIT stops here, and the permission call itself tells the player why.
        if (!Permission.EDIT.checkPermissionAndSendMsg(player.getBukkitPlayer())) {
            return;
        }
        AreaVictoryService.getInstance().setVictoryDetectionMode(area, mode);
        LEPlayers.getInstance().onAreaUpdated(area);
    }

    /**
     * Flips whether the target component wins when activated or when deactivated.
     *
     * @param player the editing player
     * @param area   the area
     */
    public static void toggleTargetActivableInvertedForArea(LEPlayer player, Area area) {
        if (!Permission.EDIT.checkPermissionAndSendMsg(player.getBukkitPlayer())) {
            return;
        }
        area.setTargetActivableInverted(!area.isTargetActivableInverted());
        AreaRepository.updateWithVictoryAreas(area);
        LEPlayers.getInstance().onAreaUpdated(area);
    }

    /**
     * Teleports the player to the target component of the area; nothing happens without one.
     *
     * @param player the editing player
     * @param area   the area
     */
    public static void teleportToAreaTargetActivableComponent(LEPlayer player, Area area) {
        if (!Permission.EDIT.checkPermissionAndSendMsg(player.getBukkitPlayer())) {
            return;
        }
        IComponent target = area.getComponent(area.getTargetActivableComponentId());
        // A target id that matches no component of the area ends the action silently.
        if (target == null) {
            return;
        }
        // The teleport gets a copy, so the component's own location object is never handed over.
        player.teleportToNearestSafeLocation(target.getComponentLocation().clone());
    }

    /**
     * Deletes every victory area of the area.
     *
     * @param player the editing player
     * @param area   the area
     */
    public static void deleteAllVictoryAreas(LEPlayer player, Area area) {
        if (!Permission.EDIT.checkPermissionAndSendMsg(player.getBukkitPlayer())) {
            return;
        }
        AreaVictoryService.getInstance().deleteVictoryAreas(area);
        LEPlayers.getInstance().onAreaUpdated(area);
    }

    /**
     * Moves the minimum or the maximum of the winning range. Nothing happens when the detection
     * mode has no range.
     *
     * @param player the editing player
     * @param area   the area
     * @param diff   the change, negative to lower
     * @param isMin  true for the minimum, false for the maximum
     */
    public static void updateRange(LEPlayer player, Area area, int diff, boolean isMin) {
        if (!Permission.EDIT.checkPermissionAndSendMsg(player.getBukkitPlayer())) {
            return;
        }
        // Checked after the permission, so a refused player still gets the permission message. A
        // mode with no range ends silently, with no save and no refresh.
        if (!area.getVictoryDetectionMode().isRangeModificationCompatible()) {
            return;
        }
        AreaVictoryService.getInstance().updateRange(area, diff, isMin);
        LEPlayers.getInstance().onAreaUpdated(area);
    }

    /**
     * Changes how many victory checks the conditions must hold for before they count; never below 0.
     *
     * @param player the editing player
     * @param area   the area
     * @param diff   the change, negative to lower
     */
    public static void changeMinConditionMetTicks(LEPlayer player, Area area, int diff) {
        if (!Permission.EDIT.checkPermissionAndSendMsg(player.getBukkitPlayer())) {
            return;
        }
        // Only the floor is enforced here: 3 with a diff of -5 gives 0, and no upper limit is
        // applied.
        area.setMinConditionMetTicks(Math.max(0, area.getMinConditionMetTicks() + diff));
        AreaRepository.updateWithVictoryAreas(area);
        LEPlayers.getInstance().onAreaUpdated(area);
    }

    /**
     * Changes how many ticks a victory state is kept before it may flip; never below 0.
     *
     * @param player the editing player
     * @param area   the area
     * @param diff   the change, negative to lower
     */
    public static void changeMinStateHoldTicks(LEPlayer player, Area area, int diff) {
        if (!Permission.EDIT.checkPermissionAndSendMsg(player.getBukkitPlayer())) {
            return;
        }
        // The same floor at 0 as the condition ticks. The change is saved together with the
        // victory areas before the editors' menus are redrawn.
        area.setMinStateHoldTicks(Math.max(0, area.getMinStateHoldTicks() + diff));
        AreaRepository.updateWithVictoryAreas(area);
        LEPlayers.getInstance().onAreaUpdated(area);
    }
}
