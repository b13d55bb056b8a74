/*
 * Tells listeners that one run group finished, carrying the build, the run, the group and a
 * duration in milliseconds. It holds no Player, so listeners get only race objects and the
 * duration.
 */
package eu.jaltano.multilevelrace.event;

import eu.jaltano.common.event.AAfterActionEvent;
import eu.jaltano.multilevelrace.Build;
import eu.jaltano.multilevelrace.Run;
import eu.jaltano.multilevelrace.RunGroup;

import org.bukkit.event.HandlerList;

public class AfterRaceGroupFinishedEvent extends AAfterActionEvent {
    /**
     * A single static list shared by all instances and returned by both handler accessors.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Build build;
    private final Run run;
    private final RunGroup group;
    /**
     * Stored as given. It is a primitive long, so it is never null, and nothing here checks that
     * it is non-negative.
     */
    private final long durationMs;

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public AfterRaceGroupFinishedEvent(Build build, Run run, RunGroup group, long durationMs) {
        this.build = build;
        this.run = run;
        this.group = group;
        this.durationMs = durationMs;
    }

    public Build getBuild() {
        return build;
    }

    public Run getRun() {
        return run;
    }

    public RunGroup getGroup() {
        return group;
    }

    public long getDurationMs() {
        return durationMs;
    }
}
