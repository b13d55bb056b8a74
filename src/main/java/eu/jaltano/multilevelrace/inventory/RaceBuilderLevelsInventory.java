package eu.jaltano.multilevelrace.inventory;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.common.inventory.AHorizontallyPaginableOpenableInventory;
import eu.jaltano.common.inventory.InventoryType;
import eu.jaltano.common.items.Item;
import eu.jaltano.common.items.ItemsFactory;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.component.IComponent;
import eu.jaltano.multilevelrace.Build;
import eu.jaltano.multilevelrace.BuildLevel;
import eu.jaltano.multilevelrace.BuildState;
import eu.jaltano.multilevelrace.exception.MultiLevelRaceEditWhileRunningException;
import eu.jaltano.multilevelrace.layout.Layout;
import eu.jaltano.multilevelrace.layout.LayoutService;
import eu.jaltano.multilevelrace.service.BuildService;
import eu.jaltano.permission.Permission;
import eu.jaltano.player.LEPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Paginated overview of the levels in a Build.
 * 
 * <p>Every level produces an <b>independent</b> column of controls
 * (move left, move right, teleport, remove) stacked under the level's
 * entry item.</p>
 */
public final class RaceBuilderLevelsInventory extends AHorizontallyPaginableOpenableInventory {

    /**
     * Written only by the constructor; every action re-reads the current level list through it, so
     * edits made elsewhere are seen on the next click.
     */
    private final Build build;
    /**
     * Click lookup keyed by visible display name; rebuilt on every render. Two items with the same
     * name would share one entry, the later put winning.
     */
    private final Map<String, LevelAction> actionByDisplayName = new HashMap<>();

    public RaceBuilderLevelsInventory(LEPlayer player, Build build) {
        super(player, "race.menu.levels.title");
        this.build = build;
    }

    @Override
    protected List<List<ItemStack>> getColumnsItemStacks() {
        // Cleared first so stale names from a previous render (for example a removed level) can no
        // longer resolve to an action.
        actionByDisplayName.clear();
        List<List<ItemStack>> columns = new ArrayList<>();
        // Teleport is only useful once a layout actually exists in the
        // world. Shown only for GENERATED / COMPLETE; other states still show
        // the other controls.
        BuildState state = build.getState();
        boolean teleportAvailable = state == BuildState.GENERATED || state == BuildState.COMPLETE;
        // Empty build gives -1, so the loop below never runs and the placeholder column is used.
        int lastIndex = build.getLevels().size() - 1;
        ItemsFactory factory = ItemsFactory.getInstance();
        Player bukkitPlayer = player.getBukkitPlayer();
        for (int i = 0; i < build.getLevels().size(); i++) {
            BuildLevel level = build.getLevels().get(i);
            String levelName = level.getLevelName();
            List<ItemStack> column = new ArrayList<>(5);

            // Entry (informative, no action)
            ItemStack entry = factory.getItemStack(Item.RACE_LEVEL_ENTRY, bukkitPlayer);
            String entryName = TranslationUtils.getTranslation(bukkitPlayer,
                    "items.race_level_entry.name_format", i + 1, levelName);
            rename(entry, entryName);
            // The entry is registered too, so contains() claims it, but clicking it maps to a
            // no-op.
            actionByDisplayName.put(entryName, new LevelAction(LevelActionKind.ENTRY, i));
            column.add(entry);

            // Move left (hidden on first level)
            column.add(buildControl(bukkitPlayer, factory, Item.RACE_LEVEL_MOVE_LEFT,
                    LevelActionKind.MOVE_LEFT, i, i > 0));

            // Move right (hidden on last level)
            column.add(buildControl(bukkitPlayer, factory, Item.RACE_LEVEL_MOVE_RIGHT,
                    LevelActionKind.MOVE_RIGHT, i, i < lastIndex));

            // Teleport (visible only when generated or complete)
            column.add(buildControl(bukkitPlayer, factory, Item.RACE_LEVEL_TELEPORT,
                    LevelActionKind.TELEPORT, i, teleportAvailable));

            // Remove (always shown)
            column.add(buildControl(bukkitPlayer, factory, Item.RACE_LEVEL_REMOVE,
                    LevelActionKind.REMOVE, i, true));

            // Each column always holds exactly five items, hidden controls included as EMPTY, so
            // rows stay aligned across levels.
            columns.add(column);
        }
        // With no levels a single column of five EMPTY items keeps the paginated view non-empty.
        if (columns.isEmpty()) {
            List<ItemStack> placeholder = new ArrayList<>(5);
            for (int i = 0; i < 5; i++) placeholder.add(factory.getItemStack(Item.EMPTY));
            columns.add(placeholder);
        }
        return columns;
    }

    /**
     * Builds one level control item, appending " (Level N)" to its display
     * name so the controls of each level can be told apart. Returns an empty
     * slot when the control should not be shown. Registers a lookup entry
     * when visible.
     */
    private ItemStack buildControl(Player bukkitPlayer, ItemsFactory factory,
            Item item, LevelActionKind kind, int levelIndex, boolean visible) {
        // Hidden controls are not registered, so they can never resolve to an action on click.
        if (!visible) {
            return factory.getItemStack(Item.EMPTY);
        }
        ItemStack stack = factory.getItemStack(item, bukkitPlayer);
        ItemMeta meta = stack.getItemMeta();
        // Falls back to the enum constant name when the factory item has no display name.
        String base = (meta != null && meta.hasDisplayName()) ? meta.getDisplayName() : item.name();
        // The 1-based suffix makes names unique per level, e.g. index 2 gives "... §7(Level 3)".
        // Without it every level's "Remove" would map to one entry.
        String suffixed = base + " §7(Level " + (levelIndex + 1) + ")";
        rename(stack, suffixed);
        actionByDisplayName.put(suffixed, new LevelAction(kind, levelIndex));
        return stack;
    }

    private static void rename(ItemStack stack, String displayName) {
        ItemMeta meta = stack.getItemMeta();
        // Items without meta cannot carry a name; they are left unchanged and so never match a
        // lookup.
        if (meta == null) return;
        meta.setDisplayName(displayName);
        stack.setItemMeta(meta);
    }

    @Override
    public boolean contains(ItemStack itemStack) {
        if (itemStack == null) return false;
        ItemMeta meta = itemStack.getItemMeta();
        if (meta == null || !meta.hasDisplayName()) return false;
        return actionByDisplayName.containsKey(meta.getDisplayName());
    }

    @Override
    public void onClick(ItemStack itemStack) {
        // Permission is checked before anything else, so even the no-op entry click needs ADMIN.
        if (!checkPermissionClearInvAndSendMessageOnFail(Permission.ADMIN)) {
            return;
        }
        if (itemStack == null) return;
        ItemMeta meta = itemStack.getItemMeta();
        if (meta == null || !meta.hasDisplayName()) return;
        LevelAction action = actionByDisplayName.get(meta.getDisplayName());
        if (action == null) return;
        // Index captured at render time; handlers re-check it against the current list size
        // because levels may have changed since.
        int idx = action.levelIndex();
        switch (action.kind()) {
            case ENTRY -> { /* informative, no-op */ }
            case MOVE_LEFT -> moveLevel(idx, -1);
            case MOVE_RIGHT -> moveLevel(idx, +1);
            case TELEPORT -> teleportToLevel(idx);
            case REMOVE -> removeLevel(idx);
        }
    }

    /**
     * Teleports the operator to the entrance of the chosen level, at the
     * first copy. Only meaningful once a layout exists in the world.
     * Recomputes the layout from the current origin and reads the level
     * entrance from there.
     */
    private void teleportToLevel(int column) {
        if (column < 0 || column >= build.getLevels().size()) return;
        BuildState state = build.getState();
        // Re-checked here because the build state may have changed after the menu was drawn.
        if (state != BuildState.GENERATED && state != BuildState.COMPLETE) {
            return;
        }
        Location origin = build.getOriginLocation();
        if (origin == null) {
            TranslationUtils.sendTranslatedMessage(player.getBukkitPlayer(),
                    "race.menu.levels.teleport.not_available", build.getLevels().get(column).getLevelName());
            return;
        }
        try {
            // Layout is recomputed on every teleport rather than cached, so it follows the current
            // origin and level order.
            Layout layout = LayoutService.getInstance().computeLayout(build, origin);
            // Copy 0 is the first copy, so the teleport always targets that copy's entrance.
            Location target = layout.copies().get(0).levels().get(column).entranceLocation();
            // The inventory is closed before teleporting so the menu is not left open at the new
            // location.
            player.getInventoryManager().closeOpenedInventory();
            player.getBukkitPlayer().teleport(target);
            TranslationUtils.sendTranslatedMessage(player.getBukkitPlayer(),
                    "race.menu.levels.teleport.success", build.getLevels().get(column).getLevelName());
        } catch (IllegalArgumentException ex) {
            TranslationUtils.sendTranslatedMessage(player.getBukkitPlayer(),
                    "race.menu.levels.teleport.not_available", build.getLevels().get(column).getLevelName());
        }
    }

    private void moveLevel(int column, int delta) {
        if (column < 0 || column >= build.getLevels().size()) return;
        if (!BuilderMenuMutationGate.assertMutable(player.getBukkitPlayer(), build)) {
            return;
        }
        BuildLevel level = build.getLevels().get(column);
        // Clamped to [0, size-1]; e.g. with 3 levels, moving index 2 right gives 2, a no-op
        // reorder.
        int newIndex = Math.max(0, Math.min(column + delta, build.getLevels().size() - 1));
        try {
            BuildService.getInstance().reorderLevel(build, level, newIndex);
            // Redraws only on success, which also rebuilds the name-to-action map for the new
            // order.
            updateInventory();
        } catch (MultiLevelRaceEditWhileRunningException ex) {
            BuilderMenuMutationGate.sendRunningRefusal(player.getBukkitPlayer(), ex);
        } catch (RuntimeException ex) {
            sendMutationFailure(ex);
        }
    }

    private void removeLevel(int column) {
        if (column < 0 || column >= build.getLevels().size()) return;
        if (!BuilderMenuMutationGate.assertMutable(player.getBukkitPlayer(), build)) {
            return;
        }
        BuildLevel level = build.getLevels().get(column);
        try {
            BuildService.getInstance().removeLevel(build, level);
            updateInventory();
        } catch (MultiLevelRaceEditWhileRunningException ex) {
            BuilderMenuMutationGate.sendRunningRefusal(player.getBukkitPlayer(), ex);
        } catch (RuntimeException ex) {
            sendMutationFailure(ex);
        }
    }

    /**
     * Generic mutation-failure fallback shared by {@link #moveLevel} and
     * {@link #removeLevel}: logs the failure at WARNING with the stack
     * trace and sends the player a clean message.
     */
    private void sendMutationFailure(RuntimeException ex) {
        JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.WARNING,
                "Race builder levels mutation failed for build " + build.getName(), ex);
        TranslationUtils.sendTranslatedMessage(player.getBukkitPlayer(),
                "race.menu.levels.mutation_failed");
    }

    @Override
    public InventoryType getType() {
        return InventoryType.RACE_BUILDER_LEVELS;
    }

    @Override
    public IComponent getComponent() {
        // This menu is tied to a Build, not a component or area, so both return null.
        return null;
    }

    @Override
    public Area getArea() {
        return null;
    }

    /** The kind of action a level-related inventory item represents. */
    private enum LevelActionKind {
        ENTRY, MOVE_LEFT, MOVE_RIGHT, TELEPORT, REMOVE
    }

    private record LevelAction(LevelActionKind kind, int levelIndex) {
    }
}
