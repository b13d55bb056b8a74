/*
 * Handles tilde-prefixed position components as offsets along the world axes. The offset is added
 * to the matching component of the accumulator instead of replacing it. Components without the
 * tilde are left for other parsers.
 */
package fr.belbelia.commandlib.arguments.types.position;

import fr.belbelia.commandlib.arguments.ArgumentTypeContext;

import org.apache.commons.lang3.math.NumberUtils;
import org.bukkit.entity.Entity;
import org.bukkit.util.Vector;

public class RelativePositionArgumentParser implements PositionArgumentParser<Entity> {

    /**
     * Prefix that marks a component as relative.
     */
    public static final String RELATIVE_CHAR = "~";

    @Override
    public boolean parse(ArgumentTypeContext<Vector, Entity> context, Entity sender, String rawValue,
                         int componentIndex, Vector accumulator) {
        // Returning false reports that this parser did not handle the component.
        if (!rawValue.startsWith(RELATIVE_CHAR)) return false;

        String escapedValue = rawValue.substring(1);
        double componentValue = 0;
        // A bare "~" keeps the offset at 0, so that axis is left unchanged.
        if (!escapedValue.isEmpty()) {
            // Text after the tilde that is not a number, such as "~a", stores an error for this
            // component. It still returns true, so the component counts as handled.
            if (!NumberUtils.isParsable(escapedValue)) {
                PositionArgumentParser.putError(context, componentIndex);
                return true;
            }

            componentValue = Double.parseDouble(escapedValue);
        }

        // "~-2" at index 1 adds (0,-2,0). Index 0 or below maps to X, and indices above 1 map to
        // Z.
        if (componentIndex <= 0) accumulator.add(new Vector(componentValue, 0, 0));
        else if (componentIndex == 1) accumulator.add(new Vector(0, componentValue, 0));
        else accumulator.add(new Vector(0, 0, componentValue));
        return true;
    }

}
