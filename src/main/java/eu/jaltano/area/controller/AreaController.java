package eu.jaltano.area.controller;

import eu.jaltano.area.Area;
import eu.jaltano.area.CardinalDirection;
import eu.jaltano.area.IArea;
import eu.jaltano.area.UnloadedArea;
import eu.jaltano.area.entitydisplay.BlockAxisAlignedArea;
import eu.jaltano.area.exception.NoAreaFoundException;
import eu.jaltano.area.exception.NoAreaFoundNearbyException;
import eu.jaltano.area.exception.WorldUnavailableException;
import eu.jaltano.area.inventory.AreaResizeDragShortcutBarInventory;
import eu.jaltano.area.manager.AreaManager;
import eu.jaltano.area.service.area.AreaCreationService;
import eu.jaltano.area.service.area.AreaMergeService;
import eu.jaltano.area.service.area.AreaQueryService;
import eu.jaltano.area.visualization.AreaCornerDragState;
import eu.jaltano.area.visualization.AreaCornerResult;
import eu.jaltano.area.visualization.AreaCornerSelectionService;
import eu.jaltano.area.visualization.AreaDragVisualizationRenderer;
import eu.jaltano.area.visualization.AreaResizeVisualizationListener;
import eu.jaltano.common.exception.AbstractLasersException;
import eu.jaltano.common.inventory.MainShortcutBarInventory;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.component.IComponent;
import eu.jaltano.permission.Permission;
import eu.jaltano.permission.exception.NoPermissionException;
import eu.jaltano.player.LEPlayer;
import eu.jaltano.player.LEPlayers;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * Controller for area command operations.
 *
 * <p>
 * This controller handles area-related commands including statistics
 * management, area resizing (expand, contract, set), area merging, and drag-based
 * corner resize operations. It validates permissions and delegates actual work
 * to the AreaCreationService, AreaMergeService, and related services, keeping
 * business logic out of commands.
 *
 * @see eu.jaltano.area.service.area.AreaCreationService
 * @see eu.jaltano.area.service.area.AreaMergeService
 */
public final class AreaController {

    private AreaController() {
    }

    /**
     * Clears all statistics for the given area. Requires admin permission.
     *
     * @param player the player requesting the operation
     * @param area   the area to clear stats from
     */
    public static void statsClear(LEPlayer player, Area area) {
        // Clearing stats needs ADMIN, not the EDIT permission used by the resize commands.
        if (!Permission.ADMIN.checkPermissionAndSendMsg(player.getBukkitPlayer())) {
            return;
        }
        area.getStats().clear();
    }

    /**
     * Expands the area at the player's current position by the given amount in the given direction.
     *
     * @param player    the player requesting the operation
     * @param amount    number of blocks to expand
     * @param direction the cardinal direction to expand toward
     */
    public static void expandArea(LEPlayer player, Integer amount, CardinalDirection direction) {
        resizeArea(player, amount, direction);
    }

    /**
     * Contracts the area at the player's current position by the given amount in the given direction.
     *
     * @param player    the player requesting the operation
     * @param amount    number of blocks to contract
     * @param direction the cardinal direction to contract from
     */
    public static void contractArea(LEPlayer player, Integer amount, CardinalDirection direction) {
        // A contraction is a resize by the negated amount, e.g. contract 3 UP lowers maxY by 3.
        resizeArea(player, -amount, direction);
    }

    /**
     * Sets the area at the player's current position to the given coordinates.
     *
     * @param player the player requesting the operation
     * @param x1     first corner X coordinate
     * @param y1     first corner Y coordinate
     * @param z1     first corner Z coordinate
     * @param x2     second corner X coordinate
     * @param y2     second corner Y coordinate
     * @param z2     second corner Z coordinate
     */
    public static void setArea(LEPlayer player, double x1, double y1, double z1, double x2, double y2, double z2) {
        Optional<Area> oArea = resolveAreaForPlayer(player);
        if (oArea.isEmpty()) {
            return;
        }
        Area area = oArea.get();

        // Corners may come in any order. Taking the min and max per axis turns (10,5,0)-(2,8,4)
        // into min (2,5,0) and max (10,8,4).
        double minX = Math.min(x1, x2);
        double minY = Math.min(y1, y2);
        double minZ = Math.min(z1, z2);
        double maxX = Math.max(x1, x2);
        double maxY = Math.max(y1, y2);
        double maxZ = Math.max(z1, z2);

        validateAndApplyResize(player, area, minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Merges two areas into one. Requires edit permission.
     *
     * @param player     the player requesting the merge
     * @param survivorId the ID of the area that will be kept
     * @param absorbedId the ID of the area that will be absorbed
     * @param confirmed  whether the player confirmed the merge
     */
    public static void mergeAreas(LEPlayer player, int survivorId, int absorbedId, boolean confirmed) {
        if (!Permission.EDIT.checkPermissionAndSendMsg(player.getBukkitPlayer())) {
            return;
        }
        try {
            // The success message is sent only when merge returns normally. Its arguments are the
            // absorbed id first, then the survivor id.
            AreaMergeService.getInstance().merge(player.getBukkitPlayer(), survivorId, absorbedId, confirmed);
            TranslationUtils.sendTranslatedMessage(player.getBukkitPlayer(), "messages.merge_area_success", absorbedId, survivorId);
        } catch (eu.jaltano.common.exception.AbstractLasersException ex) {
            TranslationUtils.sendExceptionMessage(player.getBukkitPlayer(), ex);
        }
    }

    /**
     * Tests a resize of the given area to given coordinates following the same rules as {@link #setArea} without
     * actually applying the change.
     *
     * @param player the player requesting the operation
     * @param area the area to validate
     * @return true if the resize would succeed, false if it would be rejected
     */
    public static boolean testResize(LEPlayer player, Area area, double x1, double y1, double z1, double x2, double y2, double z2) {
        // Applies the same ordering and validation as setArea, but to the area passed in rather
        // than the one at the player's position. Nothing is changed, and a rejected resize sends
        // no message. Only a denied permission sends feedback.
        if (!Permission.EDIT.checkPermissionAndSendMsg(player.getBukkitPlayer())) {
            return false;
        }
        double minX = Math.min(x1, x2);
        double minY = Math.min(y1, y2);
        double minZ = Math.min(z1, z2);
        double maxX = Math.max(x1, x2);
        double maxY = Math.max(y1, y2);
        double maxZ = Math.max(z1, z2);
        // Both corners are placed in the area's own world, whatever world the player is in.
        Location newMin = new Location(area.getAreaWorld(), minX, minY, minZ);
        Location newMax = new Location(area.getAreaWorld(), maxX, maxY, maxZ);
        try {
            AreaCreationService.getInstance().validateResize(area, newMin, newMax);
            return true;
        } catch (eu.jaltano.common.exception.AbstractLasersException e) {
            return false;
        }
    }

    /**
     * Resizes the area at the player's current position by adjusting the given direction bound.
     * Positive diff expands, negative contracts.
     */
    private static void resizeArea(LEPlayer player, int diff, CardinalDirection direction) {
        Optional<Area> oArea = resolveAreaForPlayer(player);
        if (oArea.isEmpty()) {
            return;
        }
        Area area = oArea.get();

        // The start is the current bounds floored to block coordinates, so any fractional bound is
        // snapped to the block grid before the change.
        double minX = area.getAreaMinLocation().getBlockX();
        double minY = area.getAreaMinLocation().getBlockY();
        double minZ = area.getAreaMinLocation().getBlockZ();
        double maxX = area.getAreaMaxLocation().getBlockX();
        double maxY = area.getAreaMaxLocation().getBlockY();
        double maxZ = area.getAreaMaxLocation().getBlockZ();

        // ALL moves all six faces outward by diff, or inward when diff is negative. ALL matches
        // none of the branches below, so no face is moved twice.
        if (CardinalDirection.ALL == direction) {
            minY -= diff;
            maxY += diff;
            minX -= diff;
            maxX += diff;
            minZ -= diff;
            maxZ += diff;
        }
        // DOWN, WEST and NORTH subtract from the min bound, and UP, EAST and SOUTH add to the max
        // bound, so a positive diff always grows the area. For example, minY 60 with DOWN 5 gives
        // 55.
        if (CardinalDirection.DOWN == direction) {
            minY -= diff;
        } else if (CardinalDirection.UP == direction) {
            maxY += diff;
        } else if (CardinalDirection.WEST == direction) {
            minX -= diff;
        } else if (CardinalDirection.EAST == direction) {
            maxX += diff;
        } else if (CardinalDirection.NORTH == direction) {
            minZ -= diff;
        } else if (CardinalDirection.SOUTH == direction) {
            maxZ += diff;
        }
        // Over-contracting collapses the axis onto the max bound instead of inverting it. For
        // example, X 0..4 contracted by 10 WEST gives minX 10, which is clamped to 4.
        if (minX > maxX) {
            minX = maxX;
        }
        if (minY > maxY) {
            minY = maxY;
        }
        if (minZ > maxZ) {
            minZ = maxZ;
        }

        validateAndApplyResize(player, area, minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Resolves the area at the player's current position, checking EDIT permission first.
     * Returns empty if permission is denied or no area is found, with feedback sent to the player.
     *
     * @param player the player making the request
     * @return the area at the player's position, or empty
     */
    private static Optional<Area> resolveAreaForPlayer(LEPlayer player) {
        if (!Permission.EDIT.checkPermissionAndSendMsg(player.getBukkitPlayer())) {
            return Optional.empty();
        }
        // Only activated areas are found here; an area that is not activated at the player's
        // position gives the no-area message.
        Optional<Area> oArea = AreaQueryService.getInstance().findActivatedAreaByLocation(player.getBukkitPlayer().getLocation());
        if (oArea.isEmpty()) {
            TranslationUtils.sendExceptionMessage(player.getBukkitPlayer(), new NoAreaFoundException());
        }
        return oArea;
    }

    /**
     * Validates and applies a resize to the given area, then shows the updated area to the player.
     */
    private static void validateAndApplyResize(LEPlayer player, Area area, double minX, double minY, double minZ,
            double maxX, double maxY, double maxZ) {
        // The area is shown and the success message sent only after updateLocation returns without
        // throwing. On a rejection only the error is sent.
        try {
            Location newMin = new Location(area.getAreaWorld(), minX, minY, minZ);
            Location newMax = new Location(area.getAreaWorld(), maxX, maxY, maxZ);
            AreaCreationService.getInstance().updateLocation(area, newMin, newMax);
            AreaManager.getInstance().show(player.getBukkitPlayer(), area);
            TranslationUtils.sendTranslatedMessage(player.getBukkitPlayer(), "messages.area_size_updated");
        } catch (AbstractLasersException ex) {
            TranslationUtils.sendExceptionMessage(player.getBukkitPlayer(), ex);
        }
    }

    /**
     * Shows the nearest areas from the given location to the given player.
     * Requires EDIT permission.
     *
     * @param player the player requesting the operation
     * @param location the location to search from
     */
    public static void showNearestAreasFromPlayer(Player player, Location location) {
        if(!Permission.EDIT.checkPermissionAndSendMsg(player)) {
            return;
        }
        try {
            // Bounds in the message are cast to int, which truncates toward zero, e.g. -3.7 shows
            // as -3.
            Set<UnloadedArea> areasFound = AreaQueryService.getInstance().findNearestAreasFromLocation(location);
            for(UnloadedArea area: areasFound) {
                AreaManager.getInstance().show(player, area);
                TranslationUtils.sendTranslatedMessage(player,
                        "area.commands.show.show_nearest_area",
                        String.valueOf((int)area.getMinX()),
                        String.valueOf((int)area.getMinY()),
                        String.valueOf((int)area.getMinZ()),
                        String.valueOf((int)area.getMaxX()),
                        String.valueOf((int)area.getMaxY()),
                        String.valueOf((int)area.getMaxZ()));
            }
        } catch (NoAreaFoundNearbyException | WorldUnavailableException e) {
            TranslationUtils.sendExceptionMessage(player, e);
        }
    }

    /**
     * Shows the area with the given area id to the given player.
     * Requires EDIT permission.
     *
     * @param player the player requesting the operation
     * @param areaId the id of the area to show
     */
    public static void showAreaByAreaId(Player player, int areaId) {
        if(!Permission.EDIT.checkPermissionAndSendMsg(player)) {
            return;
        }

        try {
            Area area = AreaQueryService.getInstance().findAndLoadAreaByAreaId(areaId);
            AreaManager.getInstance().show(player, area);
        } catch (AbstractLasersException e) {
            // Errors are reported by using the exception's code as a translation key, not through
            // sendExceptionMessage.
            TranslationUtils.sendTranslatedMessage(player, e.getCode());
        }
    }

    /**
     * Shows information about the area with the given area id to the given player.
     *
     * @param player the player requesting the information
     * @param areaId the id of the area to get information of
     */
    public static void showInformationOfAreaId(Player player, int areaId) {
        if(!Permission.EDIT.checkPermissionAndSendMsg(player)) {
            TranslationUtils.sendExceptionMessage(player, new NoPermissionException());
            return;
        }

        try {
            Area area = AreaQueryService.getInstance().findAndLoadAreaByAreaId(areaId);
            sendAreaInformation(player, area);
        } catch (AbstractLasersException e) {
            TranslationUtils.sendTranslatedMessage(player, e.getCode());
        }
    }

    /**
     * Shows information about the nearest area from the given location to the given player.
     *
     * @param player the player requesting the information
     * @param location the location to search from
     */
    public static void showInformationOfNearestArea(Player player, Location location) {
        if(!Permission.EDIT.checkPermissionAndSendMsg(player)) {
            TranslationUtils.sendExceptionMessage(player, new NoPermissionException());
            return;
        }
        try {
            Area area = AreaQueryService.getInstance().findAndLoadNearestAreaFromPlayer(location);
            sendAreaInformation(player, area);
        } catch (AbstractLasersException e) {
            TranslationUtils.sendTranslatedMessage(player, e.getCode());
        }
    }

    /**
     * Teleports the player to the center of the area with the given area id.
     * Requires ADMIN permission.
     *
     * @param player the player requesting the operation
     * @param areaId the id of the area to teleport to
     */
    public static void teleportPlayerToAreaId(Player player, int areaId) {
        // Teleporting needs ADMIN, while showing and inspecting areas need only EDIT.
        if(!Permission.ADMIN.checkPermissionAndSendMsg(player)) {
            TranslationUtils.sendExceptionMessage(player, new NoPermissionException());
            return;
        }

        try {
            Area area = AreaQueryService.getInstance().findAndLoadAreaByAreaId(areaId);
            Location areaCenter = area.getAreaCenterLocation();
            // The player is sent to the area's center location, in the area's world.
            player.teleport(areaCenter);
        } catch (AbstractLasersException e) {
            TranslationUtils.sendTranslatedMessage(player, e.getCode());
        }
    }

    /**
     * Starts a drag-based corner resize operation for the player.
     * Selects the nearest displayed corner and begins tracking the player's position.
     *
     * @param player the player starting the drag operation
     */
    public static void startDragCorner(Player player) {
        if(!Permission.EDIT.checkPermissionAndSendMsg(player)) {
            return;
        }

        // Corners can only be picked from areas currently displayed to the player. Having no
        // displayed area and having no corner found give the same message.
        Optional<Collection<? extends IArea>> displayedAreas = AreaResizeVisualizationListener.getDisplayedAreasFor(player.getUniqueId());
        if(displayedAreas.isEmpty()) {
            TranslationUtils.sendTranslatedMessage(player, "errors.area.resize.no_corner_found");
            return;
        }

        Optional<AreaCornerResult> result = AreaCornerSelectionService.getInstance().findNearestCorner(player, displayedAreas.get());
        if(result.isEmpty()) {
            TranslationUtils.sendTranslatedMessage(player, "errors.area.resize.no_corner_found");
            return;
        }

        AreaCornerResult corner = result.get();

        Area loadedArea;
        try {
            // The corner's area is reloaded by id, so the drag state always holds a loaded Area.
            loadedArea = AreaQueryService.getInstance().findAndLoadAreaByAreaId(corner.area().getAreaId());
        } catch (AbstractLasersException e) {
            TranslationUtils.sendTranslatedMessage(player, e.getCode());
            return;
        }

        Location cornerLoc = corner.location();
        // The offset is the corner minus the player's block position, per axis, in whole blocks.
        // For example, a corner at x=10 and a player at x=7.6 (block 7) gives 3.
        Vector offset = new Vector(
                cornerLoc.getBlockX() - player.getLocation().getBlockX(),
                cornerLoc.getBlockY() - player.getLocation().getBlockY(),
                cornerLoc.getBlockZ() - player.getLocation().getBlockZ()
        );

        AreaCornerDragState dragState = new AreaCornerDragState(loadedArea, corner.vertice(), offset, cornerLoc);
        AreaResizeVisualizationListener.startDragFor(player, dragState);

        // The drag starts even when no LEPlayer is found; only the resize shortcut bar is skipped.
        LEPlayer lePlayer = LEPlayers.getInstance().findLEPlayer(player.getUniqueId());
        if(lePlayer != null) {
            lePlayer.getInventoryManager().openLEInventory(new AreaResizeDragShortcutBarInventory(lePlayer, loadedArea));
        }
    }

    /**
     * Finalizes the drag resize operation for the given player.
     * Computes the area resulting from the dragged corner and applies the resize if valid.
     *
     * @param lePlayer the player finalizing the drag operation
     */
    public static void finalizeDragResize(LEPlayer lePlayer) {
        if(!Permission.EDIT.checkPermissionAndSendMsg(lePlayer.getBukkitPlayer())) {
            return;
        }

        // With no drag in progress this returns silently.
        Optional<AreaCornerDragState> optState = AreaResizeVisualizationListener.getDragStateFor(lePlayer.getBukkitPlayer().getUniqueId());
        if(optState.isEmpty()) {
            return;
        }

        AreaCornerDragState state = optState.get();
        // The new bounds come from the tracked corner position before the shortcut bar is
        // replaced. The main bar is restored even if the resize is then rejected.
        BlockAxisAlignedArea modified = AreaDragVisualizationRenderer.computeModifiedArea(
                state.getArea(), state.getVertice(), state.getCurrentCornerPosition());

        // Restore the default shortcut bar
        lePlayer.getInventoryManager().openLEInventory(new MainShortcutBarInventory(lePlayer));

        // Validate and apply the resize
        validateAndApplyResize(lePlayer, state.getArea(),
                modified.getXMin(), modified.getYMin(), modified.getZMin(),
                modified.getXMax(), modified.getYMax(), modified.getZMax());
    }

    private static void sendAreaInformation(Player player, Area area) {
        TranslationUtils.sendTranslatedMessage(player,
                "area.commands.info.line1",
                area.getAreaId());
        TranslationUtils.sendTranslatedMessage(player,
                "area.commands.info.line2",
                area.getAreaWorld().getName());
        TranslationUtils.sendTranslatedMessage(player,
                "area.commands.info.line3",
                area.getAreaMinLocation().getX(),
                area.getAreaMinLocation().getY(),
                area.getAreaMinLocation().getZ(),
                area.getAreaMaxLocation().getX(),
                area.getAreaMaxLocation().getY(),
                area.getAreaMaxLocation().getZ());
        // Counts components per type and sorts by count, highest first. Names are lowercased,
        // underscores become spaces and the first letter is capitalized, e.g. three of type
        // LASER_SENDER gives "Laser sender: 3". Types with equal counts follow the grouping map's
        // order.
        String componentsCountPerComponentTypeStr = area.getComponents().stream()
                .map(IComponent::getComponentType)
                .collect(Collectors.groupingBy(Function.identity(), Collectors.summingInt(e -> 1)))
                .entrySet().stream()
                .sorted(Collections.reverseOrder(Map.Entry.comparingByValue()))
                .map(e -> StringUtils.capitalize(e.getKey().name().toLowerCase().replace("_", " ")) +  ": " + e.getValue())
                .collect(Collectors.joining(", "));
        // The total count is sent separately from the per-type list; with no components the list
        // is an empty string.
        TranslationUtils.sendTranslatedMessage(player,
                "area.commands.info.line4",
                area.getComponents().size(),
                componentsCountPerComponentTypeStr);

    }

}
