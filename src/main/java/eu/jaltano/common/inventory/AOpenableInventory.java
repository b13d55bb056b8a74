package eu.jaltano.common.inventory;

import eu.jaltano.common.items.Item;
import eu.jaltano.common.items.ItemsFactory;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.player.LEPlayer;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * A menu opened over the player's screen: rows of nine slots (six at most) filled with plug-in
 * items, under a translated title.
 */
public abstract class AOpenableInventory extends AInventory {

    /**
     * Slots per row of a menu.
     */
    protected static final int ROW_SIZE = 9;
    /**
     * Rows of the largest menu.
     */
    protected static final int MAX_ROWS = 6;

    private final String titleKey;
    /**
     * The menu the player sees, null while it is not open.
     */
    private Inventory bukkitInventory;

    /**
     * @param player   the player who sees the menu
     * @param titleKey translation key of the menu's title
     */
    protected AOpenableInventory(LEPlayer player, String titleKey) {
        super(player);
        this.titleKey = titleKey;
    }

    /**
     * @return the rows of the menu, top to bottom; a row may hold fewer than nine items
     */
    protected abstract List<List<Item>> getOpenableInventory();

    /**
     * Item of row r and column c goes to slot r * 9 + c; slots past a short row stay empty.
     */
    @Override
    public ItemStack[] getContents() {
        List<List<Item>> rows = getOpenableInventory();
        // A menu holds six rows of nine at most. More rows, or a longer row, is a layout error
        // raised here, before any inventory is built.
        if (rows.size() > MAX_ROWS) {
            throw new IllegalStateException("Too much lines in the inventory.");
        }
        // An empty row list still gives one row of nine slots, since Bukkit chest inventories need
        // a positive multiple of nine.
        ItemStack[] contents = new ItemStack[Math.max(1, rows.size()) * ROW_SIZE];
        Player viewer = player.getBukkitPlayer();
        for (int row = 0; row < rows.size(); row++) {
            List<Item> items = rows.get(row);
            if (items.size() > ROW_SIZE) {
                throw new IllegalStateException("Too much items in line " + row + " of the inventory.");
            }
            for (int column = 0; column < items.size(); column++) {
                contents[row * ROW_SIZE + column] = ItemsFactory.getInstance().getItemStack(items.get(column), viewer);
            }
        }
        return contents;
    }

    /**
     * Opens the menu to the player, replacing any menu open before.
     */
    public void open() {
        ItemStack[] contents = getContents();
        // With a null holder, the menu belongs to no block or entity.
        Inventory inventory = Bukkit.createInventory(null, contents.length, TranslationUtils.getTranslation(player.getBukkitPlayer(), titleKey));
        inventory.setContents(contents);
        bukkitInventory = inventory;
        player.getBukkitPlayer().openInventory(inventory);
    }

    /**
     * Refreshes the menu while it is open; a menu whose size changed is opened again.
     */
    @Override
    public void updateInventory() {
        if (bukkitInventory == null) {
            return;
        }
        ItemStack[] contents = getContents();
        // A Bukkit inventory cannot change size, so a different length opens a new one through the
        // inventory manager instead.
        if (bukkitInventory.getSize() != contents.length) {
            player.getInventoryManager().openLEInventory(this);
            return;
        }
        bukkitInventory.setContents(contents);
    }

    /**
     * Forgets the menu the player saw.
     */
    @Override
    public void onClose() {
        bukkitInventory = null;
    }

    /**
     * @param inventory an inventory of the server
     * @return whether it is this menu as the player sees it now
     */
    public boolean isViewing(Inventory inventory) {
        // This compares identity, not equality: only the very inventory opened here counts.
        return bukkitInventory != null && bukkitInventory == inventory;
    }

    /**
     * Writes a number as digit items, most significant first. The largest int stands for an
     * unbounded value and is shown as infinity.
     *
     * @param number    a number, 0 or more
     * @param twoDigits whether to always fill two slots (a leading zero for 0 to 9, an empty
     *                  slot after infinity)
     * @return the digit items
     */
    protected static ArrayList<Item> getNumberAsItems(int number, boolean twoDigits) {
        ArrayList<Item> items = new ArrayList<>();
        if (number == Integer.MAX_VALUE) {
            items.add(Item.COMPONENT_MENU_INFINITY);
        } else {
            // Negatives are shown as 0. With twoDigits, 7 gives 0 7, 42 gives 4 2, 123 keeps three
            // digits, and infinity gives infinity then an empty slot.
            for (char digit : String.valueOf(Math.max(0, number)).toCharArray()) {
                items.add(Item.getDigit(digit - '0'));
            }
            if (twoDigits && items.size() < 2) {
                items.add(0, Item.getDigit(0));
            }
        }
        // A single digit has already been padded above, so this only fires for infinity.
        if (twoDigits && items.size() < 2) {
            items.add(Item.EMPTY);
        }
        return items;
    }
}
