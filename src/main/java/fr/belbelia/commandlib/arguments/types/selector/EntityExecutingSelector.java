/*
 * Resolves the "@s" selector to the sender alone, reports "@s" as its only label, and accepts
 * arguments starting with it.
 */
package fr.belbelia.commandlib.arguments.types.selector;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.bukkit.entity.Entity;

public class EntityExecutingSelector implements BukkitEntitySelector {

    public static final String LABEL = "@s";

    @Override
    public Collection<Entity> getEntities(Entity sender) {
        // The result holds exactly one element, the sender, whatever its type or world.
        return Collections.singleton(sender);
    }

    @Override
    public boolean match(String argument) {
        return argument.startsWith("@s");
    }

    @Override
    public Set<String> getLabels() {
        return Collections.singleton(LABEL);
    }
}
