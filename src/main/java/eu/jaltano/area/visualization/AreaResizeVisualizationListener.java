package eu.jaltano.area.visualization;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.area.IArea;
import eu.jaltano.area.UnloadedArea;
import eu.jaltano.area.entitydisplay.BlockAxisAlignedArea;
import eu.jaltano.area.event.AreaDeletedEvent;
import eu.jaltano.area.exception.NoAreaFoundNearbyException;
import eu.jaltano.area.service.area.AreaCreationService;
import eu.jaltano.area.service.area.AreaQueryService;
import eu.jaltano.common.dependency.protocollib.ProtocolLibIntegration;
import eu.jaltano.common.inventory.MainShortcutBarInventory;
import eu.jaltano.common.items.Item;
import eu.jaltano.common.items.ItemsFactory;
import eu.jaltano.player.LEPlayer;
import eu.jaltano.player.LEPlayers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

/**
 * Event-driven visualization of areas for a player currently holding the resize-area item.
 * handles held-item change, quit, area deletion, player movement (cursor drag), teleportation and inventory opening.
 */
public class AreaResizeVisualizationListener implements Listener {

    /**
     * Maximum number of blocks a drag can travel from its initial cursor position before the drag is auto-cancelled
     * and the player is returned to the main shortcutbar.
     */
    private static final double MAX_DRAG_DISTANCE = 200;
    /**
     * Compared against squared distances so no square root is needed: 200 blocks becomes 40000.
     */
    private static final double MAX_DRAG_DISTANCE_SQUARED = MAX_DRAG_DISTANCE * MAX_DRAG_DISTANCE;

    /**
     * Keeps the renderer together with the exact areas it drew, so getDisplayedAreasFor reports
     * what the player currently sees.
     */
    private record VisualizationState(
            AreaVisualizationRenderer renderer,
            Collection<? extends IArea> areas) {
    }

    /**
     * Tracks which players are currently being shown areas, and the renderer to manage visibility.
     */
    private static final ConcurrentMap<UUID, VisualizationState> playerStates = new ConcurrentHashMap<>();
    /**
     * Static and keyed by player UUID, so every instance shares them. A drag is active only while
     * its UUID is here, and cancelDragFor clears this map and dragRenderers together.
     */
    private static final ConcurrentMap<UUID, AreaCornerDragState> dragStates = new ConcurrentHashMap<>();
    private static final ConcurrentMap<UUID, AreaDragVisualizationRenderer> dragRenderers = new ConcurrentHashMap<>();

    /**
     * Creating an instance registers its handlers with the plugin manager. Each new instance adds
     * another registration over the same static state.
     */
    public AreaResizeVisualizationListener() {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    // -------------------------------------------------------------------------
    // Drag flow event handlers
    // -------------------------------------------------------------------------
    /**
     * Tracks cursor movement during an active drag. When the player enters another block, the dragged corner is moved
     * along, the drag visualization is refreshed, and the player is returned to the main shortcutbar if the corner
     * went too far from its initial position.
     */
    @EventHandler(ignoreCancelled = true)
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        AreaCornerDragState dragState = dragStates.get(uuid);
        if (dragState == null) {
            return;
        }

        Location from = event.getFrom();
        Location to = event.getTo();
        // The target location may be null; without it no corner position can be derived.
        if (to == null) {
            return;
        }

        // Move events also fire for head turns and movement inside a block, so only block changes
        // move the corner.
        if (from.getBlockX() == to.getBlockX()
                && from.getBlockY() == to.getBlockY()
                && from.getBlockZ() == to.getBlockZ()) {
            //Player is still in the same block, so we don't update the corner position
            return;
        }
        
        // Update the corner position with the offset computed when the drag started
        Location newCornerPos = new Location(
                to.getWorld(),
                to.getBlockX() + dragState.getOffsetFromPlayer().getBlockX(),
                to.getBlockY() + dragState.getOffsetFromPlayer().getBlockY(),
                to.getBlockZ() + dragState.getOffsetFromPlayer().getBlockZ()
        );

        // The corner is the player's block plus the offset fixed at drag start. For example, block
        // (10, 64, 10) with offset (2, 0, -3) gives (12, 64, 7). Past the limit, the corner keeps
        // its last position.
        if (exceedsMaxDragDistance(dragState.getInitialCornerPosition(), newCornerPos)) {
            returnToMainShortcutBar(player);
            return;
        }

        // Stored before validation because isResizeValid reads the corner from the drag state.
        dragState.setCurrentCornerPosition(newCornerPos);

        boolean valid = isResizeValid(dragState);

        AreaDragVisualizationRenderer renderer = dragRenderers.get(uuid);
        if (renderer != null) {
            // An invalid resize is still drawn, with the inverted validity passed as the last
            // argument.
            renderer.show(player, dragState.getArea(), dragState.getVertice(),
                    newCornerPos, !valid);
        }
    }

    @EventHandler
    public void onHeldItemChange(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();

        // Held item changes are ignored while dragging.
        if (dragStates.containsKey(player.getUniqueId())) {
            return;
        }

        LEPlayer lePlayer = LEPlayers.getInstance().findLEPlayer(player.getUniqueId());
        // Only players in edition mode get the list visualization.
        if (lePlayer == null || !lePlayer.getInventoryManager().isInEditionMode()) {
            return;
        }

        Item newItem = getItemAtSlot(player, event.getNewSlot());
        boolean isHoldingResizeTool = (newItem == Item.MAIN_SHORTCUTBAR_RESIZE_AREA);
        // Every slot change either shows or hides. Showing again reuses the player's renderer and
        // replaces what it drew.
        if (isHoldingResizeTool) {
            showAreasFor(player);
        } else {
            hideAreasFor(player);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // The maps are static, so a departing player's entries would otherwise stay behind.
        hideAreasFor(player);
        cancelDragFor(player);
    }

    @EventHandler
    public void onAreaDeleted(AreaDeletedEvent event) {
        //Refresh all players still showing areas — the deletion may have shifted which areas are nearest
        for (UUID uuid : new ArrayList<>(playerStates.keySet())) {
            Player p = Bukkit.getPlayer(uuid);
            if (p == null || !p.isOnline()) {
                // No Player object is available here, so the entry is removed and hidden directly
                // instead of through hideAreasFor.
                VisualizationState removed = playerStates.remove(uuid);
                if (removed != null) {
                    removed.renderer().hide();
                }
                continue;
            }

            LEPlayer lePlayer = LEPlayers.getInstance().findLEPlayer(uuid);
            if (lePlayer == null || !lePlayer.getInventoryManager().isInEditionMode()) {
                hideAreasFor(p);
                continue;
            }

            // No held-item event accompanies a deletion, so the currently held slot decides
            // between showing and hiding.
            Item currentItem = ItemsFactory.getInstance().getItemAtSlot(p, p.getInventory().getHeldItemSlot());
            if (currentItem == Item.MAIN_SHORTCUTBAR_RESIZE_AREA) {
                showAreasFor(p);
            } else {
                hideAreasFor(p);
            }
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlayerTeleport(PlayerTeleportEvent event) {
        Player player = event.getPlayer();
        if (!dragStates.containsKey(player.getUniqueId())) {
            return;
        }
        Location to = event.getTo();
        // Only a missing target or a change of world ends the drag here. Same-world teleports
        // leave it active.
        if (to == null || !event.getFrom().getWorld().equals(to.getWorld())) {
            returnToMainShortcutBar(player);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onInventoryOpen(InventoryOpenEvent event) {
        if (!(event.getPlayer() instanceof Player player)) {
            return;
        }
        if (!dragStates.containsKey(player.getUniqueId())) {
            return;
        }
        // Any inventory opening during a drag sends the player back to the main shortcut bar.
        returnToMainShortcutBar(player);
    }

    // -------------------------------------------------------------------------
    // Public API: normal flow
    // -------------------------------------------------------------------------
    /**
     * Immediately hides all area visualizations displayed to the given player and removes them from tracking.
     *
     * @param player the player whose visualization should be hidden
     */
    public static void hideAreasFor(Player player) {
        if (player == null) {
            return;
        }
        // Calling this with nothing shown does nothing.
        VisualizationState state = playerStates.remove(player.getUniqueId());
        if (state != null) {
            state.renderer().hide();
        }
    }

    /**
     * Returns the areas currently displayed to the given player, if any.
     *
     * @param uuid the player's UUID
     * @return an Optional containing the displayed area collection, or empty if the player has no active visualization
     */
    public static Optional<Collection<? extends IArea>> getDisplayedAreasFor(UUID uuid) {
        VisualizationState state = playerStates.get(uuid);
        // Returns the collection stored in the state itself, not a copy.
        return state != null ? Optional.of(state.areas()) : Optional.empty();
    }

    // -------------------------------------------------------------------------
    // Public API: drag flow
    // -------------------------------------------------------------------------
    /**
     * Starts the drag flow: hides area list visualization and shows a resize visualization for the selected corner from
     * the initial cursor position.
     *
     * @param dragState the current drag state
     */
    public static void startDragFor(Player player, AreaCornerDragState dragState) {
        UUID uuid = player.getUniqueId();
        // The list visualization is removed first so that only the drag renderer is visible during
        // a drag.
        hideAreasFor(player);

        dragStates.put(uuid, dragState);

        AreaDragVisualizationRenderer renderer = new AreaDragVisualizationRenderer();
        dragRenderers.put(uuid, renderer);

        // The first render already reflects whether the starting corner gives a valid resize.
        boolean valid = isResizeValid(dragState);
        renderer.show(player, dragState.getArea(), dragState.getVertice(), dragState.getCurrentCornerPosition(), !valid);
    }

    /**
     * Cancels an active drag and hides any drag visualization for the given player.
     *
     * @param player the player to cancel the drag for
     */
    public static void cancelDragFor(Player player) {
        if (player == null) {
            return;
        }
        UUID uuid = player.getUniqueId();
        // Calling this without an active drag does nothing.
        dragStates.remove(uuid);
        AreaDragVisualizationRenderer renderer = dragRenderers.remove(uuid);
        if (renderer != null) {
            renderer.hide();
        }
    }

    /**
     * Returns the current drag state for the given player, if any.
     *
     * @param uuid the player's UUID
     * @return an Optional containing the current drag state, or empty if no drag is active
     */
    public static Optional<AreaCornerDragState> getDragStateFor(UUID uuid) {
        return Optional.ofNullable(dragStates.get(uuid));
    }

    // -------------------------------------------------------------------------
    // Private helpers
    // -------------------------------------------------------------------------
    private void showAreasFor(Player player) {
        // Without ProtocolLib nothing is shown, and any existing state is left unchanged.
        if (!ProtocolLibIntegration.getInstance().isAvailable()) {
            return;
        }
        Set<UnloadedArea> nearestAreas;
        try {
            nearestAreas = AreaQueryService.getInstance()
                    .findNearestAreasFromLocation(player.getLocation());
        } catch (NoAreaFoundNearbyException e) {
            // When no area is nearby, any previous visualization is cleared.
            hideAreasFor(player);
            return;
        }

        // Reusing the player's renderer lets its show call remove the entities it spawned earlier.
        VisualizationState existingState = playerStates.get(player.getUniqueId());
        AreaVisualizationRenderer renderer = existingState != null
                ? existingState.renderer()
                : new AreaVisualizationRenderer();
        // The state is updated before rendering so the stored areas always match the latest query.
        playerStates.put(player.getUniqueId(), new VisualizationState(renderer, nearestAreas));
        renderer.show(player, nearestAreas);
    }

    private static boolean isResizeValid(AreaCornerDragState dragState) {
        Area area = dragState.getArea();
        BlockAxisAlignedArea modified = AreaDragVisualizationRenderer.computeModifiedArea(
                dragState.getArea(),
                dragState.getVertice(),
                dragState.getCurrentCornerPosition());
        // The bounds of the modified box are turned into locations in the area's own world, as
        // validateResize expects.
        Location newMin = new Location(area.getAreaWorld(), modified.getXMin(), modified.getYMin(), modified.getZMin());
        Location newMax = new Location(area.getAreaWorld(), modified.getXMax(), modified.getYMax(), modified.getZMax());
        try {
            AreaCreationService.getInstance().validateResize(area, newMin, newMax);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns {@code true} if {@code current} is farther than {@link #MAX_DRAG_DISTANCE} blocks from {@code initial}, or
     * if the worlds differ or are unknown.
     */
    private static boolean exceedsMaxDragDistance(Location initial, Location current) {
        // A missing world or a different world counts as exceeding the limit, which also ends the
        // drag.
        if (initial.getWorld() == null || current.getWorld() == null || !initial.getWorld().equals(current.getWorld())) {
            return true;
        }
        // Strictly greater, so exactly 200 blocks is allowed. For example, a displacement of (120,
        // 0, 160) gives 14400 + 25600 = 40000, which does not exceed.
        return initial.distanceSquared(current) > MAX_DRAG_DISTANCE_SQUARED;
    }

    /**
     * Schedules reopening of the MainShortcutBarInventory on the next tick. If the player is not known as an LEPlayer,
     * the drag is cancelled instead.
     */
    private static void returnToMainShortcutBar(Player player) {
        LEPlayer lePlayer = LEPlayers.getInstance().findLEPlayer(player.getUniqueId());
        // Without an LEPlayer no inventory can be reopened, so the drag is cancelled immediately.
        if (lePlayer == null) {
            cancelDragFor(player);
            return;
        }
        // Deferred one tick so the inventory switch happens outside the handler that triggered it,
        // including onInventoryOpen.
        Bukkit.getScheduler().runTaskLater(JaltaNoPlugin.getInstance(), () -> lePlayer.getInventoryManager().openLEInventory(new MainShortcutBarInventory(lePlayer)), 1L);
    }

    private Item getItemAtSlot(Player player, int slot) {
        return ItemsFactory.getInstance().getItemAtSlot(player, slot);
    }
}
