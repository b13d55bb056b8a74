/*
 * Selector filter keyed "name": parses a string and removes, in place, each entity whose name is
 * not exactly that string.
 */
package fr.belbelia.commandlib.arguments.types.selector.filters;

import fr.belbelia.commandlib.arguments.ArgumentType;
import fr.belbelia.commandlib.arguments.ArgumentTypeContext;

import java.util.Collection;

import org.bukkit.entity.Entity;

public class EntityNameFilter extends BukkitEntityFilter<String> {

    public EntityNameFilter() {
        super("name", ArgumentType.string());
    }

    @Override
    protected boolean filter(ArgumentTypeContext<?, Entity> context, Entity sender,
                             Collection<? extends Entity> entities, String value) {
        // equals is case-sensitive, so the value "steve" drops an entity named "Steve"; success is
        // always reported.
        entities.removeIf(entity -> !entity.getName().equals(value));
        return true;
    }
}
