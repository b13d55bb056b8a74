package eu.jaltano.component.emancipationgrid;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.area.service.area.AreaPlayerComputingService;
import eu.jaltano.common.items.ComponentType;
import eu.jaltano.component.AComponent;
import eu.jaltano.component.DetectionMode;
import eu.jaltano.component.IAreaComponent;
import eu.jaltano.component.IDetectionComponent;
import eu.jaltano.component.common.LaserReceptionResult;
import eu.jaltano.component.cubedistributor.Cube;
import eu.jaltano.component.cubedistributor.CubeManager;
import eu.jaltano.component.emancipationgrid.renderer.TileMeshRenderer;
import eu.jaltano.component.emancipationgrid.service.EmancipationGridService;
import eu.jaltano.laser.LaserParticle;

import java.util.Collection;
import java.util.Collections;
import java.util.OptionalDouble;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * The Emancipation Grid is an IDetectionComponent AND an IAreaComponent whose
 * bounding box is defined by two corner locations. Internally it extends
 * {@link AComponent} like any other component, but its
 * {@code componentLocation} plays the role of the AABB min corner and a
 * {@code vectorFromMinToMax} vector closes the rectangular volume.
 *
 * When the condition `min <= nbActivated <= max` is satisfied the component is
 * "activated" — its renderer spawns the grid and the configured in-place
 * effects fire once at the transition.
 */
public final class EmancipationGrid extends AComponent
    implements IDetectionComponent, IAreaComponent {

  /** Maximum number of grid blocks in its plane (4 tiles each, 400 at most). */
  public static final int MAX_IN_PLANE_BLOCKS = 100;

  /**
   * Vector from the AABB min corner (which doubles as {@code componentLocation}) to the AABB max
   * corner. Stored alongside the inherited base location so a single Component row is enough to
   * reconstruct the full AABB.
   */
  private final Vector vectorFromMinToMax;

  // Effect flags — at least one must be true and death excludes teleport
  // (repaired on load otherwise).
  private boolean destroyCubes;
  private boolean destroyPortals;
  private boolean death;
  private boolean teleportToAreaSpawn;

  // IDetectionComponent state.
  private int min;
  private int max;
  private DetectionMode mode;
  private int nbActivated;

  // Required by IDetectionComponent.
  private int targetActivableComponentId = -1;
  private boolean targetActivableInverted = false;
  private int minStateHoldTicks = 0;
  private int minConditionMetTicks = 0;

  /**
   * In-memory activation state. The renderer only runs while the grid is "on". Updated by
   * setActivated(boolean).
   */
  private boolean activated = false;

  /** Lazily-built renderer. Null until first activation. */
  private transient TileMeshRenderer renderer;

  /**
   * Constructor. Executed when loading from database.
   *
   * @param area area
   * @param componentId component id
   * @param minLocation AABB min corner (also used as componentLocation)
   * @param vectorFromMinToMax vector from AABB min to AABB max corner
   * @param min IDetectionComponent min
   * @param max IDetectionComponent max
   * @param mode detection mode
   * @param destroyCubes whether to destroy cubes on activation
   * @param destroyPortals whether to destroy portals on activation
   * @param death whether to kill players on activation
   * @param teleportToAreaSpawn whether to teleport players to area spawn on activation
   */
  public EmancipationGrid(Area area, int componentId, Location minLocation,
      Vector vectorFromMinToMax, int min, int max, DetectionMode mode,
      boolean destroyCubes, boolean destroyPortals, boolean death, boolean teleportToAreaSpawn) {
    // The loaded minimum corner becomes componentLocation, so every AABB calculation is based on
    // it.
    super(area, componentId, minLocation, ComponentType.EMANCIPATION_GRID);
    this.vectorFromMinToMax = vectorFromMinToMax;
    this.min = min;
    this.max = max;
    this.mode = mode;
    // -1 marks the count as not yet computed; activateComponent sets it to 0.
    this.nbActivated = -1;
    this.destroyCubes = destroyCubes;
    this.destroyPortals = destroyPortals;
    this.death = death;
    this.teleportToAreaSpawn = teleportToAreaSpawn;
    // A stored tuple that has no effect enabled, or that combines death with teleport, is replaced
    // by the defaults instead of being rejected.
    if (isPersistedStateInvalid()) {
      resetToDefaults();
      JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.WARNING,
          "Emancipation Grid {0} in area {1} had invalid persisted state — auto-repaired to defaults.",
          new Object[] {componentId, area.getAreaId()});
      // If the write fails, loading still succeeds with the repaired values in memory, and the
      // next setter that calls dbUpdate saves them.
      try {
        dbUpdate();
      } catch (RuntimeException ex) {
        JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.SEVERE,
            "Emancipation Grid {0}: failed to persist auto-repaired state. Will retry on next update.",
            componentId);
      }
    }
  }

  /** Returns true if the persisted effect-flag tuple violates the invariants. */
  private boolean isPersistedStateInvalid() {
    boolean noneChecked = !destroyCubes && !destroyPortals && !death && !teleportToAreaSpawn;
    // Killing and teleporting the same player are mutually exclusive outcomes.
    boolean mutualExclusionViolated = death && teleportToAreaSpawn;
    return noneChecked || mutualExclusionViolated;
  }

  /** Resets all effect toggles to the default. */
  private void resetToDefaults() {
    // The defaults destroy cubes and portals and leave players unharmed, which meets both
    // invariants.
    this.destroyCubes = true;
    this.destroyPortals = true;
    this.death = false;
    this.teleportToAreaSpawn = false;
  }

  /**
   * Constructor. Executed when creating a new component.
   *
   * @param area area
   * @param minLoc AABB min location
   * @param maxLoc AABB max location
   */
  public EmancipationGrid(Area area, Location minLoc, Location maxLoc) {
    super(area, minLoc, ComponentType.EMANCIPATION_GRID);
    // The vector is not normalised, so min-to-max may hold negative components, and every bounds
    // check takes min/max per axis.
    this.vectorFromMinToMax = maxLoc.toVector().subtract(minLoc.toVector());
    // Default to min=1, max=Integer.MAX_VALUE: the condition is met as soon
    // as nbActivated reaches 1.
    this.min = 1;
    this.max = Integer.MAX_VALUE;
    this.mode = DetectionMode.DETECTION_PLAYERS;
    this.nbActivated = -1;
    this.destroyCubes = true;
    this.destroyPortals = true;
    this.death = false;
    this.teleportToAreaSpawn = false;
    this.dbCreate();
  }

  // -----------------------------------------------------------------------
  // AABB helpers
  // -----------------------------------------------------------------------

  /** @return the AABB min corner (this.componentLocation). */
  public Location getAabbMinLocation() {
    return this.componentLocation.clone();
  }

  /** @return the AABB max corner (min + vectorFromMinToMax). */
  public Location getAabbMaxLocation() {
    return this.componentLocation.clone().add(this.vectorFromMinToMax);
  }

  /** @return a defensive copy of the min-to-max vector. */
  public Vector getVectorFromMinToMax() {
    return this.vectorFromMinToMax.clone();
  }

  /**
   * @return {@code true} iff at least one of the three axes has zero extent (i.e. the grid is one
   *     block thick along at least one axis).
   */
  public boolean hasFlatAxis() {
    // A zero-extent axis still spans one block, because the bounds include both end blocks.
    return vectorFromMinToMax.getBlockX() == 0
        || vectorFromMinToMax.getBlockY() == 0
        || vectorFromMinToMax.getBlockZ() == 0;
  }

  /**
   * @return {@code true} iff the death or teleport effects are enabled.
   */
  public boolean hasPlayerAffectingEffect() {
    return death || teleportToAreaSpawn;
  }

  /**
   * @return {@code true} iff the block of {@code location} is inside the closed AABB.
   */
  public boolean aabbContains(Location location) {
    if (location == null || location.getWorld() == null) {
      return false;
    }
    Location aabbMin = getAabbMinLocation();
    // An AABB without a world matches a location in any world.
    if (aabbMin.getWorld() != null && !aabbMin.getWorld().equals(location.getWorld())) {
      return false;
    }
    Location aabbMax = getAabbMaxLocation();
    // Taking min/max per axis makes the check independent of which corner is larger.
    int minX = Math.min(aabbMin.getBlockX(), aabbMax.getBlockX());
    int minY = Math.min(aabbMin.getBlockY(), aabbMax.getBlockY());
    int minZ = Math.min(aabbMin.getBlockZ(), aabbMax.getBlockZ());
    int maxX = Math.max(aabbMin.getBlockX(), aabbMax.getBlockX());
    int maxY = Math.max(aabbMin.getBlockY(), aabbMax.getBlockY());
    int maxZ = Math.max(aabbMin.getBlockZ(), aabbMax.getBlockZ());
    int x = location.getBlockX();
    int y = location.getBlockY();
    int z = location.getBlockZ();
    // The bounds are inclusive block coordinates; for example, corners x=2 and x=4 contain blocks
    // 2, 3 and 4.
    return x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
  }

  /**
   * @return {@code true} iff the configured AABB contains the current area-spawn location.
   */
  public boolean aabbCoversAreaSpawn() {
    Location spawn = getArea().getAreaCheckpointLocation();
    return aabbContains(spawn);
  }

  /**
   * Squared distance from {@code location} to the nearest face/corner/edge of the configured AABB.
   * Returns 0 when the location is inside the AABB.
   */
  public double distanceSquaredToAabb(Location location) {
    if (location == null || location.getWorld() == null) {
      return Double.POSITIVE_INFINITY;
    }
    Location aabbMin = getAabbMinLocation();
    if (aabbMin.getWorld() != null && !aabbMin.getWorld().equals(location.getWorld())) {
      return Double.POSITIVE_INFINITY;
    }
    Location aabbMax = getAabbMaxLocation();
    double minX = Math.min(aabbMin.getBlockX(), aabbMax.getBlockX());
    double minY = Math.min(aabbMin.getBlockY(), aabbMax.getBlockY());
    double minZ = Math.min(aabbMin.getBlockZ(), aabbMax.getBlockZ());
    // The +1.0 turns the maximum block index into its far face; for example, blocks 2..4 span x
    // from 2.0 to 5.0.
    double maxX = Math.max(aabbMin.getBlockX(), aabbMax.getBlockX()) + 1.0;
    double maxY = Math.max(aabbMin.getBlockY(), aabbMax.getBlockY()) + 1.0;
    double maxZ = Math.max(aabbMin.getBlockZ(), aabbMax.getBlockZ()) + 1.0;
    // Each axis contributes only the distance outside its slab, so a point inside gives 0.
    double dx = Math.max(0.0, Math.max(minX - location.getX(), location.getX() - maxX));
    double dy = Math.max(0.0, Math.max(minY - location.getY(), location.getY() - maxY));
    double dz = Math.max(0.0, Math.max(minZ - location.getZ(), location.getZ() - maxZ));
    return dx * dx + dy * dy + dz * dz;
  }

  /**
   * Returns {@code true} if the segment from {@code from} to {@code to} intersects the configured
   * AABB (slab method). The segment endpoints count — a segment that starts inside the AABB
   * returns true. Each axis is treated independently against the AABB's closed bounds; corner,
   * edge, and face intersections all return true.
   *
   * @param from segment origin
   * @param to segment terminus
   * @return true when the segment touches the AABB
   */
  public boolean segmentIntersectsAabb(Vector from, Vector to) {
    if (from == null || to == null) {
      return false;
    }
    Vector direction = to.clone().subtract(from);
    OptionalDouble t = rayEntryDistance(from, direction);
    // t is measured in units of the segment length, so t≤1 means the entry lies between from and
    // to; the epsilon keeps an entry exactly at the endpoint.
    return t.isPresent() && t.getAsDouble() <= 1.0 + 1.0e-9;
  }

  /**
   * Distance along {@code direction} at which a forward ray starting at {@code origin} enters the
   * configured AABB, or empty when the ray misses the box (or only touches it before {@code t=0}).
   *
   * @param origin ray origin
   * @param direction ray direction (need not be normalised — the returned distance is in the same
   *     units as {@code direction}'s length)
   * @return the entry distance {@code t >= 0}, or empty if no forward intersection exists
   */
  public OptionalDouble rayEntryDistance(Vector origin, Vector direction) {
    if (origin == null || direction == null) {
      return OptionalDouble.empty();
    }
    Location aabbMinLoc = getAabbMinLocation();
    Location aabbMaxLoc = getAabbMaxLocation();
    double minX = Math.min(aabbMinLoc.getBlockX(), aabbMaxLoc.getBlockX());
    double minY = Math.min(aabbMinLoc.getBlockY(), aabbMaxLoc.getBlockY());
    double minZ = Math.min(aabbMinLoc.getBlockZ(), aabbMaxLoc.getBlockZ());
    // The upper bounds are the far faces of the last blocks, matching distanceSquaredToAabb.
    double maxX = Math.max(aabbMinLoc.getBlockX(), aabbMaxLoc.getBlockX()) + 1.0;
    double maxY = Math.max(aabbMinLoc.getBlockY(), aabbMaxLoc.getBlockY()) + 1.0;
    double maxZ = Math.max(aabbMinLoc.getBlockZ(), aabbMaxLoc.getBlockZ()) + 1.0;
    return intersectAabbForward(
        origin.getX(), origin.getY(), origin.getZ(),
        direction.getX(), direction.getY(), direction.getZ(),
        minX, minY, minZ, maxX, maxY, maxZ);
  }

  /**
   * Slab-method forward ray vs AABB intersection. Returns the entry distance {@code t >= 0}, or
   * empty if the ray misses (or only intersects at {@code t < 0}). Numerically tolerant of
   * zero-direction axes — a ray running parallel to a face is treated as on-face, not as a miss
   * unless it lies outside the slab.
   */
  private static OptionalDouble intersectAabbForward(
      double ox, double oy, double oz,
      double dx, double dy, double dz,
      double minX, double minY, double minZ,
      double maxX, double maxY, double maxZ) {
    double tMin = Double.NEGATIVE_INFINITY;
    double tMax = Double.POSITIVE_INFINITY;
    double[] o = {ox, oy, oz};
    double[] d = {dx, dy, dz};
    double[] mn = {minX, minY, minZ};
    double[] mx = {maxX, maxY, maxZ};
    for (int i = 0; i < 3; i++) {
      // An axis with almost no direction never crosses its slab, so the origin has to lie within
      // it already, or the ray misses.
      if (Math.abs(d[i]) < 1.0e-9) {
        if (o[i] < mn[i] || o[i] > mx[i]) {
          return OptionalDouble.empty();
        }
        continue;
      }
      // Entry and exit parameters of this axis; they are swapped when the direction is negative.
      double t1 = (mn[i] - o[i]) / d[i];
      double t2 = (mx[i] - o[i]) / d[i];
      if (t1 > t2) {
        double tmp = t1;
        t1 = t2;
        t2 = tmp;
      }
      if (t1 > tMin) {
        tMin = t1;
      }
      if (t2 < tMax) {
        tMax = t2;
      }
      // The slab intervals do not overlap, so no point lies inside all three slabs.
      if (tMin > tMax) {
        return OptionalDouble.empty();
      }
    }
    // The whole box lies behind the origin.
    if (tMax < 0.0) {
      return OptionalDouble.empty();
    }
    // A ray that starts inside the box reports 0 rather than a negative entry.
    return OptionalDouble.of(Math.max(tMin, 0.0));
  }

  // -----------------------------------------------------------------------
  // IAreaComponent
  // -----------------------------------------------------------------------

  @Override
  public Location getMinLocation() {
    return getAabbMinLocation();
  }

  @Override
  public Location getMaxLocation() {
    return getAabbMaxLocation();
  }

  // -----------------------------------------------------------------------
  // Effect toggles (persistent — fired once at activation transition)
  // -----------------------------------------------------------------------

  public boolean isDestroyCubes() {
    return destroyCubes;
  }

  public void setDestroyCubes(boolean destroyCubes) {
    this.destroyCubes = destroyCubes;
    dbUpdate();
  }

  public boolean isDestroyPortals() {
    return destroyPortals;
  }

  public void setDestroyPortals(boolean destroyPortals) {
    this.destroyPortals = destroyPortals;
    dbUpdate();
  }

  public boolean isDeath() {
    return death;
  }

  public void setDeath(boolean death) {
    this.death = death;
    dbUpdate();
  }

  public boolean isTeleportToAreaSpawn() {
    return teleportToAreaSpawn;
  }

  public void setTeleportToAreaSpawn(boolean teleportToAreaSpawn) {
    this.teleportToAreaSpawn = teleportToAreaSpawn;
    dbUpdate();
  }

  // -----------------------------------------------------------------------
  // IDetectionComponent
  // -----------------------------------------------------------------------

  @Override
  public int getMax() {
    return max;
  }

  @Override
  public void setMax(int max) {
    this.max = max;
    dbUpdate();
  }

  @Override
  public int getMin() {
    return min;
  }

  @Override
  public void setMin(int min) {
    this.min = min;
    dbUpdate();
  }

  @Override
  public void setNbActivated(int nbActivated) {
    if (nbActivated != this.nbActivated) {
      this.nbActivated = nbActivated;
      this.showOrUpdateComponent();
    }
  }

  @Override
  public DetectionMode getDetectionMode() {
    return mode;
  }

  @Override
  public void changeMode(DetectionMode mode) {
    // Modes that depend on a laser sender or on areas are refused, because this grid counts
    // neither.
    if (!mode.isSpecificToLaserSender() && !mode.isSpecificToAreas()) {
      this.mode = mode;
      dbUpdate();
    } else {
      throw new UnsupportedOperationException();
    }
  }

  // targetActivableComponentId / targetActivableInverted / min-max ticks are
  // interface-required; they are exposed as simple persistent values.

  @Override
  public int getTargetActivableComponentId() {
    return targetActivableComponentId;
  }

  @Override
  public void setTargetActivableComponentId(int id) {
    this.targetActivableComponentId = id;
    dbUpdate();
  }

  @Override
  public boolean isTargetActivableInverted() {
    return targetActivableInverted;
  }

  @Override
  public void setTargetActivableInverted(boolean inverted) {
    this.targetActivableInverted = inverted;
    dbUpdate();
  }

  @Override
  public int getMinStateHoldTicks() {
    return minStateHoldTicks;
  }

  @Override
  public void setMinStateHoldTicks(int ticks) {
    // Clamped to 0..999, so for example 1500 becomes 999 and -5 becomes 0.
    this.minStateHoldTicks = Math.max(0, Math.min(999, ticks));
    showOrUpdateComponent();
    dbUpdate();
  }

  @Override
  public int getMinConditionMetTicks() {
    return minConditionMetTicks;
  }

  @Override
  public void setMinConditionMetTicks(int ticks) {
    this.minConditionMetTicks = Math.max(0, Math.min(999, ticks));
    showOrUpdateComponent();
    dbUpdate();
  }

  @Override
  public boolean isActivated() {
    return activated;
  }

  @Override
  public boolean isConditionMet() {
    // A permanently enabled grid ignores the count entirely.
    if (mode == DetectionMode.PERMANENTLY_ENABLED) {
      return true;
    }
    // With the creation defaults 1..MAX_VALUE, a count of 1 or more meets the condition, while the
    // initial -1 never does.
    return min <= nbActivated && nbActivated <= max;
  }

  @Override
  public void setActivated(boolean activated) {
    // Returning early keeps the effects and renderer start from firing again while the grid stays
    // on.
    if (this.activated == activated) {
      return;
    }
    boolean transitioningOnState = activated && !this.activated;
    boolean transitioningOffState = !activated && this.activated;
    this.activated = activated;
    this.showOrUpdateComponent();
    if (transitioningOnState) {
      startRenderer();
      // The effects run only on the off-to-on edge, so a player standing in the grid is affected
      // once per activation.
      applyInPlaceActivationEffects();
    } else if (transitioningOffState) {
      stopRenderer();
    }
  }

  /**
   * Lazily creates and starts the grid renderer.
   */
  private void startRenderer() {
    if (this.renderer == null) {
      this.renderer = new TileMeshRenderer(this);
    }
    this.renderer.start();
  }

  /**
   * Stops and discards the grid renderer (if any). Called on the
   * activated -> deactivated transition and when the component is deleted.
   */
  public void stopRenderer() {
    if (this.renderer != null) {
      this.renderer.stop();
      // The renderer is discarded, so the next activation builds a fresh one.
      this.renderer = null;
    }
  }

  /**
   * Ticks the grid renderer. No-op when the grid is not in the activated
   * state or the renderer has not been started yet.
   */
  public void tickRenderer() {
    // The activated check stops ticks between stop and a rebuild.
    if (this.renderer != null && this.activated) {
      this.renderer.tick();
    }
  }

  /**
   * Returns the display UUIDs that the renderer currently uses for this grid.
   * Empty when the renderer is not running.
   */
  public Collection<UUID> getDisplayUuids() {
    if (this.renderer == null) {
      return Collections.emptySet();
    }
    return this.renderer.getDisplayUuids();
  }

  /**
   * Iterates the area for cubes and active players whose location falls
   * inside the AABB and applies the configured in-place effects. Called
   * exactly once on each transition into the activated state.
   */
  private void applyInPlaceActivationEffects() {
    EmancipationGridService service = EmancipationGridService.getInstance();
    if (isDestroyCubes()) {
      // Only cubes are handled in place here; the destroyPortals flag is not read in this method.
      for (Cube cube : CubeManager.getInstance().getCubesInArea(this.getArea().getAreaId())) {
        if (aabbContains(cube.getLocation())) {
          service.applyDestroyCubesEffect(cube, this);
        }
      }
    }
    // Players are scanned only when an effect targets them, and the service chooses between death
    // and teleport.
    if (isDeath() || isTeleportToAreaSpawn()) {
      for (Player p : AreaPlayerComputingService.getInstance().getActivePlayers(this.getArea().getAreaId())) {
        if (p != null && aabbContains(p.getLocation())) {
          service.applyEffectsOnPlayer(p, this);
        }
      }
    }
  }

  @Override
  public void activateComponent() {
    // The count is reset without touching the activated state; the next detection update decides
    // it.
    this.nbActivated = 0;
  }

  @Override
  public void deactivateComponent() {
    this.nbActivated = 0;
    // setActivated(false) also stops the renderer, so a deactivated area leaves no grid displays
    // behind.
    setActivated(false);
  }

  @Override
  public void deleteComponent() {
    // The renderer is stopped first so its displays are removed before the component row is gone.
    stopRenderer();
    super.deleteComponent();
  }

  // -----------------------------------------------------------------------
  // IComponent rendering — neither armor stands nor blocks are rendered.
  // The renderer is lifecycle-managed: started on the on-state edge,
  // stopped on the off-state edge or on deletion.
  // -----------------------------------------------------------------------

  @Override
  public void showOrUpdateComponent() {
    // No-op — the active grid is drawn by TileMeshRenderer.
  }

  // -----------------------------------------------------------------------
  // Laser interaction — none, but a LaserReceptionResult is still reported.
  // -----------------------------------------------------------------------

  @Override
  public LaserReceptionResult receiveLaser(LaserParticle laserParticle) {
    // The grid never stops a laser; the second flag is passed through unchanged to the reception
    // result.
    return new LaserReceptionResult(false, true);
  }

}
