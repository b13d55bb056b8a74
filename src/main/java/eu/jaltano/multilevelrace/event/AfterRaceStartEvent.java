/*
 * Gives listeners the acting player, the build and the Run after a start. The Run is the one value
 * that the matching before-start event does not carry.
 */
package eu.jaltano.multilevelrace.event;

import eu.jaltano.common.event.AAfterActionEvent;
import eu.jaltano.multilevelrace.Build;
import eu.jaltano.multilevelrace.Run;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * Fired after a race has been started successfully.
 */
public class AfterRaceStartEvent extends AAfterActionEvent {

    /**
     * One static list for this event class. Both accessors return it, so listeners registered for
     * this type receive every instance.
     */
    private static final HandlerList HANDLERS = new HandlerList();
    private final Player admin;
    private final Build build;
    private final Run run;

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public AfterRaceStartEvent(Player admin, Build build, Run run) {
        this.admin = admin;
        this.build = build;
        this.run = run;
    }

    public Player getAdmin() {
        return admin;
    }

    public Build getBuild() {
        return build;
    }

    public Run getRun() {
        return run;
    }
}
