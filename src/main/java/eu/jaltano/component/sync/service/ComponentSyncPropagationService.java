package eu.jaltano.component.sync.service;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.common.items.LasersColor;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.IMirrorContainer;
import eu.jaltano.component.IRotatableComponent;
import eu.jaltano.component.RotationType;
import eu.jaltano.component.exception.ColorNotSupportedException;
import eu.jaltano.component.gravitationalsphere.GravitationalSphere;
import eu.jaltano.component.scheduledactions.ActionCause;
import eu.jaltano.component.sync.ComponentSync;
import eu.jaltano.component.sync.ComponentSyncManager;
import eu.jaltano.component.sync.SyncType;
import eu.jaltano.player.LEPlayers;

import java.util.List;
import java.util.logging.Level;

/**
 * Propagates state changes from a source component to its synchronised
 * partners.
 *
 * <p>
 * The service reads the sync sets for the source component, filters them by
 * {@link SyncType}, and forwards the change to each partner with
 * {@link ActionCause#SYNC} as the cause.
 *
 * <p>
 * Propagation is strictly one-hop: partners' own syncs are NOT walked.
 *
 * @see ComponentSyncManager
 */
public class ComponentSyncPropagationService {

    private static ComponentSyncPropagationService INSTANCE;

    /**
     * Singleton; getInstance is lazy and not synchronised.
     */
    private ComponentSyncPropagationService() {
    }

    public static ComponentSyncPropagationService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ComponentSyncPropagationService();
        }

        return INSTANCE;
    }

    /**
     * Propagates a rotation to all sync partners of the given source.
     *
     * @param source the source rotatable component
     * @param rotationType the rotation type applied to the source
     */
    public void propagateRotation(IRotatableComponent source, RotationType rotationType) {
        // The cast to IComponent is needed because the area and id are read through it.
        IComponent sourceComponent = source;
        Area area = sourceComponent.getArea();
        List<ComponentSync> syncs = ComponentSyncManager.getInstance()
                .getSyncsForComponent(sourceComponent.getComponentId());
        // Rotations do not reach the partner's own partners, because the false flag and SYNC cause
        // are passed down.
        for (ComponentSync sync : syncs) {
            if (!isSyncApplicableForRotation(sync.getSyncType(), rotationType)) {
                continue;
            }
            int partnerId = sync.getOtherComponentId(sourceComponent.getComponentId());
            IComponent partner = resolveComponent(area, partnerId);
            // A partner that is missing or cannot rotate is skipped, and the other partners still
            // receive the rotation.
            if (partner == null || !(partner instanceof IRotatableComponent rotatablePartner)) {
                continue;
            }
            // The false flag and SYNC cause are passed so the partner does not re-propagate.
            // Otherwise two linked components would bounce the rotation back and forth.
            rotatablePartner.rotate(rotationType, false, ActionCause.SYNC);
        }
    }

    /**
     * Mirrors a mirror placement from the source onto all {@link SyncType#MIRROR}
     * partners. Partners that do not support the requested color are silently
     * skipped; a failed placement is logged as a WARNING.
     *
     * @param source the source mirror container
     * @param color the color to apply
     */
    public void propagateMirrorPlacement(IMirrorContainer source, LasersColor color) {
        IComponent sourceComponent = source;
        Area area = sourceComponent.getArea();
        int sourceId = sourceComponent.getComponentId();
        for (ComponentSync sync : ComponentSyncManager.getInstance().getSyncsForComponent(sourceId)) {
            if (sync.getSyncType() != SyncType.MIRROR) {
                continue;
            }
            IComponent partner = resolveComponent(area, sync.getOtherComponentId(sourceId));
            if (partner == null || !(partner instanceof IMirrorContainer mirrorPartner)) {
                continue;
            }
            // Colors the partner lacks are checked up front, so the exception branch only covers a
            // refusal that happens inside placeMirror.
            if (!mirrorPartner.supportsColor(color)) {
                continue;
            }
            try {
                mirrorPartner.placeMirror(color, false, null, ActionCause.SYNC);
            } catch (ColorNotSupportedException ex) {
                JaltaNoPlugin.getInstance().getJaltaNoLogger().log(
                        Level.WARNING,
                        "Sync mirror placement on partner {0} failed: {1}",
                        mirrorPartner.getComponentId(),
                        ex.getMessage()
                );
                continue;
            }
            // Players are refreshed only after a successful placement; skipped or failed partners
            // are not notified.
            LEPlayers.getInstance().onComponentUpdated(partner);
        }
    }

    /**
     * Mirrors a mirror removal from the source onto all {@link SyncType#MIRROR}
     * partners.
     *
     * @param source the source mirror container
     */
    public void propagateMirrorRemoval(IMirrorContainer source) {
        IComponent sourceComponent = source;
        Area area = sourceComponent.getArea();
        int sourceId = sourceComponent.getComponentId();
        for (ComponentSync sync : ComponentSyncManager.getInstance().getSyncsForComponent(sourceId)) {
            if (sync.getSyncType() != SyncType.MIRROR) {
                continue;
            }
            IComponent partner = resolveComponent(area, sync.getOtherComponentId(sourceId));
            if (partner == null || !(partner instanceof IMirrorContainer mirrorPartner)) {
                continue;
            }
            // Removal is applied even if the partner holds no mirror; the outcome then depends on
            // removeMirror.
            mirrorPartner.removeMirror(false, null, ActionCause.SYNC);
            LEPlayers.getInstance().onComponentUpdated(partner);
        }
    }

    /**
     * Propagates a gravity strength change to all {@link SyncType#SIZE} partners.
     *
     * @param source the source gravitational sphere
     * @param newStrength the new gravity strength level
     */
    public void propagateGravityStrength(GravitationalSphere source, int newStrength) {
        Area area = source.getArea();
        int sourceId = source.getComponentId();
        for (ComponentSync sync : ComponentSyncManager.getInstance().getSyncsForComponent(sourceId)) {
            if (sync.getSyncType() != SyncType.SIZE) {
                continue;
            }
            IComponent partner = resolveComponent(area, sync.getOtherComponentId(sourceId));
            if (partner == null || !(partner instanceof GravitationalSphere spherePartner)) {
                continue;
            }
            // The strength is copied as an absolute value rather than a delta, so partners end up
            // equal to the source.
            spherePartner.setGravityStrength(newStrength, false, ActionCause.SYNC);
            LEPlayers.getInstance().onComponentUpdated(partner);
        }
    }

    /**
     * Only the two rotation sync types react to rotations: horizontal ones to LEFT and RIGHT,
     * vertical ones to UP and DOWN. MIRROR, SIZE and any other type never match here.
     */
    private boolean isSyncApplicableForRotation(SyncType syncType, RotationType rotationType) {
        return switch (syncType) {
            case ROTATION_HORIZONTAL ->
                rotationType == RotationType.LEFT || rotationType == RotationType.RIGHT;
            case ROTATION_VERTICAL ->
                rotationType == RotationType.UP || rotationType == RotationType.DOWN;
            default ->
                false;
        };
    }

    /**
     * Finds a component by its id within an area's component list. Returns
     * {@code null} and logs a SEVERE message if not found — indicating a sync
     * data inconsistency.
     *
     * @param area the area to search in
     * @param componentId the target component id
     * @return the component, or {@code null} if not found
     */
    private IComponent resolveComponent(Area area, int componentId) {
        // This is a linear scan of the area's components on each lookup, and it runs once per
        // sync.
        return area.getComponents().stream()
                .filter(c -> c.getComponentId() == componentId)
                .findFirst()
                .orElseGet(() -> {
                    JaltaNoPlugin.getInstance().getJaltaNoLogger().log(
                            Level.SEVERE,
                            "ComponentSyncPropagationService: component id={0} not found in area id={1} — sync data inconsistency",
                            componentId,
                            area.getAreaId()
                    );
                    return null;
                });
    }
}
