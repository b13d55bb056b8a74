// Stand-in Paper server: what a player sees with an inventory open: that inventory on top, their own below.
package standin.server;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/**
 * An open inventory. Raw slots number the top inventory's slots first, then the player's storage (inventory slots 9
 * to 35), then the hotbar (0 to 8), as on the host.
 */
public class StandInInventoryView implements InventoryView {

    private final StandInPlayer player;
    private final Inventory top;

    StandInInventoryView(StandInPlayer player, Inventory top) {
        this.player = player;
        this.top = top;
    }

    @Override
    public Inventory getTopInventory() {
        return top;
    }

    /**
     * @return the player's own inventory
     */
    public StandInPlayerInventory getBottomInventory() {
        return player.getInventory();
    }

    /**
     * @return the player looking
     */
    public StandInPlayer getPlayer() {
        return player;
    }

    /**
     * @return the title shown above the top inventory
     */
    public String getTitle() {
        return top instanceof StandInInventory own ? own.getTitle() : "Inventory";
    }

    /**
     * @return the inventory holding the raw slot
     * @throws IllegalArgumentException if the slot is outside the view
     */
    Inventory inventoryOf(int rawSlot) {
        checkSlot(rawSlot);
        return rawSlot < top.getSize() ? top : getBottomInventory();
    }

    /**
     * @return the slot, in its own inventory, of a raw slot
     */
    int convertSlot(int rawSlot) {
        checkSlot(rawSlot);
        if (rawSlot < top.getSize()) {
            return rawSlot;
        }
        int bottom = rawSlot - top.getSize();
        return bottom < 27 ? bottom + 9 : bottom - 27;
    }

    private void checkSlot(int rawSlot) {
        if (rawSlot < 0 || rawSlot >= top.getSize() + 36) {
            throw new IllegalArgumentException("Slot " + rawSlot + " is outside the view (0 to "
                    + (top.getSize() + 35) + ")");
        }
    }
}
