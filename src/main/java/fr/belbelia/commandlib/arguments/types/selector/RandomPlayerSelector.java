/*
 * Resolves "@r" to one player chosen uniformly at random from the sender's world, or to an empty
 * set when that world has none, and accepts arguments starting with "@r".
 */
package fr.belbelia.commandlib.arguments.types.selector;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class RandomPlayerSelector implements BukkitEntitySelector {

    public static final String LABEL = "@r";

    @Override
    public Collection<Player> getEntities(Entity sender) {
        World world = sender.getWorld();
        List<Player> players = world.getPlayers();

        if (players.isEmpty()) {
            return Collections.emptySet();
        }

        int playerCount = players.size();

        if (playerCount == 1) {
            // With a single player the list is returned as it is, and no random draw is made.
            return players;
        }

        // Math.random() lies in [0, 1), so the cast floors to 0..playerCount-1; for example, with
        // 4 players a draw of 0.8 gives 3.2, which becomes index 3.
        int randomPlayerIndex = (int) (Math.random() * playerCount);
        Player player = players.get(randomPlayerIndex);

        return Collections.singleton(player);
    }

    @Override
    public boolean match(String argument) {
        return argument.startsWith("@r");
    }

    @Override
    public Set<String> getLabels() {
        return Collections.singleton(LABEL);
    }
}
