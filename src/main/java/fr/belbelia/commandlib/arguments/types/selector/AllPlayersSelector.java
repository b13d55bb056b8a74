/*
 * Resolves the "@a" selector to the players of the sender's world, reports "@a" as its only label,
 * and accepts arguments beginning with it.
 */
package fr.belbelia.commandlib.arguments.types.selector;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class AllPlayersSelector implements BukkitEntitySelector {

    public static final String LABEL = "@a";

    @Override
    public Collection<Player> getEntities(Entity sender) {
        World world = sender.getWorld();
        // The lookup goes through the sender's world, so players in other worlds are never
        // included.
        return world.getPlayers();
    }

    @Override
    public boolean match(String argument) {
        // A prefix test, so any text following "@a" still matches.
        return argument.startsWith("@a");
    }

    @Override
    public Set<String> getLabels() {
        return Collections.singleton(LABEL);
    }
}
