/*
 * Informs listeners that a whole run ended, carrying the build, the run and a FinishKind value,
 * with no Player attached. All three are final and set once by the constructor.
 */
package eu.jaltano.multilevelrace.event;

import eu.jaltano.common.event.AAfterActionEvent;
import eu.jaltano.multilevelrace.Build;
import eu.jaltano.multilevelrace.FinishKind;
import eu.jaltano.multilevelrace.Run;

import org.bukkit.event.HandlerList;

public class AfterRaceRunFinishedEvent extends AAfterActionEvent {
    /**
     * Shared static list returned from both getHandlerList and getHandlers, which Bukkit uses for
     * registering listeners and for calling them.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Build build;
    private final Run run;
    private final FinishKind kind;

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public AfterRaceRunFinishedEvent(Build build, Run run, FinishKind kind) {
        this.build = build;
        this.run = run;
        this.kind = kind;
    }

    public Build getBuild() {
        return build;
    }

    public Run getRun() {
        return run;
    }

    public FinishKind getKind() {
        return kind;
    }
}
