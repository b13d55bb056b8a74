/*
 * Shows a paged chest menu of the unloaded areas, fetched once in the order the query service
 * returns them, and lets the player pick one as the leaderboard's target. getContents renders the
 * current page as 36 item stacks: up to 27 area maps, then a bottom row with previous, cancel and
 * next arrows. A clicked stack is matched back to its slot by equality against a fresh render.
 * handleSlotClick then closes the menu, turns the page through onClick(Item), or records the
 * chosen area id through ComponentController and closes. The page field is the only mutable state
 * these methods share.
 */
package eu.jaltano.component.leaderboard.inventory;

import eu.jaltano.area.Area;
import eu.jaltano.area.UnloadedArea;
import eu.jaltano.area.controller.ComponentController;
import eu.jaltano.area.service.area.AreaQueryService;
import eu.jaltano.common.inventory.AOpenableInventory;
import eu.jaltano.common.inventory.InventoryType;
import eu.jaltano.common.items.Item;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.leaderboard.Leaderboard;
import eu.jaltano.player.LEPlayer;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Inventory listing all unloaded areas, allowing the player to select which
 * area this leaderboard should target.
 * <p>
 * Clicking an area sets it as the target and closes the menu.
 * Navigation: prev/next for multiple pages, cancel to close the menu.
 */
public class LeaderboardTargetAreaInventory extends AOpenableInventory {

    /**
     * Area slots per page are the top three rows of nine, so slot 0 to 26 maps to list positions
     * page*27 to page*27+26.
     */
    private static final int PAGE_SIZE = 27;

    private final Leaderboard leaderboard;
    private final List<UnloadedArea> sortedAreas;
    /**
     * Zero-based page being shown; only onClick(Item) changes it, and that method keeps it between
     * 0 and totalPages-1.
     */
    private int page = 0;

    public LeaderboardTargetAreaInventory(final LEPlayer player, Leaderboard leaderboard) {
        super(player, "messages.leaderboard_target_area_menu_title");
        this.leaderboard = leaderboard;
        // Fetched only once, so every render and click of this menu works on the same list, and
        // indexes computed in getContents and handleSlotClick agree.
        this.sortedAreas = AreaQueryService.getInstance().findAllUnloadedAreasSortedById();
    }

    @Override
    protected List<List<Item>> getOpenableInventory() {
        List<List<Item>> content = new ArrayList<>();
        // Rows built here hold only empty items: one single-item row per area on this page, padded
        // to 27 rows, then a nine-entry navigation row.
        int start = page * PAGE_SIZE;
        int end = Math.min(start + PAGE_SIZE, sortedAreas.size());

        for (int i = start; i < end; i++) {
            content.add(List.of(Item.EMPTY));
        }
        while (content.size() < PAGE_SIZE) {
            content.add(List.of(Item.EMPTY));
        }

        // Ceiling division with a floor of one: 55 areas give ceil(55/27.0)=3 pages, and an empty
        // list still gives one page, so the next arrow is not shown.
        int totalPages = Math.max(1, (int) Math.ceil((double) sortedAreas.size() / PAGE_SIZE));
        List<Item> navRow = new ArrayList<>();
        // Paging items sit at both ends of the nine-entry row and appear only when a page exists
        // in that direction.
        navRow.add(page > 0 ? Item.COMPONENT_SHORTCUTBAR_ROTATION_LEFT : Item.EMPTY);
        for (int i = 1; i < 8; i++) {
            navRow.add(Item.EMPTY);
        }
        navRow.add(page + 1 < totalPages ? Item.COMPONENT_SHORTCUTBAR_ROTATION_RIGHT : Item.EMPTY);
        content.add(navRow);

        return content;
    }

    @Override
    public ItemStack[] getContents() {
        // Four rows of nine; the bottom row 27 to 35 holds previous at 27, cancel at 31 and next
        // at 35, and unused slots stay null.
        ItemStack[] slots = new ItemStack[36];

        int start = page * PAGE_SIZE;
        int end = Math.min(start + PAGE_SIZE, sortedAreas.size());
        for (int i = start; i < end; i++) {
            // The slot is the offset within the page: on page 1, the area at list index 30 lands
            // in slot 3.
            slots[i - start] = buildAreaItem(sortedAreas.get(i));
        }

        int totalPages = Math.max(1, (int) Math.ceil((double) sortedAreas.size() / PAGE_SIZE));

        if (page > 0) {
            slots[27] = buildNavItem("◀ Previous", NamedTextColor.YELLOW);
        }
        slots[31] = buildNavItem("✗ Cancel", NamedTextColor.RED);
        if (page + 1 < totalPages) {
            slots[35] = buildNavItem("Next ▶", NamedTextColor.YELLOW);
        }

        return slots;
    }

    @Override
    public void onClick(ItemStack itemStack) {
        // Resolves a clicked stack to its slot by comparing it with a newly built page; the first
        // equal slot wins, and a stack equal to no slot is ignored.
        if (itemStack == null) return;
        ItemStack[] contents = getContents();
        for (int slot = 0; slot < contents.length; slot++) {
            if (itemStack.equals(contents[slot])) {
                handleSlotClick(slot);
                return;
            }
        }
    }

    @Override
    public boolean contains(ItemStack itemStack) {
        // Uses the same equality test as onClick, so only stacks of the page currently rendered
        // count as part of this menu.
        if (itemStack == null) return false;
        for (ItemStack slot : getContents()) {
            if (itemStack.equals(slot)) return true;
        }
        return false;
    }

    @Override
    public void onClick(Item item) {
        // Bounds are rechecked here, so an arrow click at either end leaves page unchanged; on
        // success the menu is reopened to render the new page.
        int totalPages = Math.max(1, (int) Math.ceil((double) sortedAreas.size() / PAGE_SIZE));
        if (item == Item.COMPONENT_SHORTCUTBAR_ROTATION_LEFT && page > 0) {
            page--;
            player.getInventoryManager().openLEInventory(this);
        } else if (item == Item.COMPONENT_SHORTCUTBAR_ROTATION_RIGHT && page + 1 < totalPages) {
            page++;
            player.getInventoryManager().openLEInventory(this);
        }
    }

    @Override
    public boolean contains(Item item) {
        return item == Item.COMPONENT_SHORTCUTBAR_ROTATION_LEFT
            || item == Item.COMPONENT_SHORTCUTBAR_ROTATION_RIGHT;
    }

    private void handleSlotClick(int slot) {
        if (slot == 31) {
            player.getInventoryManager().closeOpenedInventory();
            return;
        }
        // The previous and next arrows turn the page as the paging items do.
        if (slot == 27 || slot == 35) {
            onClick(slot == 27 ? Item.COMPONENT_SHORTCUTBAR_ROTATION_LEFT : Item.COMPONENT_SHORTCUTBAR_ROTATION_RIGHT);
            return;
        }
        // An area slot: on page 1, slot 4 selects list index 31; empty slots past the end of the
        // list fail the bound check and do nothing.
        if (slot < PAGE_SIZE) {
            int index = page * PAGE_SIZE + slot;
            if (index >= 0 && index < sortedAreas.size()) {
                ComponentController.setLeaderboardTargetArea(player, leaderboard, sortedAreas.get(index).getAreaId());
                player.getInventoryManager().closeOpenedInventory();
            }
        }
    }

    private ItemStack buildAreaItem(UnloadedArea ua) {
        ItemStack stack = new ItemStack(Material.MAP);
        ItemMeta meta = stack.getItemMeta();
        // Without item meta, the plain map is returned with no name or lore.
        if (meta != null) {
            // The display name carries the area id, e.g. #12; it also keeps stacks of different
            // areas unequal for the click lookup.
            meta.displayName(Component.text("#" + ua.getAreaId()).color(NamedTextColor.GOLD));
            meta.lore(List.of(Component.text("Click to select this area.").color(NamedTextColor.GRAY)));
            stack.setItemMeta(meta);
        }
        return stack;
    }

    /**
     * Each call builds a new arrow stack, so the click lookup depends on equality of label and
     * color rather than on identity.
     */
    private ItemStack buildNavItem(String label, NamedTextColor color) {
        ItemStack stack = new ItemStack(Material.ARROW);
        ItemMeta meta = stack.getItemMeta();
        if (meta != null) {
            meta.displayName(Component.text(label).color(color));
            stack.setItemMeta(meta);
        }
        return stack;
    }

    /**
     * The menu is tied to the leaderboard and, through getArea, to the leaderboard's area, and
     * getType reports it as a component menu.
     */
    @Override
    public IComponent getComponent() {
        return leaderboard;
    }

    @Override
    public eu.jaltano.area.Area getArea() {
        return leaderboard.getArea();
    }

    @Override
    public eu.jaltano.common.inventory.InventoryType getType() {
        return eu.jaltano.common.inventory.InventoryType.COMPONENT_MENU;
    }
}
