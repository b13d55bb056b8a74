package eu.jaltano.component.lock.inventory;

import eu.jaltano.area.Area;
import eu.jaltano.area.controller.ComponentController;
import eu.jaltano.common.inventory.AOpenableInventory;
import eu.jaltano.common.inventory.InventoryType;
import eu.jaltano.common.items.Item;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.common.inventory.ComponentShortcutBarInventory;
import eu.jaltano.component.lockkeychest.LockKeyChest;
import eu.jaltano.permission.Permission;
import eu.jaltano.player.LEPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu choosing the key number (the colour) of a key chest: the 25 key chest items, nine a row;
 * a click gives that number and goes back to the key chest's shortcut bar.
 */
public class KeyChestSelectorMenuInventory extends AOpenableInventory {

    /**
     * The key chest item of each number: number n is at index n - 1.
     */
    private static final List<Item> KEY_CHEST_ITEMS = List.of(
            Item.KEY_CHEST_1, Item.KEY_CHEST_2, Item.KEY_CHEST_3, Item.KEY_CHEST_4, Item.KEY_CHEST_5,
            Item.KEY_CHEST_6, Item.KEY_CHEST_7, Item.KEY_CHEST_8, Item.KEY_CHEST_9, Item.KEY_CHEST_10,
            Item.KEY_CHEST_11, Item.KEY_CHEST_12, Item.KEY_CHEST_13, Item.KEY_CHEST_14, Item.KEY_CHEST_15,
            Item.KEY_CHEST_16, Item.KEY_CHEST_17, Item.KEY_CHEST_18, Item.KEY_CHEST_19, Item.KEY_CHEST_20,
            Item.KEY_CHEST_21, Item.KEY_CHEST_22, Item.KEY_CHEST_23, Item.KEY_CHEST_24, Item.KEY_CHEST_25);

    private final LockKeyChest keyChest;

    /**
     * @param player   the editor
     * @param keyChest the key chest whose number is chosen
     */
    public KeyChestSelectorMenuInventory(LEPlayer player, LockKeyChest keyChest) {
        super(player, "messages.key_chest_selector_menu_title");
        this.keyChest = keyChest;
    }

    @Override
    protected List<List<Item>> getOpenableInventory() {
        List<List<Item>> rows = new ArrayList<>();
        // The list is cut into rows of ROW_SIZE, and the last row may be shorter. With 25 items
        // and rows of nine this gives rows of 9, 9 and 7.
        for (int first = 0; first < KEY_CHEST_ITEMS.size(); first += ROW_SIZE) {
            rows.add(KEY_CHEST_ITEMS.subList(first, Math.min(first + ROW_SIZE, KEY_CHEST_ITEMS.size())));
        }
        return rows;
    }

    @Override
    public void onClick(Item item) {
        // indexOf gives -1 for any item outside the list. KEY_CHEST_7 sits at index 6.
        int index = KEY_CHEST_ITEMS.indexOf(item);
        // Unknown items are dropped before the permission check, so the failure message only
        // follows a click on a key chest item.
        if (index < 0 || !checkPermissionClearInvAndSendMessageOnFail(Permission.EDIT)) {
            return;
        }
        // The list order fixes the numbers: index 6 becomes key number 7, so numbers run from 1 to
        // 25. Reordering KEY_CHEST_ITEMS would renumber them.
        ComponentController.changeKeyNumber(player, keyChest, index + 1);
        // Opening the shortcut bar replaces this menu once the number has changed.
        player.getInventoryManager().openLEInventory(new ComponentShortcutBarInventory(player, keyChest));
    }

    @Override
    public boolean contains(Item item) {
        return KEY_CHEST_ITEMS.contains(item);
    }

    @Override
    public IComponent getComponent() {
        return keyChest;
    }

    @Override
    public Area getArea() {
        return keyChest.getArea();
    }

    @Override
    public InventoryType getType() {
        return InventoryType.COMPONENT_MENU;
    }
}
