package eu.jaltano.component.mirrorsupport.listener;

import eu.jaltano.area.Area;
import eu.jaltano.area.service.area.AreaQueryService;
import eu.jaltano.common.items.Item;
import eu.jaltano.common.items.ItemsFactory;
import eu.jaltano.common.items.LasersColor;
import eu.jaltano.component.common.listener.ARotatableComponentEventsListener;
import eu.jaltano.component.exception.ColorNotSupportedException;
import eu.jaltano.component.mirrorchest.MirrorChest;
import eu.jaltano.component.mirrorsupport.MirrorSupport;
import eu.jaltano.component.mirrorsupport.MirrorSupportMode;
import eu.jaltano.component.scheduledactions.ActionCause;

import java.util.Optional;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * What the players of a run do with mirrors in an activated area. They take mirrors out of the
 * mirror chests (right click on the chest; holding a mirror of the chest gives it back). On a
 * mirror support (right click on it):
 * <ul>
 *   <li>holding a mirror, on an empty support, they put the mirror in;</li>
 *   <li>sneaking with an empty hand, on a support holding a mirror, they take the mirror;</li>
 *   <li>otherwise they turn the support one step, to the right or (sneaking) up, as far as the
 *   area allows it.</li>
 * </ul>
 * Mirrors are put and taken only on supports in {@link MirrorSupportMode#FREE} mode. These changes
 * last until the area is reset. Players editing puzzles are left to the editor's tools.
 */
public class MirrorSupportEventsListener extends ARotatableComponentEventsListener<MirrorSupport> {

    /**
     * Registers itself to the plugin manager.
     */
    public MirrorSupportEventsListener() {
        // The area's horizontal and vertical mirror rotation flags bound the turns the base class
        // makes on a right click.
        super(MirrorSupport.class, Area::isHMirrorsRotationAllowed, Area::isVMirrorsRotationAllowed);
    }

    /**
     * Puts in or takes the mirror when the support is free and the player may, else turns the
     * support.
     */
    @Override
    protected void onPlayerRightClick(Player player, MirrorSupport mirrorSupport) {
        PlayerInventory inventory = player.getInventory();
        ItemStack held = inventory.getItemInMainHand();
        // Null for an empty hand. The branches below read a null colour as not holding a mirror,
        // so such a click turns the support.
        LasersColor heldMirrorColor = isEmpty(held) ? null : Item.getMirrorColor(ItemsFactory.getInstance().getSimilarItem(held));
        // While the support is animating it is not free, so the click falls through to the turn
        // instead of putting in or taking a mirror.
        boolean free = mirrorSupport.getMirrorSupportMode() == MirrorSupportMode.FREE
                && !mirrorSupport.isOnGoingAnimation();
        if (free && heldMirrorColor != null && !mirrorSupport.hasMirrorCurrent()) {
            placeMirror(player, mirrorSupport, heldMirrorColor);
        } else if (free && player.isSneaking() && isEmpty(held) && mirrorSupport.hasMirrorCurrent()) {
            // Read before the removal, which empties the support and so loses the colour.
            LasersColor color = mirrorSupport.getColorCurrent();
            if (mirrorSupport.removeMirror(false, null, ActionCause.PLAYER)) {
                // The mirror goes to the player only when the removal took place.
                inventory.addItem(ItemsFactory.getInstance().getItemStack(Item.getMirror(color), player));
            }
        } else {
            super.onPlayerRightClick(player, mirrorSupport);
        }
    }

    /**
     * A right click on a mirror chest of an activated area, by a player of the run, takes a mirror
     * out of it or gives one back, instead of opening it.
     */
    @EventHandler(ignoreCancelled = true)
    public void onPlayerInteract(PlayerInteractEvent event) {
        Block block = event.getClickedBlock();
        // Bukkit fires this event once per hand. Keeping only the main hand acts once per click.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK || event.getHand() != EquipmentSlot.HAND || block == null) {
            return;
        }
        Optional<Area> area = AreaQueryService.getInstance().findActivatedAreaByLocation(block.getLocation());
        if (area.isEmpty()
                || !(area.get().getComponentFromLocation(block.getLocation()) instanceof MirrorChest mirrorChest)
                || !isPlaying(event.getPlayer(), area.get())) {
            return;
        }
        // The chest block is only the look of the component: it never opens.
        event.setCancelled(true);
        mirrorChest.onInteract(event.getPlayer());
    }

    private void placeMirror(Player player, MirrorSupport mirrorSupport, LasersColor color) {
        try {
            // A refused placement, or a colour the support does not take, leaves the held stack as
            // it was.
            if (!mirrorSupport.placeMirror(color, false, null, ActionCause.PLAYER)) {
                return;
            }
        } catch (ColorNotSupportedException ex) {
            return;
        }
        PlayerInventory inventory = player.getInventory();
        ItemStack held = inventory.getItemInMainHand();
        // One mirror leaves the hand. An emptied stack is cleared rather than left with an amount
        // of zero.
        held.setAmount(held.getAmount() - 1);
        inventory.setItemInMainHand(held.getAmount() > 0 ? held : null);
    }

    private static boolean isEmpty(ItemStack itemStack) {
        // Both null and air count as an empty hand.
        return itemStack == null || itemStack.getType().isAir();
    }
}
