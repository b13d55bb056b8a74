package eu.jaltano.component.portal;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.service.area.AreaPlayerComputingService;
import eu.jaltano.common.temporaryblock.BlockPos;
import eu.jaltano.common.temporaryblock.service.TemporaryBlockService;
import eu.jaltano.component.portal.event.AfterPlayerPortalTeleportEvent;
import eu.jaltano.component.portal.event.BeforePlayerPortalTeleportEvent;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * Handles detection and execution of player teleportation for portals.
 *
 * <h3>Detection algorithm</h3>
 * <ol>
 *   <li>Only areas containing portals and containing the player are inspected.</li>
 *   <li>Plane-crossing test: segment (from, to) crosses the portal's detection plane
 *       within the portal bounds.</li>
 *   <li>Floor portals: plane-crossing OR horizontal transition (feet close to the
 *       portal height, moving from outside the footprint into it).</li>
 *   <li>Wall/ceiling: plane-crossing only.</li>
 *   <li>Diagonal ramps: plane-crossing + the movement must be directed against the
 *       ramp normal, and steeply enough (squared approach component greater than
 *       a tenth of the squared movement length).</li>
 * </ol>
 *
 * <h3>Teleportation</h3>
 * <ul>
 *   <li>Position-locked immunity is checked before running the detector.</li>
 *   <li>Position: displayCenter + exitNormal × offset (1.8 for ceilings and
 *       downward-facing ramps, 0.6 otherwise), then adjusted around managed
 *       temporary blocks.</li>
 *   <li>Yaw/pitch converted from the entry look frame to the exit look frame.</li>
 *   <li>Velocity boosted by VELOCITY_MULTIPLIER (clamped to 2.0).</li>
 * </ul>
 */
public class PortalTeleportationService {

    private static PortalTeleportationService INSTANCE;

    /**
     * The velocity multiplier applied to the player after teleportation.
     * Configurable via portal_velocity_multiplier (default 1.0, clamped to [1.0, 2.0]).
     * Values below 1.0 are clamped to 1.0, so portals never remove momentum from the player.
     */
    private static final double VELOCITY_MULTIPLIER =
            Math.max(1.0, Math.min(2.0,
                    JaltaNoPlugin.getInstance().getConfig()
                            .getDouble("portal_velocity_multiplier", 1.0)));

    /**
     * Constant additive velocity applied on top of the entry speed, along the
     * exit normal, when exiting a portal. Only applied when the entry speed is at or
     * above {@link #EXIT_IMPULSE_THRESHOLD}; smaller speeds get no impulse.
     * Configurable via {@code portal_exit_impulse} (default 0.2, clamped to [0.0, 2.0]).
     */
    private static final double EXIT_IMPULSE =
            Math.max(0.0, Math.min(2.0,
                    JaltaNoPlugin.getInstance().getConfig()
                            .getDouble("portal_exit_impulse", 0.2)));

    /**
     * Speed threshold above which {@link #EXIT_IMPULSE} is applied. Below this
     * value, exit speed = entry speed × VELOCITY_MULTIPLIER.
     * Above it, the impulse is added on top. Configurable via
     * {@code portal_exit_impulse_threshold} (default 0.4, clamped to [0.0, 5.0]).
     */
    private static final double EXIT_IMPULSE_THRESHOLD =
            Math.max(0.0, Math.min(5.0,
                    JaltaNoPlugin.getInstance().getConfig()
                            .getDouble("portal_exit_impulse_threshold", 0.4)));

    /**
     * Entry speed quantization step. The entry speed is snapped to the nearest
     * multiple of this value. Set to 0 to disable. Configurable via
     * {@code portal_entry_speed_quantization} (default 0.2, clamped to [0.0, 5.0]).
     */
    private static final double ENTRY_SPEED_QUANTIZATION =
            Math.max(0.0, Math.min(5.0,
                    JaltaNoPlugin.getInstance().getConfig()
                            .getDouble("portal_entry_speed_quantization", 0.2)));

    /**
     * Entry speed threshold above which quantization is applied. Below this,
     * the exact measured speed is used.
     */
    private static final double ENTRY_SPEED_QUANTIZATION_THRESHOLD =
            Math.max(0.0, Math.min(5.0,
                    JaltaNoPlugin.getInstance().getConfig()
                            .getDouble("portal_entry_speed_quantization_threshold", 0.4)));

    /** Maximum vertical tolerance for a floor portal (regular walking). */
    private static final double FLOOR_ENTRY_NORMAL_MAX = 0.5;

    /** Maximum vertical tolerance for a floor portal when sneaking. */
    private static final double FLOOR_ENTRY_SNEAK_MAX = 1.5;

    /**
     * Maximum height of a stack of managed temporary blocks the exit can be
     * lifted over.
     */
    private static final int EXIT_LIFT_MAX_BLOCKS = 8;

    /** Distance of the detection plane from the portal surface, along the normal. */
    private static final float DETECTION_DEPTH = 0.4F;

    /** Vertical offset from the feet to the middle of the player's body. */
    private static final double PLAYER_CENTER_Y_OFFSET = 0.9;

    /** Height of the player's bounding box. */
    private static final double PLAYER_BBOX_HEIGHT = 1.8;

    /** Half extent of the portal trigger zone along the long axis. */
    private static final float PLAYER_HITBOX_HALF_HEIGHT = 1.3F;

    /** Half extent of the portal trigger zone along the short axis. */
    private static final float PLAYER_HITBOX_HALF_WIDTH = 0.8F;

    private PortalTeleportationService() {
    }

    public static PortalTeleportationService getInstance() {
        // The lazy creation is not synchronized, so it assumes access from a single thread.
        if (INSTANCE == null) {
            INSTANCE = new PortalTeleportationService();
        }
        return INSTANCE;
    }

    /**
     * Attempts to teleport a player who moved from {@code from} to {@code to}.
     *
     * @param player the player being evaluated
     * @param from   position before this movement
     * @param to     position after this movement
     * @return true if the player was teleported, false otherwise
     */
    public boolean tryTeleportPlayer(Player player, Location from, Location to) {
        Set<Integer> areaIdsWithPortals = PortalManager.getInstance().getAreaIdsWithPortals();
        // This is a fast exit for the common case where no area has any portal.
        if (areaIdsWithPortals.isEmpty()) {
            return false;
        }
        UUID playerId = player.getUniqueId();
        for (int areaId : areaIdsWithPortals) {
            if (!AreaPlayerComputingService.getInstance()
                    .getPlayersInsideAreaPerAreaId(areaId).contains(player)) {
                continue;
            }
            List<Portal> portals = PortalManager.getInstance().getPortalsInArea(areaId);
            for (Portal portal : portals) {
                // Immunity is checked before detection, so a player standing on the portal they
                // just arrived through is not sent back through it.
                if (PortalTeleportationManager.getInstance().isPositionallyImmune(playerId, portal, to)) {
                    continue;
                }
                if (!detectPortalEntry(player, from, to, portal)) {
                    continue;
                }
                Portal linkedPortal = portal.getLinkedPortal();
                // An unlinked portal is skipped without teleporting, and the scan moves on to the
                // remaining portals.
                if (linkedPortal == null) {
                    continue;
                }
                Vector estimatedVelocity = PortalTeleportationManager.getInstance().getEstimatedVelocity(player.getUniqueId());
                boolean success = teleportPlayer(player, portal, linkedPortal, estimatedVelocity);
                // The first successful teleport ends the scan. A cancelled or failed teleport lets
                // the other portals in the same and later areas still be tried.
                if (success) {
                    return true;
                }
            }
        }
        return false;
    }

    // -------------------------------------------------------------------------
    // Detection
    // -------------------------------------------------------------------------

    /**
     * Detection entry point. Dispatches to the appropriate sub-check depending
     * on the portal's {@link PortalSurfaceKind}.
     */
    private boolean detectPortalEntry(Player player, Location from, Location to, Portal portal) {
        PortalSurfaceKind kind = portal.getSurfaceKind();

        if (kind == PortalSurfaceKind.FLOOR) {
            // Either test can trigger a floor portal. The horizontal test catches walking onto a
            // portal laid flat, where the feet may never go from above the detection plane to
            // below it.
            return checkPlaneCrossingEntry(from, to, portal)
                    || checkFloorPortalHorizontalEntry(from, to, portal, player);
        }

        // Wall, ceiling and diagonal portals have no horizontal-entry fallback, so the plane
        // crossing is mandatory for them.
        if (!checkPlaneCrossingEntry(from, to, portal)) {
            return false;
        }

        if (kind == PortalSurfaceKind.DIAGONAL) {
            // Additional check: the movement must go against the ramp normal,
            // and steeply enough relative to the total movement.
            Vector normal = portal.getNormalVector();
            Vector moveDelta = to.toVector().subtract(from.toVector());
            // The normal is negated so that approach is positive when the player moves into the
            // ramp surface.
            double approach = moveDelta.dot(normal.clone().multiply(-1));
            // Squaring both sides keeps the length comparison free of a square root. The test
            // amounts to the approach component being more than about 0.316 of the movement
            // length, so a mostly sideways slide along a ramp does not trigger it. Example: a move
            // of (1, 0, 0) against a normal of (-0.3, 0.95, 0) gives approach 0.3, and 0.09 < 0.1,
            // so it is rejected.
            return approach > 0 && (approach * approach) > (0.1 * moveDelta.dot(moveDelta));
        }

        return true;
    }

    /**
     * Detects a crossing event: the segment (from, to) crosses the detection plane
     * from its front side to its back side AND the intersection point is within the
     * portal bounds.
     * The detection plane is placed DETECTION_DEPTH in front of the portal surface,
     * along its normal.
     * <p>
     * The check uses a reference point shifted vertically from the player's feet
     * depending on the surface kind (see {@link #getReferencePointYOffset}).
     */
    private boolean checkPlaneCrossingEntry(Location from, Location to, Portal portal) {
        Location displayCenter = portal.getDisplayCenter();
        Vector normal          = portal.getNormalVector();
        Vector detectionPlaneCenter = displayCenter.toVector().add(normal.clone().multiply(DETECTION_DEPTH));

        // The reference point is shifted from the feet to whichever part of the body meets the
        // surface first: the middle for walls, the head for ceilings and downward-facing ramps,
        // and the feet for floors.
        double refYOffset = getReferencePointYOffset(portal);
        Vector fromRef = from.toVector().add(new Vector(0, refYOffset, 0));
        Vector toRef   = to.toVector().add(new Vector(0, refYOffset, 0));

        double dFrom = fromRef.clone().subtract(detectionPlaneCenter).dot(normal);
        double dTo   = toRef.clone().subtract(detectionPlaneCenter).dot(normal);

        // Only a front-to-back crossing counts. A segment that starts on or behind the plane, or
        // that ends still in front of it, is rejected, so leaving through the back of a portal
        // never triggers it.
        if (dFrom <= 0 || dTo > 0) {
            return false;
        }

        // dFrom > 0 and dTo <= 0 here, so the denominator is strictly positive and t lies in (0,
        // 1]. Example: dFrom = 0.3 and dTo = -0.1 give t = 0.75, three quarters of the way from
        // fromRef to toRef.
        double t = dFrom / (dFrom - dTo);
        Vector crossingPoint = fromRef.clone().add(toRef.clone().subtract(fromRef).multiply(t));

        return isWithinPortalBounds(crossingPoint, portal);
    }

    /**
     * Returns the vertical offset from the player's feet of the reference point
     * used by detection: the middle of the body for walls, the top of the
     * bounding box for ceilings and downward-facing ramps, the feet otherwise.
     */
    private static double getReferencePointYOffset(Portal portal) {
        return switch (portal.getSurfaceKind()) {
            case WALL -> PLAYER_CENTER_Y_OFFSET;
            case CEILING -> PLAYER_BBOX_HEIGHT;
            case FLOOR -> 0.0;
            // Downward-facing ramps are treated like ceilings and use the top of the bounding box
            // as the reference point.
            case DIAGONAL -> portal.getNormalVector().getY() < 0
                    ? PLAYER_BBOX_HEIGHT
                    : 0.0;
        };
    }

    /**
     * Floor-portal horizontal entry check. Triggers when:
     *
     * <ul>
     *   <li>the feet Y at {@code to} is within {@link #FLOOR_ENTRY_NORMAL_MAX} of the
     *       portal center Y, or up to {@link #FLOOR_ENTRY_SNEAK_MAX} above it while
     *       sneaking;</li>
     *   <li>the horizontal position at {@code to} is inside the portal bounds;</li>
     *   <li>the horizontal position at {@code from} is outside those bounds.</li>
     * </ul>
     */
    private boolean checkFloorPortalHorizontalEntry(Location from, Location to, Portal portal, Player player) {
        Location displayCenter = portal.getDisplayCenter();

        double centerDiff = to.getY() - displayCenter.getY();

        // Reject when below the floor surface (with tolerance).
        if (centerDiff < -FLOOR_ENTRY_NORMAL_MAX) {
            return false;
        }

        // When the feet are more than 0.5 above the portal, entry needs sneaking and a height of
        // no more than 1.5. A sneaking player can therefore trigger the portal from up to a block
        // higher.
        if(centerDiff > FLOOR_ENTRY_NORMAL_MAX) {
            // Above the regular tolerance: only accepted while sneaking, up to the sneak limit.
            if(centerDiff > FLOOR_ENTRY_SNEAK_MAX || !player.isSneaking()) {
                return false;
            }
        }

        // Horizontal footprint of the destination position.
        if (!isWithinPortalHorizontalBounds(to.toVector(), portal)) {
            return false;
        }

        // Source must be outside the footprint.
        return !isWithinPortalHorizontalBounds(from.toVector(), portal);
    }

    /**
     * Returns true when {@code bodyCenter} is within the portal's plane area
     * (ignoring the portal normal axis).
     */
    private boolean isWithinPortalBounds(Vector bodyCenter, Portal portal) {
        Location displayCenter = portal.getDisplayCenter();
        Vector relativeToCenter = bodyCenter.clone().subtract(displayCenter.toVector());

        Vector longAxis  = portal.getLongAxisVector();
        Vector shortAxis = portal.getShortAxisVector();

        double projL = Math.abs(relativeToCenter.dot(longAxis));
        double projS = Math.abs(relativeToCenter.dot(shortAxis));

        // Both axes are tested with a symmetric half extent, so the trigger zone is 2.6 by 1.6
        // centred on the display center. Distance along the normal is ignored.
        return projL <= PLAYER_HITBOX_HALF_HEIGHT && projS <= PLAYER_HITBOX_HALF_WIDTH;
    }

    /**
     * Returns true when {@code position} lies within the portal's footprint
     * along both the long and the short axis (ignoring the portal normal axis).
     * Used by the floor-portal horizontal entry detection.
     */
    private boolean isWithinPortalHorizontalBounds(Vector position, Portal portal) {
        Location displayCenter = portal.getDisplayCenter();
        Vector relativeToCenter = position.clone().subtract(displayCenter.toVector());

        Vector longAxis  = portal.getLongAxisVector();
        Vector shortAxis = portal.getShortAxisVector();

        double projL = Math.abs(relativeToCenter.dot(longAxis));
        double projS = Math.abs(relativeToCenter.dot(shortAxis));

        // These are the same half extents as the plane-crossing bounds, 1.3 along the long axis
        // and 0.8 along the short axis.
        return projL <= PLAYER_HITBOX_HALF_HEIGHT && projS <= PLAYER_HITBOX_HALF_WIDTH;
    }

    // -------------------------------------------------------------------------
    // Teleportation
    // -------------------------------------------------------------------------

    /**
     * Performs the actual teleportation: repositions the player in front of the
     * exit surface, converts the look direction from the entry frame to the exit
     * frame, applies the exit velocity along the exit normal, records the
     * immunity lock, starts the post-portal flight, and fires
     * {@link AfterPlayerPortalTeleportEvent}.
     *
     * @return true if the player was teleported, false if the
     *         {@link BeforePlayerPortalTeleportEvent} was cancelled or the
     *         teleportation failed.
     */
    private boolean teleportPlayer(Player player, Portal entry, Portal exit, Vector velocity) {
        Vector exitNormal = exit.getNormalVector();

        // Offset from displayCenter along the exit normal.
        double exitOffset = computeExitOffset(exit);
        Vector exitPos = exit.getDisplayCenter().toVector()
                .add(exitNormal.clone().multiply(exitOffset));
        World exitWorld = exit.getDisplayCenter().getWorld();

        JaltaNoPlugin.getInstance().getJaltaNoLogger().fine(
                "[PORTAL-DEBUG] entry kind={0} exit kind={1} initial exitPos=({2,number,0.000},{3,number,0.000},{4,number,0.000})",
                entry.getSurfaceKind(), exit.getSurfaceKind(),
                exitPos.getX(), exitPos.getY(), exitPos.getZ());

        // For floor/ceiling exits, when exactly one half of the footprint along
        // the long axis contains managed temporary blocks, move the exit to the
        // other half.
        exitPos = shiftExitToFreeFootprintBlock(exitPos, exit, exitWorld);

        // Then lift the exit above any stack of managed blocks so the player
        // is not embedded in them.
        exitPos = liftExitAboveManagedStack(exitPos, exitWorld);

        JaltaNoPlugin.getInstance().getJaltaNoLogger().fine(
                "[PORTAL-DEBUG] after shift+lift exitPos=({0,number,0.000},{1,number,0.000},{2,number,0.000})",
                exitPos.getX(), exitPos.getY(), exitPos.getZ());

        // Use the effective look frames. For diagonal portals the effective
        // frame is the projected horizontal one.
        //
        // Special case: when the entry and exit frame normals point in opposite
        // directions, the player's look direction is kept unchanged.
        Vector[] entryFrame = getEffectiveLookFrame(entry);
        Vector[] exitFrame  = getEffectiveLookFrame(exit);
        float newYaw;
        float newPitch;
        // A dot product below -0.99 means the frame normals are nearly opposite, within about 8
        // degrees. The look direction is then kept as it is, and the frame transformation is
        // skipped.
        if (entryFrame[0].dot(exitFrame[0]) < -0.99) {
            newYaw   = player.getLocation().getYaw();
            newPitch = player.getLocation().getPitch();
        } else {
            Vector lookVector = yawPitchToVector(
                    player.getLocation().getYaw(), player.getLocation().getPitch());
            Vector transformedLook = transformWithFrames(lookVector, entryFrame, exitFrame);
            float[] yawPitch = vectorToYawPitch(transformedLook);
            newYaw   = yawPitch[0];
            newPitch = yawPitch[1];
        }

        Location exitLocation = new Location(
                exit.getDisplayCenter().getWorld(),
                exitPos.getX(), exitPos.getY(), exitPos.getZ(),
                newYaw, newPitch);

        // Listeners see the fully computed exit location. Cancelling the event leaves the player,
        // the velocity and the immunity untouched.
        BeforePlayerPortalTeleportEvent beforeEvent =
                new BeforePlayerPortalTeleportEvent(player, entry, exit, exitLocation);
        Bukkit.getPluginManager().callEvent(beforeEvent);
        if (beforeEvent.isCancelled()) {
            return false;
        }

        boolean success = player.teleport(exitLocation);
        JaltaNoPlugin.getInstance().getJaltaNoLogger().fine(
                "[PORTAL-DEBUG] after teleport success={0} player.loc=({1,number,0.000},{2,number,0.000},{3,number,0.000})",
                success, player.getLocation().getX(), player.getLocation().getY(), player.getLocation().getZ());
        if (!success) {
            return false;
        }

        // The exit velocity is computed from the estimated entry speed. Entry
        // speeds at or above the threshold are snapped to the quantization step.
        double entrySpeed = velocity.length();
        if (ENTRY_SPEED_QUANTIZATION > 0 && entrySpeed >= ENTRY_SPEED_QUANTIZATION_THRESHOLD) {
            // Example with the default step of 0.2: an entry speed of 0.53 becomes round(2.65) ×
            // 0.2 = 0.6. Speeds below the threshold are used exactly, so slow movements are not
            // rounded up to a full step or down to zero.
            entrySpeed = Math.round(entrySpeed / ENTRY_SPEED_QUANTIZATION) * ENTRY_SPEED_QUANTIZATION;
        }
        // The threshold is compared against the speed after quantization, so rounding can move a
        // speed across it in either direction.
        double effectiveImpulse = entrySpeed >= EXIT_IMPULSE_THRESHOLD ? EXIT_IMPULSE : 0.0;
        // Example with the defaults (multiplier 1.0, impulse 0.2, threshold 0.4): an entry speed
        // of 0.6 gives an exit speed of 0.8, and an entry speed of 0.3 gives 0.3. The direction
        // always comes from exitNormal; the entry direction is discarded.
        double exitSpeed = entrySpeed * VELOCITY_MULTIPLIER + effectiveImpulse;
        Vector boostedVelocity = exitNormal.clone().multiply(exitSpeed);
        player.setVelocity(boostedVelocity);
        // Resetting the fall distance keeps the distance fallen before entering the portal from
        // counting toward fall damage after exiting.
        player.setFallDistance(0f);
        JaltaNoPlugin.getInstance().getJaltaNoLogger().fine(
                "[PORTAL-DEBUG] after setVelocity vel=({0,number,0.000},{1,number,0.000},{2,number,0.000}) player.loc=({3,number,0.000},{4,number,0.000},{5,number,0.000})",
                boostedVelocity.getX(), boostedVelocity.getY(), boostedVelocity.getZ(),
                player.getLocation().getX(), player.getLocation().getY(), player.getLocation().getZ());

        // Re-apply the velocity on the next server tick.
        Bukkit.getScheduler().runTaskLater(JaltaNoPlugin.getInstance(), () -> {
            // The task runs one tick later, so the player may have disconnected in between. It
            // does not check whether the player has moved or teleported again since.
            if (!player.isOnline()) return;
            player.setVelocity(boostedVelocity);
            player.setFallDistance(0f);
            JaltaNoPlugin.getInstance().getJaltaNoLogger().fine(
                    "[PORTAL-DEBUG] 1 tick later: player.loc=({0,number,0.000},{1,number,0.000},{2,number,0.000})",
                    player.getLocation().getX(), player.getLocation().getY(), player.getLocation().getZ());
        }, 1L);

        // The lock is recorded only after a successful teleport and while the player stands at the
        // exit. It is what isPositionallyImmune consults on later moves, so the player is not sent
        // straight back through the exit portal.
        PortalTeleportationManager.getInstance().recordTeleport(player.getUniqueId(), exit);
        PortalTeleportationManager.getInstance().startPostPortalFlight(player.getUniqueId());

        Bukkit.getPluginManager().callEvent(new AfterPlayerPortalTeleportEvent(player, entry, exit));
        return true;
    }

    /**
     * For floor and ceiling exits, checks the block columns at ±0.5 along the
     * portal's long axis. If exactly one of them contains a managed temporary
     * block, shifts the exit to the other side (L = ±0.5), provided the target
     * column is passable for the player.
     *
     * <p>For wall/diagonal portals this check is a no-op.
     */
    private Vector shiftExitToFreeFootprintBlock(Vector exitPos, Portal exit, World world) {
        PortalSurfaceKind kind = exit.getSurfaceKind();
        if (kind != PortalSurfaceKind.FLOOR && kind != PortalSurfaceKind.CEILING) {
            return exitPos;
        }

        String worldName = world.getName();
        TemporaryBlockService service = TemporaryBlockService.getInstance();

        // Vertical block range covered by the player's bounding box.
        int feetBlockY = (int) Math.floor(exitPos.getY());
        // Example: feet at y = 64.6 span blocks 64 to 66, because 64.6 + 1.8 = 66.4.
        int headBlockY = (int) Math.floor(exitPos.getY() + PLAYER_BBOX_HEIGHT);

        Vector longAxis = exit.getLongAxisVector();
        Vector displayCenter = exit.getDisplayCenter().toVector();
        // The columns are sampled half a block each side of the display center, along the long
        // axis only.
        Vector posPlus  = displayCenter.clone().add(longAxis.clone().multiply( 0.5));
        Vector posMinus = displayCenter.clone().add(longAxis.clone().multiply(-0.5));

        boolean plusManaged  = columnAnyManaged(service, worldName, posPlus,  feetBlockY, headBlockY);
        boolean minusManaged = columnAnyManaged(service, worldName, posMinus, feetBlockY, headBlockY);

        JaltaNoPlugin.getInstance().getJaltaNoLogger().fine(
                "[SHIFT-DEBUG] exitPos=({0,number,0.000},{1,number,0.000},{2,number,0.000}) kind={3} yRange={4}..{5} posPlus=({6},{7}) plusManaged={8} posMinus=({9},{10}) minusManaged={11} longAxis=({12,number,0.000},{13,number,0.000},{14,number,0.000})",
                exitPos.getX(), exitPos.getY(), exitPos.getZ(), kind,
                feetBlockY, headBlockY,
                (int) Math.floor(posPlus.getX()),  (int) Math.floor(posPlus.getZ()),  plusManaged,
                (int) Math.floor(posMinus.getX()), (int) Math.floor(posMinus.getZ()), minusManaged,
                longAxis.getX(), longAxis.getY(), longAxis.getZ());

        // Both sides free or both sides blocked: no shift.
        if (plusManaged == minusManaged) {
            return exitPos;
        }

        // Shift to the anchor L = ±0.5 on the free side.
        double currentL = exitPos.clone().subtract(displayCenter).dot(longAxis);
        // The exit moves to the anchor on the opposite side from the managed column. Example: if
        // only the +0.5 column is managed, targetL is -0.5.
        double targetL  = (plusManaged ? -0.5 : 0.5);
        double deltaL   = targetL - currentL;
        Vector shifted = exitPos.clone().add(longAxis.clone().multiply(deltaL));

        int sx = (int) Math.floor(shifted.getX());
        int sz = (int) Math.floor(shifted.getZ());
        int sFeetBlockY = (int) Math.floor(shifted.getY());
        int sHeadBlockY = (int) Math.floor(shifted.getY() + PLAYER_BBOX_HEIGHT);
        // The target column must be passable from the feet block through the head block. Otherwise
        // the shift is abandoned and the unshifted position is kept.
        for (int by = sFeetBlockY; by <= sHeadBlockY; by++) {
            if (!isPassableForPlayer(world.getBlockAt(sx, by, sz).getType())) {
                JaltaNoPlugin.getInstance().getJaltaNoLogger().fine(
                        "[SHIFT-DEBUG] REJECT target column non-passable at ({0},{1},{2}) type={3}",
                        sx, by, sz, world.getBlockAt(sx, by, sz).getType());
                return exitPos;
            }
        }

        JaltaNoPlugin.getInstance().getJaltaNoLogger().fine(
                "[SHIFT-DEBUG] SHIFT APPLIED currentL={0,number,0.000} targetL={1,number,0.000} final=({2,number,0.000},{3,number,0.000},{4,number,0.000})",
                currentL, targetL, shifted.getX(), shifted.getY(), shifted.getZ());
        return shifted;
    }

    /**
     * Blocks the player can stand in: air and light blocks.
     */
    private boolean isPassableForPlayer(Material type) {
        return type.isAir() || type == Material.LIGHT;
    }

    /** Returns true as soon as the column has at least one managed block. */
    private boolean columnAnyManaged(TemporaryBlockService service, String worldName,
                                     Vector pos, int feetBlockY, int headBlockY) {
        int bx = (int) Math.floor(pos.getX());
        int bz = (int) Math.floor(pos.getZ());
        for (int y = feetBlockY; y <= headBlockY; y++) {
            if (service.isBlockPosManaged(new BlockPos(worldName, bx, y, bz))) {
                return true;
            }
        }
        return false;
    }

    /**
     * If {@code exitPos} sits in a stack of managed blocks, returns a new exit
     * position lifted above that stack so the player is not embedded in it.
     * The scan starts at the player's feet block or the block above it.
     */
    private Vector liftExitAboveManagedStack(Vector exitPos, World world) {
        String worldName = world.getName();
        TemporaryBlockService service = TemporaryBlockService.getInstance();

        int x = (int) Math.floor(exitPos.getX());
        int z = (int) Math.floor(exitPos.getZ());
        int originalFeetBlockY = (int) Math.floor(exitPos.getY());

        // Probe the player's feet block AND the block above.
        boolean feetMgd = service.isBlockPosManaged(new BlockPos(worldName, x, originalFeetBlockY, z));
        boolean feetPlusOneMgd = service.isBlockPosManaged(new BlockPos(worldName, x, originalFeetBlockY + 1, z));
        // The 3×4×3 neighbourhood scan is only for the debug log. It runs only when FINE logging
        // is enabled, to avoid the extra lookups otherwise.
        if (JaltaNoPlugin.getInstance().getJaltaNoLogger().shouldLog(Level.FINE)) {
            StringBuilder found = new StringBuilder();
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 2; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        if (service.isBlockPosManaged(new BlockPos(worldName, x + dx, originalFeetBlockY + dy, z + dz))) {
                            found.append("(").append(x + dx).append(",").append(originalFeetBlockY + dy).append(",").append(z + dz).append(") ");
                        }
                    }
                }
            }
            JaltaNoPlugin.getInstance().getJaltaNoLogger().fine(
                    "[LIFT-DEBUG] exitPos=({0,number,0.000},{1,number,0.000},{2,number,0.000}) feetBlock=({3},{4},{5}) feetMgd={6} feetPlusOneMgd={7} nearbyManaged=[{8}]",
                    exitPos.getX(), exitPos.getY(), exitPos.getZ(), x, originalFeetBlockY, z, feetMgd, feetPlusOneMgd,
                    found.length() == 0 ? "none" : found.toString().trim());
        }

        int stackBottomY;
        if (feetMgd) {
            stackBottomY = originalFeetBlockY;
        } else if (feetPlusOneMgd) {
            stackBottomY = originalFeetBlockY + 1;
        } else {
            return exitPos;
        }
        int topManagedY = stackBottomY;
        boolean foundTop = false;
        // At most EXIT_LIFT_MAX_BLOCKS blocks above the bottom of the stack are scanned. If every
        // scanned block is managed, foundTop stays false and no lift is applied.
        for (int y = stackBottomY + 1; y <= stackBottomY + EXIT_LIFT_MAX_BLOCKS; y++) {
            if (!service.isBlockPosManaged(new BlockPos(worldName, x, y, z))) {
                foundTop = true;
                break;
            }
            topManagedY = y;
        }
        if (!foundTop) {
            // Stack too high: keep the original position.
            return exitPos;
        }
        // Put the player's feet block at topManagedY + 1, on top of the highest
        // managed block regardless of which block (feet or feet+1) the scan
        // started from.
        int lift = (topManagedY + 1) - originalFeetBlockY;
        Vector lifted = exitPos.clone().add(new Vector(0, lift, 0));

        // Head clearance: every block from the new feet block up to the head block must be passable.
        int targetFeetBlockY = topManagedY + 1;
        // The head block is derived from the lifted position, so the check covers the full 1.8
        // height above the new feet.
        int targetHeadBlockY = (int) Math.floor(lifted.getY() + PLAYER_BBOX_HEIGHT);
        for (int y = targetFeetBlockY; y <= targetHeadBlockY; y++) {
            if (!isPassableForPlayer(world.getBlockAt(x, y, z).getType())) {
                JaltaNoPlugin.getInstance().getJaltaNoLogger().fine(
                        "[LIFT-DEBUG] REJECT head clearance: block ({0},{1},{2}) type={3} (lift={4}, stackTop={5})",
                        x, y, z, world.getBlockAt(x, y, z).getType(), lift, topManagedY);
                // Head would be embedded. Keep original position.
                return exitPos;
            }
        }
        JaltaNoPlugin.getInstance().getJaltaNoLogger().fine(
                "[LIFT-DEBUG] LIFT APPLIED: stackBottom={0} stackTop={1} lift={2} newFeetY={3,number,0.000}",
                stackBottomY, topManagedY, lift, lifted.getY());
        return lifted;
    }

    // -------------------------------------------------------------------------
    // Orientation math
    // -------------------------------------------------------------------------

    /**
     * Returns the look-direction frame used for orientation conversion.
     *
     * <p>For wall, floor and ceiling portals, the look frame is
     * just the physical portal frame (normal, long axis, short axis).
     *
     * <p>For diagonal portals, the normal is replaced by its normalized
     * horizontal projection. The long axis is forced to {@code (0, 1, 0)}
     * (straight up) and the short axis is the horizontal direction
     * perpendicular to the projected normal.
     *
     * @return [normal, longAxis, shortAxis] to use as look frame
     */
    private static Vector[] getEffectiveLookFrame(Portal portal) {
        if (portal.getSurfaceKind() != PortalSurfaceKind.DIAGONAL) {
            return new Vector[]{
                    portal.getNormalVector(),
                    portal.getLongAxisVector(),
                    portal.getShortAxisVector()
            };
        }

        Vector n = portal.getNormalVector();
        // The result is undefined when the diagonal normal is vertical, since both x and z are 0
        // and normalize divides by zero. This code relies on a diagonal normal always having a
        // horizontal component.
        Vector horizontalNormal = new Vector(n.getX(), 0, n.getZ()).normalize();
        Vector wallLong = new Vector(0, 1, 0);
        // horizontalNormal × up gives a horizontal vector perpendicular to both, which completes a
        // right-handed frame of normal, long and short axes.
        Vector wallShort = horizontalNormal.clone().crossProduct(wallLong);
        return new Vector[]{horizontalNormal, wallLong, wallShort};
    }

    /**
     * Maps a look-direction vector from the entry portal frame to the exit
     * portal frame. Components along the portal's normal / long axis / short
     * axis are re-expressed in the destination frame; the normal component is
     * negated so the player looks out of the exit portal, the long and short
     * components keep their sign.
     */
    private static Vector transformWithFrames(Vector v, Vector[] entryFrame, Vector[] exitFrame) {
        double localN = v.dot(entryFrame[0]);
        double localL = v.dot(entryFrame[1]);
        double localS = v.dot(entryFrame[2]);
        // Negating the normal component turns "looking into the entry" into "looking out of the
        // exit". Example: a player looking straight into a wall portal (localN = -1) ends up
        // looking along +exitNormal.
        return exitFrame[0].clone().multiply(-localN)
                .add(exitFrame[1].clone().multiply(localL))
                .add(exitFrame[2].clone().multiply(localS));
    }

    /**
     * Converts Minecraft yaw/pitch angles to a direction vector.
     * yaw = 0 means facing south (+Z), pitch = 0 means horizontal.
     * yaw = -90 means facing east (+X), pitch = -90 means looking up.
     */
    private static Vector yawPitchToVector(float yaw, float pitch) {
        double yawRad   = Math.toRadians(yaw);
        double pitchRad = Math.toRadians(pitch);
        double xz = Math.cos(pitchRad);
        // Example: yaw 0 with pitch 0 gives (0, 0, 1), facing south. Pitch -90 gives (0, 1, 0),
        // looking up.
        return new Vector(
                -xz * Math.sin(yawRad),
                -Math.sin(pitchRad),
                xz * Math.cos(yawRad));
    }

    /**
     * Converts a direction vector to Minecraft yaw/pitch angles.
     *
     * @return float[]{yaw, pitch}
     */
    private static float[] vectorToYawPitch(Vector v) {
        double x = v.getX();
        double y = v.getY();
        double z = v.getZ();
        double xz = Math.sqrt(x * x + z * z);
        // atan2 with -y matches the convention that negative pitch means looking up. The result is
        // in [-90, 90] because xz >= 0.
        float pitch = (float) Math.toDegrees(Math.atan2(-y, xz));
        // This inverts yawPitchToVector. Example: the vector (1, 0, 0) gives atan2(-1, 0), which
        // is -90, facing east.
        float yaw   = (float) Math.toDegrees(Math.atan2(-x, z));
        return new float[]{yaw, pitch};
    }

    /**
     * Distance from {@code displayCenter}, along the exit normal, at which the
     * player is placed after teleportation.
     * <ul>
     *   <li>Ceiling portals and diagonal portals whose normal points downward: 1.8.</li>
     *   <li>Everything else: 0.6.</li>
     * </ul>
     */
    private static double computeExitOffset(Portal exit) {
        PortalSurfaceKind kind = exit.getSurfaceKind();
        // Ceiling exits sit 1.8 below the surface, the full bounding-box height, so the head
        // starts clear of the ceiling.
        if (kind == PortalSurfaceKind.CEILING) {
            return 1.8;
        }
        if (kind == PortalSurfaceKind.DIAGONAL && exit.getNormalVector().getY() < 0) {
            return 1.8;
        }
        return 0.6;
    }
}
