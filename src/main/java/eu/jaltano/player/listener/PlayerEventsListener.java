package eu.jaltano.player.listener;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.area.UnloadedArea;
import eu.jaltano.area.manager.AreaComponentManager;
import eu.jaltano.area.manager.AreaManager;
import eu.jaltano.area.service.area.AreaQueryService;
import eu.jaltano.common.inventory.AShortcutBarInventory;
import eu.jaltano.common.items.Item;
import eu.jaltano.common.items.ItemsFactory;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.bonus.Bonus;
import eu.jaltano.component.common.inventory.ComponentShortcutBarInventory;
import eu.jaltano.component.cubedistributor.CubeCreationButton;
import eu.jaltano.component.elevator.ElevatorCallButton;
import eu.jaltano.component.lock.Lock;
import eu.jaltano.component.lockkeychest.LockKeyChest;
import eu.jaltano.componentinfo.controller.ComponentInfoController;
import eu.jaltano.player.LEPlayer;
import eu.jaltano.player.LEPlayers;
import eu.jaltano.player.PlayerInventoryManager;

import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * Turns the players' actions into the plug-in's: the clicks of an editor with the tools of the
 * shortcut bar, the clicks on components (an editor edits them, a player uses them), the info
 * item, and keeps the players' data and inventories over joins, quits and world loads. Registers
 * itself when built.
 */
public class PlayerEventsListener implements Listener {

    /**
     * Registers the listener and reads the players' data of the worlds loaded before the plug-in.
     */
    public PlayerEventsListener() {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        // The worlds loaded before the plug-in sent no load event to it.
        for (World world : Bukkit.getWorlds()) {
            LEPlayers.getInstance().onWorldLoad(new WorldLoadEvent(world));
        }
        // Players still online across a reload of the plug-in get back the inventory they had
        // before editing.
        for (Player player : Bukkit.getOnlinePlayers()) {
            LEPlayers.getInstance().findLEPlayer(player).getInventoryManager().getInventorySaveManager().restoreInventory(player);
        }
    }

    @EventHandler
    public void onWorldLoad(WorldLoadEvent event) {
        LEPlayers.getInstance().onWorldLoad(event);
    }

    /**
     * A player back after a crash in edition mode gets the own inventory back.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        PlayerInventoryManager inventoryManager = LEPlayers.getInstance().findLEPlayer(player).getInventoryManager();
        // An editor keeps the bar's tools; the saved inventory comes back only out of edition
        // mode. LOWEST priority gives it back before the other join listeners run.
        if (!inventoryManager.isInEditionMode()) {
            inventoryManager.getInventorySaveManager().restoreInventory(player);
        }
    }

    /**
     * A leaving player closes the plug-in menus and, when editing, gets the own inventory back.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        // MONITOR runs this after every other quit listener.
        LEPlayers.getInstance().findLEPlayer(event.getPlayer()).getInventoryManager().clearLEInventories();
    }

    /**
     * Right clicks: on a component, the component's action; else, with a tool of the editor's
     * shortcut bar, the tool's action; else, with the info item, the info of the aimed target.
     * Right clicks on air come cancelled, so cancelled events are handled too.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Each hand fires its own event; only the main hand counts, so a click acts once.
        if (event.getHand() != EquipmentSlot.HAND
                || (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK)) {
            return;
        }
        LEPlayer lePlayer = LEPlayers.getInstance().findLEPlayer(event.getPlayer());
        if (event.getAction() == Action.RIGHT_CLICK_BLOCK && event.getClickedBlock() != null) {
            IComponent component = findComponent(event.getClickedBlock());
            // The clicked block itself is searched first.
            if (component == null && event.getBlockFace() != null) {
                // Components shown in front of a block face (buttons, heads) are aimed at through
                // that block.
                component = findComponent(event.getClickedBlock().getRelative(event.getBlockFace()));
            }
            // A click the component does not take falls through to the tools and the info item.
            if (component != null && onComponentRightClick(lePlayer, component)) {
                event.setCancelled(true);
                return;
            }
        }
        ItemStack itemStack = event.getItem();
        if (itemStack == null) {
            return;
        }
        AShortcutBarInventory shortcutBar = lePlayer.getInventoryManager().getShortcutBar();
        // The bar's tools come before the info item.
        if (shortcutBar != null && shortcutBar.click(itemStack)) {
            event.setCancelled(true);
            return;
        }
        if (ItemsFactory.getInstance().getSimilarItem(itemStack) == Item.INFO_ITEM) {
            event.setCancelled(true);
            requestInfo(event.getPlayer());
        }
    }

    /**
     * Right clicks on a component shown by an entity (an armor stand).
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerInteractAtEntity(PlayerInteractAtEntityEvent event) {
        if (event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        IComponent component = AreaComponentManager.getInstance().findComponentByEntityUUID(event.getRightClicked().getUniqueId());
        if (component == null) {
            return;
        }
        if (onComponentRightClick(LEPlayers.getInstance().findLEPlayer(event.getPlayer()), component)) {
            event.setCancelled(true);
        }
    }

    /**
     * The shortcut bar follows the slot the editor holds (rotation previews).
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerItemHeld(PlayerItemHeldEvent event) {
        // MONITOR with ignoreCancelled: only slot changes that really happen reach the bar.
        AShortcutBarInventory shortcutBar = LEPlayers.getInstance().findLEPlayer(event.getPlayer()).getInventoryManager().getShortcutBar();
        if (shortcutBar != null) {
            shortcutBar.onHeldSlotChanged(event.getNewSlot());
        }
    }

    /**
     * The tools of the editor's shortcut bar stay in the hotbar.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerDropItem(PlayerDropItemEvent event) {
        // Every drop is blocked while editing, not only the bar's tools.
        if (LEPlayers.getInstance().findLEPlayer(event.getPlayer()).getInventoryManager().isInEditionMode()) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerSwapHandItems(PlayerSwapHandItemsEvent event) {
        if (LEPlayers.getInstance().findLEPlayer(event.getPlayer()).getInventoryManager().isInEditionMode()) {
            // Keeps the bar's tools out of the off hand while editing.
            event.setCancelled(true);
        }
    }

    /**
     * Plug-in items (heads, mirrors, glass) are never placed as blocks.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onBlockPlace(BlockPlaceEvent event) {
        // A non-null similar item means a plug-in item.
        if (ItemsFactory.getInstance().getSimilarItem(event.getItemInHand()) != null) {
            event.setCancelled(true);
        }
    }

    /**
     * An editor edits the component: the shortcut bar may take the click (the sync tool, the
     * selection bars), else the component's shortcut bar opens; sneaking, the editor uses it as a
     * player would, to test the puzzle. A player uses it.
     *
     * @return whether the click did something (other listeners may act on the others)
     */
    private static boolean onComponentRightClick(LEPlayer lePlayer, IComponent component) {
        PlayerInventoryManager inventoryManager = lePlayer.getInventoryManager();
        boolean editing = inventoryManager.isInEditionMode();
        // Sneaking, an editor falls through to the player's use below.
        if (editing && !lePlayer.getBukkitPlayer().isSneaking()) {
            AShortcutBarInventory shortcutBar = inventoryManager.getShortcutBar();
            if (shortcutBar == null || !shortcutBar.onComponentRightClick(component)) {
                inventoryManager.openLEInventory(new ComponentShortcutBarInventory(lePlayer, component));
            }
            // An editor's click always counts as handled, even when neither bar did anything.
            return true;
        }
        // In an area that is not activated, components do nothing and the event is left to others.
        if (!component.getArea().isActivated()) {
            return false;
        }
        if (component instanceof Bonus bonus) {
            bonus.onInteract(lePlayer);
        } else if (component instanceof Lock lock) {
            lock.tryOpenLock(lePlayer);
        } else if (component instanceof LockKeyChest keyChest) {
            keyChest.getLock().ifPresent(lock -> lock.markKeyChestAsFound(lePlayer, keyChest));
        } else if (component instanceof CubeCreationButton button) {
            // The editing flag tells the buttons a sneaking editor pushed them.
            button.onButtonPushed(lePlayer, editing);
        } else if (component instanceof ElevatorCallButton button) {
            button.onCallButton(editing);
        } else {
            return false;
        }
        return true;
    }

    /**
     * The info of the target the player aims at, in the area the player stands in.
     */
    private static void requestInfo(Player player) {
        Optional<Area> area = AreaQueryService.getInstance().findAndLoadAreaByLocation(player.getLocation());
        // No area and disabled info give the same message.
        if (area.isEmpty() || !area.get().isComponentInfoEnabled()) {
            TranslationUtils.sendTranslatedMessage(player, "componentinfo.no_target_found");
            return;
        }
        ComponentInfoController.handleInfoRequest(player, area.get());
    }

    /**
     * Only the loaded areas are searched: a click never loads an area.
     */
    private static IComponent findComponent(Block block) {
        // The area is looked up among the unloaded ones and used only when it is already loaded.
        return AreaManager.getInstance().findUnloadedAreaByLocation(block.getLocation())
                .filter(UnloadedArea::isLoaded)
                .map(unloadedArea -> unloadedArea.getLoadedArea().getComponentFromLocation(block.getLocation()))
                .orElse(null);
    }
}
