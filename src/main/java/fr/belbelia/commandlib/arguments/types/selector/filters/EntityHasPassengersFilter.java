/*
 * Selector filter keyed "has_passengers": parses its value as a boolean and removes, in place,
 * each entity whose passenger state differs from it.
 */
package fr.belbelia.commandlib.arguments.types.selector.filters;

import fr.belbelia.commandlib.arguments.ArgumentType;
import fr.belbelia.commandlib.arguments.ArgumentTypeContext;

import java.util.Collection;

import org.bukkit.entity.Entity;

public class EntityHasPassengersFilter extends BukkitEntityFilter<Boolean> {

    public EntityHasPassengersFilter() {
        super("has_passengers", ArgumentType.booleanOnly());
    }

    @Override
    protected boolean filter(ArgumentTypeContext<?, Entity> context, Entity sender,
                             Collection<? extends Entity> entities, Boolean value) {
        // An entity stays only when "has a passenger" equals value, so false keeps only entities
        // carrying nobody; success is always reported.
        entities.removeIf(entity -> (!entity.getPassengers().isEmpty()) != value);
        return true;
    }
}
