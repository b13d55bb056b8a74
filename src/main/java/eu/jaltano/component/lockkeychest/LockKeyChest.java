package eu.jaltano.component.lockkeychest;

import eu.jaltano.area.Area;
import eu.jaltano.area.exception.NoAreaFoundException;
import eu.jaltano.area.service.area.AreaQueryService;
import eu.jaltano.common.items.ComponentType;
import eu.jaltano.common.items.Item;
import eu.jaltano.component.AArmorStandComponent;
import eu.jaltano.component.ArmorStandItemOffset;
import eu.jaltano.component.ComponentArmorStand;
import eu.jaltano.component.ComponentFace;
import eu.jaltano.component.Rotation;
import eu.jaltano.component.common.LaserReceptionResult;
import eu.jaltano.component.lock.Lock;
import eu.jaltano.component.lockkeychest.playerskeys.PlayersKeysRegistry;
import eu.jaltano.component.lockkeychest.task.KeyChestObtainAnimationTask;
import eu.jaltano.laser.LaserParticle;
import eu.jaltano.player.LEPlayer;
import eu.jaltano.sound.PlaySoundCause;
import eu.jaltano.sound.SoundLauncher;

import java.util.Objects;
import java.util.Optional;

import org.bukkit.Location;

/**
 * An armor-stand component showing one key chest of a numbered colour, bound to a Lock by area ID
 * and component ID rather than by a held reference.
 */
public final class LockKeyChest extends AArmorStandComponent {

    // Constants
    private final Rotation DEFAULT_ROTATION = this.componentFace.getDefaultRotation(this.componentType);
    /**
     * Both constructors register the chest here before anything else can query the lock's key set;
     * deleteComponent and setLockReference undo that registration.
     */
    private final PlayersKeysRegistry playersKeysRegistry = PlayersKeysRegistry.getInstance();

    // Variables
    /**
     * The Lock to which this KeyChest belongs.
     * <p>
     * This field is lazily loaded and shall be accessed via this class
     * {@link #getLock()} method.
     */
    private Optional<Lock> lock = Optional.empty();
    /**
     * ID of the area containing the associated Lock.
     */
    private int lockAreaId;
    /**
     * Component ID of the associated Lock.
     */
    private int lockId;
    /**
     * The current color.
     */
    private int keyNumber = 1;

    // Components
    private ComponentArmorStand KEY_CHEST_AS;

    /**
     * Loading constructor: it registers with the registry but never calls dbCreate, and the Lock
     * reference stays empty until getLock resolves it. keyNumber is stored as given, without the 1
     * to 25 clamp of setKeyNumber.
     */
    public LockKeyChest(Area area, int componentId, Location location, int keyNumber, ComponentFace componentFace, int lockAreaId, int lockId) {
        super(area, componentId, location, ComponentType.KEY_CHEST, componentFace, componentFace.getDefaultRotation(ComponentType.KEY_CHEST));
        // Initialize composants
        KEY_CHEST_AS = new ComponentArmorStand(this, "keyChest");
        // Initialize variables
        this.lockAreaId = lockAreaId;
        this.lockId = lockId;
        // The key number is set before the key chest is registered.
        this.keyNumber = keyNumber;
        // Register the key chest
        playersKeysRegistry.addKeyChestToLock(lockId, this);

        rotationCurrent = DEFAULT_ROTATION;
    }

    /**
     * Creating constructor: it caches the given Lock, copies its IDs, and inserts a new database
     * row.
     */
    public LockKeyChest(Area area, Lock lock, Location location, ComponentFace componentFace) {
        super(area, location, ComponentType.KEY_CHEST, componentFace);
        // Initialize composants
        KEY_CHEST_AS = new ComponentArmorStand(this, "keyChest");
        // Initialize variables
        lockAreaId = lock.getArea().getAreaId();
        lockId = lock.getComponentId();
        this.lock = Optional.of(lock);
        // Register the key chest
        playersKeysRegistry.addKeyChestToLock(lockId, this);

        rotationCurrent = DEFAULT_ROTATION;

        // Insert into database
        dbCreate();
    }

    /**
     * Returns the Lock to which this KeyChest belongs. Lazily loads and caches
     * the Lock reference if not already set.
     */
    public Optional<Lock> getLock() {
        // An empty Optional also means a failed earlier lookup, so a missing lock triggers a new
        // lookup on every call.
        if ( lock.isEmpty() ) {
            loadLock();
        }
        return lock;
    }

    public int getLockAreaId() {
        return this.lockAreaId;
    }

    public int getLockId() {
        return this.lockId;
    }

    /**
     * Unregistering under the old lockId also deletes every player's record of this chest, in
     * memory and in the repository.
     */
    public void setLockReference(int lockAreaId, int lockId) {
        // Remove this key chest from the old associated lock
        playersKeysRegistry.removeKeyChestFromLock(this.lockId, this);

        this.lockAreaId = lockAreaId;
        this.lockId = lockId;
        // The cached Lock is dropped so the next getLock resolves the new IDs.
        this.lock = Optional.empty();

        // Register the new lock association
        playersKeysRegistry.addKeyChestToLock(lockId, this);

        // Update database
        dbUpdate();
    }

    /**
     * Same-area locks are read from this area directly; others need the area loaded by ID, and an
     * unknown area leaves the Lock empty. The cast assumes the component under lockId is a Lock;
     * any other type throws ClassCastException.
     */
    private void loadLock() {
        // Get the Lock this KeyChest is associated to
        if ( lockAreaId == this.area.getAreaId() ) {
            lock = Optional.ofNullable((Lock) this.area.getComponent(lockId));
            return;
        }

        try {
            Area area = AreaQueryService.getInstance().findAndLoadAreaByAreaId(lockAreaId);
            lock = Optional.ofNullable((Lock) area.getComponent(lockId));
        } catch ( NoAreaFoundException e ) {
            lock = Optional.empty();
        }
    }

    /**
     * Whether the associated lock is loaded.
     * If not, attempts to load it beforehand.
     */
    private boolean isLockLoaded() {
        if ( lock.isEmpty() ) {
            loadLock();
        }
        return lock.isPresent();
    }

    public int getKeyNumber() {
        return this.keyNumber;
    }

    /**
     * Out-of-range values are clamped, not rejected: 30 becomes 25 and 0 or -3 becomes 1.
     */
    public void setKeyNumber(int keyNumber) {
        // Limit key number to 1-25
        if ( keyNumber > 25 ) {
            keyNumber = 25;
        } else if ( keyNumber < 1 ) {
            keyNumber = 1;
        }

        this.keyNumber = keyNumber;
        // Update database
        dbUpdate();
        // Refresh the displayed component
        showOrUpdateComponent();
    }

    @Override
    public void activateComponent() {
        // Nothing. A key chest never activates
    }

    @Override
    public void deactivateComponent() {
        // Nothing. A key chest never deactivates
    }

    @Override
    public void showOrUpdateComponent() {
        // Get un-offset ArmorStand base location
        Location KEY_CHEST_AS_BASE_LOCATION = getDefaultArmorStandBaseLocation(this.componentLocation, this.componentFace);
        // Head location offset
        Location baseLocation = getArmorStandLocationWithOffsets(
            KEY_CHEST_AS_BASE_LOCATION, ArmorStandItemOffset.HEAD, rotationCurrent
        );

        // The armor stand is placed using rotationCurrent but receives the rotation field.
        updateComponentArmorStand(
            KEY_CHEST_AS, baseLocation, rotation, getHelmetItem(),
            false, false, null
        );
    }

    /**
     * Values outside 1 to 25 fall through to the default branch and show the colour 25 chest.
     */
    public Item getHelmetItem() {
        Item item;
        switch ( keyNumber ) {
            case 1:
                item = Item.KEY_CHEST_1;
                break;
            case 2:
                item = Item.KEY_CHEST_2;
                break;
            case 3:
                item = Item.KEY_CHEST_3;
                break;
            case 4:
                item = Item.KEY_CHEST_4;
                break;
            case 5:
                item = Item.KEY_CHEST_5;
                break;
            case 6:
                item = Item.KEY_CHEST_6;
                break;
            case 7:
                item = Item.KEY_CHEST_7;
                break;
            case 8:
                item = Item.KEY_CHEST_8;
                break;
            case 9:
                item = Item.KEY_CHEST_9;
                break;
            case 10:
                item = Item.KEY_CHEST_10;
                break;
            case 11:
                item = Item.KEY_CHEST_11;
                break;
            case 12:
                item = Item.KEY_CHEST_12;
                break;
            case 13:
                item = Item.KEY_CHEST_13;
                break;
            case 14:
                item = Item.KEY_CHEST_14;
                break;
            case 15:
                item = Item.KEY_CHEST_15;
                break;
            case 16:
                item = Item.KEY_CHEST_16;
                break;
            case 17:
                item = Item.KEY_CHEST_17;
                break;
            case 18:
                item = Item.KEY_CHEST_18;
                break;
            case 19:
                item = Item.KEY_CHEST_19;
                break;
            case 20:
                item = Item.KEY_CHEST_20;
                break;
            case 21:
                item = Item.KEY_CHEST_21;
                break;
            case 22:
                item = Item.KEY_CHEST_22;
                break;
            case 23:
                item = Item.KEY_CHEST_23;
                break;
            case 24:
                item = Item.KEY_CHEST_24;
                break;
            case 25:
            default:
                item = Item.KEY_CHEST_25;
                break;
        }
        return item;
    }

    @Override
    public void deleteComponent() {
        super.deleteComponent();
        // Remove key chest registration from the associated lock
        playersKeysRegistry.removeKeyChestFromLock(lockId, this);
    }

    public void startKeyObtainingAnimations(LEPlayer player) {
        // Play key obtain sound
        SoundLauncher.playSound(this.getComponentLocation(), PlaySoundCause.OBTAIN_KEY);

        // Play animation upon key obtain
        new KeyChestObtainAnimationTask(player.getBukkitPlayer());
    }

    /**
     * The laser is stopped at the collision point, and an empty array means no outgoing particles.
     */
    @Override
    public LaserReceptionResult receiveLaser(LaserParticle laserParticle) {
        LaserReceptionResult laserReceptionResult = new LaserReceptionResult(
            true, computeCollisionPoint(laserParticle), new LaserParticle[0]
        );
        return laserReceptionResult;
    }

    @Override
    public boolean equals(Object o) {
        if ( this == o ) {
            return true;
        }
        if ( o == null || getClass() != o.getClass() ) {
            return false;
        }
        if ( !super.equals(o) ) {
            return false;
        }
        LockKeyChest that = (LockKeyChest) o;
        // Mutable fields take part in equality, so changing the lock reference
        // changes the hash of an object already held in the registry's hash sets.
        return lockAreaId == that.lockAreaId &&
               lockId == that.lockId &&
               keyNumber == that.keyNumber &&
               // Also compare the component ID to ensure uniqueness
               this.componentId == that.componentId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), lockAreaId, lockId);
    }
}
