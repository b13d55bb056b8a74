/*
 * Carries the acting player, the build and the cleanup kind to listeners as an after-action event.
 * Each value is held in a final field set once in the constructor.
 */
package eu.jaltano.multilevelrace.event;

import eu.jaltano.common.event.AAfterActionEvent;
import eu.jaltano.multilevelrace.Build;
import eu.jaltano.multilevelrace.CleanupKind;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * Fired after a race cleanup has been performed.
 */
public class AfterRaceCleanupEvent extends AAfterActionEvent {

    /**
     * Static, so every instance shares one handler list. Bukkit registers listeners through the
     * static getHandlerList and calls getHandlers on the instance, and both must return this same
     * list.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player admin;
    private final Build build;
    private final CleanupKind kind;

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public AfterRaceCleanupEvent(Player admin, Build build, CleanupKind kind) {
        this.admin = admin;
        this.build = build;
        this.kind = kind;
    }

    public Player getAdmin() {
        return admin;
    }

    public Build getBuild() {
        return build;
    }

    public CleanupKind getKind() {
        return kind;
    }
}
