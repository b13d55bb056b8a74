/*
 * Handles caret-prefixed position components as offsets relative to where the sender is looking.
 * The Z component moves along the look direction. The X component moves sideways along a
 * horizontal right vector, and the Y component moves along the view's up vector. The scaled offset
 * is added to the accumulator, and text without the caret is left for other parsers.
 */
package fr.belbelia.commandlib.arguments.types.position;

import fr.belbelia.commandlib.arguments.ArgumentTypeContext;

import org.apache.commons.lang3.math.NumberUtils;
import org.bukkit.entity.Entity;
import org.bukkit.util.Vector;

public class RelativeDirectionPositionArgumentParser implements PositionArgumentParser<Entity> {

    /**
     * Prefix that marks a component as view-relative.
     */
    public static final String RELATIVE_CHAR = "^";
    /**
     * World up axis, used to derive the sideways vector from the horizontal look direction.
     */
    private static final Vector UP = new Vector(0, 1, 0);

    @Override
    public boolean parse(ArgumentTypeContext<Vector, Entity> context, Entity sender, String rawValue,
                         int componentIndex, Vector accumulator) {
        // Returning false reports that this parser did not handle the component.
        if (!rawValue.startsWith(RELATIVE_CHAR)) return false;

        String escapedValue = rawValue.substring(1);
        double componentValue = 0;
        // A bare "^" leaves the offset at 0, so it adds nothing.
        if (!escapedValue.isEmpty()) {
            if (!NumberUtils.isParsable(escapedValue)) {
                PositionArgumentParser.putError(context, componentIndex);
                return true;
            }

            componentValue = Double.parseDouble(escapedValue);
        }

        Vector directionNormalized = sender.getLocation().getDirection().normalize();
        // Index 2 or higher moves along the full 3D look direction: "^5" adds five unit lengths
        // forward.
        if (componentIndex >= 2) {
            accumulator.add(directionNormalized.multiply(componentValue));
            return true;
        }

        // The clone is needed because setY mutates in place, and the unflattened direction is
        // still used for the up vector below.
        Vector flatDirectionNormalized = directionNormalized.clone()
                .setY(0).normalize();
        // Facing (0,0,1), the cross product with UP is (-1,0,0).
        Vector rightNormalized = flatDirectionNormalized.crossProduct(UP);

        if (componentIndex <= 0) {
            // The negation flips the cross product: facing (0,0,1), "^2" adds (2,0,0).
            accumulator.add(rightNormalized.multiply(-componentValue));
            return true;
        }

        // Facing (0,0,1), direction × right is (0,-1,0). After the negation below, "^3" adds
        // (0,3,0), which points up.
        Vector playerUp = directionNormalized.crossProduct(rightNormalized);
        accumulator.add(playerUp.multiply(-componentValue));
        return true;
    }

    private static double getVectorComponent(Vector v, int index) {
        if (index <= 0) return v.getX();
        else if (index == 1) return v.getY();
        return v.getZ();
    }

}
