/*
 * Carries the acting player, the build and the cleanup kind to listeners ahead of a cleanup, using
 * the before-action base type. It has the same three fields as the after-cleanup event.
 */
package eu.jaltano.multilevelrace.event;

import eu.jaltano.common.event.ABeforeActionEvent;
import eu.jaltano.multilevelrace.Build;
import eu.jaltano.multilevelrace.CleanupKind;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * Fired before a race cleanup is performed.
 */
public class BeforeRaceCleanupEvent extends ABeforeActionEvent {

    /**
     * This list is separate from the after-cleanup event's list, so listeners for one of the two
     * events are not called for the other.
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

    public BeforeRaceCleanupEvent(Player admin, Build build, CleanupKind kind) {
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
