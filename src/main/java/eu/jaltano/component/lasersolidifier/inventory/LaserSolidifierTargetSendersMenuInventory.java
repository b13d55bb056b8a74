/*
 * Builds a paged grid of three-row columns for one solidifier's target senders. An Add column and
 * a black separator sit at each end, and between them one column per target id holds info, remove
 * and teleport stacks. Item clicks reach onClick(Item), where Add opens the selection shortcut bar
 * if the area holds any laser sender, concentrator or cube distributor. Stack clicks reach
 * onClick(ItemStack), which rebuilds the columns and matches the clicked stack by position to
 * recover the target id. The column order built in getColumnsItemStacks and the offset of 2 used
 * in onClick must stay in step.
 */
package eu.jaltano.component.lasersolidifier.inventory;

import eu.jaltano.area.Area;
import eu.jaltano.area.controller.ComponentController;
import eu.jaltano.common.inventory.AHorizontallyPaginableOpenableInventory;
import eu.jaltano.common.inventory.InventoryType;
import eu.jaltano.common.inventory.MainShortcutBarInventory;
import eu.jaltano.common.items.ComponentType;
import eu.jaltano.common.items.Item;
import eu.jaltano.common.items.ItemsFactory;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.lasersolidifier.LaserSolidifier;
import eu.jaltano.player.LEPlayer;

import fr.belbelia.itemlib.item.utils.ItemStackUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/**
 * Horizontally paginable inventory used to manage the list of target senders of
 * a Laser Solidifier. Each column represents one target sender, with
 * remove and teleport buttons. The first and last columns are special "Add" columns.
 */
public class LaserSolidifierTargetSendersMenuInventory extends AHorizontallyPaginableOpenableInventory {

    private final LaserSolidifier solidifier;

    public LaserSolidifierTargetSendersMenuInventory(LEPlayer player, LaserSolidifier solidifier) {
        super(player, "messages.solidifier_target_senders_menu_title");
        this.solidifier = solidifier;
    }

    @Override
    protected List<List<ItemStack>> getColumnsItemStacks() {
        ItemsFactory itemsFactory = ItemsFactory.getInstance();
        List<List<ItemStack>> columns = new ArrayList<>();

        // Special columns (2 beginning + 2 ending)
        columns.add(new ArrayList<>(Arrays.asList(
                itemsFactory.getItemStack(Item.SOLIDIFIER_TARGET_SENDERS_ADD, player.getBukkitPlayer()),
                itemsFactory.getItemStack(Item.EMPTY),
                itemsFactory.getItemStack(Item.EMPTY)
        )));
        columns.add(new ArrayList<>(Arrays.asList(
                itemsFactory.getItemStack(Item.BLACK_EMPTY),
                itemsFactory.getItemStack(Item.BLACK_EMPTY),
                itemsFactory.getItemStack(Item.BLACK_EMPTY)
        )));

        // One column per target sender
        int index = 0;
        // index is the target's position in the list, and the "#index" lore line gives each
        // column's stacks lore that differs from every other column's.
        for (int targetId : solidifier.getTargetSenderIds()) {
            // A target id with no matching sender-type component in the area still gets a column,
            // and its location is shown as "?".
            Optional<IComponent> targetOpt = findTargetById(targetId);
            String locStr = targetOpt.map(t -> {
                Location loc = t.getComponentLocation();
                // Block coordinates are joined as "x, y, z", e.g. "12, 64, -3".
                return loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ();
            }).orElse("?");

            ItemStack infoItem = itemsFactory.getItemStack(Item.SOLIDIFIER_TARGET_SENDERS_INFO, player.getBukkitPlayer());
            ItemStackUtils.addLore(infoItem, "§7ID: " + targetId);
            ItemStackUtils.addLore(infoItem, "§7Location: " + locStr);
            ItemStackUtils.addLore(infoItem, "#" + index);

            ItemStack removeItem = itemsFactory.getItemStack(Item.SOLIDIFIER_TARGET_SENDERS_REMOVE, player.getBukkitPlayer());
            ItemStackUtils.addLore(removeItem, "#" + index);

            ItemStack teleportItem = itemsFactory.getItemStack(Item.SOLIDIFIER_TARGET_SENDERS_TELEPORT, player.getBukkitPlayer());
            ItemStackUtils.addLore(teleportItem, "#" + index);

            columns.add(new ArrayList<>(Arrays.asList(infoItem, removeItem, teleportItem)));
            index++;
        }

        // Closing special columns
        columns.add(new ArrayList<>(Arrays.asList(
                itemsFactory.getItemStack(Item.BLACK_EMPTY),
                itemsFactory.getItemStack(Item.BLACK_EMPTY),
                itemsFactory.getItemStack(Item.BLACK_EMPTY)
        )));
        // The closing pair mirrors the opening pair in reverse, separator then Add, so the two
        // special columns at each end frame the target columns.
        columns.add(new ArrayList<>(Arrays.asList(
                itemsFactory.getItemStack(Item.SOLIDIFIER_TARGET_SENDERS_ADD, player.getBukkitPlayer()),
                itemsFactory.getItemStack(Item.EMPTY),
                itemsFactory.getItemStack(Item.EMPTY)
        )));

        return columns;
    }

    @Override
    public void onClick(Item item) {
        switch (item) {
            case SOLIDIFIER_TARGET_SENDERS_ADD:
                // Check area has at least one valid sender before opening selection mode
                boolean hasAnyTarget = solidifier.getArea().getComponents().stream()
                        .anyMatch(c -> c.getComponentType() == ComponentType.LASER_SENDER
                                || c.getComponentType() == ComponentType.CONCENTRATOR
                                || c.getComponentType() == ComponentType.CUBE_DISTRIBUTOR);
                // With no candidate in the area, the player gets a message and is sent back to the
                // main bar instead of entering a selection mode with nothing to pick.
                if (!hasAnyTarget) {
                    TranslationUtils.sendTranslatedMessage(
                            player.getBukkitPlayer(), "messages.solidifier_no_sender_in_area");
                    player.getInventoryManager().openLEInventory(
                            new MainShortcutBarInventory(player));
                    break;
                }
                // Open sender-selection shortcutbar; player clicks a component to confirm
                player.getInventoryManager().openLEInventory(
                        new LaserSolidifierSenderSelectionShortcutBarInventory(player, solidifier));
                break;
            // Separators ignore clicks; other items, such as paging controls, fall through to the
            // parent class.
            case BLACK_EMPTY:
                break;
            default:
                super.onClick(item);
                break;
        }
    }

    @Override
    public void onClick(ItemStack itemStack) {
        // The columns are regenerated so the clicked stack can be compared against them. colIdx
        // starts at 2 and stops two before the end to skip the special columns, and targetIndex =
        // colIdx - 2, so column 4 maps to the third target id. The break stops the loop if the
        // target list is shorter than the middle columns.
        List<List<ItemStack>> columns = getColumnsItemStacks();
        List<Integer> targetIdList = new ArrayList<>(solidifier.getTargetSenderIds());

        for (int colIdx = 2; colIdx < columns.size() - 2; colIdx++) {
            List<ItemStack> column = columns.get(colIdx);
            int targetIndex = colIdx - 2;
            if (targetIndex >= targetIdList.size()) {
                break;
            }
            for (int row = 0; row < column.size(); row++) {
                if (ItemsFactory.isSimilar(itemStack, column.get(row))) {
                    int targetId = targetIdList.get(targetIndex);
                    // Row 0 is the info stack and does nothing. Row 1 removes the target and
                    // redraws; row 2 teleports the player and closes the inventory. The first
                    // matching stack ends the method either way.
                    switch (row) {
                        case 1: // Remove
                            ComponentController.removeSolidifierTargetSender(player, solidifier, targetId);
                            updateInventory();
                            return;
                        case 2: // Teleport
                            ComponentController.teleportToSolidifierTargetSender(player, solidifier, targetId);
                            player.getInventoryManager().closeOpenedInventory();
                            return;
                        default:
                            return;
                    }
                }
            }
        }
    }

    @Override
    public boolean contains(ItemStack itemStack) {
        // Rebuilds every column on each call and reports whether any stack is similar to the given
        // one.
        return getColumnsItemStacks().stream().anyMatch(column
                -> column.stream().anyMatch(curItemStack
                        -> ItemsFactory.isSimilar(itemStack, curItemStack)
                )
        );
    }

    @Override
    public boolean contains(Item item) {
        // Add and the separator are claimed here; every other item is left to the parent's check.
        if (Arrays.asList(
                Item.SOLIDIFIER_TARGET_SENDERS_ADD,
                Item.BLACK_EMPTY
        ).contains(item)) {
            return true;
        }
        return super.contains(item);
    }

    @Override
    public InventoryType getType() {
        return InventoryType.LASER_SOLIDIFIER_TARGET_SENDERS_MENU;
    }

    @Override
    public IComponent getComponent() {
        return solidifier;
    }

    @Override
    public Area getArea() {
        return solidifier.getArea();
    }

    /**
     * Returns the first component in the area with this id whose type is one of the three sender
     * kinds, or empty if there is none.
     */
    private Optional<IComponent> findTargetById(int targetId) {
        return solidifier.getArea().getComponents().stream()
                .filter(c -> c.getComponentId() == targetId
                        && (c.getComponentType() == ComponentType.LASER_SENDER
                        || c.getComponentType() == ComponentType.CONCENTRATOR
                        || c.getComponentType() == ComponentType.CUBE_DISTRIBUTOR))
                .findFirst();
    }
}
