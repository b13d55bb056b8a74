// Stand-in Paper server: an inventory, a row of slots holding item stacks, with a holder and a title.
package standin.server;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * Slots of items. As on the host, an item put in is copied, and an item read out is the one in the slot, so changing
 * it changes the inventory. Air counts as an empty slot.
 */
public class StandInInventory implements Inventory {

    private final InventoryHolder holder;
    private final String title;
    private final ItemStack[] items;

    /**
     * @param holder what the inventory belongs to, or null
     * @param size   the number of slots
     * @param title  the title shown above it
     */
    public StandInInventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.title = title;
        this.items = new ItemStack[size];
    }

    /**
     * @return what the inventory belongs to, or null
     */
    public InventoryHolder getHolder() {
        return holder;
    }

    /**
     * @return the title shown above it
     */
    public String getTitle() {
        return title;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public synchronized ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public synchronized void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType().isAir() ? null : item.clone();
    }

    @Override
    public synchronized ItemStack[] getContents() {
        return Arrays.copyOf(items, items.length);
    }

    /**
     * @throws IllegalArgumentException if there are more items than slots
     */
    @Override
    public synchronized void setContents(ItemStack[] newItems) {
        if (newItems.length > items.length) {
            throw new IllegalArgumentException("Invalid inventory size (" + newItems.length + "); expected "
                    + items.length + " or less");
        }
        for (int i = 0; i < items.length; i++) {
            setItem(i, i < newItems.length ? newItems[i] : null);
        }
    }

    @Override
    public ItemStack[] getStorageContents() {
        return getContents();
    }

    /**
     * Puts the items into empty slots, first slot first, at most a full stack per slot; the stand-in does not merge
     * them into stacks already there.
     *
     * @throws IllegalArgumentException if an item is null
     */
    @Override
    public synchronized HashMap<Integer, ItemStack> addItem(ItemStack... newItems) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < newItems.length; i++) {
            ItemStack item = newItems[i];
            if (item == null) {
                throw new IllegalArgumentException("Item cannot be null");
            }
            int left = item.getAmount();
            int maxStack = Math.max(1, item.getType().getMaxStackSize());
            for (int slot = firstStorageSlot(); slot < endStorageSlot() && left > 0; slot++) {
                if (items[slot] == null) {
                    ItemStack part = item.clone();
                    part.setAmount(Math.min(left, maxStack));
                    items[slot] = part;
                    left -= part.getAmount();
                }
            }
            if (left > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    /**
     * @return the first slot items are added to
     */
    protected int firstStorageSlot() {
        return 0;
    }

    /**
     * @return the slot after the last one items are added to
     */
    protected int endStorageSlot() {
        return items.length;
    }

    @Override
    public synchronized void clear() {
        Arrays.fill(items, null);
    }
}
