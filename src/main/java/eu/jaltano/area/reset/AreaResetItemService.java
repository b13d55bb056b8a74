package eu.jaltano.area.reset;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.area.event.PlayerAboutToReceiveAreaResetItemEvent;
import eu.jaltano.common.items.Item;
import eu.jaltano.common.items.ItemsFactory;
import eu.jaltano.player.LEPlayer;
import eu.jaltano.player.LEPlayers;

import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Gives, removes and detects the "Area Reset" item in player inventories.
 */
public final class AreaResetItemService {

    /** Default hotbar slot (0-8) where the item is placed. */
    private static final int DEFAULT_HOTBAR_SLOT = 8;

    /**
     * Read once when the class loads, so later config changes are not picked up.
     */
    private static final boolean ITEM_ENABLED = JaltaNoPlugin.getInstance().getConfig().getBoolean("area_reset_item_enabled", true);
    /**
     * Values outside the hotbar are clamped, e.g. 12 gives 8 and -3 gives 0.
     */
    private static final int ITEM_SLOT = clampSlot(JaltaNoPlugin.getInstance().getConfig().getInt("area_reset_item_slot", DEFAULT_HOTBAR_SLOT));

    private static AreaResetItemService instance;

    private AreaResetItemService() {
    }

    public static AreaResetItemService getInstance() {
        if (instance == null) {
            instance = new AreaResetItemService();
        }
        return instance;
    }

    /**
     * Gives a reset item to the player if they do not already have one.
     *
     * @param player the player to give the item to
     * @param area the area the item is given for
     */
    public void giveResetItem(Player player, Area area) {
        if (!ITEM_ENABLED) {
            return;
        }
        LEPlayer lePlayer = LEPlayers.getInstance().findLEPlayer(player.getUniqueId());
        if (lePlayer != null && lePlayer.getInventoryManager().isInEditionMode()) {
            // Players in edition mode do not get the item.
            return;
        }
        // Fired before the duplicate check, so listeners see it even when the player already holds
        // the item.
        PlayerAboutToReceiveAreaResetItemEvent event = new PlayerAboutToReceiveAreaResetItemEvent(area, player);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        ItemsFactory itemsFactory = ItemsFactory.getInstance();
        PlayerInventory inventory = player.getInventory();
        // At most one reset item per inventory: a match in any slot stops here.
        for (ItemStack content : inventory.getContents()) {
            if (content != null && itemsFactory.getSimilarItem(content) == Item.AREA_RESET) {
                return;
            }
        }
        ItemStack resetItem = itemsFactory.getItemStack(Item.AREA_RESET, player);
        // Place the item on the configured slot.
        ItemStack existing = inventory.getItem(ITEM_SLOT);
        // The displaced item is moved, not dropped. If no free slot exists, the player keeps it
        // and gets no reset item.
        if (existing != null && existing.getType() != Material.AIR) {
            // Something already sits on the slot. Shift it to a free
            // spot and claim the slot; otherwise give up (full inventory).
            int freeSlot = firstFreeSlotExcept(inventory, ITEM_SLOT);
            if (freeSlot == -1) {
                JaltaNoPlugin.getInstance().getJaltaNoLogger().log(
                        Level.FINE, "Could not give the reset item to {0}: inventory full.", player.getName());
                return;
            }
            inventory.setItem(freeSlot, existing);
            inventory.setItem(ITEM_SLOT, resetItem);
        } else {
            inventory.setItem(ITEM_SLOT, resetItem);
        }
    }

    /**
     * Keeps the slot within the hotbar range 0-8.
     */
    private static int clampSlot(int slot) {
        if (slot < 0) {
            return 0;
        }
        if (slot > 8) {
            return 8;
        }
        return slot;
    }

    /**
     * Removes every reset item from the player inventory.
     *
     * @param player the player to remove the item from
     */
    public void removeResetItem(Player player) {
        ItemsFactory itemsFactory = ItemsFactory.getInstance();
        PlayerInventory inventory = player.getInventory();
        ItemStack[] contents = inventory.getContents();
        for (int slot = 0; slot < contents.length; slot++) {
            ItemStack content = contents[slot];
            if (content != null && itemsFactory.getSimilarItem(content) == Item.AREA_RESET) {
                // Every matching slot is emptied, so duplicates are removed too.
                inventory.setItem(slot, new ItemStack(Material.AIR));
            }
        }
    }

    public boolean hasResetItem(Player player) {
        ItemsFactory itemsFactory = ItemsFactory.getInstance();
        for (ItemStack content : player.getInventory().getContents()) {
            if (content != null && itemsFactory.getSimilarItem(content) == Item.AREA_RESET) {
                return true;
            }
        }
        return false;
    }

    /**
     * Searches hotbar slots 0-7, then main storage 9-35. Armor and off-hand slots are never used.
     * Returns -1 when all are taken.
     */
    private int firstFreeSlotExcept(PlayerInventory inventory, int excludedSlot) {
        for (int slot = 0; slot <= 7; slot++) {
            if (slot != excludedSlot && isFree(inventory, slot)) {
                return slot;
            }
        }
        for (int slot = 9; slot <= 35; slot++) {
            if (slot != excludedSlot && isFree(inventory, slot)) {
                return slot;
            }
        }
        return -1;
    }

    private boolean isFree(PlayerInventory inventory, int slot) {
        ItemStack item = inventory.getItem(slot);
        return item == null || item.getType() == Material.AIR;
    }

}
