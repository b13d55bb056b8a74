package eu.jaltano.component.portal;

import org.jetbrains.annotations.Nullable;

/**
 * Holds the {@link Portal} instances (primary and secondary) for a single player.
 * Removes and destroys entities of the old portal when one of these is replaced.
 */
public class PlayerPortals {

    // ========================================
    // FIELDS
    // ========================================

    private final PortalColorPair colorPair;
    /**
     * A null slot means that type has no portal; a slot may still hold a portal that has already
     * been destroyed.
     */
    private Portal primaryPortal;
    private Portal secondaryPortal;

    // ========================================
    // CONSTRUCTOR
    // ========================================

    public PlayerPortals(PortalColorPair colorPair) {
        this.colorPair = colorPair;
    }

    // ========================================
    // METHODS
    // ========================================

    public PortalColorPair getColorPair() {
        return this.colorPair;
    }

    @Nullable
    public Portal getPortal(PortalType type) {
        return type == PortalType.PRIMARY ? this.primaryPortal : this.secondaryPortal;
    }

    /**
     * Sets the portal for the given type, destroying the previous portal of that type if any.
     */
    public void setPortal(PortalType type, @Nullable Portal portal) {
        Portal existing = this.getPortal(type);
        // Skipped when the portal is already destroyed, so destroy is not run twice.
        if (existing != null && !existing.isDestroyed()) {
            existing.destroy();
        }
        if (type == PortalType.PRIMARY) {
            this.primaryPortal = portal;
        } else {
            // Any non-PRIMARY type goes to the secondary slot.
            this.secondaryPortal = portal;
        }
    }

    /**
     * Clears the portal from the slot designated by {@code type} WITHOUT destroying it.
     */
    public void clearPortalReference(PortalType type) {
        // The caller now owns the removed portal and must destroy it, or its display entities stay
        // in the world.
        if (type == PortalType.PRIMARY) {
            this.primaryPortal = null;
        } else {
            this.secondaryPortal = null;
        }
    }

    public void destroyAll() {
        if (this.primaryPortal != null && !this.primaryPortal.isDestroyed()) {
            this.primaryPortal.destroy();
        }
        this.primaryPortal = null;

        if (this.secondaryPortal != null && !this.secondaryPortal.isDestroyed()) {
            this.secondaryPortal.destroy();
        }
        this.secondaryPortal = null;
    }

    public boolean hasAnyPortal() {
        // Destroyed portals still held in a slot do not count.
        return (this.primaryPortal != null && !this.primaryPortal.isDestroyed())
                || (this.secondaryPortal != null && !this.secondaryPortal.isDestroyed());
    }
}
