package eu.jaltano.laser;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.area.service.component.CacheUpdateService;
import eu.jaltano.area.service.component.LaserParticleUpdateService;
import eu.jaltano.common.items.LasersColor;
import eu.jaltano.common.temporaryblock.TemporaryBlockType;
import eu.jaltano.common.temporaryblock.service.TemporaryBlockService;
import eu.jaltano.common.util.BlockUtils;
import eu.jaltano.component.Direction;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.common.LaserReceptionResult;
import eu.jaltano.component.cubedistributor.service.CubeLaserInteractionService;
import eu.jaltano.component.gravitationalsphere.GravitationalSphere;
import eu.jaltano.component.gravitationalsphere.GravitationalSphereMode;
import eu.jaltano.laser.entitydisplay.LaserDisplayService;
import eu.jaltano.laser.event.ParticleTryToHitBlockEvent;
import eu.jaltano.laser.event.ParticleTryToHitEntityEvent;
import eu.jaltano.laser.event.ParticleTryToMoveThroughCrossableMaterialsEvent;
import eu.jaltano.player.CrossableMaterials;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.block.Block;
import org.bukkit.block.data.type.Light;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.Vector;

/**
 * One particle of a laser beam: a point moving by its {@link Direction} (half a block) at each
 * update, with a colour, a light level and the ids of the senders it comes from. On its way it
 * is bent by gravitational spheres, stopped, reflected or split by the components and cubes it
 * meets, reflected by mirror blocks (coloured concrete powder), stopped by other solid blocks and by living entities (which
 * it burns and pushes back), and it dies when it leaves its area.
 */
public class LaserParticle {

    /**
     * Whether lasers light the blocks they cross; read once when the class loads.
     */
    public static final boolean IS_LASER_EMITS_LIGHT = JaltaNoPlugin.getInstance().isLaserEmitsLight();

    /**
     * A particle dies after this many moves (a beam caught in an orbit would never die
     * otherwise).
     */
    private static final int MAX_STEPS = 1024;
    /**
     * Direction change given by a gravitational sphere at one block from its centre; it falls
     * with the distance.
     */
    private static final double GRAVITY_FACTOR = 0.1;
    /**
     * Half size of the box around the particle in which living entities are met.
     */
    private static final double ENTITY_HIT_HALF_SIZE = 0.25;
    /**
     * Size of the dust particle shown for a laser particle.
     */
    private static final float DUST_SIZE = 1.0f;

    /**
     * Reused by every particle to collect the spheres around it (updates run on the main thread).
     */
    private static final List<GravitationalSphere> AFFECTING_SPHERES = new ArrayList<>();

    private final int sourceComponentId;
    private final LasersColor color;
    private final Area area;
    private final int lightLevel;
    private final Set<Integer> originSenderIds;

    /**
     * Moved in place by update; the getters hand out copies.
     */
    private Location location;
    /**
     * Set at the start of each update. Block entry and block meeting read it only after that.
     */
    private Location previousLocation = null;
    private Direction direction;
    private LaserBeam beam = null;
    private UUID lastEntityUUID = null;
    private boolean affectedByGravitationalSphere = false;
    private boolean justExitedGravitationalZone = false;
    private Location pendingClampPoint = null;
    /**
     * Empty until a portal sets it. Replaced as a whole, never added to.
     */
    private Set<Location> portalExitFootprint = Set.of();
    /**
     * Counts moves, including the one that ends the particle.
     */
    private int steps = 0;

    /**
     * Creates a particle; it does not move before its first {@link #update}.
     *
     * @param source          the component that emits it, or null.
     * @param location        where it starts.
     * @param direction       its direction (one move).
     * @param color           its colour.
     * @param area            the area it lives in.
     * @param lightLevel      the light level of the blocks it crosses (0: none).
     * @param originSenderIds the ids of the laser senders it comes from.
     */
    public LaserParticle(IComponent source, Location location, Direction direction, LasersColor color, Area area,
                         int lightLevel, Set<Integer> originSenderIds) {
        this.sourceComponentId = source == null ? -1 : source.getComponentId();
        // Copies, so the caller's objects are not moved when location.add changes this one in
        // place.
        this.location = location.clone();
        this.direction = direction.clone();
        this.color = color;
        this.area = area;
        this.lightLevel = lightLevel;
        // Unmodifiable copy, shared as-is with the particles reflected from this one. A null id
        // throws here.
        this.originSenderIds = Set.copyOf(originSenderIds);
    }

    // region Update

    /**
     * Moves the particle once and applies what it meets there.
     *
     * @param damageFlag true on the ticks where lasers hurt the entities they meet.
     * @param showFlag   true on the ticks where lasers show their effects (light, dust).
     * @return true if the particle is still alive, false if it stopped.
     */
    public boolean update(boolean damageFlag, boolean showFlag) {
        steps += 1;
        // Checked before moving: at most MAX_STEPS moves are made, and the next update ends the
        // particle.
        if (steps > MAX_STEPS) {
            return false;
        }
        // Must be saved before the move. Block entry and the mirror and block meeting all measure
        // the step from here.
        previousLocation = location.clone();
        // Spheres are looked up at the location before the move, and the bent direction is used by
        // this same move.
        bendInGravitationalZones();
        location.add(direction);

        // Leaving the area ends the particle before any cube, block or entity handling, so no
        // events fire outside it.
        if (!area.containsLocation(location)) {
            return false;
        }

        // Cubes come before the block. A cube that receives the particle stops it here.
        LaserReceptionResult cubeResult = CubeLaserInteractionService.getInstance().handleParticleStep(this, area);
        if (cubeResult != null && receive(cubeResult)) {
            return false;
        }
        if (!moveThroughBlock()) {
            return false;
        }
        if (!meetEntities(damageFlag)) {
            return false;
        }
        if (showFlag) {
            showEffects();
        }
        return true;
    }

    /**
     * Turns the direction towards the attraction spheres and away from the repulsion spheres
     * whose zone holds the particle, and keeps the zone state that the rendering reads.
     */
    private void bendInGravitationalZones() {
        CacheUpdateService.getInstance().fillAffectingGravitationalSpheres(area, location, AFFECTING_SPHERES);
        boolean affected = !AFFECTING_SPHERES.isEmpty();
        if (affected) {
            Vector bent = new Vector(direction.getX(), direction.getY(), direction.getZ());
            for (GravitationalSphere sphere : AFFECTING_SPHERES) {
                Vector toCenter = sphere.getASHeadCenterLocation().toVector().subtract(location.toVector());
                double distance = toCenter.length();
                // A particle at a sphere's centre has no direction to it, and dividing by zero is
                // avoided.
                if (distance < 1e-6) {
                    continue;
                }
                // Unit vector scaled by GRAVITY_FACTOR / distance (no more than GRAVITY_FACTOR).
                double pull = GRAVITY_FACTOR / Math.max(distance, 1.0);
                if (sphere.getGravitationalSphereMode() == GravitationalSphereMode.REPULSION) {
                    pull = -pull;
                }
                // toCenter is scaled to length pull, since pull / distance times distance is pull.
                bent.add(toCenter.multiply(pull / distance));
            }
            // The shared list is emptied so no sphere is left in it for the next particle.
            AFFECTING_SPHERES.clear();
            // When the pulls cancel the direction almost to zero, the old direction is kept
            // instead of building a zero Direction.
            if (bent.lengthSquared() > 1e-12) {
                direction = new Direction(bent);
            }
        } else if (affectedByGravitationalSphere) {
            // Set only on the move where the particle leaves a zone. Only
            // clearJustExitedGravitationalZone resets it.
            justExitedGravitationalZone = true;
        }
        affectedByGravitationalSphere = affected;
    }

    /**
     * Handles the block the particle is in: the component there (when it just entered it), then
     * the block itself.
     *
     * @return true if the particle goes on.
     */
    private boolean moveThroughBlock() {
        Block block = location.getBlock();
        // A move is half a block, so a particle often stays in a block for two updates. The
        // component there receives it only on the first.
        boolean enteredBlock = !isSameBlock(previousLocation, location);
        boolean crossedByComponent = false;

        if (enteredBlock) {
            IComponent component = area.getComponentFromLocation(block.getLocation());
            if (component != null) {
                LaserReceptionResult result = component.receiveLaser(this);
                if (receive(result)) {
                    return false;
                }
                // The component may let the particle through its block even when the block is
                // solid.
                crossedByComponent = result.isBlockCrossed();
            }
        }

        Material type = block.getType();
        if (crossedByComponent || isCrossable(block, type)) {
            ParticleTryToMoveThroughCrossableMaterialsEvent event = new ParticleTryToMoveThroughCrossableMaterialsEvent(this);
            Bukkit.getPluginManager().callEvent(event);
            // A cancelled move (e.g. a portal took the particle elsewhere) ends the particle here.
            return !event.isCancelled();
        }
        // Not cancelled on entry means the hit event was cancelled earlier, so the particle goes
        // on without a second event.
        if (!enteredBlock) {
            // Still in a block that a listener already let the particle through.
            return true;
        }

        ParticleTryToHitBlockEvent event = new ParticleTryToHitBlockEvent(this, block);
        Bukkit.getPluginManager().callEvent(event);
        // Cancelling the hit lets the particle through this block.
        if (event.isCancelled()) {
            return true;
        }
        if (pendingClampPoint != null) {
            // A listener took the particle elsewhere (portal) and set where its beam ends.
            return false;
        }
        LasersColor mirrorColor = BlockUtils.getMirrorColor(type);
        if (mirrorColor != null) {
            reflectOnMirrorBlock(mirrorColor);
        } else {
            // A solid non-mirror block ends the beam where the step meets the block. When the step
            // does not meet it, the beam ends at the current location.
            pendingClampPoint = computeBlockMeeting(block.getX(), block.getY(), block.getZ()).getLocation();
        }
        return false;
    }

    /**
     * Air, light blocks, non-solid blocks, the solid materials lasers cross (glass) and the blocks
     * of the portal the particle came out of let the particle through.
     */
    private boolean isCrossable(Block block, Material type) {
        // Footprint entries are block locations, so the check is by the block's own location.
        return BlockUtils.isLightOrVoid(type)
                || !type.isSolid()
                || CrossableMaterials.getInstance().getParticleCrossableMaterials().contains(type)
                || portalExitFootprint.contains(block.getLocation());
    }

    /**
     * Applies what a component or a cube does with the particle.
     *
     * @return true if the particle is stopped.
     */
    private boolean receive(LaserReceptionResult result) {
        // A component or cube that does not receive the particle lets it go on untouched.
        if (!result.isLaserReceived()) {
            return false;
        }
        Location collisionPoint = result.getCollisionPoint();
        if (collisionPoint != null) {
            pendingClampPoint = collisionPoint;
        }
        for (LaserParticle emitted : result.getEmittedParticles()) {
            // Each emitted particle joins its own area, which may differ from this one.
            LaserParticleUpdateService.getInstance().addLaserParticle(emitted.getArea(), emitted);
        }
        return true;
    }

    /**
     * The particle just entered a mirror block: it ends on the face it met, and the primary
     * colours it shares with the mirror leave from there, reflected (as on a mirror support; the
     * others are absorbed), unless it met the face head-on (then the laser stops). Where and how
     * a step meets the block depends only on the step, so it is kept in the area's reflection
     * cache.
     */
    private void reflectOnMirrorBlock(LasersColor mirrorColor) {
        // The key is built from the start of the step and the direction, and the result does not
        // depend on which mirror colour is met. Its result type is null, so it never equals a
        // cached value.
        ReflectionData key = new ReflectionData(previousLocation, direction);
        Map<ReflectionData, ReflectionData> cache = CacheUpdateService.getInstance().getBlocksReflectionCache(area);
        ReflectionData reflection = cache.get(key);
        if (reflection == null) {
            Block block = location.getBlock();
            reflection = computeBlockMeeting(block.getX(), block.getY(), block.getZ());
            CacheUpdateService.getInstance().putBlocksReflectionCache(area, key, reflection);
        }
        pendingClampPoint = reflection.getLocation();
        // Only the primaries shared by the laser and the mirror are reflected. A null merge leaves
        // nothing to reflect.
        Set<LasersColor> reflectedPrimaries = new HashSet<>(color.decompose());
        reflectedPrimaries.retainAll(mirrorColor.decompose());
        LasersColor reflectedColor = LasersColor.merge(reflectedPrimaries);
        // Head-on meetings and missed blocks still end the beam at the reflection location, but
        // nothing leaves from there.
        if (reflection.getResultType() == ReflectionResultType.REFLECTED && reflectedColor != null) {
            // A reflected particle has no source component, so its source id is -1.
            LaserParticle reflected = new LaserParticle(null, reflection.getLocation(), reflection.getDirection(),
                    reflectedColor, area, lightLevel, originSenderIds);
            LaserParticleUpdateService.getInstance().addLaserParticle(area, reflected);
        }
    }

    /**
     * Finds where the last step (previous location to location) enters the block whose lowest
     * corner is given, and the direction a mirror there would send the particle to.
     *
     * @return the meeting point and the reflected direction, REFLECTED; the meeting point and
     * the direction, ORTHOGONAL when the step meets the face head-on (within 5 degrees); the
     * location and the direction, NO_INTERSECTION when the step does not enter the block.
     */
    private ReflectionData computeBlockMeeting(int blockX, int blockY, int blockZ) {
        // Slab test on the unit block. Example: start (0.5, 0.5, 0.5), step (0.5, 0, 0), block (1,
        // 0, 0). On x, t1 = 1 and t2 = 3, so enter = 1 on the x face. The meeting is (1, 0.5,
        // 0.5), and the step is head-on, so the result is ORTHOGONAL.
        double[] start = {previousLocation.getX(), previousLocation.getY(), previousLocation.getZ()};
        double[] step = {direction.getX(), direction.getY(), direction.getZ()};
        double[] lowest = {blockX, blockY, blockZ};
        double enter = Double.NEGATIVE_INFINITY;
        double exit = Double.POSITIVE_INFINITY;
        int faceAxis = -1;
        for (int axis = 0; axis < 3; axis++) {
            // A step with no motion on an axis meets the block only if it already lies within that
            // slab.
            if (Math.abs(step[axis]) < 1e-12) {
                if (start[axis] < lowest[axis] || start[axis] > lowest[axis] + 1) {
                    return new ReflectionData(location, direction, ReflectionResultType.NO_INTERSECTION);
                }
                continue;
            }
            double t1 = (lowest[axis] - start[axis]) / step[axis];
            double t2 = (lowest[axis] + 1 - start[axis]) / step[axis];
            double near = Math.min(t1, t2);
            // The latest slab entry is the face actually crossed. faceAxis follows it.
            if (near > enter) {
                enter = near;
                faceAxis = axis;
            }
            exit = Math.min(exit, Math.max(t1, t2));
        }
        // The step must start outside the block and reach it.
        if (faceAxis < 0 || enter < 0 || enter > 1 || enter > exit) {
            return new ReflectionData(location, direction, ReflectionResultType.NO_INTERSECTION);
        }
        Location meeting = new Location(location.getWorld(),
                start[0] + enter * step[0], start[1] + enter * step[1], start[2] + enter * step[2]);
        double[] normal = new double[3];
        // The normal's sign does not matter: the test accepts the same or the opposite direction.
        normal[faceAxis] = 1;
        if (direction.isApproximatelySameOrOppositeDirection(new Direction(normal[0], normal[1], normal[2]))) {
            return new ReflectionData(meeting, direction, ReflectionResultType.ORTHOGONAL);
        }
        // Mirroring flips the step on the face axis. Example: step (0.5, 0, 0.25) meeting an x
        // face leaves as (-0.5, 0, 0.25).
        step[faceAxis] = -step[faceAxis];
        return new ReflectionData(meeting, new Direction(step[0], step[1], step[2]), ReflectionResultType.REFLECTED);
    }

    /**
     * Fires a hit event for each living entity (armor stands aside: components) around the
     * particle and lets the impact processor burn, hurt and push it.
     *
     * @return true if the particle goes on.
     */
    private boolean meetEntities(boolean damageFlag) {
        for (Entity entity : location.getWorld().getNearbyEntities(location,
                ENTITY_HIT_HALF_SIZE, ENTITY_HIT_HALF_SIZE, ENTITY_HIT_HALF_SIZE)) {
            // Armor stands are left out, so they never receive hit events.
            if (!(entity instanceof LivingEntity livingEntity) || entity instanceof ArmorStand || entity.isDead()) {
                continue;
            }
            ParticleTryToHitEntityEvent event = new ParticleTryToHitEntityEvent(this, livingEntity);
            Bukkit.getPluginManager().callEvent(event);
            boolean stopped = ParticleImpactProcessor.impact(event, damageFlag);
            // Every entity met overwrites this, whether or not it stops the particle.
            lastEntityUUID = livingEntity.getUniqueId();
            if (stopped) {
                // The beam ends at the particle's own location, not at the entity.
                pendingClampPoint = location.clone();
                return false;
            }
        }
        return true;
    }

    /**
     * Lights the particle's block (during the area's light cycle) and shows its dust when the
     * display mode uses particles.
     */
    private void showEffects() {
        if (IS_LASER_EMITS_LIGHT && lightLevel > 0) {
            Light lightBlockData = (Light) Material.LIGHT.createBlockData();
            // The level is capped at the light block's maximum.
            lightBlockData.setLevel(Math.min(lightLevel, lightBlockData.getMaximumLevel()));
            TemporaryBlockService.getInstance().refreshBlock(location, area.getAreaId(), TemporaryBlockType.LIGHT, lightBlockData);
        }
        if (LaserDisplayService.getInstance().isParticleEnabled()) {
            playEffect(location, Particle.REDSTONE, color.getBukkitColor());
        }
    }

    private static boolean isSameBlock(Location first, Location second) {
        return first.getBlockX() == second.getBlockX()
                && first.getBlockY() == second.getBlockY()
                && first.getBlockZ() == second.getBlockZ();
    }

    // endregion Update

    // region Effects

    /**
     * Shows a particle effect to the players around.
     *
     * @param location where to show it.
     * @param particle the particle.
     * @param offsetX  spread on x.
     * @param offsetY  spread on y.
     * @param offsetZ  spread on z.
     * @param speed    the particle speed.
     * @param count    how many particles.
     */
    public static void playEffect(Location location, Particle particle, double offsetX, double offsetY, double offsetZ,
                                  double speed, int count) {
        location.getWorld().spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, speed);
    }

    /**
     * Shows one coloured dust particle (e.g. {@link Particle#REDSTONE}) to the players around.
     *
     * @param location where to show it.
     * @param particle the dust particle.
     * @param color    its colour.
     */
    public static void playEffect(Location location, Particle particle, Color color) {
        // One particle, no spread and no speed. For dust, the extra argument must be DustOptions.
        location.getWorld().spawnParticle(particle, location, 1, 0, 0, 0, 0, new Particle.DustOptions(color, DUST_SIZE));
    }

    // endregion Effects

    // region Getters and setters

    /**
     * @return true if both particles have the same colour, direction and location.
     */
    public boolean isDuplicate(LaserParticle other) {
        // Exact equality of direction and location. Source, senders, light level and steps are not
        // compared.
        return color == other.color && direction.equals(other.direction) && location.equals(other.location);
    }

    /**
     * @return the id of the component that emitted the particle, -1 if none.
     */
    public int getSourceComponentId() {
        return sourceComponentId;
    }

    /**
     * @return the beam the particle belongs to.
     */
    public LaserBeam getBeam() {
        return beam;
    }

    /**
     * @param beam the beam the particle belongs to.
     */
    public void setBeam(LaserBeam beam) {
        this.beam = beam;
    }

    /**
     * @return the colour.
     */
    public LasersColor getColor() {
        return color;
    }

    /**
     * @return a copy of the direction.
     */
    public Direction getDirection() {
        return direction.clone();
    }

    /**
     * @return a copy of the location.
     */
    public Location getLocation() {
        return location.clone();
    }

    /**
     * @return a copy of the location before the last move, null before the first move.
     */
    public Location getPreviousLocation() {
        return previousLocation == null ? null : previousLocation.clone();
    }

    /**
     * @return the area the particle lives in.
     */
    public Area getArea() {
        return area;
    }

    /**
     * @return the light level of the blocks it crosses.
     */
    public int getLightLevel() {
        return lightLevel;
    }

    /**
     * @return the ids of the laser senders the particle comes from (unmodifiable).
     */
    public Set<Integer> getOriginSenderIds() {
        return originSenderIds;
    }

    /**
     * @return the UUID of the last entity the particle met, or null.
     */
    public UUID getLastEntityUUID() {
        return lastEntityUUID;
    }

    /**
     * @return true if a gravitational sphere bent the last move.
     */
    public boolean isAffectedByGravitationalSphere() {
        return affectedByGravitationalSphere;
    }

    /**
     * @return true if the particle left a gravitational zone and the rendering has not seen it.
     */
    public boolean hasJustExitedGravitationalZone() {
        return justExitedGravitationalZone;
    }

    /**
     * Marks the exit from a gravitational zone as seen.
     */
    public void clearJustExitedGravitationalZone() {
        justExitedGravitationalZone = false;
    }

    /**
     * @return where the beam of this stopped particle ends, or null.
     */
    public Location getPendingClampPoint() {
        return pendingClampPoint == null ? null : pendingClampPoint.clone();
    }

    /**
     * @param pendingClampPoint where the beam of this particle ends (a portal it entered...).
     */
    public void setPendingClampPoint(Location pendingClampPoint) {
        // Stored and returned as copies, so a caller cannot move the clamp point afterwards.
        this.pendingClampPoint = pendingClampPoint == null ? null : pendingClampPoint.clone();
    }

    /**
     * Forgets the clamp point once the rendering applied it.
     */
    public void clearPendingClampPoint() {
        pendingClampPoint = null;
    }

    /**
     * @param footprintBlocks the blocks of the portal the particle came out of: it crosses them.
     */
    public void setPortalExitFootprint(Set<Block> footprintBlocks) {
        Set<Location> footprint = new HashSet<>();
        for (Block block : footprintBlocks) {
            // Stored as block locations to match the lookup in isCrossable.
            footprint.add(block.getLocation());
        }
        this.portalExitFootprint = footprint;
    }

    // endregion Getters and setters
}
