package eu.jaltano.component.lock;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.area.manager.AreaComponentManager;
import eu.jaltano.common.items.ComponentType;
import eu.jaltano.common.items.Item;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.component.AArmorStandComponent;
import eu.jaltano.component.ArmorStandItemOffset;
import eu.jaltano.component.ComponentArmorStand;
import eu.jaltano.component.ComponentFace;
import eu.jaltano.component.IActivableComponent;
import eu.jaltano.component.Rotation;
import eu.jaltano.component.common.LaserReceptionResult;
import eu.jaltano.component.common.service.ComponentReferenceCleanupService;
import eu.jaltano.component.lock.event.LockPlayerOpenEvent;
import eu.jaltano.component.lockkeychest.LockKeyChest;
import eu.jaltano.component.lockkeychest.playerskeys.PlayersKeysRegistry;
import eu.jaltano.component.lockkeychest.task.KeyChestObtainAnimationTask;
import eu.jaltano.laser.LaserParticle;
import eu.jaltano.player.LEPlayer;
import eu.jaltano.player.LEPlayers;
import eu.jaltano.sound.PlaySoundCause;
import eu.jaltano.sound.SoundLauncher;

import java.util.ArrayList;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;

/**
 * Lock component implementation.
 * <p>
 * A locked door which is opened when the player has interacted with key chests having the same color than the lock.
 */
public final class Lock extends AArmorStandComponent implements IActivableComponent {

    /**
     * Whether keys should be cleared on player death.
     */
    public static boolean CLEAR_KEYS_ON_DEATH = JaltaNoPlugin.getInstance().getConfig().getBoolean("clear_keys_on_death");
    /*
        Whether keys should be cleared on player quit.
     */
    public static boolean CLEAR_KEYS_ON_QUIT = JaltaNoPlugin.getInstance().getConfig().getBoolean("clear_keys_on_quit");
    /**
     * Whether keys should be cleared on world change.
     */
    public static boolean CLEAR_KEYS_ON_WORLD_CHANGE = JaltaNoPlugin.getInstance().getConfig().getBoolean("clear_keys_on_change_world");
    /**
     * Whether keys should be cleared when lock is unlocked.
     */
    public static boolean CLEAR_KEYS_ON_UNLOCK = JaltaNoPlugin.getInstance().getConfig().getBoolean("opening_locks_consumes_keys");

    private final boolean DEFAULT_IS_OPENED = false;
    /**
     * Field initializers run after the superclass constructor, so componentFace and componentType
     * are already set here.
     */
    private final Rotation DEFAULT_ROTATION = this.componentFace.getDefaultRotation(componentType);

    /**
     * The Player-Keys Registry.
     */
    private final PlayersKeysRegistry playersKeysRegistry = PlayersKeysRegistry.getInstance();

    private final ComponentArmorStand LOCK_AS = new ComponentArmorStand(this, "lock");

    /**
     * Whether the lock was opened (can change when the area is disabled)
     */
    private boolean wasOpened = DEFAULT_IS_OPENED;

    /**
     * Whether the lock is opened.
     */
    private boolean isOpened = DEFAULT_IS_OPENED;

    /**
     * Loads an existing Lock from multiple parameters.
     *
     * @param area              Area in which is the block.
     * @param componentId       the component id
     * @param componentLocation the component location
     * @param componentFace     the component face
     */
    public Lock(Area area, int componentId, Location componentLocation, ComponentFace componentFace) {
        super(area, componentId, componentLocation, ComponentType.LOCK, componentFace, componentFace.getDefaultRotation(ComponentType.LOCK));
        // Overrides whatever rotation the superclass assigned with the face's default lock
        // rotation.
        rotationCurrent = DEFAULT_ROTATION;
    }

    /**
     * Creates a Lock from a location.
     *
     * @param area              Area in which is the block
     * @param componentLocation the component location
     * @param componentFace     the component face
     */
    public Lock(Area area, Location componentLocation, ComponentFace componentFace) {
        super(area, componentLocation, ComponentType.LOCK, componentFace);
        rotationCurrent = DEFAULT_ROTATION;
        // Only this creating constructor persists the lock. The loading constructor does not call
        // dbCreate.
        dbCreate();
    }

    /**
     * Tries to open the lock for a player.
     *
     * @param player The player that tries to open the lock.
     */
    public void tryOpenLock(LEPlayer player) {
        // The opened state belongs to the lock itself, not to one player. Once opened, it is open
        // for everyone until it is reset.
        if (isOpened) {
            TranslationUtils.sendTranslatedMessage(player.getBukkitPlayer(), "messages.lock_already_opened");
            return;
        }
        if (!canUnlock(player.getUniqueId())) {
            // Both counts are only used in the message telling the player how many more key chests
            // are needed.
            int playerLocksCount = playersKeysRegistry.getLocksForPlayer(player.getUniqueId()).size();
            int remainingRequiredKeyChestsCount = playersKeysRegistry.getRemainingRequiredKeyChestsCount(componentId,
                    player.getUniqueId());
            TranslationUtils.sendTranslatedMessage(player.getBukkitPlayer(), "messages.lock_need_more_key", playerLocksCount, remainingRequiredKeyChestsCount);
            return;
        }
        // The state is set before showOrUpdateComponent so the helmet item and redstone power
        // reflect the opened lock.
        isOpened = true;
        TranslationUtils.sendTranslatedMessage(player.getBukkitPlayer(), "messages.lock_opened");
        startLockOpeningAnimations(player);
        showOrUpdateComponent();

        // trigger event
        LockPlayerOpenEvent lockPlayerOpenEvent = new LockPlayerOpenEvent(this, player.getBukkitPlayer());
        // The event fires only after the lock is fully opened and redrawn, so listeners see the
        // opened state.
        Bukkit.getPluginManager().callEvent(lockPlayerOpenEvent);
    }

    /**
     * Checks whether a player can unlock a lock component.
     *
     * @param playerId The player unique id
     * @return true if the player can unlock the lock, else false
     */
    private boolean canUnlock(final UUID playerId) {
        return playersKeysRegistry.hasAtLeastOneKeyChestOfEachColor(componentId, playerId);
    }

    /**
     * Marks a key chest as found by a player.
     *
     * @param player        The player
     * @param lockKeyChest  The opened key chest
     */
    public void markKeyChestAsFound(LEPlayer player, LockKeyChest lockKeyChest) {
        // No key is recorded while the lock is open.
        if (isOpened) {
            TranslationUtils.sendTranslatedMessage(player.getBukkitPlayer(), "messages.lock_already_opened");
            return;
        }
        // A repeated interaction registers nothing. It only reports whether any optional key
        // chests remain.
        if (playersKeysRegistry.hasInteracted(player.getUniqueId(), lockKeyChest)) {
            TranslationUtils.sendTranslatedMessage(player.getBukkitPlayer(), "messages.key_already_possed");
            int remainingOptionalKeyChestsCount = playersKeysRegistry.getRemainingOptionalKeyChestsCount(componentId, player.getUniqueId());
            if (remainingOptionalKeyChestsCount == 0) {
                TranslationUtils.sendTranslatedMessage(player.getBukkitPlayer(), "messages.key_s_lock_needs_no_more_keys");
            }
        } else {
            TranslationUtils.sendTranslatedMessage(player.getBukkitPlayer(), "messages.key_obtained");
            lockKeyChest.startKeyObtainingAnimations(player);
            // The interaction is registered before the counts are read, so they include the key
            // just obtained.
            playersKeysRegistry.registerInteractionWithPersistence(player.getUniqueId(), lockKeyChest);
            int playerKeyChestsCount = playersKeysRegistry.getLocksForPlayer(player.getUniqueId()).size();
            int remainingRequiredKeyChestsCount = playersKeysRegistry.getRemainingRequiredKeyChestsCount(componentId, player.getUniqueId());
            if (remainingRequiredKeyChestsCount > 0) {
                TranslationUtils.sendTranslatedMessage(player.getBukkitPlayer(), "messages.key_s_lock_needs_more_keys", playerKeyChestsCount, remainingRequiredKeyChestsCount);
            } else {
                TranslationUtils.sendTranslatedMessage(player.getBukkitPlayer(), "messages.key_s_lock_needs_no_more_keys");
            }
        }
    }

    /**
     * Clears all found key-chests for a player.
     *
     * @param player The player
     */
    public void clearFoundKeyChestsForPlayer(LEPlayer player) {
        // Closing the shared lock affects every player and cuts its power. Only this player's key
        // interactions are cleared.
        if (isOpened) {
            isOpened = false;
            getArea().setPower(componentLocation, false);
            showOrUpdateComponent();
        }
    playersKeysRegistry.clearInteractions(player.getUniqueId());
    }

    /**
     * Checks whether the lock is opened.
     *
     * @return true if the lock is opened, else false
     */
    public boolean isOpened() {
        return isOpened;
    }

    @Override
    public boolean isActivated() {
        return isOpened();
    }

    // region Components methods:
    @Override
    public void activateComponent() {
        // Restores the open state only if it was open when the area was deactivated. wasOpened is
        // reset so the restore happens once.
        if (!wasOpened) {
            return;
        }
        isOpened = true;
        wasOpened = false;
    }

    @Override
    public void deactivateComponent() {
        // Remembers an open lock so that activateComponent can reopen it.
        if (isOpened) {
            wasOpened = true;
        }
        isOpened = false;
    }

    @Override
    public void deleteComponent() {
        super.deleteComponent();
        ComponentReferenceCleanupService cleanupService = ComponentReferenceCleanupService.getInstance();
    AreaComponentManager areaComponentService = AreaComponentManager.getInstance();
    LEPlayers leplayers = LEPlayers.getInstance();

        // Iterates over a copy so the loop doesn't walk the registry's own collection while its
        // key chests are being removed. Each linked key chest is removed along with the lock.
        new ArrayList<>(playersKeysRegistry.getKeyChests(componentId))
                .forEach(keyChest -> {
                    cleanupService.cleanReferencesOnDeletion(keyChest);
                    keyChest.getArea().removeComponent(keyChest);
            leplayers.onComponentDeleted(keyChest);
            areaComponentService.removeComponent(keyChest);
                });
        // The lock's block power is cut last, after the linked key chests are gone.
        getArea().setPower(componentLocation, false);
    }

    @Override
    public void showOrUpdateComponent() {
        Location baseLocation = getArmorStandLocationWithOffsets(getDefaultArmorStandBaseLocation(componentLocation, componentFace), ArmorStandItemOffset.HEAD, rotationCurrent);
        updateComponentArmorStand(LOCK_AS, baseLocation, rotationCurrent, getHelmetItem(), false, false, componentArmorStand -> {
            // Power is applied in the armor stand callback, so it follows the visual update and
            // matches isOpened.
            getArea().setPower(componentLocation, isOpened);
        });
    }

    private Item getHelmetItem() {
        return isOpened ? Item.LOCK_ACTIVATED : Item.LOCK_DEACTIVATED;
    }

    @Override
    public LaserReceptionResult receiveLaser(LaserParticle laserParticle) {
        // A lock always absorbs the laser at the collision point and emits no particles.
        return new LaserReceptionResult(true, computeCollisionPoint(laserParticle), new LaserParticle[0]);
    }

    /**
     * Starts the lock opening animations.
     *
     * @param player the player who opens the lock
     */
    private void startLockOpeningAnimations(LEPlayer player) {
        SoundLauncher.playSound(componentLocation, PlaySoundCause.OPEN_LOCK);
        new KeyChestObtainAnimationTask(player.getBukkitPlayer());
    }

    // endregion Components methods:
}
