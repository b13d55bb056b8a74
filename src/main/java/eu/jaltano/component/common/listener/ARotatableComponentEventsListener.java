package eu.jaltano.component.common.listener;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.area.manager.AreaComponentManager;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.IRotatableComponent;
import eu.jaltano.component.RotationType;
import eu.jaltano.component.scheduledactions.ActionCause;
import eu.jaltano.player.LEPlayer;
import eu.jaltano.player.LEPlayers;
import eu.jaltano.sound.PlaySoundCause;
import eu.jaltano.sound.SoundLauncher;

import java.util.function.Predicate;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Lets the players of a run turn the components of one type in an activated area, as far as the
 * area allows it: a right click turns one step to the right, a right click while sneaking one step
 * up. The change lasts until the area is reset. Players editing puzzles are left to the editor's
 * tools.
 *
 * @param <T> the type of the components turned
 */
public abstract class ARotatableComponentEventsListener<T extends IRotatableComponent> implements Listener {

    private final Class<T> componentClass;
    private final Predicate<Area> horizontalRotationAllowed;
    private final Predicate<Area> verticalRotationAllowed;

    /**
     * Registers itself to the plugin manager.
     *
     * @param componentClass            the type of the components turned
     * @param horizontalRotationAllowed tells whether an area lets players turn them to the right
     * @param verticalRotationAllowed   tells whether an area lets players turn them up
     */
    protected ARotatableComponentEventsListener(Class<T> componentClass, Predicate<Area> horizontalRotationAllowed,
                                                Predicate<Area> verticalRotationAllowed) {
        this.componentClass = componentClass;
        this.horizontalRotationAllowed = horizontalRotationAllowed;
        this.verticalRotationAllowed = verticalRotationAllowed;
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        // Each instance registers itself, so creating two would handle every click twice and turn
        // two steps.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * A right click of a player of the run on one of the components is cancelled and handed to
     * {@link #onPlayerRightClick(Player, IRotatableComponent)}.
     */
    @EventHandler(ignoreCancelled = true)
    public void onPlayerInteractAtEntity(PlayerInteractAtEntityEvent event) {
        // The event fires once for each hand. Keeping only the main hand makes one click turn one
        // step.
        if (event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        // The lookup can return null. isInstance then fails before getArea is reached.
        IComponent component = AreaComponentManager.getInstance().findComponentByEntityUUID(event.getRightClicked().getUniqueId());
        if (!componentClass.isInstance(component) || !isPlaying(event.getPlayer(), component.getArea())) {
            return;
        }
        // Cancelled only for players of the run; editors' clicks go on to the editor's tools.
        event.setCancelled(true);
        onPlayerRightClick(event.getPlayer(), componentClass.cast(component));
    }

    /**
     * What a right click of a player of the run does: the component turns one step.
     *
     * @param player    the player who clicked
     * @param component the component clicked
     */
    protected void onPlayerRightClick(Player player, T component) {
        boolean vertical = player.isSneaking();
        Area area = component.getArea();
        // If the area forbids the turn, the click stays cancelled but nothing turns.
        if (!(vertical ? verticalRotationAllowed : horizontalRotationAllowed).test(area)) {
            return;
        }
        // save is false, so the saved rotation stays and the turn lasts until the area is reset.
        component.rotate(vertical ? RotationType.UP : RotationType.RIGHT, false, ActionCause.PLAYER);
        SoundLauncher.playSound(component.getComponentLocation(), PlaySoundCause.COMPONENT_ROTATE);
    }

    /**
     * @return true for a player in the activated area who is not editing puzzles
     */
    protected static boolean isPlaying(Player player, Area area) {
        LEPlayer lePlayer = LEPlayers.getInstance().findLEPlayer(player);
        return area.isActivated() && area.containsLocation(player.getLocation())
                && (lePlayer == null || !lePlayer.getInventoryManager().isInEditionMode());
    }
}
