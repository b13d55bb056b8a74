package fr.belbelia.commandlib.arguments.types.position;

import fr.belbelia.commandlib.arguments.ArgumentTypeContext;

import org.bukkit.command.CommandSender;
import org.bukkit.util.Vector;

public interface PositionArgumentParser<E extends CommandSender> {

    // Returns whether this parser handled the component (an invalid value is handled by putting an error)
    boolean parse(ArgumentTypeContext<Vector, E> context, E sender, String rawValue, int componentIndex, Vector accumulator);

    /**
     * The second argument is index + 1, so X reports 1, Y 2 and Z 3.
     */
    static void putError(ArgumentTypeContext<Vector, ?> context, int index) {
        context.setError(String.format("invalid %s value", indexToString(index)), index + 1);
    }

    static String indexToString(int index) {
        if (index <= 0) return "X";
        else if (index == 1) return "Y";
        else return "Z";
    }

}
