/*
 * Handles plain numeric position components. It always claims the component, even when it fails to
 * parse. A valid number is written directly into the accumulator's X, Y or Z, replacing whatever
 * was there.
 */
package fr.belbelia.commandlib.arguments.types.position;

import fr.belbelia.commandlib.arguments.ArgumentTypeContext;

import org.apache.commons.lang3.math.NumberUtils;
import org.bukkit.command.CommandSender;
import org.bukkit.util.Vector;

public class AbsolutePositionArgumentParser implements PositionArgumentParser<CommandSender> {
    @Override
    public boolean parse(ArgumentTypeContext<Vector, CommandSender> context, CommandSender sender, String rawValue,
                         int componentIndex, Vector accumulator) {
        // The check runs first so Double.parseDouble never throws on rejected text. Returning true
        // marks the component as handled even though an error was stored.
        if (!NumberUtils.isParsable(rawValue)) {
            PositionArgumentParser.putError(context, componentIndex);
            return true;
        }

        double componentValue = Double.parseDouble(rawValue);

        // Index 0 or below sets X, 1 sets Y, and anything higher sets Z, matching
        // PositionArgumentParser.indexToString.
        if (componentIndex <= 0) accumulator.setX(componentValue);
        else if (componentIndex == 1) accumulator.setY(componentValue);
        else accumulator.setZ(componentValue);

        return true;
    }
}
