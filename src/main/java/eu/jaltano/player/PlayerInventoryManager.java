package eu.jaltano.player;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.common.inventory.AInventory;
import eu.jaltano.common.inventory.AOpenableInventory;
import eu.jaltano.common.inventory.AShortcutBarInventory;
import eu.jaltano.common.inventory.MainShortcutBarInventory;
import eu.jaltano.common.inventory.saving.mapper.PlayerInventoryMapper;
import eu.jaltano.common.inventory.saving.repository.PlayerInventoryRepository;
import eu.jaltano.common.items.Item;
import eu.jaltano.common.items.ItemsFactory;
import eu.jaltano.common.items.LasersColor;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.sync.inventory.SyncPropagationConfirmationInventory;
import eu.jaltano.component.sync.inventory.SyncTypeSelectorMenuInventory;
import eu.jaltano.component.sync.visualization.SyncVisualizationListener;
import eu.jaltano.permission.Permission;

import java.io.IOException;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * The plug-in inventories of one player: edition mode with its shortcut bar in the hotbar, the
 * menu opened over the screen, and the player's own inventory saved while editing.
 */
public class PlayerInventoryManager {

    private final LEPlayer player;
    private final InventorySaveManager inventorySaveManager = new InventorySaveManager();
    private boolean inEditionMode;
    /**
     * The bar laid in the hotbar, in edition mode only.
     */
    private AShortcutBarInventory shortcutBar;
    /**
     * The menu open over the screen, or null.
     */
    private AOpenableInventory openedInventory;

    /**
     * @param player the player whose inventories these are
     */
    public PlayerInventoryManager(LEPlayer player) {
        this.player = player;
    }

    /**
     * @return the player whose inventories these are
     */
    public LEPlayer getPlayer() {
        return player;
    }

    /**
     * @return the keeper of the player's saved inventories
     */
    public InventorySaveManager getInventorySaveManager() {
        return inventorySaveManager;
    }

    /**
     * @return whether the player is editing: the hotbar holds the plug-in's shortcut bars
     */
    public boolean isInEditionMode() {
        return inEditionMode;
    }

    /**
     * @return the shortcut bar in the hotbar, or null out of edition mode
     */
    public AShortcutBarInventory getShortcutBar() {
        return shortcutBar;
    }

    /**
     * @return the menu open over the screen, or null
     */
    public AOpenableInventory getOpenedInventory() {
        return openedInventory;
    }

    /**
     * Enters edition mode, saving the player's own inventory and giving the main shortcut bar, or
     * leaves it, giving the own inventory back.
     */
    public void toggleEditionMode() {
        if (inEditionMode) {
            leaveEditionMode();
        } else {
            enterEditionMode();
        }
    }

    private void enterEditionMode() {
        Player bukkitPlayer = player.getBukkitPlayer();
        if (bukkitPlayer == null || !Permission.EDIT.checkPermissionAndSendMsg(bukkitPlayer)) {
            return;
        }
        // Saved before the clear below, or the own inventory would be lost.
        inventorySaveManager.saveInventory(bukkitPlayer);
        bukkitPlayer.getInventory().clear();
        // Set before the bar opens, because openLEInventory drops a shortcut bar out of edition
        // mode.
        inEditionMode = true;
        openLEInventory(new MainShortcutBarInventory(player));
        TranslationUtils.sendTranslatedMessage(bukkitPlayer, "messages.edition_mode_enabled");
    }

    /**
     * Leaves edition mode: the bar, any menu and the shown syncs close and the player gets the own inventory back.
     */
    private void leaveEditionMode() {
        if (!inEditionMode) {
            return;
        }
        // The menu closes first, while the player is still editing.
        closeOpenedInventory();
        if (shortcutBar != null) {
            shortcutBar.onClose();
            shortcutBar = null;
        }
        inEditionMode = false;
        Player bukkitPlayer = player.getBukkitPlayer();
        if (bukkitPlayer != null) {
            SyncVisualizationListener.hideSyncsFor(bukkitPlayer);
            // The bar's tools go before the saved contents come back.
            bukkitPlayer.getInventory().clear();
            inventorySaveManager.restoreInventory(bukkitPlayer);
            TranslationUtils.sendTranslatedMessage(bukkitPlayer, "messages.edition_mode_disabled");
        }
    }

    /**
     * Takes every plug-in inventory from the player: the menu closes and edition mode ends.
     */
    public void clearLEInventories() {
        // leaveEditionMode returns at once out of edition mode, so a menu opened outside it is
        // closed here.
        closeOpenedInventory();
        leaveEditionMode();
    }

    /**
     * Shows a plug-in inventory. A shortcut bar replaces the bar of the hotbar and closes the open
     * menu; it is shown in edition mode only, where the player's own inventory is saved. A menu
     * opens over the screen in place of the one open before.
     *
     * @param inventory the inventory to show
     */
    public void openLEInventory(AInventory inventory) {
        if (player.getBukkitPlayer() == null) {
            return;
        }
        if (inventory instanceof AShortcutBarInventory bar) {
            // Any open menu closes even when the bar is then refused out of edition mode.
            closeOpenedInventory();
            if (!inEditionMode) {
                return;
            }
            // Giving the same bar again keeps it open; only a different bar is closed.
            if (shortcutBar != null && shortcutBar != bar) {
                shortcutBar.onClose();
            }
            shortcutBar = bar;
            bar.updateInventory();
        } else if (inventory instanceof AOpenableInventory menu) {
            AOpenableInventory previous = openedInventory;
            // The new menu is set before the old one closes, so anything reading openedInventory
            // during that onClose sees the new menu.
            openedInventory = menu;
            if (previous != null && previous != menu) {
                previous.onClose();
            }
            menu.open();
        }
    }

    /**
     * Closes the menu open over the screen, if any.
     */
    public void closeOpenedInventory() {
        AOpenableInventory menu = openedInventory;
        if (menu == null) {
            return;
        }
        // Cleared before onClose and closeInventory, so that onInventoryClosed, if reached
        // meanwhile, finds no menu and onClose runs once.
        openedInventory = null;
        menu.onClose();
        Player bukkitPlayer = player.getBukkitPlayer();
        if (bukkitPlayer != null) {
            bukkitPlayer.closeInventory();
        }
    }

    /**
     * Called when the player closed an inventory of the server: when it was the open menu, the
     * menu is over.
     *
     * @param inventory the closed inventory
     */
    public void onInventoryClosed(Inventory inventory) {
        // Inventories that are not the plug-in menu are ignored.
        if (openedInventory != null && openedInventory.isViewing(inventory)) {
            AOpenableInventory menu = openedInventory;
            openedInventory = null;
            menu.onClose();
        }
    }

    /**
     * Shows the bar and the menu again, after what they show changed.
     */
    public void updateInventories() {
        if (shortcutBar != null) {
            shortcutBar.updateInventory();
        }
        if (openedInventory != null) {
            openedInventory.updateInventory();
        }
    }

    /**
     * Tells the shortcut bar that the player entered or left an area.
     */
    public void onAreaPresenceChanged() {
        if (shortcutBar != null) {
            shortcutBar.onAreaPresenceChanged();
        }
    }

    /**
     * @param component a component
     * @return whether the bar or the menu edits it
     */
    public boolean isUsing(IComponent component) {
        return (shortcutBar != null && component.equals(shortcutBar.getComponent()))
                || (openedInventory != null && component.equals(openedInventory.getComponent()))
                || (openedInventory instanceof SyncTypeSelectorMenuInventory menu && component.equals(menu.getComponentB()))
                || (openedInventory instanceof SyncPropagationConfirmationInventory menu && component.equals(menu.getComponentB()));
    }

    /**
     * @param area an area
     * @return whether the bar or the menu edits it
     */
    public boolean isUsing(Area area) {
        return (shortcutBar != null && area.equals(shortcutBar.getArea()))
                || (openedInventory != null && area.equals(openedInventory.getArea()));
    }

    /**
     * Keeps the inventories of the player that the plug-in takes away: the own inventory while
     * editing (also in the database, so that a crash loses nothing), and the items taken from the
     * chests of an area.
     */
    public class InventorySaveManager {

        /**
         * The player's own inventory, waiting to be given back; null when none is.
         */
        private ItemStack[] savedInventory;

        /**
         * Keeps an inventory read from the database, to give back when the player is next seen.
         *
         * @param contents the saved contents
         */
        public void addInventoryFromDatabase(ItemStack[] contents) {
            // Replaces any inventory kept in memory.
            savedInventory = contents;
        }

        /**
         * Saves the player's own inventory, in memory and in the database.
         */
        void saveInventory(Player bukkitPlayer) {
            PlayerInventory inventory = bukkitPlayer.getInventory();
            // Each stack is cloned so later changes to the live inventory leave the saved copy
            // alone; empty slots stay null.
            savedInventory = Arrays.stream(inventory.getContents())
                    .map(stack -> stack == null ? null : stack.clone())
                    .toArray(ItemStack[]::new);
            String playerUUID = bukkitPlayer.getUniqueId().toString();
            // The old database copy goes before the new one is written; if writing fails, only the
            // copy in memory remains.
            PlayerInventoryRepository.clearSavedInventory(playerUUID);
            try {
                PlayerInventoryRepository.save(PlayerInventoryMapper.toEntity(bukkitPlayer.getUniqueId(), inventory));
            } catch (IOException exception) {
                JaltaNoPlugin.getInstance().getJaltaNoLogger().severe("Unable to save the inventory of " + bukkitPlayer.getName(), exception);
            }
        }

        /**
         * Gives the saved inventory back to the player and forgets it.
         *
         * @param bukkitPlayer the player, online
         * @return whether an inventory was given back
         */
        public boolean restoreInventory(Player bukkitPlayer) {
            // Nothing is saved, so the inventory is left as it is.
            if (savedInventory == null) {
                return false;
            }
            PlayerInventory inventory = bukkitPlayer.getInventory();
            // The saved array is padded with empty slots or cut to the inventory size; for example
            // 36 saved stacks in an inventory of size 41 leave the last 5 slots empty.
            inventory.setContents(Arrays.copyOf(savedInventory, inventory.getSize()));
            // Forgotten once given back, so a second call returns false and gives nothing twice.
            savedInventory = null;
            PlayerInventoryRepository.clearSavedInventory(bukkitPlayer.getUniqueId().toString());
            return true;
        }

        /**
         * Removes from the player's inventory the items taken from chests: the mirrors and the
         * portal gun.
         */
        public void clearChestItems() {
            Player bukkitPlayer = player.getBukkitPlayer();
            if (bukkitPlayer == null) {
                return;
            }
            // The mirror of every laser color plus the portal gun.
            Set<Item> chestItems = EnumSet.of(Item.PORTAL_GUN);
            for (LasersColor color : LasersColor.values()) {
                chestItems.add(Item.getMirror(color));
            }
            PlayerInventory inventory = bukkitPlayer.getInventory();
            ItemStack[] contents = inventory.getContents();
            // Slot indexes of the contents array match those of setItem.
            for (int slot = 0; slot < contents.length; slot++) {
                if (chestItems.contains(ItemsFactory.getInstance().getSimilarItem(contents[slot]))) {
                    inventory.setItem(slot, null);
                }
            }
        }
    }
}
