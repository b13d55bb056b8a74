/*
 * Models one placed portal, on either a cardinal block face or a diagonal stair surface, and its
 * rendering entities. Cardinal portals come from the public constructors, which turn the two faces
 * into direction vectors and leave the footprint to be computed on demand. Diagonal portals come
 * from diagonal(), which stores normalized vectors and a copied stair footprint. Every path ends
 * in the private constructor, which derives the short axis once. The owner id and type let
 * getLinkedPortal find the partner portal through the PortalManager registry on each call.
 */
package eu.jaltano.component.portal;

import eu.jaltano.area.Area;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Entity;
import org.bukkit.util.Vector;

/**
 * Represents a single portal surface, either a cardinal surface or a diagonal stair surface.
 */
public class Portal {

    // ========================================
    // FIELDS
    // ========================================

    private final Location surfaceCenter;
    /**
     * Cardinal face of the normal; for diagonal portals this holds the fallback rather than the
     * exact direction.
     */
    private final BlockFace normalDirection;
    private final BlockFace portalAxis;
    /**
     * Exact outward normal used for all geometry; for cardinal portals it is the normal face's
     * direction.
     */
    private final Vector normalVector;
    private final Vector longAxisVector;
    private final Vector shortAxisVector;
    private final PortalSurfaceKind surfaceKind;
    @Nullable
    private final Set<Block> explicitFootprint;
    private final List<BlockDisplay> displayEntities;
    private final Area area;
    private final UUID ownerPlayerId;
    private final PortalType type;
    /**
     * Becomes true on the first destroy() and never resets.
     */
    private boolean destroyed;

    // ========================================
    // CONSTRUCTOR
    // ========================================

    public Portal(Location surfaceCenter, BlockFace normalDirection, BlockFace portalAxis,
                  List<BlockDisplay> displayEntities, Area area, UUID ownerPlayerId, PortalType type) {
        // Both faces are turned into vectors with getDirection, and no explicit footprint is
        // passed, so the footprint is always computed from the center and axes.
        this(
                surfaceCenter,
                normalDirection,
                portalAxis,
                normalDirection.getDirection(),
                portalAxis.getDirection(),
                PortalSurfaceKind.fromCardinalNormal(normalDirection),
                null,
                displayEntities,
                area,
                ownerPlayerId,
                type
        );
    }

    public Portal(Location surfaceCenter, BlockFace normalDirection, BlockFace portalAxis, Area area,
                  UUID ownerPlayerId, PortalType type) {
        // Starts with no display entities; they are meant to be attached later through
        // setDisplayEntities.
        this(surfaceCenter, normalDirection, portalAxis, Collections.emptyList(), area, ownerPlayerId, type);
    }

    public static Portal diagonal(Location surfaceCenter, Vector normalVector, Vector longAxisVector,
                                  BlockFace cardinalNormalFallback, BlockFace cardinalLongAxisFallback,
                                  Set<Block> stairFootprint, Area area, UUID ownerPlayerId, PortalType type) {
        // Vectors are cloned before normalize so the caller's vectors are not modified. The
        // footprint is copied into a new HashSet so later changes to the caller's set do not
        // affect this portal.
        return new Portal(
                surfaceCenter,
                cardinalNormalFallback,
                cardinalLongAxisFallback,
                normalVector.clone().normalize(),
                longAxisVector.clone().normalize(),
                PortalSurfaceKind.DIAGONAL,
                new HashSet<>(stairFootprint),
                Collections.emptyList(),
                area,
                ownerPlayerId,
                type
        );
    }

    private Portal(Location surfaceCenter, BlockFace normalDirection, BlockFace portalAxis,
                   Vector normalVector, Vector longAxisVector, PortalSurfaceKind surfaceKind,
                   @Nullable Set<Block> explicitFootprint, List<BlockDisplay> displayEntities,
                   Area area, UUID ownerPlayerId, PortalType type) {
        this.surfaceCenter = surfaceCenter;
        this.normalDirection = normalDirection;
        this.portalAxis = portalAxis;
        this.normalVector = normalVector;
        this.longAxisVector = longAxisVector;
        // Computed once from the stored normal and long axis, so the three axes stay consistent
        // for the portal's lifetime.
        this.shortAxisVector = PortalFootprintCalculator.computeShortAxis(normalVector, longAxisVector);
        this.surfaceKind = surfaceKind;
        this.explicitFootprint = explicitFootprint;
        // A mutable copy is needed because callers may pass Collections.emptyList(), and addAll on
        // that list in setDisplayEntities would throw.
        this.displayEntities = new ArrayList<>(displayEntities);
        this.area = area;
        this.ownerPlayerId = ownerPlayerId;
        this.type = type;
        this.destroyed = false;
    }

    // ========================================
    // METHODS
    // ========================================

    /**
     * Destroys all BlockDisplay entities belonging to this portal.
     */
    public void destroy() {
        // Makes destroy idempotent: a second call returns early without touching entities.
        if (this.destroyed) {
            return;
        }
        this.destroyed = true;
        this.displayEntities.forEach(Entity::remove);
        this.displayEntities.clear();
    }

    public boolean isDestroyed() {
        return this.destroyed;
    }

    /**
     * Replaces the BlockDisplay entities of this portal.
     *
     * @param entities The new list of display entities.
     */
    public void setDisplayEntities(List<BlockDisplay> entities) {
        this.displayEntities.clear();
        this.displayEntities.addAll(entities);
    }

    /**
     * Returns the blocks occupied by this portal's surface: the explicit footprint when one was
     * given, otherwise the footprint computed from the surface center and axes.
     */
    public Set<Block> getFootprintBlocks() {
        // Diagonal portals always have an explicit footprint and cardinal ones never do; the set
        // is returned as a read-only view.
        if (this.explicitFootprint != null) {
            return Collections.unmodifiableSet(this.explicitFootprint);
        }
        return PortalFootprintCalculator.computeFootprintBlocks(
                this.surfaceCenter,
                this.normalVector,
                this.longAxisVector
        );
    }

    /**
     * Returns the footprint computed one block in front of the surface center along the normal.
     */
    public Set<Block> getFrontprintBlocks() {
        // Cloning matters because Location.add mutates in place. Example: normal UP and center
        // (10.5, 65, 3.5) give a front center of (10.5, 66, 3.5).
        Location frontCenter = this.surfaceCenter.clone().add(
                this.normalVector.getX(),
                this.normalVector.getY(),
                this.normalVector.getZ()
        );
        return PortalFootprintCalculator.computeFootprintBlocks(
                frontCenter,
                this.normalVector,
                this.longAxisVector
        );
    }

    public Location getSurfaceCenter() {
        return this.surfaceCenter;
    }

    public Location getDisplayCenter() {
        // Shifts the center by PORTAL_SURFACE_OFFSET (0.1) along the normal. For a diagonal normal
        // of (0.707, 0.707, 0), that moves it about 0.0707 in both X and Y.
        return this.surfaceCenter.clone().add(
                this.normalVector.getX() * PortalConstants.PORTAL_SURFACE_OFFSET,
                this.normalVector.getY() * PortalConstants.PORTAL_SURFACE_OFFSET,
                this.normalVector.getZ() * PortalConstants.PORTAL_SURFACE_OFFSET
        );
    }

    public BlockFace getNormalDirection() {
        return this.normalDirection;
    }

    public BlockFace getPortalAxis() {
        return this.portalAxis;
    }

    public Vector getNormalVector() {
        return this.normalVector.clone();
    }

    public Vector getLongAxisVector() {
        return this.longAxisVector.clone();
    }

    public Vector getShortAxisVector() {
        return this.shortAxisVector.clone();
    }

    public PortalSurfaceKind getSurfaceKind() {
        return this.surfaceKind;
    }

    public Area getArea() {
        return this.area;
    }

    public List<BlockDisplay> getDisplayEntities() {
        return Collections.unmodifiableList(this.displayEntities);
    }

    public UUID getOwnerPlayerId() {
        return this.ownerPlayerId;
    }

    public PortalType getType() {
        return this.type;
    }

    @Nullable
    public Portal getLinkedPortal() {
        // The partner is looked up fresh through the registry on each call rather than cached, so
        // replacing or clearing a slot in PlayerPortals is seen immediately.
        PlayerPortals pp = PortalManager.getInstance().getPlayerPortals(this.ownerPlayerId);
        if (pp == null) {
            return null;
        }
        Portal linked = pp.getPortal(this.type.opposite());
        // Yields null when the owner has no record, the opposite slot is empty, or its portal was
        // destroyed.
        if (linked == null || linked.isDestroyed()) {
            return null;
        }
        return linked;
    }
}
