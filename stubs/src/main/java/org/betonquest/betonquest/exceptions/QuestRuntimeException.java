// Stand-in for BetonQuest (org.betonquest.betonquest), which no registry here serves.
package org.betonquest.betonquest.exceptions;

/**
 * A quest element failed while running.
 */
public class QuestRuntimeException extends Exception {

    /**
     * @param message what went wrong
     */
    public QuestRuntimeException(String message) {
        super(message);
    }

    /**
     * @param message what went wrong
     * @param cause   the underlying failure
     */
    public QuestRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
