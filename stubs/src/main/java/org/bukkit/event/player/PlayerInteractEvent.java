// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.block.Action;

/**
 * A player clicks the air or a block.
 */
public class PlayerInteractEvent extends PlayerEvent implements Cancellable {

    private static final HandlerList HANDLERS = new HandlerList();
    private final Action action;
    private final org.bukkit.inventory.ItemStack item;
    private final org.bukkit.block.Block clickedBlock;
    private final org.bukkit.block.BlockFace clickedFace;
    private boolean cancelled;

    public PlayerInteractEvent(Player who, Action action) {
        this(who, action, null, null, null);
    }

    /**
     * @param item         the item in the hand, null if none
     * @param clickedBlock the block clicked, null for a click in the air
     * @param clickedFace  the face of the block clicked, null for a click in the air
     */
    public PlayerInteractEvent(Player who, Action action, org.bukkit.inventory.ItemStack item,
            org.bukkit.block.Block clickedBlock, org.bukkit.block.BlockFace clickedFace) {
        super(who);
        this.action = action;
        this.item = item;
        this.clickedBlock = clickedBlock;
        this.clickedFace = clickedFace;
    }

    /**
     * @return the item in the hand, null if none
     */
    public org.bukkit.inventory.ItemStack getItem() {
        return item;
    }

    /**
     * @return the block clicked, null for a click in the air
     */
    public org.bukkit.block.Block getClickedBlock() {
        return clickedBlock;
    }

    /**
     * @return the face of the block clicked, null for a click in the air
     */
    public org.bukkit.block.BlockFace getBlockFace() {
        return clickedFace;
    }

    /**
     * @return the kind of click
     */
    public Action getAction() {
        return action;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        // Only a flag here, unlike Bukkit, where cancelling also denies use of the clicked block
        // and of the item in hand.
        cancelled = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    /**
     * @return the hand used; the stand-in only fires main-hand interactions
     */
    public org.bukkit.inventory.EquipmentSlot getHand() {
        return org.bukkit.inventory.EquipmentSlot.HAND;
    }
}
