package eu.jaltano.common.event;

/**
 * Lasers enigma MUST HAVE event API
 */
public abstract class AAfterActionEvent extends AEvent {

    /**
     * Base for events fired after an action; this class adds no cancel state.
     */
    protected AAfterActionEvent() {
        super();
    }

}
