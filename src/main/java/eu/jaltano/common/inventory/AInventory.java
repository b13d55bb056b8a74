package eu.jaltano.common.inventory;

import eu.jaltano.area.Area;
import eu.jaltano.common.items.Item;
import eu.jaltano.common.items.ItemsFactory;
import eu.jaltano.component.IComponent;
import eu.jaltano.permission.Permission;
import eu.jaltano.player.LEPlayer;

import java.util.ArrayList;

import org.bukkit.inventory.ItemStack;

/**
 * A plug-in inventory shown to one player: a shortcut bar in the hotbar or a menu. It lays out
 * plug-in {@link Item}s and reacts to the clicks on them.
 */
public abstract class AInventory {

    /**
     * The player who sees this inventory.
     */
    protected final LEPlayer player;

    /**
     * @param player the player who sees this inventory
     */
    protected AInventory(LEPlayer player) {
        this.player = player;
    }

    /**
     * @return the stacks to show, slot by slot
     */
    public abstract ItemStack[] getContents();

    /**
     * Shows the current contents to the player again.
     */
    public abstract void updateInventory();

    /**
     * Called when this inventory stops being shown.
     */
    public abstract void onClose();

    /**
     * @param item a plug-in item clicked in this inventory
     */
    public abstract void onClick(Item item);

    /**
     * @param item a plug-in item
     * @return whether this inventory reacts to clicks on that item
     */
    public abstract boolean contains(Item item);

    /**
     * @return the component this inventory edits, or null
     */
    public abstract IComponent getComponent();

    /**
     * @return the area this inventory edits, or null
     */
    public abstract Area getArea();

    /**
     * @return the kind of this inventory
     */
    public abstract InventoryType getType();

    /**
     * Reacts to a click on a stack of this inventory. Inventories whose stacks differ from their
     * items' (numbered entries, tagged buttons) override it; by default the stack's item is
     * clicked.
     *
     * @param itemStack the clicked stack
     */
    public void onClick(ItemStack itemStack) {
        // A stack matching no plug-in item is ignored.
        Item item = ItemsFactory.getInstance().getSimilarItem(itemStack);
        if (item != null) {
            onClick(item);
        }
    }

    /**
     * @param itemStack a stack
     * @return whether this inventory reacts to clicks on that stack; by default, whether it reacts
     * to the stack's item
     */
    public boolean contains(ItemStack itemStack) {
        // By default, a stack with no matching item is not contained.
        Item item = ItemsFactory.getInstance().getSimilarItem(itemStack);
        return item != null && contains(item);
    }

    /**
     * Hands a click on a stack to this inventory: as an item click when the inventory reacts to the
     * stack's item, else as a stack click when it reacts to the stack.
     *
     * @param itemStack the clicked stack
     * @return whether the inventory took the click
     */
    public boolean click(ItemStack itemStack) {
        // The item path is tried first. The stack path only catches stacks of inventories that
        // override contains(ItemStack), since by default that asks the same question about the
        // item.
        Item item = ItemsFactory.getInstance().getSimilarItem(itemStack);
        if (item != null && contains(item)) {
            // Returning true means the inventory claimed the click, whatever onClick then does
            // with it.
            onClick(item);
            return true;
        }
        if (contains(itemStack)) {
            onClick(itemStack);
            return true;
        }
        return false;
    }

    /**
     * Checks a permission before a click acts. Without it the player is told so and loses the
     * plug-in inventories: the open menu closes and edition mode ends.
     *
     * @param permission the permission the click needs
     * @return whether the player has it
     */
    protected boolean checkPermissionClearInvAndSendMessageOnFail(Permission permission) {
        if (permission.checkPermissionAndSendMsg(player.getBukkitPlayer())) {
            return true;
        }
        player.getInventoryManager().clearLEInventories();
        return false;
    }

    /**
     * @param items a row of items
     * @param count how many empty slots to add
     * @return the row, with the empty slots added at its end
     */
    protected static ArrayList<Item> addEmpty(ArrayList<Item> items, int count) {
        // A zero or negative count adds nothing.
        for (int i = 0; i < count; i++) {
            items.add(Item.EMPTY);
        }
        return items;
    }

    /**
     * @param items a row of items
     * @param size  the size to reach
     * @return the row, padded with empty slots up to that size
     */
    protected static ArrayList<Item> addEmptyUntil(ArrayList<Item> items, int size) {
        // A row already at or past the size is returned as is: 10 items padded to 8 stay 10.
        return addEmpty(items, size - items.size());
    }
}
