/*
 * Removes references to a component that is being deleted from its area, so the objects handled
 * here stop pointing at its id. The public entry first deletes the component's syncs. It then
 * clears detection-component targets, the area's victory target and LaserSolidifier sender lists,
 * in that order, each step scanning the deleted component's own area. When a player is given, each
 * cleared reference sends one translated message naming the holder and the deleted id. The
 * single-argument overload passes null, so nothing is sent. The victory step also saves the area
 * through its repository.
 */
package eu.jaltano.component.common.service;

import eu.jaltano.area.Area;
import eu.jaltano.area.entity.AreaEntity;
import eu.jaltano.area.mapper.AreaMapper;
import eu.jaltano.area.repository.AreaRepository;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.component.DetectionMode;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.IDetectionComponent;
import eu.jaltano.component.concentrator.Concentrator;
import eu.jaltano.component.cubedistributor.CubeDistributor;
import eu.jaltano.component.lasersender.LaserSender;
import eu.jaltano.component.lasersolidifier.LaserSolidifier;
import eu.jaltano.component.sync.service.ComponentSyncService;

import org.bukkit.entity.Player;

/**
 * Centralizes cross-component and area reference cleanup when a linked component is removed from an area.
 */
public class ComponentReferenceCleanupService {

    private static ComponentReferenceCleanupService INSTANCE;

    private ComponentReferenceCleanupService() {
    }

    public static ComponentReferenceCleanupService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ComponentReferenceCleanupService();
        }
        return INSTANCE;
    }

    /**
     * Cleans all references pointing to a deleted component. This includes component syncs, detection components
     * referencing the deleted component as a target, area victory references and laser solidifier target senders.
     */
    public void cleanReferencesOnDeletion(IComponent deletedComponent, Player player) {
        ComponentSyncService.getInstance().deleteSyncsForComponent(deletedComponent);

        int deletedId = deletedComponent.getComponentId();
        // The area is read from the deleted component itself, so the component must still hold its
        // area when this runs.
        Area area = deletedComponent.getArea();

        cleanActivableComponentReferences(area, deletedId, player);
        cleanAreaVictoryReference(area, deletedId, player);
        cleanSolidifierTargetSenders(area, deletedId, deletedComponent, player);
    }

    /**
     * Overload used when no player needs to be notified.
     */
    public void cleanReferencesOnDeletion(IComponent deletedComponent) {
        cleanReferencesOnDeletion(deletedComponent, null);
    }

    /**
     * Sets the target to -1, which the loop and resolution code read as no target, on each
     * detection component in specific-activable mode that points at the deleted id; components in
     * other modes keep whatever id they store.
     */
    private void cleanActivableComponentReferences(Area area, int deletedId, Player player) {
        area.getComponents().stream()
                .filter(IDetectionComponent.class::isInstance)
                .map(IDetectionComponent.class::cast)
                .filter(dc -> dc.getDetectionMode() == DetectionMode.DETECTION_SPECIFIC_ACTIVABLE_COMPONENT)
                .filter(dc -> dc.getTargetActivableComponentId() == deletedId)
                .forEach(dc -> {
                    dc.setTargetActivableComponentId(-1);
                    if (player != null) {
                        TranslationUtils.sendTranslatedMessage(player, "messages.cleanup_activable_component_reference",
                                dc.getComponentId(), deletedId);
                    }
                });
    }

    /**
     * The area's victory target is cleared only when victory uses specific-activable detection; in
     * any other mode a matching stored id is left as is. On a match the whole area is mapped to an
     * entity and saved together with its victory areas.
     */
    private void cleanAreaVictoryReference(Area area, int deletedId, Player player) {
        if (area.getVictoryDetectionMode() == DetectionMode.DETECTION_SPECIFIC_ACTIVABLE_COMPONENT
                && area.getTargetActivableComponentId() == deletedId) {
            area.setTargetActivableComponentId(-1);
            AreaEntity entity = AreaMapper.toEntity(area);
            AreaRepository.updateWithVictoryAreas(entity);
            if (player != null) {
                TranslationUtils.sendTranslatedMessage(player, "messages.cleanup_area_victory_reference",
                        area.getAreaId(), deletedId);
            }
        }
    }

    /**
     * When a laser sender, concentrator, or cube distributor is deleted, remove it from all LaserSolidifiers'
     * target sender lists in the same area to avoid dangling references.
     */
    private void cleanSolidifierTargetSenders(Area area, int deletedId, IComponent deletedComponent, Player player) {
        // Deleting any other component type skips the solidifier scan entirely.
        if (!(deletedComponent instanceof LaserSender)
                && !(deletedComponent instanceof Concentrator)
                && !(deletedComponent instanceof CubeDistributor)) {
            return;
        }
        area.getComponents().stream()
                .filter(LaserSolidifier.class::isInstance)
                .map(LaserSolidifier.class::cast)
                .filter(s -> s.getTargetSenderIds().contains(deletedId))
                .forEach(s -> {
                    s.removeTargetSender(deletedId);
                    if (player != null) {
                        TranslationUtils.sendTranslatedMessage(player, "messages.cleanup_solidifier_target_sender",
                                s.getComponentId(), deletedId);
                    }
                });
    }
}
