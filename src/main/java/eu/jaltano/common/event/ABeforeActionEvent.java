package eu.jaltano.common.event;

import org.bukkit.event.Cancellable;

/**
 * Lasers enigma MUST HAVE event API
 */
public abstract class ABeforeActionEvent extends AEvent implements Cancellable {

    /**
     * Starts uncancelled. The final accessors stop subclasses from changing how the flag is
     * stored.
     */
    private boolean cancelled = false;

    /**
     * Returns whether this event is cancelled
     *
     * @return true if this event is cancelled.
     */
    @Override
    public final boolean isCancelled() {
        return cancelled;
    }

    /**
     * Cancel this event
     *
     * @param cancel true if you wish to cancel this event.
     */
    @Override
    public final void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
