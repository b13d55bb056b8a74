package eu.jaltano.area.inventory;

import eu.jaltano.area.Area;
import eu.jaltano.area.service.area.AreaVictoryService;
import eu.jaltano.common.exception.AbstractLasersException;
import eu.jaltano.common.inventory.AShortcutBarInventory;
import eu.jaltano.common.inventory.InventoryType;
import eu.jaltano.common.inventory.MainShortcutBarInventory;
import eu.jaltano.common.items.Item;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.component.IComponent;
import eu.jaltano.permission.Permission;
import eu.jaltano.player.CrossableMaterials;
import eu.jaltano.player.LEPlayer;
import eu.jaltano.player.LEPlayers;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.Block;

/**
 * Shortcut bar that adds a victory area to an area: using the select item while looking at a block
 * picks a corner block; the second corner creates the victory area covering both blocks. Cancel is
 * in the last slot.
 */
public class AreaVictoryAreaShortcutBarInventory extends AShortcutBarInventory {

    /**
     * Farthest block, in blocks, that can be picked as a corner.
     */
    private static final int MAX_TARGET_DISTANCE = 20;

    /**
     * The area to which this inventory refers.
     */
    private final Area area;

    /**
     * The first corner block picked, null until then.
     */
    private Block firstCorner;

    /**
     * Builds a new inventory.
     *
     * @param player The player to which this inventory belongs.
     * @param area   The area that gets the victory area.
     */
    public AreaVictoryAreaShortcutBarInventory(LEPlayer player, Area area) {
        super(player);
        this.area = area;
    }

    @Override
    protected ArrayList<Item> getShortcutBar() {
        ArrayList<Item> shortcutBar = new ArrayList<>();
        shortcutBar.add(Item.AREA_VICTORY_AREA_SHORTCUTBAR_SELECT_CORNER);
        // Seven empty slots put cancel in the ninth and last hotbar slot: 1 + 7 + 1 = 9.
        addEmpty(shortcutBar, 7);
        shortcutBar.add(Item.AREA_VICTORY_AREA_SHORTCUTBAR_CANCEL);
        return shortcutBar;
    }

    @Override
    public void onClick(Item item) {
        switch (item) {
            case AREA_VICTORY_AREA_SHORTCUTBAR_SELECT_CORNER:
                selectCorner();
                break;
            case AREA_VICTORY_AREA_SHORTCUTBAR_CANCEL:
                player.getInventoryManager().openLEInventory(new MainShortcutBarInventory(player));
                break;
            default:
                break;
        }
    }

    /**
     * Picks the targeted block as a corner; a click targeting no block is ignored.
     */
    private void selectCorner() {
        // Checked on every click, so a player who loses the edit permission after picking the
        // first corner cannot pick the second.
        if (!Permission.EDIT.checkPermissionAndSendMsg(player.getBukkitPlayer())) {
            return;
        }
        // Index 1 is the targeted block, index 0 the block in front of it.
        List<Block> blocks = player.getBukkitPlayer().getLastTwoTargetBlocks(
                CrossableMaterials.getInstance().getNotSelectableMaterials(), MAX_TARGET_DISTANCE);
        // The click is ignored, and a first corner already picked is kept.
        if (blocks.size() < 2) {
            return;
        }
        Block target = blocks.get(1);
        if (firstCorner == null) {
            firstCorner = target;
            TranslationUtils.sendTranslatedMessage(player.getBukkitPlayer(), "messages.victory_area_first_corner_selected",
                    target.getX(), target.getY(), target.getZ());
            return;
        }
        // The box runs from the lower block's corner to the far corner of the upper block, so
        // both picked blocks are inside it.
        Location min = new Location(target.getWorld(),
                Math.min(firstCorner.getX(), target.getX()),
                Math.min(firstCorner.getY(), target.getY()),
                Math.min(firstCorner.getZ(), target.getZ()));
        // Corners at x 5 and x 3 give min x 3 and max x 6, a box three blocks wide.
        Location max = new Location(target.getWorld(),
                Math.max(firstCorner.getX(), target.getX()) + 1,
                Math.max(firstCorner.getY(), target.getY()) + 1,
                Math.max(firstCorner.getZ(), target.getZ()) + 1);
        // Cleared before creating, so a failed creation also makes the next click pick a new first
        // corner.
        firstCorner = null;
        try {
            AreaVictoryService.getInstance().createVictoryArea(area, min, max);
        } catch (AbstractLasersException e) {
            TranslationUtils.sendExceptionMessage(player.getBukkitPlayer(), e);
            // The bar stays open, so the player can pick two new corners.
            return;
        }
        TranslationUtils.sendTranslatedMessage(player.getBukkitPlayer(), "messages.victory_area_created");
        // Players are told of the change only after a successful creation.
        LEPlayers.getInstance().onAreaUpdated(area);
        player.getInventoryManager().openLEInventory(new MainShortcutBarInventory(player));
    }

    @Override
    public boolean contains(Item item) {
        // Only the two real items; the empty filler slots are not counted.
        return item == Item.AREA_VICTORY_AREA_SHORTCUTBAR_SELECT_CORNER
                || item == Item.AREA_VICTORY_AREA_SHORTCUTBAR_CANCEL;
    }

    @Override
    public IComponent getComponent() {
        // This bar acts on the area, not on a component.
        return null;
    }

    @Override
    public Area getArea() {
        return area;
    }

    @Override
    public InventoryType getType() {
        return InventoryType.AREA_VICTORY_AREA_SHORTCUTBAR;
    }
}
