/*
 * Walks the chain of detection-component targets inside one area to decide whether pointing the
 * source at the candidate would close a cycle. Starting from the candidate's id, each step finds
 * the area component with that id and follows its target id only if it is a detection component in
 * specific-activable mode; anything else ends the chain with -1. Reaching the source id is a loop.
 * A chain still running after as many steps as the area has components is logged as corrupted and
 * also reported as a loop.
 */
package eu.jaltano.component.common.service;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.component.DetectionMode;
import eu.jaltano.component.IActivableComponent;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.IDetectionComponent;

/**
 * Performs activable-component chain loop detection for an area.
 */
public class ActivableComponentLoopDetectionService {

    private static ActivableComponentLoopDetectionService INSTANCE;

    private ActivableComponentLoopDetectionService() {
    }

    public static ActivableComponentLoopDetectionService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ActivableComponentLoopDetectionService();
        }
        return INSTANCE;
    }

    /**
     * @return true when targeting candidate from source would create a loop, or when an existing chain appears corrupted
     */
    public boolean wouldCreateLoop(IDetectionComponent source, IActivableComponent candidate, Area area) {
        int sourceId = source.getComponentId();
        int currentId = candidate.getComponentId();
        // With an empty component list this is 0, so the loop never runs and the candidate id
        // stays set; the method then logs and returns true unless that id is -1.
        int maxSteps = area.getComponents().size();

        for (int step = 0; currentId != -1 && step < maxSteps; step++) {
            if (currentId == sourceId) {
                return true;
            }

            // Stays -1 when the current id matches no component, or matches one that is not a
            // detection component in specific-activable mode; the walk then stops at the next
            // check.
            int nextTargetId = -1;
            for (IComponent component : area.getComponents()) {
                if (component.getComponentId() != currentId) {
                    continue;
                }

                if (component instanceof IDetectionComponent dc
                        && dc.getDetectionMode() == DetectionMode.DETECTION_SPECIFIC_ACTIVABLE_COMPONENT) {
                    nextTargetId = dc.getTargetActivableComponentId();
                    break;
                }
            }

            currentId = nextTargetId;
        }

        if (currentId != -1) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().severe(
                    "Corrupted activable component chain detected in area {0}: cycle found while walking from component {1}. Blocking operation as a safety measure.",
                    area.getAreaId(),
                    candidate.getComponentId());
            return true;
        }

        return false;
    }
}
