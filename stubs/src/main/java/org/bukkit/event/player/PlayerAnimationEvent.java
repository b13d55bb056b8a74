// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * A player swings an arm.
 */
public class PlayerAnimationEvent extends PlayerEvent implements Cancellable {

    private static final HandlerList HANDLERS = new HandlerList();
    private final PlayerAnimationType animationType;
    private boolean cancelled;

    public PlayerAnimationEvent(Player who, PlayerAnimationType animationType) {
        super(who);
        this.animationType = animationType;
    }

    /**
     * @return the swing
     */
    public PlayerAnimationType getAnimationType() {
        return animationType;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
