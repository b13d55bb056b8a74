// Stand-in for BetonQuest (org.betonquest.betonquest), which no registry here serves.
package org.betonquest.betonquest.exceptions;

/**
 * An instruction of a quest file cannot be read.
 */
public class InstructionParseException extends Exception {

    /**
     * @param message what went wrong
     */
    public InstructionParseException(String message) {
        super(message);
    }

    /**
     * @param message what went wrong
     * @param cause   the underlying failure
     */
    public InstructionParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
