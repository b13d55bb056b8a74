package eu.jaltano.common.inventory;

import eu.jaltano.common.items.Item;
import eu.jaltano.player.LEPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.inventory.ItemStack;

/**
 * A menu made of columns of stacks, nine columns a page, turned with the previous and next items
 * of its bottom row. A column holds five stacks at most.
 */
public abstract class AHorizontallyPaginableOpenableInventory extends AOpenableInventory {

    /**
     * Five is one row fewer than a full menu, which leaves the bottom row for navigation. Taller
     * columns are cut.
     */
    private static final int MAX_COLUMN_HEIGHT = MAX_ROWS - 1;

    private int page;

    /**
     * @param player   the player who sees the menu
     * @param titleKey translation key of the menu's title
     */
    protected AHorizontallyPaginableOpenableInventory(LEPlayer player, String titleKey) {
        super(player, titleKey);
    }

    /**
     * @return every column of the menu, left to right, each top to bottom
     */
    protected abstract List<List<ItemStack>> getColumnsItemStacks();

    /**
     * Empty rows as high as the tallest column, then the navigation row.
     */
    @Override
    protected List<List<Item>> getOpenableInventory() {
        List<List<ItemStack>> columns = getColumnsItemStacks();
        int pageCount = getPageCount(columns);
        // Pulls the page back when columns were removed. For example, 10 columns made two pages;
        // if 9 remain, page 1 becomes 0.
        page = Math.min(page, pageCount - 1);
        List<List<Item>> rows = new ArrayList<>();
        for (int row = 0; row < getHeight(columns); row++) {
            rows.add(Collections.emptyList());
        }
        ArrayList<Item> navigation = new ArrayList<>();
        navigation.add(page > 0 ? Item.PREVIOUS : Item.EMPTY);
        // Previous goes in slot 0, then seven empties, then next in slot 8: a full row of nine.
        addEmpty(navigation, ROW_SIZE - 2);
        navigation.add(page < pageCount - 1 ? Item.NEXT : Item.EMPTY);
        rows.add(navigation);
        return rows;
    }

    /**
     * The columns of the current page over the navigation row.
     */
    @Override
    public ItemStack[] getContents() {
        // super.getContents runs getOpenableInventory first, which clamps the page that the offset
        // below uses.
        ItemStack[] contents = super.getContents();
        List<List<ItemStack>> columns = getColumnsItemStacks();
        int first = page * ROW_SIZE;
        for (int column = first; column < Math.min(first + ROW_SIZE, columns.size()); column++) {
            List<ItemStack> stacks = columns.get(column);
            for (int row = 0; row < Math.min(stacks.size(), MAX_COLUMN_HEIGHT); row++) {
                // Page 1, column 12, row 2 goes to slot 2 * 9 + (12 - 9) = 21.
                contents[row * ROW_SIZE + column - first] = stacks.get(row);
            }
        }
        return contents;
    }

    /**
     * Turns the page on previous and next.
     */
    @Override
    public void onClick(Item item) {
        if (item == Item.PREVIOUS && page > 0) {
            page--;
            updateInventory();
        } else if (item == Item.NEXT && page < getPageCount(getColumnsItemStacks()) - 1) {
            page++;
            updateInventory();
        }
    }

    /**
     * @return whether the item is previous or next
     */
    @Override
    public boolean contains(Item item) {
        return item == Item.PREVIOUS || item == Item.NEXT;
    }

    private static int getPageCount(List<List<ItemStack>> columns) {
        // Rounds up, with at least one page: 0 columns give 1, 9 give 1, 10 give 2.
        return Math.max(1, (columns.size() + ROW_SIZE - 1) / ROW_SIZE);
    }

    private static int getHeight(List<List<ItemStack>> columns) {
        int height = 0;
        for (List<ItemStack> column : columns) {
            height = Math.max(height, Math.min(column.size(), MAX_COLUMN_HEIGHT));
        }
        return height;
    }
}
