/*
 * Selector filter keyed "in_vehicle": parses a boolean and removes, in place, each entity whose
 * riding state differs from it.
 */
package fr.belbelia.commandlib.arguments.types.selector.filters;

import fr.belbelia.commandlib.arguments.ArgumentType;
import fr.belbelia.commandlib.arguments.ArgumentTypeContext;

import java.util.Collection;

import org.bukkit.entity.Entity;

public class EntityInVehicleFilter extends BukkitEntityFilter<Boolean> {

    public EntityInVehicleFilter() {
        super("in_vehicle", ArgumentType.booleanOnly());
    }

    @Override
    protected boolean filter(ArgumentTypeContext<?, Entity> context, Entity sender,
                             Collection<? extends Entity> entities, Boolean value) {
        // The boolean value is unboxed here: true keeps only entities inside a vehicle, and false
        // keeps only those outside one; success is always reported.
        entities.removeIf(entity -> entity.isInsideVehicle() != value);
        return true;
    }
}
