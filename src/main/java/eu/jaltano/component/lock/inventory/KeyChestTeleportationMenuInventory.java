package eu.jaltano.component.lock.inventory;

import eu.jaltano.area.Area;
import eu.jaltano.common.inventory.AHorizontallyPaginableOpenableInventory;
import eu.jaltano.common.inventory.InventoryType;
import eu.jaltano.common.items.ItemsFactory;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.lock.Lock;
import eu.jaltano.component.lockkeychest.LockKeyChest;
import eu.jaltano.component.lockkeychest.playerskeys.PlayersKeysRegistry;
import eu.jaltano.permission.Permission;
import eu.jaltano.player.LEPlayer;

import fr.belbelia.itemlib.item.utils.ItemStackUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/**
 * Paginated menu listing the key chests of a lock, one column each, ordered by key number then id;
 * a click teleports the player next to that key chest.
 */
public class KeyChestTeleportationMenuInventory extends AHorizontallyPaginableOpenableInventory {

    private final Lock lock;

    /**
     * @param player the editor
     * @param lock   the lock whose key chests are listed
     */
    public KeyChestTeleportationMenuInventory(LEPlayer player, Lock lock) {
        super(player, "messages.key_chest_teleportation_menu_title");
        this.lock = lock;
    }

    /**
     * Each column holds one stack: the key chest's item, with its id, location and "#index" in its
     * lore (the index tells apart two chests of the same number).
     */
    @Override
    protected List<List<ItemStack>> getColumnsItemStacks() {
        // The stacks are rebuilt on every call, in the order given by getKeyChests.
        List<List<ItemStack>> columns = new ArrayList<>();
        List<LockKeyChest> keyChests = getKeyChests();
        // The "#index" in the lore is the position in the sorted list, so it shifts when key
        // chests are added or removed.
        for (int index = 0; index < keyChests.size(); index++) {
            LockKeyChest keyChest = keyChests.get(index);
            Location location = keyChest.getComponentLocation();
            ItemStack stack = ItemsFactory.getInstance().getItemStack(keyChest.getHelmetItem(), player.getBukkitPlayer());
            ItemStackUtils.addLore(stack, "§7ID: " + keyChest.getComponentId());
            ItemStackUtils.addLore(stack, "§7Location: " + location.getBlockX() + ", " + location.getBlockY() + ", " + location.getBlockZ());
            ItemStackUtils.addLore(stack, "#" + index);
            columns.add(List.of(stack));
        }
        return columns;
    }

    @Override
    public void onClick(ItemStack itemStack) {
        if (!checkPermissionClearInvAndSendMessageOnFail(Permission.EDIT)) {
            return;
        }
        // Columns and chests are rebuilt from the same sorted list, so column i always belongs to
        // chest i. That pairing is what lets a similar stack identify its chest.
        List<List<ItemStack>> columns = getColumnsItemStacks();
        List<LockKeyChest> keyChests = getKeyChests();
        // Bounding by both sizes keeps get(index) in range on either list.
        for (int index = 0; index < columns.size() && index < keyChests.size(); index++) {
            if (ItemsFactory.isSimilar(itemStack, columns.get(index).get(0))) {
                // The player lands at a safe spot near the chest rather than inside its block, and
                // the menu then closes.
                player.teleportToNearestSafeLocation(keyChests.get(index).getComponentLocation());
                player.getInventoryManager().closeOpenedInventory();
                return;
            }
        }
    }

    @Override
    public boolean contains(ItemStack itemStack) {
        // Every check rebuilds all the stacks, so the cost grows with the number of key chests.
        return getColumnsItemStacks().stream().anyMatch(column -> ItemsFactory.isSimilar(itemStack, column.get(0)));
    }

    private List<LockKeyChest> getKeyChests() {
        // The order is by key number, with ties broken by id so that it is the same on every call,
        // which onClick relies on. For example, chests with (id 12, number 3), (id 5, number 3)
        // and (id 8, number 1) come out as 8, 5, 12.
        return PlayersKeysRegistry.getInstance().getKeyChests(lock.getComponentId()).stream()
                .sorted(Comparator.comparingInt(LockKeyChest::getKeyNumber).thenComparingInt(LockKeyChest::getComponentId))
                .toList();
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
        return InventoryType.COMPONENT_MENU;
    }
}
