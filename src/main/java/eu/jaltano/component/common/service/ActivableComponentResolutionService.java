package eu.jaltano.component.common.service;

import eu.jaltano.area.Area;
import eu.jaltano.component.IActivableComponent;

import java.util.Optional;

/**
 * Resolves target activation state from an IDetectionComponent configuration.
 */
public class ActivableComponentResolutionService {

    private ActivableComponentResolutionService() {
    }

    /**
     * Returns empty when no target is set, or when the target component is missing or not an IActivableComponent.
     * The boolean value uses inverted-state semantics:
     * - non-inverted: target.isActivated()
     * - inverted: !target.isActivated()
     */
    public static Optional<Boolean> resolveTargetActivationState(Area area, int targetId, boolean inverted) {
        // -1 is the "no target" marker, the same value the cleanup service writes when a target is
        // deleted.
        if (targetId == -1) {
            return Optional.empty();
        }

        // Comparing inverted with isActivated acts as XOR. For example, inverted=true with an
        // active target gives false.
        return area.getComponents().stream()
                .filter(c -> c.getComponentId() == targetId)
                .filter(IActivableComponent.class::isInstance)
                .map(IActivableComponent.class::cast)
                .findFirst()
                .map(target -> inverted != target.isActivated());
    }
}
