// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * A player starts or stops sneaking.
 */
public class PlayerToggleSneakEvent extends PlayerEvent implements Cancellable {

    private static final HandlerList HANDLERS = new HandlerList();
    private final boolean sneaking;
    private boolean cancelled;

    public PlayerToggleSneakEvent(Player who, boolean sneaking) {
        super(who);
        this.sneaking = sneaking;
    }

    /**
     * @return whether the player starts sneaking
     */
    public boolean isSneaking() {
        return sneaking;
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
