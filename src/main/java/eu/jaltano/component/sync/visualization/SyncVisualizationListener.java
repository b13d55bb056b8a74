/*
 * Shows and hides a player's sync visualization as they switch onto or off the sync tool in
 * edition mode, and drops it when they quit. Renderers live in a static map keyed by player UUID,
 * so this per-player state is shared by every listener instance and by the public static
 * hideSyncsFor. showSyncsFor creates or reuses the player's renderer, and hideSyncsFor removes the
 * renderer from the map before hiding it.
 */
package eu.jaltano.component.sync.visualization;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.area.service.area.AreaQueryService;
import eu.jaltano.common.dependency.protocollib.ProtocolLibIntegration;
import eu.jaltano.common.items.Item;
import eu.jaltano.common.items.ItemsFactory;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.component.sync.ComponentSync;
import eu.jaltano.component.sync.ComponentSyncManager;
import eu.jaltano.player.LEPlayer;
import eu.jaltano.player.LEPlayers;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class SyncVisualizationListener implements Listener {

    /**
     * One renderer per player UUID; an entry exists only between a successful show and the next
     * hide for that player.
     */
    private static final ConcurrentMap<UUID, SyncVisualizationRenderer> renderers = new ConcurrentHashMap<>();

    /**
     * Constructing the listener also registers it with the plugin manager, so no separate
     * registration call is needed.
     */
    public SyncVisualizationListener() {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @EventHandler
    public void onHeldItemChange(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();

        LEPlayer lePlayer = LEPlayers.getInstance().findLEPlayer(player.getUniqueId());
        if (lePlayer == null || !lePlayer.getInventoryManager().isInEditionMode()) {
            return;
        }

        Item previousItem = lePlayer.getCurrentItem();
        Item newItem = getItemAtSlot(player, event.getNewSlot());

        // Only transitions matter: moving onto the tool shows, moving off it hides, and switching
        // between two slots that both hold it or both lack it does nothing.
        boolean wasHoldingSyncTool = previousItem == Item.MAIN_SHORTCUTBAR_SYNC;
        boolean isHoldingSyncTool = newItem == Item.MAIN_SHORTCUTBAR_SYNC;

        if (wasHoldingSyncTool && !isHoldingSyncTool) {
            hideSyncsFor(player);
        } else if (!wasHoldingSyncTool && isHoldingSyncTool) {
            showSyncsFor(player);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Clears the entry on quit so the map does not keep a renderer for an offline player; a
        // player with no renderer is a no-op.
        hideSyncsFor(event.getPlayer());
    }

    private void showSyncsFor(Player player) {
        if (!ProtocolLibIntegration.getInstance().isAvailable()) {
            return;
        }

        Optional<Area> area = AreaQueryService.getInstance().findAndLoadAreaByLocation(player.getLocation());
        if (area.isEmpty()) {
            return;
        }

        SyncVisualizationRenderer renderer = renderers.computeIfAbsent(player.getUniqueId(), k -> new SyncVisualizationRenderer());
        List<ComponentSync> syncs = ComponentSyncManager.getInstance().getSyncsForArea(area.get().getAreaId());
        // With no syncs the player gets an action-bar notice, but show still runs; it reads the
        // same empty list and returns without drawing.
        if (syncs.isEmpty()) {
            player.sendActionBar(Component.text(TranslationUtils.getTranslation(player, "messages.sync.no_syncs_in_area")));
        }
        renderer.show(player, area.get());
    }

    public static void hideSyncsFor(Player player) {
        if (player == null) {
            return;
        }
        // Removing before hiding makes a repeated call a no-op, because the second call finds no
        // renderer.
        SyncVisualizationRenderer renderer = renderers.remove(player.getUniqueId());
        if (renderer != null) {
            renderer.hide();
        }
    }

    private Item getItemAtSlot(Player player, int slot) {
        return ItemsFactory.getInstance().getItemAtSlot(player, slot);
    }
}
