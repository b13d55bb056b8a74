/*
 * Selector filter keyed "type": parses an EntityType constant and removes, in place, each entity
 * of any other type.
 */
package fr.belbelia.commandlib.arguments.types.selector.filters;

import fr.belbelia.commandlib.arguments.ArgumentType;
import fr.belbelia.commandlib.arguments.ArgumentTypeContext;

import java.util.Collection;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public class EntityTypeFilter extends BukkitEntityFilter<EntityType> {

    public EntityTypeFilter() {
        super("type", ArgumentType.fromEnum(EntityType.class));
    }

    @Override
    protected boolean filter(ArgumentTypeContext<?, Entity> context, Entity sender,
                             Collection<? extends Entity> entities, EntityType value) {
        // Entities are compared by exact enum constant, with no grouping of related types; success
        // is always reported.
        entities.removeIf(entity -> !entity.getType().equals(value));
        return true;
    }
}
