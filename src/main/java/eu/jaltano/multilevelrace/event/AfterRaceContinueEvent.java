/*
 * Delivers the acting player and the build to listeners once the continue action is done. Both are
 * held as final references assigned in the constructor.
 */
package eu.jaltano.multilevelrace.event;

import eu.jaltano.common.event.AAfterActionEvent;
import eu.jaltano.multilevelrace.Build;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * Fired after the continue action has been performed on a race build.
 */
public class AfterRaceContinueEvent extends AAfterActionEvent {

    /**
     * Shared static list: getHandlerList lets Bukkit register listeners for this type, and
     * getHandlers returns the same object when the event is dispatched.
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

    public AfterRaceContinueEvent(Player admin, Build build) {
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
