package eu.jaltano.component.lockkeychest.playerskeys.service;

import eu.jaltano.area.Area;
import eu.jaltano.area.exception.NoAreaFoundException;
import eu.jaltano.area.service.area.AreaQueryService;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.lockkeychest.LockKeyChest;
import eu.jaltano.component.lockkeychest.playerskeys.PlayersKeysRegistry;
import eu.jaltano.component.lockkeychest.playerskeys.entity.PlayersKeysEntity;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;

/**
 * Service for {@link PlayersKeysRegistry}.
 * <p>
 * Provides query and restoration operations for the in-memory player-keys registry.
 */
public class PlayersKeysService {

    private static PlayersKeysService INSTANCE;

    private PlayersKeysService() {
        // Singleton
    }

    /**
     * Lazily created on first call with no synchronization, so the single-instance guarantee holds
     * only when every caller runs on the same thread.
     */
    public static PlayersKeysService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PlayersKeysService();
        }
        return INSTANCE;
    }

    // -------------------------------------------------------------------------
    // Queries
    // -------------------------------------------------------------------------

    /**
     * Returns all KeyChests currently associated with the given lock component ID.
     *
     * @param lockComponentId the component ID of the LockKeyChest
     * @return a set of {@link LockKeyChest} instances
     */
    public Set<LockKeyChest> getKeyChests(int lockComponentId) {
        // Delegates straight to the registry, so the returned set is whatever the registry hands
        // out; callers should not assume it is a private copy.
        return PlayersKeysRegistry.getInstance().getKeyChests(lockComponentId);
    }

    // -------------------------------------------------------------------------
    // Restoration helpers
    // -------------------------------------------------------------------------

    /**
     * Loads the {@link LockKeyChest} identified by {@code entity} and returns it.
     * Returns an empty {@link Optional} if the area no longer exists,
     * or if the component is not a KeyChest.
     *
     * @param entity the entity to convert
     * @return the {@link LockKeyChest}, or empty if it can no longer be instantiated
     */
    public Optional<LockKeyChest> loadKeyChest(PlayersKeysEntity entity) {
        try {
            // A missing area surfaces as NoAreaFoundException and is swallowed below, turning a
            // deleted area into an empty result instead of an error.
            Area area = AreaQueryService.getInstance().findAndLoadAreaByAreaId(entity.getKeyChestAreaId());
            // The component may be absent or of another type once the area has been edited; the
            // instanceof check covers both cases, including a null component.
            IComponent component = area.getComponent(entity.getKeyChestComponentId());
            // Anything that is not a LockKeyChest falls through to the empty result, so a stale
            // entity never yields a wrongly typed component.
            if (component instanceof LockKeyChest kc) {
                return Optional.of(kc);
            }
        } catch (NoAreaFoundException ignored) {
        }
        return Optional.empty();
    }

    // -------------------------------------------------------------------------
    // Mutations
    // -------------------------------------------------------------------------

    /**
     * Restores a KeyChest into the player registry
     * WITHOUT persisting anything to the database.
     *
     * @param lockKeyChest the KeyChest reconstructed from the database
     * @param playerUUID   the UUID of the player
     */
    public void restoreKeyChestToPlayer(LockKeyChest lockKeyChest, UUID playerUUID) {
        PlayersKeysRegistry registry = PlayersKeysRegistry.getInstance();
        // The lock-to-chest link is registered before the player interaction so that registry
        // lookups by lock ID already see this chest when the player's interaction is recorded.
        registry.addKeyChestToLock(lockKeyChest.getLockId(), lockKeyChest);
        // Uses the non-persisting variant because the data came from the database; persisting
        // again here would write back what was just loaded.
        registry.registerInteractionWithoutPersistence(playerUUID, lockKeyChest);
    }
}
