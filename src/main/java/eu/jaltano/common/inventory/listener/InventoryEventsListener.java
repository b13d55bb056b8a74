package eu.jaltano.common.inventory.listener;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.common.inventory.AOpenableInventory;
import eu.jaltano.player.LEPlayers;
import eu.jaltano.player.PlayerInventoryManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Hands the clicks in an open plug-in menu to the menu, keeps the menus and the editor's hotbar
 * from being emptied by hand, and ends a menu the player closed. Registers itself when built.
 */
public class InventoryEventsListener implements Listener {

    /**
     * Build this listener only once, because every instance registers its own handlers and each
     * event would be handled again.
     */
    public InventoryEventsListener() {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * A click in a plug-in menu never moves a stack; a click on one of the menu's own stacks
     * reaches the menu. In edition mode the player's own slots hold the shortcut bar and stay as
     * they are too.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryClick(InventoryClickEvent event) {
        // Inventories opened by other entities are left to other handlers.
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        PlayerInventoryManager inventoryManager = LEPlayers.getInstance().findLEPlayer(player).getInventoryManager();
        AOpenableInventory menu = inventoryManager.getOpenedInventory();
        // getInventory() is the top inventory of the view, so while a menu is open this branch
        // also takes clicks in the player's own slots below it.
        if (menu != null && menu.isViewing(event.getInventory())) {
            // The whole click is cancelled, so a shift-click from the player's slots cannot push a
            // stack into the menu either.
            event.setCancelled(true);
            ItemStack clicked = event.getCurrentItem();
            // Only the menu's own slots count; the player's inventory below it does nothing.
            if (event.getClickedInventory() == event.getInventory() && clicked != null && !clicked.getType().isAir()) {
                // The click acts on the next tick: a menu may close or open inventories, which the
                // server refuses while it handles the click.
                ItemStack clickedCopy = clicked.clone();
                Bukkit.getScheduler().runTask(JaltaNoPlugin.getInstance(), () -> {
                    // The menu may have been closed or replaced during the tick, and then the
                    // click is dropped.
                    if (inventoryManager.getOpenedInventory() == menu) {
                        menu.click(clickedCopy);
                    }
                });
            }
            // A click in a menu never reaches the edition-mode rule below.
            return;
        }
        // In edition mode every other click is cancelled, whichever inventory it is in.
        if (inventoryManager.isInEditionMode()) {
            event.setCancelled(true);
        }
    }

    /**
     * Dragging stacks over a plug-in menu or in the editor's hotbar is refused.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        PlayerInventoryManager inventoryManager = LEPlayers.getInstance().findLEPlayer(player).getInventoryManager();
        AOpenableInventory menu = inventoryManager.getOpenedInventory();
        // The drag is cancelled even when it covers only the player's own slots under a menu.
        if ((menu != null && menu.isViewing(event.getInventory())) || inventoryManager.isInEditionMode()) {
            event.setCancelled(true);
        }
    }

    /**
     * A menu the player closed is over.
     */
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (event.getPlayer() instanceof Player player) {
            // Every closed inventory is passed on, including ones that are not the manager's menu.
            LEPlayers.getInstance().findLEPlayer(player).getInventoryManager().onInventoryClosed(event.getInventory());
        }
    }
}
