/*
 * Paginated menu that lists every sync of one component as a column. Each column's top stack
 * describes the partner component and its bottom stack deletes that sync; add, clear-all and back
 * columns follow the sync columns. getColumnsItemStacks, onClick(ItemStack) and
 * contains(ItemStack) each rebuild the columns from ComponentSyncService, so the view tracks the
 * service's current list. onClick(Item) handles the fixed buttons by opening the next inventory.
 * onClick(ItemStack) maps a delete button back to its sync by column position.
 */
package eu.jaltano.component.sync.inventory;

import eu.jaltano.area.Area;
import eu.jaltano.common.inventory.AHorizontallyPaginableOpenableInventory;
import eu.jaltano.common.inventory.InventoryType;
import eu.jaltano.common.inventory.MainShortcutBarInventory;
import eu.jaltano.common.items.ComponentType;
import eu.jaltano.common.items.Item;
import eu.jaltano.common.items.ItemsFactory;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.sync.ComponentSync;
import eu.jaltano.component.sync.controller.ComponentSyncController;
import eu.jaltano.component.sync.service.ComponentSyncService;
import eu.jaltano.player.LEPlayer;

import fr.belbelia.itemlib.item.utils.ItemStackUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.bukkit.inventory.ItemStack;

public class ComponentSyncsMenuInventory extends AHorizontallyPaginableOpenableInventory {

    /**
     * Picks the icon shown for a partner of each component type; a type missing from this map
     * falls back to Item.EMPTY in getSyncColumns.
     */
    private static final Map<ComponentType, Item> COMPONENT_TYPE_ITEMS = new EnumMap<>(ComponentType.class);

    static {
        COMPONENT_TYPE_ITEMS.put(ComponentType.LASER_SENDER, Item.LASER_SENDER_RED_ALWAYS_ON);
        COMPONENT_TYPE_ITEMS.put(ComponentType.LASER_RECEIVER, Item.LASERS_RECEIVER_RED_ON);
        COMPONENT_TYPE_ITEMS.put(ComponentType.MIRROR_SUPPORT, Item.MIRROR_SUPPORT);
        COMPONENT_TYPE_ITEMS.put(ComponentType.MIRROR_CHEST, Item.MIRROR_CHEST);
        COMPONENT_TYPE_ITEMS.put(ComponentType.PRISM, Item.PRISM);
        COMPONENT_TYPE_ITEMS.put(ComponentType.CONCENTRATOR, Item.CONCENTRATOR);
        COMPONENT_TYPE_ITEMS.put(ComponentType.REFLECTING_SPHERE, Item.REFLECTING_SPHERE);
        COMPONENT_TYPE_ITEMS.put(ComponentType.FILTERING_SPHERE, Item.FILTERING_SPHERE);
        COMPONENT_TYPE_ITEMS.put(ComponentType.ATTRACTION_REPULSION_SPHERE, Item.ATTRACTION_SPHERE);
        COMPONENT_TYPE_ITEMS.put(ComponentType.BURNABLE_BLOCK, Item.WHITE_BURNABLE_BLOCK);
        COMPONENT_TYPE_ITEMS.put(ComponentType.REDSTONE_SENSOR, Item.REDSTONE_SENSOR_ACTIVATED);
        COMPONENT_TYPE_ITEMS.put(ComponentType.MUSIC_BLOCK, Item.MUSIC_BLOCK);
        COMPONENT_TYPE_ITEMS.put(ComponentType.REDSTONE_WINNER_BLOCK, Item.REDSTONE_WINNER_BLOCK);
        COMPONENT_TYPE_ITEMS.put(ComponentType.DISAPPEARING_WINNER_BLOCK, Item.DISAPPEARING_WINNER_BLOCK);
        COMPONENT_TYPE_ITEMS.put(ComponentType.APPEARING_WINNER_BLOCK, Item.APPEARING_WINNER_BLOCK);
        COMPONENT_TYPE_ITEMS.put(ComponentType.LOCK, Item.LOCK_DEACTIVATED);
        COMPONENT_TYPE_ITEMS.put(ComponentType.KEY_CHEST, Item.KEY_CHEST_1);
        COMPONENT_TYPE_ITEMS.put(ComponentType.ELEVATOR, Item.ELEVATOR);
        COMPONENT_TYPE_ITEMS.put(ComponentType.CALL_BUTTON, Item.CALL_BUTTON);
        COMPONENT_TYPE_ITEMS.put(ComponentType.BONUS, Item.BONUS);
        COMPONENT_TYPE_ITEMS.put(ComponentType.LEADERBOARD, Item.LEADERBOARD);
        COMPONENT_TYPE_ITEMS.put(ComponentType.LASER_SOLIDIFIER, Item.LASER_SOLIDIFIER_ON);
    }

    private final IComponent component;

    public ComponentSyncsMenuInventory(LEPlayer player, IComponent component) {
        super(player, "messages.sync.syncs_menu_title");
        this.component = component;
    }

    /**
     * Builds one two-stack column per sync, in the order the service returns them. Example: syncs
     * [s0, s1] give [[info0, delete0], [info1, delete1]].
     */
    private List<List<ItemStack>> getSyncColumns() {
        List<ComponentSync> syncs = ComponentSyncService.getInstance().getSyncsForComponent(component);
        List<List<ItemStack>> columns = new ArrayList<>();

        ItemsFactory itemsFactory = ItemsFactory.getInstance();
        for (int i = 0; i < syncs.size(); i++) {
            ComponentSync sync = syncs.get(i);
            IComponent partner = resolvePartner(sync);

            // Info item
            Item representativeItem = COMPONENT_TYPE_ITEMS.getOrDefault(partner.getComponentType(), Item.EMPTY);
            ItemStack infoItem = itemsFactory.getItemStack(representativeItem, player.getBukkitPlayer());
            ItemStackUtils.setName(infoItem, TranslationUtils.getTranslation(player.getBukkitPlayer(),
                    "messages.sync.entry_name", sync.getSyncType().name()));
            ItemStackUtils.addLore(infoItem, TranslationUtils.getTranslation(player.getBukkitPlayer(),
                    "items.component_sync_entry.lore_synced_with", partner.getComponentType().name(),
                    String.valueOf(partner.getComponentLocation().getBlockX()),
                    String.valueOf(partner.getComponentLocation().getBlockY()),
                    String.valueOf(partner.getComponentLocation().getBlockZ())));
            // Store index for click detection
            ItemStackUtils.addLore(infoItem, "#" + i);

            // Delete item
            ItemStack deleteItem = itemsFactory.getItemStack(Item.COMPONENT_SYNC_DELETE, player.getBukkitPlayer());
            // The delete stack gets the same "#i" lore line as its info stack. This ties each
            // delete button to position i of the sync list, which onClick(ItemStack) relies on.
            ItemStackUtils.addLore(deleteItem, "#" + i);

            columns.add(List.of(infoItem, deleteItem));
        }
        return columns;
    }

    /**
     * The partner is whichever end is not this component. With A=5 and B=9, component 9 gets
     * partner 5 and component 5 gets partner 9; an id matching neither end yields A. The partner
     * is then looked up in this component's own area.
     */
    private IComponent resolvePartner(ComponentSync sync) {
        int partnerId = sync.getComponentAId() == component.getComponentId()
                ? sync.getComponentBId() : sync.getComponentAId();
        return component.getArea().getComponent(partnerId);
    }

    @Override
    protected List<List<ItemStack>> getColumnsItemStacks() {
        // The sync columns are copied into a new list so the fixed buttons can be appended. n
        // syncs give n + 3 columns, but only 2 when n is 0 because clear-all is left out. Example:
        // 2 syncs give 5 columns.
        List<List<ItemStack>> columns = new ArrayList<>(getSyncColumns());

        ItemsFactory itemsFactory = ItemsFactory.getInstance();

        // Add sync button
        boolean hasSyncs = !columns.isEmpty();
        // Each fixed button sits on top with an EMPTY stack below it, matching the two-stack shape
        // of the sync columns.
        columns.add(List.of(
                itemsFactory.getItemStack(Item.COMPONENT_SYNC_ADD, player.getBukkitPlayer()),
                itemsFactory.getItemStack(Item.EMPTY)));

        // Clear all button (only if syncs exist)
        if (hasSyncs) {
            columns.add(List.of(
                    itemsFactory.getItemStack(Item.COMPONENT_SYNC_CLEAR_ALL, player.getBukkitPlayer()),
                    itemsFactory.getItemStack(Item.EMPTY)));
        }

        // Back button
        columns.add(List.of(
                itemsFactory.getItemStack(Item.COMPONENT_SYNCS_BACK, player.getBukkitPlayer()),
                itemsFactory.getItemStack(Item.EMPTY)));

        return columns;
    }

    @Override
    public void onClick(Item item) {
        // Only the three fixed buttons are handled here; any other item goes to the parent class.
        switch (item) {
            case COMPONENT_SYNC_ADD -> super.player.getInventoryManager().openLEInventory(
                    new SyncCreationShortcutBarInventory(super.player, component));
            // Clear-all goes through a confirmation inventory instead of deleting at once.
            case COMPONENT_SYNC_CLEAR_ALL -> super.player.getInventoryManager().openLEInventory(
                    new SyncClearAllConfirmationInventory(super.player, component));
            case COMPONENT_SYNCS_BACK -> super.player.getInventoryManager().openLEInventory(
                    new MainShortcutBarInventory(super.player));
            default -> super.onClick(item);
        }
    }

    @Override
    public void onClick(ItemStack itemStack) {
        // Check if a delete button was clicked
        List<ComponentSync> syncs = ComponentSyncService.getInstance().getSyncsForComponent(component);
        List<List<ItemStack>> syncColumns = getSyncColumns();

        for (int i = 0; i < syncColumns.size(); i++) {
            ItemStack deleteItem = syncColumns.get(i).get(1);
            // The first column whose delete stack is similar to the clicked stack decides which
            // sync is removed. A click that matches no delete stack does nothing.
            if (ItemsFactory.isSimilar(itemStack, deleteItem)) {
                ComponentSync sync = syncs.get(i);
                // Deletion goes through the controller, which checks EDIT permission again. The
                // menu is then redrawn from the updated list and the scan stops.
                ComponentSyncController.deleteSync(player, sync);
                // Refresh the menu with the updated list
                updateInventory();
                return;
            }
        }
    }

    @Override
    public boolean contains(ItemStack itemStack) {
        // Rebuilds every column, including the fixed buttons, and reports whether any stack in
        // them is similar to the given one.
        return getColumnsItemStacks().stream()
                .anyMatch(column -> column.stream()
                .anyMatch(curItemStack -> ItemsFactory.isSimilar(itemStack, curItemStack)));
    }

    @Override
    public boolean contains(Item item) {
        // The three fixed buttons always count as contained; any other item is left to the
        // parent's check.
        if (Arrays.asList(
                Item.COMPONENT_SYNC_ADD,
                Item.COMPONENT_SYNC_CLEAR_ALL,
                Item.COMPONENT_SYNCS_BACK).contains(item)) {
            return true;
        }
        return super.contains(item);
    }

    @Override
    public InventoryType getType() {
        return InventoryType.COMPONENT_SYNCS_MENU;
    }

    @Override
    public IComponent getComponent() {
        return component;
    }

    @Override
    public Area getArea() {
        return component.getArea();
    }
}
