package eu.jaltano.component.mirrorchest.inventory;

import eu.jaltano.area.Area;
import eu.jaltano.area.controller.ComponentController;
import eu.jaltano.common.inventory.AOpenableInventory;
import eu.jaltano.common.inventory.InventoryType;
import eu.jaltano.common.items.Item;
import eu.jaltano.common.items.ItemsFactory;
import eu.jaltano.common.items.LasersColor;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.mirrorchest.MirrorChest;
import eu.jaltano.player.LEPlayer;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Inventory GUI for configuring all 8 mirror colors + Portal Gun
 * within a single MirrorChest.
 * <p>
 * Layout: 6 rows.
 * 4 colors per page, 2 pages (WHITE/RED/GREEN/BLUE | YELLOW/MAGENTA/CYAN/BLACK).
 * A 5th row (row index 4) contains the Portal Gun toggle.
 * Navigation buttons are in row index 5.
 * <p>
 * Each color row (col 0) displays the mirror item colored with
 * {@link Item#getMirror(LasersColor)}.
 * Each increase/decrease item has a PersistentDataContainer tag (COLOR_KEY)
 * encoding the targeted LasersColor for dynamic resolution in onClick(ItemStack).
 */
public class MirrorChestContentInventory extends AOpenableInventory {

    /** Number of colors displayed per page. */
    private static final int COLORS_PER_PAGE = 4;

    /** PDC key for color context on increase/decrease items. */
    private static final NamespacedKey COLOR_KEY =
            new NamespacedKey("jaltano", "mirror_chest_color");

    /** Page definitions: 2 pages of 4 colors each. */
    private static final LasersColor[][] PAGES = {
            // Page 0: WHITE, RED, GREEN, BLUE
            {LasersColor.WHITE, LasersColor.RED, LasersColor.GREEN, LasersColor.BLUE},
            // Page 1: YELLOW, MAGENTA, CYAN, BLACK
            {LasersColor.YELLOW, LasersColor.MAGENTA, LasersColor.CYAN, LasersColor.BLACK}
    };

    private final MirrorChest mirrorChest;
    private int currentPage;

    public MirrorChestContentInventory(LEPlayer player, MirrorChest mirrorChest) {
        super(player, "messages.mirror_chest_content_title");
        this.mirrorChest = mirrorChest;
        this.currentPage = 0;
    }

    @Override
    protected List<List<Item>> getOpenableInventory() {
        List<List<Item>> content = new ArrayList<>();

        // 4 color rows
        LasersColor[] pageColors = PAGES[currentPage];
        // Each page holds exactly COLORS_PER_PAGE colors, and the slot arithmetic in getContents
        // assumes this row order.
        for (int row = 0; row < 4; row++) {
            LasersColor color = pageColors[row];
            int qty = mirrorChest.getQuantity(color);
            ArrayList<Item> line = new ArrayList<>();

            // Col 0: colored mirror item
            line.add(Item.getMirror(color));

            // Col 1: decrease button — EMPTY if qty is 0, or if qty is 1 and removing
            // this color would result in an empty MirrorChest
            if (qty > 0 && (qty > 1 || !mirrorChest.wouldBeEmptyWithoutColor(color))) {
                line.add(Item.MIRROR_CHEST_DECREASE_QTY);
            } else {
                line.add(Item.EMPTY);
            }

            // Quantity display
            ArrayList<Item> digits = getNumberAsItems(qty, true);
            line.addAll(digits);

            // Increase button — EMPTY if qty == 99
            if (qty < 99) {
                line.add(Item.MIRROR_CHEST_INCREASE_QTY);
            } else {
                line.add(Item.EMPTY);
            }

            content.add(line);
        }

        // Row 4 (index 4): Portal Gun toggle
        ArrayList<Item> pgLine = new ArrayList<>();
        pgLine.add(Item.MIRROR_CHEST_PORTAL_GUN); // Col 0: always-visible Portal Gun item
        pgLine.add(mirrorChest.isPortalGunEnabled()
                ? Item.MIRROR_CHEST_PORTAL_GUN_CHECKED
                : Item.MIRROR_CHEST_PORTAL_GUN_UNCHECKED); // Col 1: checked or unchecked marker
        for (int i = 0; i < 7; i++) {
            pgLine.add(Item.EMPTY);
        }
        content.add(pgLine);

        // Row 5 (index 5): navigation buttons (EMPTY replaces disabled buttons)
        ArrayList<Item> navLine = new ArrayList<>();
        // Col 0: previous or EMPTY
        navLine.add(currentPage > 0 ? Item.PREVIOUS : Item.EMPTY);
        // Cols 1-7: EMPTY (unused)
        for (int i = 0; i < 7; i++) {
            navLine.add(Item.EMPTY);
        }
        // Col 8: next or EMPTY
        navLine.add(currentPage < PAGES.length - 1 ? Item.NEXT : Item.EMPTY);
        content.add(navLine);

        return content;
    }

    @Override
    public ItemStack[] getContents() {
        ItemStack[] contents = super.getContents();
        // Tag +/- buttons with their LasersColor via PDC
        LasersColor[] pageColors = PAGES[currentPage];
        for (int row = 0; row < 4; row++) {
            LasersColor color = pageColors[row];
            // Slot = row * 9 + column, with 9 columns per row, e.g. row 2 decrease is slot 19 and
            // increase is slot 22. If the row layout changes, these offsets must change too.
            tagSlotWithColor(contents, row * 9 + 1, color); // decrease
            // Tagging is skipped for EMPTY or air slots, so a disabled button carries no color and
            // contains(ItemStack) ignores it.
            tagSlotWithColor(contents, row * 9 + 4, color); // increase
        }
        return contents;
    }

    @Override
    public void onClick(Item item) {
        // The shared +/- items cannot tell which color they belong to, so they are handled in
        // onClick(ItemStack) through the PDC tag instead of here.
        if (item == Item.PREVIOUS && currentPage > 0) {
            currentPage--;
            updateInventory();
        } else if (item == Item.NEXT && currentPage < PAGES.length - 1) {
            currentPage++;
            updateInventory();
        } else if (item == Item.MIRROR_CHEST_PORTAL_GUN
                || item == Item.MIRROR_CHEST_PORTAL_GUN_CHECKED
                || item == Item.MIRROR_CHEST_PORTAL_GUN_UNCHECKED) {
            // All three Portal Gun items toggle, so a click on either the icon or the marker does
            // the same thing.
            ComponentController.toggleMirrorChestPortalGun(mirrorChest, player);
        }
    }

    @Override
    public boolean contains(Item item) {
        return item == Item.PREVIOUS
                || item == Item.NEXT
                || item == Item.MIRROR_CHEST_PORTAL_GUN
                || item == Item.MIRROR_CHEST_PORTAL_GUN_CHECKED
                || item == Item.MIRROR_CHEST_PORTAL_GUN_UNCHECKED;
    }

    @Override
    public boolean contains(ItemStack itemStack) {
        if (itemStack == null) return false;
        Item item = ItemsFactory.getInstance().getSimilarItem(itemStack);
        // Requiring the color tag keeps plain +/- items from other inventories from being claimed
        // by this one.
        return (item == Item.MIRROR_CHEST_INCREASE_QTY
                || item == Item.MIRROR_CHEST_DECREASE_QTY)
                && getColorFromTag(itemStack) != null;
    }

    @Override
    public void onClick(ItemStack itemStack) {
        if (itemStack == null) return;
        Item item = ItemsFactory.getInstance().getSimilarItem(itemStack);
        LasersColor color = getColorFromTag(itemStack);
        if (color == null) return;

        if (item == Item.MIRROR_CHEST_INCREASE_QTY) {
            handleIncrease(color);
        } else if (item == Item.MIRROR_CHEST_DECREASE_QTY) {
            handleDecrease(color);
        }
    }

    @Override
    public IComponent getComponent() {
        return mirrorChest;
    }

    @Override
    public Area getArea() {
        return mirrorChest.getArea();
    }

    @Override
    public InventoryType getType() {
        return InventoryType.MIRROR_CHEST_CONTENT_MENU;
    }

    // ======================
    // Color tag helpers (PDC)
    // ======================

    private static void tagSlotWithColor(ItemStack[] contents, int slot, LasersColor color) {
        if (slot < 0 || slot >= contents.length) return;
        ItemStack stack = contents[slot];
        if (stack == null || stack.getType().isAir()) return;
        ItemMeta meta = stack.getItemMeta();
        if (meta == null) return;
        // Stores the enum name; getColorFromTag relies on it matching LasersColor.valueOf, so
        // renaming a color would invalidate existing tags.
        meta.getPersistentDataContainer().set(COLOR_KEY, PersistentDataType.STRING, color.name());
        stack.setItemMeta(meta);
    }

    private static LasersColor getColorFromTag(ItemStack itemStack) {
        if (itemStack == null) return null;
        ItemMeta meta = itemStack.getItemMeta();
        if (meta == null) return null;
        String value = meta.getPersistentDataContainer().get(COLOR_KEY, PersistentDataType.STRING);
        if (value == null) return null;
        try {
            return LasersColor.valueOf(value);
        } catch (IllegalArgumentException e) {
            // An unknown tag value is treated the same as a missing tag, and the click is ignored.
            return null;
        }
    }

    // ======================
    // Private helpers
    // ======================

    /**
     * Handles the clicking of the decrease quantity button for a given color.
     */
    private void handleDecrease(LasersColor color) {
        ComponentController.decreaseMirrorChestColorQuantity(mirrorChest, color, player);
    }

    /**
     * Handles the clicking of the increase quantity button for a given color.
     */
    private void handleIncrease(LasersColor color) {
        ComponentController.increaseMirrorChestColorQuantity(mirrorChest, color, player);
    }
}
