/*
 * Lazily created singleton that keeps, per area id, the players present at the latest update and
 * at the update before it. Each updateCurrentPlayers call first works out who left, using the old
 * current sets and the locations saved at that time. It then copies the current sets into
 * previous, installs the new map, and takes fresh location snapshots. The order matters because
 * the left-player step reads locations from the last update before they are rebuilt. Entered
 * players are derived on demand as current minus previous.
 */
package eu.jaltano.area.manager;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class AreaPlayerComputingManager {

  private static AreaPlayerComputingManager INSTANCE;

  private Map<Integer, Set<Player>> currentPlayersByArea = new HashMap<>();
  private Map<Integer, Set<Player>> previousPlayersByArea = new HashMap<>();
  /**
   * Player locations captured at the last update, keyed by UUID for each area.
   */
  private Map<Integer, Map<UUID, Location>> currentPlayerLocations = new HashMap<>();
  /**
   * Replaced on every update, so it only describes the most recent transition.
   */
  private Map<Integer, Map<Player, Location>> newlyLeftPlayersWithLocation = new HashMap<>();

  private AreaPlayerComputingManager() {
  }

  public static AreaPlayerComputingManager getInstance() {
    if (INSTANCE == null) {
      INSTANCE = new AreaPlayerComputingManager();
    }
    return INSTANCE;
  }

  /**
   * Example: area 7 held {A, B} and the new map gives {B, C}. A is recorded as left with A's saved
   * location, previous becomes {A, B}, current becomes {B, C}, and getNewlyEnteredPlayers(7)
   * returns {C}.
   */
  public void updateCurrentPlayers(Map<Integer, Set<Player>> newPlayers) {
    computeNewlyLeftPlayers(newPlayers);

    previousPlayersByArea = new HashMap<>();
    for (Map.Entry<Integer, Set<Player>> entry : currentPlayersByArea.entrySet()) {
      // Each set is copied so that previous keeps its contents even if the old set objects are
      // changed later.
      previousPlayersByArea.put(entry.getKey(), new HashSet<>(entry.getValue()));
    }

    // Only the outer map is copied, so the inner sets are the caller's own instances.
    currentPlayersByArea = new HashMap<>(newPlayers);

    updatePlayerLocations();
  }

  private void computeNewlyLeftPlayers(Map<Integer, Set<Player>> newPlayers) {
    newlyLeftPlayersWithLocation = new HashMap<>();

    for (Map.Entry<Integer, Set<Player>> entry : currentPlayersByArea.entrySet()) {
      int areaId = entry.getKey();
      Set<Player> oldPlayers = entry.getValue();
      // An area missing from the new map counts every one of its old players as having left.
      Set<Player> updatedPlayers = newPlayers.getOrDefault(areaId, Collections.emptySet());

      Map<Player, Location> leftPlayersWithLoc = new HashMap<>();
      Map<UUID, Location> areaLocations = currentPlayerLocations.getOrDefault(areaId, Collections.emptyMap());

      for (Player player : oldPlayers) {
        if (!updatedPlayers.contains(player)) {
          // Can be null when no location was saved for that player.
          Location lastLoc = areaLocations.get(player.getUniqueId());
          leftPlayersWithLoc.put(player, lastLoc);
        }
      }

      if (!leftPlayersWithLoc.isEmpty()) {
        newlyLeftPlayersWithLocation.put(areaId, leftPlayersWithLoc);
      }
    }
  }

  /**
   * Left-player data for the area stays until the next update replaces it.
   */
  public void resetArea(int areaId) {
    currentPlayersByArea.remove(areaId);
    previousPlayersByArea.remove(areaId);
    currentPlayerLocations.remove(areaId);
  }

  public Set<Player> getCurrentPlayers(int areaId) {
    return currentPlayersByArea.getOrDefault(areaId, Collections.emptySet());
  }

  public Set<Player> getPreviousPlayers(int areaId) {
    return previousPlayersByArea.getOrDefault(areaId, Collections.emptySet());
  }

  /**
   * Scans linearly by UUID and returns null unless the player left this area in the last update.
   */
  public Location getLastKnownLocation(int areaId, UUID playerId) {
    Map<Player, Location> leftPlayers = newlyLeftPlayersWithLocation.get(areaId);
    if (leftPlayers != null) {
      for (Map.Entry<Player, Location> entry : leftPlayers.entrySet()) {
        if (entry.getKey().getUniqueId().equals(playerId)) {
          return entry.getValue();
        }
      }
    }
    return null;
  }

  public int countCurrentPlayers(int areaId) {
    return currentPlayersByArea.getOrDefault(areaId, Collections.emptySet()).size();
  }

  public int countPreviousPlayers(int areaId) {
    return previousPlayersByArea.getOrDefault(areaId, Collections.emptySet()).size();
  }

  /**
   * Shallow copy, so the sets inside are shared with this manager.
   */
  public HashMap<Integer, Set<Player>> getCurrentPlayersPerAreaId() {
    return new HashMap<>(currentPlayersByArea);
  }

  public HashMap<Integer, Set<Player>> getPreviousPlayersPerAreaId() {
    return new HashMap<>(previousPlayersByArea);
  }

  private void updatePlayerLocations() {
    Map<Integer, Map<UUID, Location>> rebuilt = new HashMap<>();
    for (Map.Entry<Integer, Set<Player>> entry : currentPlayersByArea.entrySet()) {
      Map<UUID, Location> areaLocations = new HashMap<>();
      for (Player p : entry.getValue()) {
        areaLocations.put(p.getUniqueId(), p.getLocation());
      }
      rebuilt.put(entry.getKey(), areaLocations);
    }
    currentPlayerLocations = rebuilt;
  }

  /**
   * Returns the set of players who left the specified area during the last update.
   */
  public Set<Player> getNewlyLeftPlayers(int areaId) {
    // Returns the stored map's key view rather than a copy, and an empty set for areas where
    // nobody left.
    return newlyLeftPlayersWithLocation.getOrDefault(areaId, Collections.emptyMap()).keySet();
  }

  /**
   * Returns the area IDs that have at least one player who left during the last update.
   */
  public Set<Integer> getNewlyLeftPlayersAreaIds() {
    return newlyLeftPlayersWithLocation.keySet();
  }

  /**
   * Returns the set of players who entered the specified area since the previous
   * update.
   */
  public Set<Player> getNewlyEnteredPlayers(int areaId) {
    Set<Player> currentPlayers = getCurrentPlayers(areaId);
    Set<Player> previousPlayers = getPreviousPlayers(areaId);

    return currentPlayers.stream()
        .filter(p -> !previousPlayers.contains(p))
        .collect(Collectors.toSet());
  }
}
