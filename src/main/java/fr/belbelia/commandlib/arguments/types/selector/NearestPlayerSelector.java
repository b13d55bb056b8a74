/*
 * Resolves "@p" to the player in the sender's world standing closest to the sender. It returns an
 * empty set when that world has no players. It accepts arguments starting with "@p".
 */
package fr.belbelia.commandlib.arguments.types.selector;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class NearestPlayerSelector implements BukkitEntitySelector {

    public static final String LABEL = "@p";

    @Override
    public Collection<Player> getEntities(Entity sender) {
        World world = sender.getWorld();
        Location senderLocation = sender.getLocation();
        List<Player> players = world.getPlayers();

        if (players.isEmpty()) {
            return Collections.emptySet();
        }

        // A lone player is returned without any distance check, even when that player is the
        // sender.
        if (players.size() == 1) {
            return players;
        }

        Player closestPlayer = null;
        // Starting at Double.MAX_VALUE makes the first player's distance win the first comparison.
        double closestDistance = Double.MAX_VALUE;

        for (Player player : players) {
            // A player sender is in this list at distance 0, so that sender selects itself.
            double distance = player.getLocation().distance(senderLocation);

            // Strict less-than keeps the earliest player in list order on ties; for example,
            // distances 5, 3, 3 select the second player.
            if (distance < closestDistance) {
                closestDistance = distance;
                closestPlayer = player;
            }
        }

        return Collections.singleton(closestPlayer);
    }

    @Override
    public boolean match(String argument) {
        return argument.startsWith("@p");
    }

    @Override
    public Set<String> getLabels() {
        return Collections.singleton(LABEL);
    }
}
