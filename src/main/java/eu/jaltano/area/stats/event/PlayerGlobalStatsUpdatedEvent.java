/*
 * Bukkit event raised after a player's global stats have changed, carrying the player, the stats
 * before and after the change, and the reason for it.
 */
package eu.jaltano.area.stats.event;

import eu.jaltano.area.stats.entity.PlayerGlobalStatsEntity;
import eu.jaltano.common.event.AAfterActionEvent;

import java.util.UUID;

import org.bukkit.event.HandlerList;

public class PlayerGlobalStatsUpdatedEvent extends AAfterActionEvent {

    /**
     * Bukkit needs both the static getHandlerList and the instance getHandlers to return this same
     * list, so that listeners registered for this class are found when the event is fired.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    private final UUID playerUUID;
    /**
     * The fields are final, but the two entities are mutable and returned as they are, so a
     * listener that changes them alters the objects the event holds.
     */
    private final PlayerGlobalStatsEntity previousStats;
    private final PlayerGlobalStatsEntity stats;
    private final PlayerGlobalStatsUpdateReason reason;

    public PlayerGlobalStatsUpdatedEvent(
            UUID playerUUID,
            PlayerGlobalStatsEntity previousStats,
            PlayerGlobalStatsEntity stats,
            PlayerGlobalStatsUpdateReason reason
    ) {
        this.playerUUID = playerUUID;
        this.previousStats = previousStats;
        this.stats = stats;
        this.reason = reason;
    }

    public UUID getPlayerUUID() {
        return playerUUID;
    }

    public PlayerGlobalStatsEntity getPreviousStats() {
        return previousStats;
    }

    public PlayerGlobalStatsEntity getStats() {
        return stats;
    }

    public PlayerGlobalStatsUpdateReason getReason() {
        return reason;
    }
}
