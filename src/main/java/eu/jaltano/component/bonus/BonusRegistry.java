/*
 * Keeps, in memory, the set of bonus component ids each player has obtained, keyed by player UUID.
 * A single lazily created instance is shared by the bonus components, which register pickups and
 * ask whether any active player holds a given id. Entries last until a player or all players are
 * cleared.
 */
package eu.jaltano.component.bonus;

import eu.jaltano.JaltaNoPlugin;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;

public class BonusRegistry {

    private static BonusRegistry INSTANCE;

    private final Map<UUID, Set<Integer>> bonusIdsPerPlayerUUID = new HashMap<>();

    private BonusRegistry() {
    }

    public static BonusRegistry getInstance() {
        if (INSTANCE == null) {
            // Created on first use; every later call returns this same instance.
            INSTANCE = new BonusRegistry();
        }
        return INSTANCE;
    }

    public boolean register(UUID playerUUID, int bonusComponentId) {
        // Creates an empty set on a player's first pickup. Set.add then returns false for an id
        // the player already holds, and that result is returned to the caller.
        Set<Integer> obtained = bonusIdsPerPlayerUUID.computeIfAbsent(playerUUID, k -> new HashSet<>());
        boolean added = obtained.add(bonusComponentId);
        JaltaNoPlugin.getInstance().getJaltaNoLogger()
                .fine("BonusRegistry.register player={0} bonusId={1} added={2} currentSet={3}", playerUUID,
                        bonusComponentId, added, obtained);
        return added;
    }

    public Set<Integer> getBonusObtainedThisRun(UUID playerUUID) {
        // Read-only view; a player with no entry gets an empty set rather than null.
        return Collections.unmodifiableSet(
                bonusIdsPerPlayerUUID.getOrDefault(playerUUID, Collections.emptySet()));
    }

    public boolean isObtainedByAnyActivePlayer(int bonusComponentId, Set<Player> activePlayers) {
        // Stops at the first active player whose set contains the id; an empty player set gives
        // false.
        return activePlayers.stream().anyMatch(player ->
                getBonusObtainedThisRun(player.getUniqueId()).contains(bonusComponentId));
    }

    public void clearPlayer(UUID playerUUID) {
        bonusIdsPerPlayerUUID.remove(playerUUID);
    }

    public void clearAll() {
        bonusIdsPerPlayerUUID.clear();
    }
}
