package eu.jaltano.component.lock.inventory;

import eu.jaltano.area.Area;
import eu.jaltano.area.controller.ComponentController;
import eu.jaltano.common.inventory.AShortcutBarInventory;
import eu.jaltano.common.inventory.InventoryType;
import eu.jaltano.common.items.ComponentType;
import eu.jaltano.common.items.Item;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.common.inventory.ComponentShortcutBarInventory;
import eu.jaltano.component.lock.Lock;
import eu.jaltano.permission.Permission;
import eu.jaltano.player.CrossableMaterials;
import eu.jaltano.player.LEPlayer;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

/**
 * Shortcut bar placing key chests of a lock: each use of the key chest item places one, bound to
 * the lock, on the face of the aimed block; close goes back to the lock's shortcut bar.
 */
public class KeyChestCreationShortcutBarInventory extends AShortcutBarInventory {

    /**
     * Farthest block a key chest can be aimed at.
     */
    private static final int MAX_AIM_DISTANCE = 20;

    private final Lock lock;

    /**
     * @param player the editor
     * @param lock   the lock the new key chests open
     */
    public KeyChestCreationShortcutBarInventory(LEPlayer player, Lock lock) {
        super(player);
        this.lock = lock;
    }

    @Override
    protected ArrayList<Item> getShortcutBar() {
        ArrayList<Item> shortcutBar = new ArrayList<>();
        shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_ADD_KEYCHEST);
        // The bar is padded with empty items so that close is added after the padding, at the far
        // end from the add item.
        shortcutBar = addEmptyUntil(shortcutBar, 8);
        shortcutBar.add(Item.COMPONENT_SHORTCUTBAR_CLOSE);
        return shortcutBar;
    }

    @Override
    public void onClick(Item item) {
        // EDIT is checked again on every click, so a player who has lost it since the bar was
        // opened places nothing.
        if (!checkPermissionClearInvAndSendMessageOnFail(Permission.EDIT)) {
            return;
        }
        switch (item) {
            case COMPONENT_SHORTCUTBAR_ADD_KEYCHEST -> placeKeyChest();
            case COMPONENT_SHORTCUTBAR_CLOSE ->
                    player.getInventoryManager().openLEInventory(new ComponentShortcutBarInventory(player, lock));
            // Items that do not belong to this bar are ignored.
            default -> {
            }
        }
    }

    /**
     * The aimed block is the last of the two; the one before it lies in front of the aimed face.
     */
    private void placeKeyChest() {
        // Materials in getNotSelectableMaterials are looked through. Nothing beyond
        // MAX_AIM_DISTANCE blocks can be aimed at.
        List<Block> blocks = player.getBukkitPlayer().getLastTwoTargetBlocks(CrossableMaterials.getInstance().getNotSelectableMaterials(), MAX_AIM_DISTANCE);
        // With fewer than two blocks no face can be worked out, so the click places nothing.
        if (blocks.size() < 2) {
            return;
        }
        // This is the face of the aimed block that points toward the player's side. Aiming at a
        // wall from its east gives EAST. The result is null when the two blocks are not neighbours
        // in any BlockFace direction.
        BlockFace face = blocks.get(1).getFace(blocks.get(0));
        if (face == null) {
            return;
        }
        // Each click places one more chest bound to this lock, and the bar stays open for the next
        // one.
        ComponentController.addComponentFromBlockFace(ComponentType.KEY_CHEST, blocks.get(1), face, player, lock);
    }

    @Override
    public boolean contains(Item item) {
        // This matches the items of getShortcutBar, leaving out the empty padding.
        return item == Item.COMPONENT_SHORTCUTBAR_ADD_KEYCHEST || item == Item.COMPONENT_SHORTCUTBAR_CLOSE;
    }

    @Override
    public IComponent getComponent() {
        return lock;
    }

    @Override
    public Area getArea() {
        return lock.getArea();
    }

    @Override
    public InventoryType getType() {
        return InventoryType.COMPONENT_SHORTCUTBAR;
    }
}
