// Stand-in Paper server: the parts every entity shares: place, identity, name, tags, passengers and metadata.
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

/**
 * An entity of a {@link StandInWorld}. It stays where it is put: velocity, gravity and fire are kept but do not move
 * or hurt it. Messages sent to it are printed, as for a player, under its name.
 */
public abstract class StandInEntity implements Entity, ChatSender {

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int id = NEXT_ID.getAndIncrement();
    private UUID uuid;
    private final EntityType type;
    private final double width;
    private final double height;
    private StandInWorld world;
    private Location location;
    private Vector velocity = new Vector();
    private String customName;
    private boolean customNameVisible;
    private boolean gravity = true;
    private boolean invulnerable;
    private boolean glowing;
    private boolean persistent = true;
    private int fireTicks;
    private float fallDistance;
    private volatile boolean removed;
    private StandInEntity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private final Set<String> scoreboardTags = new LinkedHashSet<>();
    private final Map<String, Map<Plugin, MetadataValue>> metadata = new ConcurrentHashMap<>();

    /**
     * @param world    the world it is in
     * @param location where it is
     * @param type     its type
     * @param uuid     its UUID
     * @param width    the width of its box
     * @param height   the height of its box
     */
    protected StandInEntity(StandInWorld world, Location location, EntityType type, UUID uuid, double width,
            double height) {
        this.world = world;
        this.location = location.clone();
        this.location.setWorld(world);
        this.type = type;
        this.uuid = uuid;
        this.width = width;
        this.height = height;
    }

    @Override
    public int getEntityId() {
        return id;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    /**
     * Gives the entity the UUID it had when it was saved, before it is put into its world.
     */
    void setUniqueId(UUID uuid) {
        this.uuid = uuid;
    }

    @Override
    public EntityType getType() {
        return type;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public StandInWorld getWorld() {
        return world;
    }

    /**
     * Moves the entity, into another world if the place is there, loading the chunk it goes to.
     */
    void moveTo(Location to) {
        StandInWorld target = to.getWorld() == null ? world : (StandInWorld) to.getWorld();
        target.getChunkAt(to);
        if (target != world && !removed) {
            world.removeEntity(this);
            world = target;
            target.addEntity(this);
        }
        location = to.clone();
        location.setWorld(target);
    }

    @Override
    public boolean teleport(Location location) {
        return teleport(location, PlayerTeleportEvent.TeleportCause.PLUGIN);
    }

    /**
     * @return false if the entity is removed or carries passengers, which the host does not teleport either
     */
    @Override
    public boolean teleport(Location location, PlayerTeleportEvent.TeleportCause cause) {
        if (removed || !passengers.isEmpty()) {
            return false;
        }
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
        moveTo(location);
        return true;
    }

    /**
     * Turns this entity where it stands; its passengers turn with it by the same yaw.
     */
    @Override
    public void setRotation(float yaw, float pitch) {
        float turn = yaw - location.getYaw();
        location.setYaw(yaw);
        location.setPitch(pitch);
        passengers.forEach(passenger -> passenger.setRotation(passenger.getLocation().getYaw() + turn,
                passenger.getLocation().getPitch()));
    }

    @Override
    public BoundingBox getBoundingBox() {
        double half = width / 2;
        return new BoundingBox(location.getX() - half, location.getY(), location.getZ() - half,
                location.getX() + half, location.getY() + height, location.getZ() + half);
    }

    /**
     * @return the height of its box
     */
    protected double getHeight() {
        return height;
    }

    @Override
    public List<Entity> getPassengers() {
        return new ArrayList<>(passengers);
    }

    /**
     * @return false if it is this entity, or the passenger already rides something
     */
    @Override
    public boolean addPassenger(Entity passenger) {
        StandInEntity rider = (StandInEntity) passenger;
        if (rider == this || rider.vehicle != null) {
            return false;
        }
        rider.vehicle = this;
        passengers.add(rider);
        rider.moveTo(location);
        return true;
    }

    @Override
    public boolean isInsideVehicle() {
        return vehicle != null;
    }

    @Override
    public boolean isDead() {
        return removed;
    }

    @Override
    public boolean isValid() {
        return !removed && world.getEntity(uuid) == this;
    }

    /**
     * Removes the entity from its world; its passengers get off.
     */
    @Override
    public void remove() {
        removed = true;
        for (Entity passenger : getPassengers()) {
            ((StandInEntity) passenger).vehicle = null;
        }
        passengers.clear();
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
        world.removeEntity(this);
    }

    @Override
    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    /**
     * @return whether the entity would be saved with its chunk
     */
    public boolean isPersistent() {
        return persistent;
    }

    /**
     * @return false if the entity already had the tag or has 1024 tags
     */
    @Override
    public boolean addScoreboardTag(String tag) {
        return scoreboardTags.size() < 1024 && scoreboardTags.add(tag);
    }

    @Override
    public Set<String> getScoreboardTags() {
        return scoreboardTags;
    }

    @Override
    public void setFireTicks(int ticks) {
        this.fireTicks = ticks;
    }

    /**
     * @return the ticks it still burns
     */
    public int getFireTicks() {
        return fireTicks;
    }

    @Override
    public void setVelocity(Vector velocity) {
        this.velocity = velocity.clone();
    }

    @Override
    public Vector getVelocity() {
        return velocity.clone();
    }

    @Override
    public String getCustomName() {
        return customName;
    }

    @Override
    public void setCustomName(String name) {
        this.customName = name;
    }

    @Override
    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    /**
     * @return whether the name shows above the entity
     */
    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    @Override
    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }

    /**
     * @return whether gravity would pull it
     */
    public boolean hasGravity() {
        return gravity;
    }

    @Override
    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    /**
     * @return whether damage is ignored
     */
    public boolean isInvulnerable() {
        return invulnerable;
    }

    @Override
    public void setGlowing(boolean glowing) {
        this.glowing = glowing;
    }

    /**
     * @return whether it glows
     */
    public boolean isGlowing() {
        return glowing;
    }

    @Override
    public void setFallDistance(float distance) {
        this.fallDistance = distance;
    }

    /**
     * @return how far it has fallen
     */
    public float getFallDistance() {
        return fallDistance;
    }

    /**
     * @return true if it stands on the top of a solid block
     */
    @Override
    public boolean isOnGround() {
        // This is worked out from the block below the feet. The server reports the flag its
        // movement last set.
        double y = location.getY();
        return y - Math.floor(y) < 1e-3
                && world.dataAt(location.getBlockX(), (int) Math.floor(y) - 1, location.getBlockZ()).getMaterial()
                .isSolid();
    }

    @Override
    public boolean isInWater() {
        // Only a water block at the feet counts here. On the server, waterlogged blocks also
        // count.
        return world.dataAt(location.getBlockX(), location.getBlockY(), location.getBlockZ()).getMaterial()
                == Material.WATER;
    }

    // Metadata

    @Override
    public void setMetadata(String metadataKey, MetadataValue newMetadataValue) {
        metadata.computeIfAbsent(metadataKey, k -> new ConcurrentHashMap<>())
                .put(newMetadataValue.getOwningPlugin(), newMetadataValue);
    }

    @Override
    public boolean hasMetadata(String metadataKey) {
        Map<Plugin, MetadataValue> values = metadata.get(metadataKey);
        return values != null && !values.isEmpty();
    }

    @Override
    public void removeMetadata(String metadataKey, Plugin owningPlugin) {
        Map<Plugin, MetadataValue> values = metadata.get(metadataKey);
        if (values != null) {
            values.remove(owningPlugin);
        }
    }

    // Command sender

    /**
     * @return the custom name, or the type's name in words ("Armor Stand")
     */
    @Override
    public String getName() {
        if (customName != null) {
            return customName;
        }
        StringBuilder words = new StringBuilder();
        for (String word : type.name().split("_")) {
            words.append(words.length() == 0 ? "" : " ").append(word.charAt(0)).append(word.substring(1).toLowerCase());
        }
        return words.toString();
    }

    @Override
    public boolean isOp() {
        return false;
    }

    @Override
    public boolean hasPermission(String name) {
        return world.getServer().getPluginManager().hasDefaultPermission(name, isOp());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + Describe.entity(this) + "}";
    }
}
