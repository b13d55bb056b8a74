package eu.jaltano.common.inventory;

import eu.jaltano.area.Area;
import eu.jaltano.area.controller.AreaController;
import eu.jaltano.area.controller.ComponentController;
import eu.jaltano.area.exception.NoAreaFoundException;
import eu.jaltano.area.inventory.AreaConditionsMenuInventory;
import eu.jaltano.area.service.area.AreaQueryService;
import eu.jaltano.common.items.Item;
import eu.jaltano.common.items.ItemsFactory;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.sync.inventory.ComponentSyncsMenuInventory;
import eu.jaltano.permission.Permission;
import eu.jaltano.player.CrossableMaterials;
import eu.jaltano.player.LEPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;

/**
 * The editor's main hotbar. Slot 0 holds the resize tool, slot 1 the sync tool and slot 2, inside
 * an area, the tool opening the area's conditions menu. Inside an area, slots 3 to 7 hold a page
 * of component tools, each placing its component on the aimed block face, and slot 8 turns the
 * page.
 */
public class MainShortcutBarInventory extends AShortcutBarInventory {

    /**
     * Five tools fill slots 3 to 7, between the three fixed tools and the page item in slot 8.
     */
    private static final int TOOLS_PER_PAGE = 5;
    /**
     * Farthest block a component tool can be aimed at.
     */
    private static final int MAX_AIM_DISTANCE = 20;
    /**
     * Every item that places a component, in declaration order.
     */
    private static final List<Item> COMPONENT_TOOLS = Arrays.stream(Item.values())
            .filter(item -> item.getComponentType() != null)
            .toList();

    private int componentToolsPage;

    /**
     * @param player the editor
     */
    public MainShortcutBarInventory(LEPlayer player) {
        super(player);
    }

    @Override
    protected ArrayList<Item> getShortcutBar() {
        ArrayList<Item> shortcutBar = new ArrayList<>(Arrays.asList(Item.MAIN_SHORTCUTBAR_RESIZE_AREA, Item.MAIN_SHORTCUTBAR_SYNC));
        // Outside an area, the bar holds only the resize and sync tools in slots 0 and 1, with no
        // page item.
        if (findPlayerArea().isEmpty()) {
            return shortcutBar;
        }
        shortcutBar.add(Item.MAIN_SHORTCUTBAR_AREA_CONDITIONS);
        int first = componentToolsPage * TOOLS_PER_PAGE;
        // With 12 tools, page 0 shows tools 0 to 4 and page 2 only 10 and 11; the rest is padded
        // empty up to slot 7.
        shortcutBar.addAll(COMPONENT_TOOLS.subList(first, Math.min(first + TOOLS_PER_PAGE, COMPONENT_TOOLS.size())));
        shortcutBar = addEmptyUntil(shortcutBar, 8);
        shortcutBar.add(Item.NEXT);
        return shortcutBar;
    }

    @Override
    public void onClick(Item item) {
        Player bukkitPlayer = player.getBukkitPlayer();
        switch (item) {
            case MAIN_SHORTCUTBAR_RESIZE_AREA -> AreaController.startDragCorner(bukkitPlayer);
            // The sync tool acts on a component: a click elsewhere found none.
            case MAIN_SHORTCUTBAR_SYNC -> TranslationUtils.sendTranslatedMessage(bukkitPlayer, "errors.sync.no_component_at_target");
            case MAIN_SHORTCUTBAR_AREA_CONDITIONS -> {
                // The permission is checked before the area lookup. The area is looked up again
                // because the player may have left it since the bar was drawn.
                if (!checkPermissionClearInvAndSendMessageOnFail(Permission.EDIT)) {
                    return;
                }
                Optional<Area> area = findPlayerArea();
                if (area.isEmpty()) {
                    TranslationUtils.sendExceptionMessage(bukkitPlayer, new NoAreaFoundException());
                    return;
                }
                player.getInventoryManager().openLEInventory(new AreaConditionsMenuInventory(player, area.get()));
            }
            case NEXT -> {
                int pageCount = (COMPONENT_TOOLS.size() + TOOLS_PER_PAGE - 1) / TOOLS_PER_PAGE;
                // Wraps to the first page after the last: with 12 tools, page 2 goes back to 0.
                componentToolsPage = (componentToolsPage + 1) % pageCount;
                updateInventory();
            }
            default -> {
                // Items that place no component are ignored.
                if (item.getComponentType() != null) {
                    placeComponent(item);
                }
            }
        }
    }

    /**
     * Places the tool's component on the face of the aimed block that looks at the player.
     */
    private void placeComponent(Item tool) {
        if (!checkPermissionClearInvAndSendMessageOnFail(Permission.EDIT)) {
            return;
        }
        // Blocks of the not-selectable materials are looked through rather than aimed at.
        List<Block> blocks = player.getBukkitPlayer().getLastTwoTargetBlocks(CrossableMaterials.getInstance().getNotSelectableMaterials(), MAX_AIM_DISTANCE);
        // The aimed block is the last one; the one before it lies in front of the aimed face.
        if (blocks.size() < 2 || blocks.get(1).getType().isAir()) {
            return;
        }
        // getFace gives the face of the aimed block turned toward the block in front of it, or
        // null when the two do not share a face.
        BlockFace face = blocks.get(1).getFace(blocks.get(0));
        if (face == null) {
            return;
        }
        ComponentController.addComponentFromBlockFace(tool.getComponentType(), blocks.get(1), face, player, null);
    }

    /**
     * With the sync tool in hand, a right click on a component opens that component's syncs.
     */
    @Override
    public boolean onComponentRightClick(IComponent component) {
        Item heldItem = ItemsFactory.getInstance().getSimilarItem(player.getBukkitPlayer().getInventory().getItemInMainHand());
        // Only the sync tool in the main hand takes the click; false leaves it to other handling.
        if (heldItem != Item.MAIN_SHORTCUTBAR_SYNC) {
            return false;
        }
        player.getInventoryManager().openLEInventory(new ComponentSyncsMenuInventory(player, component));
        return true;
    }

    /**
     * The area tools come and go as the editor enters and leaves areas.
     */
    @Override
    public void onAreaPresenceChanged() {
        updateInventory();
    }

    @Override
    public boolean contains(Item item) {
        // Every component tool counts, not just those on the current page.
        return item == Item.MAIN_SHORTCUTBAR_RESIZE_AREA
                || item == Item.MAIN_SHORTCUTBAR_SYNC
                || item == Item.MAIN_SHORTCUTBAR_AREA_CONDITIONS
                || item == Item.NEXT
                || COMPONENT_TOOLS.contains(item);
    }

    @Override
    public IComponent getComponent() {
        return null;
    }

    @Override
    public Area getArea() {
        return null;
    }

    @Override
    public InventoryType getType() {
        return InventoryType.MAIN_SHORTCUTBAR;
    }

    private Optional<Area> findPlayerArea() {
        Player bukkitPlayer = player.getBukkitPlayer();
        // A missing Bukkit player counts as being in no area.
        return bukkitPlayer == null ? Optional.empty() : AreaQueryService.getInstance().findAndLoadAreaByLocation(bukkitPlayer.getLocation());
    }
}
