/*
 * Lazily created singleton that stores victory bookkeeping per area id: a raw victory flag,
 * per-player notified flags, a counter of ticks the condition has been met, the tick of the last
 * state change, and an effective state. It only stores and returns these values, and it applies no
 * rule linking the raw state to the effective state. Unknown areas read as false, 0 or 0L.
 */
package eu.jaltano.area.manager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AreaVictoryManager {

  private static AreaVictoryManager INSTANCE;

  /**
   * Raw victory flag per area, read by getVictoryState.
   */
  private final Map<Integer, Boolean> areasVictoryState = new HashMap<>();
  /**
   * Per area, whether each player has been notified.
   */
  private final Map<Integer, Map<UUID, Boolean>> playerVictoryState = new HashMap<>();

  // Per area: tick counter for the victory condition being met
  private final Map<Integer, Integer> victoryConditionMetTickCounters = new HashMap<>();
  // Per area: tick at which the victory state last changed
  private final Map<Integer, Long> victoryLastStateChangeTick = new HashMap<>();
  // Per area: effective victory state
  private final Map<Integer, Boolean> effectiveVictoryState = new HashMap<>();

  private AreaVictoryManager() {
  }

  public static AreaVictoryManager getInstance() {
    if (INSTANCE == null) {
      INSTANCE = new AreaVictoryManager();
    }
    return INSTANCE;
  }

  /**
   * Clears all five maps for the area, so every getter falls back to its default.
   */
  public void reset(int areaId) {
    areasVictoryState.remove(areaId);
    playerVictoryState.remove(areaId);

    victoryConditionMetTickCounters.remove(areaId);
    victoryLastStateChangeTick.remove(areaId);
    effectiveVictoryState.remove(areaId);
  }

  public boolean getVictoryState(int areaId) {
    return areasVictoryState.getOrDefault(areaId, false);
  }

  public void setVictoryState(int areaId, boolean victoryState) {
    areasVictoryState.put(areaId, victoryState);
  }

  /**
   * False when the area or the player has no entry.
   */
  public boolean isPlayerNotified(int areaId, UUID playerId) {
    Map<UUID, Boolean> playersMap = playerVictoryState.get(areaId);
    return playersMap != null && playersMap.getOrDefault(playerId, false);
  }

  public void setPlayerNotified(int areaId, UUID playerId, boolean notified) {
    // Creates the per-area player map on first use.
    playerVictoryState.computeIfAbsent(areaId, k -> new HashMap<>()).put(playerId, notified);
  }

  public void resetPlayerVictoryState(int areaId, UUID playerId) {
    Map<UUID, Boolean> playersMap = playerVictoryState.get(areaId);
    if (playersMap != null) {
      playersMap.remove(playerId);
    }
  }

  /**
   * Drops every player's flag for the area at once, whereas resetPlayerVictoryState drops a single
   * player.
   */
  public void clearPlayerVictoryState(int areaId) {
    playerVictoryState.remove(areaId);
  }

  public boolean getEffectiveVictoryState(int areaId) {
    return effectiveVictoryState.getOrDefault(areaId, false);
  }

  public void setEffectiveVictoryState(int areaId, boolean state) {
    effectiveVictoryState.put(areaId, state);
  }

  public int getVictoryConditionMetTickCounter(int areaId) {
    return victoryConditionMetTickCounters.getOrDefault(areaId, 0);
  }

  public void setVictoryConditionMetTickCounter(int areaId, int counter) {
    victoryConditionMetTickCounters.put(areaId, counter);
  }

  public void removeVictoryConditionMetTickCounter(int areaId) {
    victoryConditionMetTickCounters.remove(areaId);
  }

  public long getVictoryLastStateChangeTick(int areaId) {
    // Defaults to 0L when no change has been recorded for the area.
    return victoryLastStateChangeTick.getOrDefault(areaId, 0L);
  }

  public void setVictoryLastStateChangeTick(int areaId, long tick) {
    victoryLastStateChangeTick.put(areaId, tick);
  }
}
