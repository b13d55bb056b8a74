package eu.jaltano.component.concentrator.listener;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.area.manager.AreaComponentManager;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.RotationType;
import eu.jaltano.component.concentrator.Concentrator;
import eu.jaltano.component.scheduledactions.ActionCause;
import eu.jaltano.player.LEPlayer;
import eu.jaltano.player.LEPlayers;
import eu.jaltano.sound.PlaySoundCause;
import eu.jaltano.sound.SoundLauncher;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Lets the players of a run turn the concentrators of an activated area, as far as the area
 * allows it: a right click turns one step to the right, a right click while sneaking one step
 * up. The change lasts until the area is reset. Players editing puzzles are left to the editor's
 * tools.
 */
public class ConcentratorEventsListener implements Listener {

    /**
     * Registers itself to the plugin manager.
     */
    public ConcentratorEventsListener() {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlayerInteractAtEntity(PlayerInteractAtEntityEvent event) {
        if (event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        IComponent component = AreaComponentManager.getInstance().findComponentByEntityUUID(event.getRightClicked().getUniqueId());
        if (!(component instanceof Concentrator target)) {
            return;
        }
        Player player = event.getPlayer();
        Area area = target.getArea();
        LEPlayer lePlayer = LEPlayers.getInstance().findLEPlayer(player);
        if (!area.isActivated() || !area.containsLocation(player.getLocation())
                || (lePlayer != null && lePlayer.getInventoryManager().isInEditionMode())) {
            return;
        }
        event.setCancelled(true);
        boolean vertical = player.isSneaking();
        if (vertical ? !area.isVConcentratorsRotationAllowed() : !area.isHConcentratorsRotationAllowed()) {
            return;
        }
        target.rotate(vertical ? RotationType.UP : RotationType.RIGHT, false, ActionCause.PLAYER);
        SoundLauncher.playSound(target.getComponentLocation(), PlaySoundCause.COMPONENT_ROTATE);
    }
}
