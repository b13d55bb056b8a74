package eu.jaltano.area.event;

import eu.jaltano.common.event.AAfterActionEvent;

import java.util.UUID;

import javax.annotation.Nullable;

import org.bukkit.event.HandlerList;

/**
 * Fired after the progress (stats, victories, checkpoints) of a player, or of every player, was
 * reset.
 */
public class PlayerProgressResetEvent extends AAfterActionEvent {

    /**
     * This Event's Handler list
     */
    private static final HandlerList HANDLERS = new HandlerList();

    @Nullable
    private final UUID playerUUID;

    /**
     * Returns this Event's Handler list.
     *
     * @return this Event's Handler list.
     */
    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    /**
     * Constructor.
     *
     * @param playerUUID the player whose progress was reset, null for every player
     */
    public PlayerProgressResetEvent(@Nullable UUID playerUUID) {
        // Null marks a reset of every player, so handlers must check it before looking up a single
        // player.
        this.playerUUID = playerUUID;
    }

    /**
     * @return the player whose progress was reset, null when it was every player's
     */
    @Nullable
    public UUID getPlayerUUID() {
        return playerUUID;
    }
}
