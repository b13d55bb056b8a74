package eu.jaltano.multilevelrace.listener;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.multilevelrace.controller.RaceExitTeleporterController;
import eu.jaltano.multilevelrace.service.ExitTeleporterWandFactory;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * Hands right-clicks made with the exit-teleporter wand to
 * {@link RaceExitTeleporterController#onWandRightClick}, which defines the exit of the level the
 * admin stands in.
 */
public final class ExitTeleporterListener implements Listener {

    /**
     * Registers the listener with the Bukkit plugin manager; build it once.
     */
    public ExitTeleporterListener() {
        // Registering twice would run each wand click twice.
        Bukkit.getPluginManager().registerEvents(this, JaltaNoPlugin.getInstance());
    }

    /**
     * Reacts to a main-hand right click, in the air or on a block, made with a wand. The click is
     * cancelled so the wand item is never used or placed.
     *
     * @param event the interact event
     */
    // Not ignoreCancelled: the server hands right clicks in the air over already cancelled.
    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Left clicks and physical actions, such as stepping on a pressure plate, are ignored.
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        // The off hand fires a second event for the same click; only the main hand counts, so one
        // click defines the exit once.
        if (event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        ItemStack item = event.getItem();
        // Any item that is not a wand passes to other handlers untouched.
        if (!ExitTeleporterWandFactory.isWand(item)) {
            return;
        }
        // The click is cancelled before the controller runs, so the item is not used even if the
        // controller fails.
        event.setCancelled(true);
        RaceExitTeleporterController.onWandRightClick(event.getPlayer(), item);
    }
}
