// Stand-in for BetonQuest (org.betonquest.betonquest), which no registry here serves.
package org.betonquest.betonquest;

import java.util.Arrays;

import org.betonquest.betonquest.exceptions.InstructionParseException;
import org.betonquest.betonquest.instruction.variable.location.VariableLocation;

/**
 * One line of a quest file: the type name, then arguments separated by spaces, read one after
 * the other.
 */
public class Instruction {

    private final String[] arguments;
    private int next;

    /**
     * @param instruction the line, for example "lecomponentactivated 1;2;3;world"
     */
    public Instruction(String instruction) {
        String[] parts = instruction.trim().split("\\s+");
        this.arguments = Arrays.copyOfRange(parts, 1, parts.length);
    }

    /**
     * @return the number of arguments after the type name
     */
    public int size() {
        return arguments.length;
    }

    /**
     * @return true if an argument is left to read
     */
    public boolean hasNext() {
        return next < arguments.length;
    }

    /**
     * @return the next argument
     * @throws InstructionParseException if none is left
     */
    public String next() throws InstructionParseException {
        if (!hasNext()) {
            throw new InstructionParseException("Not enough arguments");
        }
        return arguments[next++];
    }

    /**
     * @return the next argument as an integer
     * @throws InstructionParseException if none is left or it is not an integer
     */
    public int getInt() throws InstructionParseException {
        String argument = next();
        try {
            return Integer.parseInt(argument);
        } catch (NumberFormatException e) {
            throw new InstructionParseException("Not a number: " + argument, e);
        }
    }

    /**
     * @return the next argument as a location
     * @throws InstructionParseException if none is left or it is not a location
     */
    public VariableLocation getLocation() throws InstructionParseException {
        return new VariableLocation(next());
    }
}
