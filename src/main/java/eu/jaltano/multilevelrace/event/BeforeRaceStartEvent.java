/*
 * Offers the acting player and the build to listeners before a run starts. No Run is held yet,
 * unlike the after-start event.
 */
package eu.jaltano.multilevelrace.event;

import eu.jaltano.common.event.ABeforeActionEvent;
import eu.jaltano.multilevelrace.Build;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * Fired before a race run is started.
 */
public class BeforeRaceStartEvent extends ABeforeActionEvent {

    /**
     * Shared by all instances and returned from both accessors, which keeps listener registration
     * and dispatch on the same list.
     */
    private static final HandlerList HANDLERS = new HandlerList();
    private final Player admin;
    private final Build build;

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public BeforeRaceStartEvent(Player admin, Build build) {
        this.admin = admin;
        this.build = build;
    }

    public Player getAdmin() {
        return admin;
    }

    public Build getBuild() {
        return build;
    }
}
