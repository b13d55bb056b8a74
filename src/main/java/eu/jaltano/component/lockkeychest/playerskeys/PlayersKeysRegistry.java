package eu.jaltano.component.lockkeychest.playerskeys;

import eu.jaltano.component.lockkeychest.LockKeyChest;
import eu.jaltano.component.lockkeychest.playerskeys.mapper.PlayersKeysMapper;
import eu.jaltano.component.lockkeychest.playerskeys.repository.PlayersKeysRepository;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide in-memory index of which key chests belong to each lock and which chests each
 * player has found, mirrored to PlayersKeysRepository by the persisting methods.
 */
public class PlayersKeysRegistry {

    /**
     * Singleton.
     */
    private static PlayersKeysRegistry INSTANCE = null;

    /**
     * The in-memory map of key chests registered for each Lock component ID.
     * <p>
     * This map structure handles data such as the following:
     * <code>
     * {
     *   1 => (3, 7, 11, 20),
     *   2 => (8, 12, 18, 24, 25)
     * }
     * </code>
     */
    private final Map<Integer, Set<LockKeyChest>> lockKeyChestsMap = new ConcurrentHashMap<>();
    /**
     * The internal in-memory transient map for storing the Keychest the player has found yet.
     * <p>
     * This map structure handles data such as the following:
     * <code>
     * {
     *   playerUuid1 => (3, 7, 11, 20),
     *   playerUuid2 => (8, 12, 18, 24, 25)
     * }
     * </code>
     */
    private final Map<UUID, Set<LockKeyChest>> playerKeyChestsMap = new ConcurrentHashMap<>();

    private PlayersKeysRegistry() {}

    /**
     * Retrieves or gets the unique existing holder instance for this class.
     * <p>
     * If this class has not been instantiated yet,
     * it will be initialized prior to being returned.
     *
     * @return The instance of this class
     */
    public static PlayersKeysRegistry getInstance() {
        // Lazy init without synchronisation; concurrent first calls could create separate
        // instances.
        if ( INSTANCE == null ) {
            INSTANCE = new PlayersKeysRegistry();
        }
        return INSTANCE;
    }

    /**
     * Retrieves the various key chests assigned to a given Lock component.
     *
     * @pre The given Lock ID is valid.
     *
     * @param lockComponentId Given Lock ID
     * @return The various key chests for that Lock component
     */
    public Set<LockKeyChest> getKeyChests(
        final int lockComponentId
    ) {
        // The default set is new and not stored, so adding to the result for an unknown lock
        // changes nothing.
        return this.lockKeyChestsMap.getOrDefault(
            lockComponentId,
            ConcurrentHashMap.newKeySet()
        );
    }

    /**
     * Gets all key chest colors corresponding to a required lock.
     *
     * @pre The lockComponentId is valid.
     *
     * @param lockComponentId The lock identifier.
     * @return The key chest colors.
     */
    public Set<Integer> getRequiredKeyChestColors(final int lockComponentId) {
        Set<Integer> requiredColors = new HashSet<>();

        // Iterate over the key chests contained in the lock
        this.getKeyChests(lockComponentId)
            // Add the color of the key
            .forEach(keyChest -> requiredColors.add(keyChest.getKeyNumber()));

        return requiredColors;
    }

    public int getRemainingRequiredKeyChestsCount(
        final int lockComponentId,
        final UUID playerId
    ) {
        // The lock's distinct colours that the player has not found yet
        Set<Integer> remainingColors = this.getRequiredKeyChestColors(lockComponentId);
        remainingColors.removeAll(this.getFoundColorsForPlayer(playerId));

        // Compute the remaining key chests count
        return remainingColors.size();
    }

    public int getRemainingOptionalKeyChestsCount(
        final int lockComponentId,
        final UUID playerId
    ) {
        // This lock's key chests that the player has not found yet
        Set<LockKeyChest> remainingKeyChests = new HashSet<>(this.getKeyChests(lockComponentId));
        remainingKeyChests.removeAll(this.getLocksForPlayer(playerId));
        return remainingKeyChests.size();
    }

    /**
     * Retrieves whether a given player has discovered at least one Keychest
     * for each key color of a given Lock.
     * <p>
     * In other words, this method determines if a given player has acquired
     * the right key to open a given Lock component.
     *
     * @pre The given Lock ID is valid.
     *
     * @param lockComponentId Given Lock ID
     * @param playerId Given player UUID
     * @return Whether the given player has discovered enough Keychests
     *         to take a proper decision towards opening the given Lock.
     */
    public boolean hasAtLeastOneKeyChestOfEachColor(
        final int lockComponentId,
        final UUID playerId
    ) {
        // Get the required key chest colors
        Set<Integer> requiredColors = getRequiredKeyChestColors(lockComponentId);
        // Get the found key chest colors
        Set<Integer> foundColors = getFoundColorsForPlayer(playerId);

        // Check if the found colors contain all the required colors
        return foundColors.containsAll(requiredColors);
    }

    public Set<Integer> getFoundColorsForPlayer(UUID playerId) {
        Set<Integer> playerColors = new HashSet<>();

        // Collect player's found key chests
        Set<LockKeyChest> playerLockKeyChests = this.getLocksForPlayer(playerId);

        // Add key's numbers to the player colors
        playerLockKeyChests.forEach(keyChest -> playerColors.add(keyChest.getKeyNumber()));

        return playerColors;
    }

    public int getKeyChestsCountByNumber(
        final int lockComponentId,
        final int keyNumber
    ) {
        // Throws NullPointerException for a lock that has no registered chest, unlike
        // getKeyChests.
        return (int) this.lockKeyChestsMap.get(lockComponentId).stream()
            .filter(keyChest -> keyChest.getKeyNumber() == keyNumber)
            .count();
    }

    /**
     * Registers a key chest corresponding to a given Lock component ID.
     * <p>
     * This essentially initializes the Lock component in the registry
     * if it hasn't been registered yet.
     *
     * @pre The given Lock ID is valid.
     *
     * @param lockComponentId Given Lock ID
     * @param lockKeyChest Given key chest
     */
    public void addKeyChestToLock(
        final int lockComponentId,
        final LockKeyChest lockKeyChest
    ) {
        // putIfAbsent followed by get works because entries are never removed from this map.
        this.lockKeyChestsMap
            .putIfAbsent(lockComponentId, ConcurrentHashMap.newKeySet());
        this.lockKeyChestsMap.get(lockComponentId)
            .add(lockKeyChest);
    }

    /**
     * Unregisters a key chest from a given Lock component ID.
     *
     * @pre The given Lock ID and key chest are non-null and valid.
     *
     * @param lockComponentId Given Lock ID
     * @param lockKeyChest Given key chest
     */
    public void removeKeyChestFromLock(
        final int lockComponentId,
        final LockKeyChest lockKeyChest
    ) {
        // Remove key chest from Lock component in memory
        Set<LockKeyChest> lockKeyChests = this.lockKeyChestsMap.get(lockComponentId);
        if ( lockKeyChests != null ) {
            lockKeyChests.remove(lockKeyChest);
        }
        // Remove key chest from players in memory
        this.playerKeyChestsMap.values()
            .forEach(playerKeyChests -> playerKeyChests.remove(lockKeyChest));
        // Remove key chest entry & all player entries in the database
        PlayersKeysRepository.removeKeyChest(lockKeyChest.getComponentId());
    }

    /**
     * Gets whether a given player has interacted with a given key chest.
     *
     * @pre The given player UUID and key chest are non-null and valid.
     *
     * @param playerId Given player UUID
     * @param lockKeyChest Given key chest
     * @return true if the given player has interacted, false otherwise
     */
    public boolean hasInteracted(
        final UUID playerId, final LockKeyChest lockKeyChest
    ) {
        Set<LockKeyChest> locks = this.playerKeyChestsMap.get(playerId);
        return locks != null && locks.contains(lockKeyChest);
    }

    /**
     * Registers that a given player has interacted with a given key chest.
     *
     * @pre The given player UUID and key chest are non-null and valid.
     *
     * @param playerId Given player UUID
     * @param lockKeyChest Given key chest
     */
    public void registerInteractionWithoutPersistence(
        final UUID playerId, final LockKeyChest lockKeyChest
    ) {
        // computeIfAbsent creates the player's set atomically, so concurrent first registrations
        // share one set.
        this.playerKeyChestsMap
            .computeIfAbsent(playerId, k -> ConcurrentHashMap.newKeySet())
            .add(lockKeyChest);
    }

    public void registerInteractionWithPersistence(
        final UUID playerId, final LockKeyChest lockKeyChest
    ) {
        this.registerInteractionWithoutPersistence(playerId, lockKeyChest);
        // Persist the interaction into the repository
        PlayersKeysRepository.insert(
            PlayersKeysMapper.toEntity(playerId, lockKeyChest)
        );
    }

    /**
     * Gets the key chests that the specified player has found.
     *
     * @pre The given player UUID is non-null.
     *
     * @param playerId Given player UUID
     * @return The key chests found by that player
     */
    public Set<LockKeyChest> getLocksForPlayer(UUID playerId) {
        // The shared empty set is immutable, so callers must not modify the result.
        return this.playerKeyChestsMap.getOrDefault(
            playerId, Collections.emptySet()
        );
    }

    /**
     * Erases a player's interaction with a given key chest.
     *
     * @pre The given player UUID and key chest are non-null and valid.
     *
     * @param playerId Given player UUID
     * @param lockKeyChest Given key chest
     */
    public void unregisterInteraction(
        final UUID playerId, final LockKeyChest lockKeyChest
    ) {
        Set<LockKeyChest> locks = this.playerKeyChestsMap.get(playerId);
        if ( locks != null ) {
            // Remove the interaction
            locks.remove(lockKeyChest);

            // Clear any remnants if no interactions lie
            if ( locks.isEmpty() ) {
                // The empty set is dropped so getLocksForPlayer falls back to the empty default.
                this.playerKeyChestsMap.remove(playerId);
            }
        }

        // Remove player interaction from repository
        Set<Integer> lockKeyChestId = new HashSet<>();
        lockKeyChestId.add(lockKeyChest.getComponentId());
        PlayersKeysRepository.removePlayerKeys(
            playerId.toString(),
            lockKeyChestId
        );
    }

    /**
     * Erases a player's key chest interactions.
     *
     * @pre The given player UUID is non-null and valid.
     *
     * @param playerId Given player UUID
     */
    public void clearInteractions(
        final UUID playerId
    ) {
        this.playerKeyChestsMap.remove(playerId);

        // Delete all player keychest interactions from the database
        PlayersKeysRepository.removePlayerKeys(
            playerId.toString()
        );
    }

    /**
     * Erases all player's key chest interactions in a given area.
     *
     * @pre The given area ID is valid.
     *
     * @param areaId Given area ID
     */
    public void clearAreaInteractions(final int areaId) {
        // Delete all keychest interactions in a given area from each player from the in-memory map
        this.playerKeyChestsMap.values()
            .forEach(keyChests -> keyChests.removeIf(
                keyChest -> keyChest.getArea().getAreaId() == areaId)
            );
        // Players left with no chest in any area are removed, like in unregisterInteraction.
        this.playerKeyChestsMap
            .entrySet().removeIf(entry -> entry.getValue().isEmpty());

        // Delete all player keychest interactions in a given area from the database
        PlayersKeysRepository.deleteByAreaId(areaId);
    }

    /**
     * Erases a given player's key chest interactions in a given area.
     *
     * @pre The given area ID and player UUID is non-null and valid.
     *
     * @param areaId Given area ID
     * @param playerId Given player UUID
     */
    public void clearPlayerAreaInteractions(final int areaId, final UUID playerId) {
        // Delete all keychest interactions in a given area for a given player from the in-memory map
        Set<LockKeyChest> keyChests = this.playerKeyChestsMap.get(playerId);
        if ( keyChests != null ) {
            keyChests.removeIf(keyChest -> keyChest.getArea()
                .getAreaId() == areaId);

            if ( keyChests.isEmpty() ) {
                this.playerKeyChestsMap.remove(playerId);
            }
        }

        // Delete all player keychest interactions in a given area from the database
        PlayersKeysRepository.deleteByAreaAndPlayer(
            areaId,
            playerId.toString()
        );
    }

    public void clearAllInteractions() {
        this.playerKeyChestsMap.clear();

        // Delete all player keychest interactions from the database
        PlayersKeysRepository.clearAllEntries();
    }
}
