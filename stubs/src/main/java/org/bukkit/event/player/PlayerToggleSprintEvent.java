// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * A player starts or stops sprinting.
 */
public class PlayerToggleSprintEvent extends PlayerEvent implements Cancellable {

    private static final HandlerList HANDLERS = new HandlerList();
    private final boolean sprinting;
    private boolean cancelled;

    public PlayerToggleSprintEvent(Player who, boolean sprinting) {
        super(who);
        this.sprinting = sprinting;
    }

    /**
     * @return whether the player starts sprinting
     */
    public boolean isSprinting() {
        return sprinting;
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
