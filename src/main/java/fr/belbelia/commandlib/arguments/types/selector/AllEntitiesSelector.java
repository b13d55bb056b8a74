/*
 * Resolves the "@e" selector to every entity in the sender's world, reports "@e" as its only
 * label, and accepts any argument that begins with that label.
 */
package fr.belbelia.commandlib.arguments.types.selector;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.bukkit.World;
import org.bukkit.entity.Entity;

public class AllEntitiesSelector implements BukkitEntitySelector {

    public static final String LABEL = "@e";

    @Override
    public Collection<Entity> getEntities(Entity sender) {
        World world = sender.getWorld();
        return world.getEntities();
    }

    @Override
    public boolean match(String argument) {
        // A prefix test, so an argument with further text after "@e" also matches.
        return argument.startsWith("@e");
    }

    @Override
    public Set<String> getLabels() {
        return Collections.singleton(LABEL);
    }
}
