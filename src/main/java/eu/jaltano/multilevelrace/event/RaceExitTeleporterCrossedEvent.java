/*
 * Carries the Player together with three plain int identifiers: a build id, a copy index and a
 * level order index. It extends Bukkit's Event directly rather than the before- or after-action
 * bases, and holds ids instead of Build or Run objects, so listeners must resolve those
 * themselves.
 */
package eu.jaltano.multilevelrace.event;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

/**
 * Fired when a player crosses the exit teleporter of a MultiLevelRace level copy.
 */
public class RaceExitTeleporterCrossedEvent extends Event {

    /**
     * Static and returned by both accessors. getHandlers is marked NotNull, which holds because
     * this list is created once when the class is initialized and never reassigned.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final int buildId;
    private final int copyIndex;
    private final int levelOrderIndex;

    /**
     * Stores all four values as given, with no checks on the ints or the player reference.
     */
    public RaceExitTeleporterCrossedEvent(Player player, int buildId, int copyIndex,
            int levelOrderIndex) {
        this.player = player;
        this.buildId = buildId;
        this.copyIndex = copyIndex;
        this.levelOrderIndex = levelOrderIndex;
    }

    public Player getPlayer() {
        return player;
    }

    public int getBuildId() {
        return buildId;
    }

    public int getCopyIndex() {
        return copyIndex;
    }

    public int getLevelOrderIndex() {
        return levelOrderIndex;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
