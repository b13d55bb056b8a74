/*
 * Carries links between components through a copy and rebuilds them after a paste, using -1
 * throughout to mean "no link". capture needs sources and schematics as parallel lists. It gives
 * each copied component its list position as a local index, then stores every link as both an
 * absolute id and, when the target was also copied, the target's local index. resolve runs after
 * the pasted components exist. It maps local indices to those new components first, and falls back
 * to the absolute id only when the flag allows it, the source area equals the destination, and the
 * destination still holds that id. The public canResolve helpers test only the absolute route.
 */
package eu.jaltano.area.schematic.service;

import eu.jaltano.area.Area;
import eu.jaltano.area.manager.AreaManager;
import eu.jaltano.area.schematic.ComponentSchematic;
import eu.jaltano.component.DetectionMode;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.IDetectionComponent;
import eu.jaltano.component.cubedistributor.CubeCreationButton;
import eu.jaltano.component.elevator.ElevatorCallButton;
import eu.jaltano.component.lasersolidifier.LaserSolidifier;
import eu.jaltano.component.leaderboard.Leaderboard;
import eu.jaltano.component.leaderboard.LeaderboardScope;
import eu.jaltano.component.lockkeychest.LockKeyChest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Captures component cross-references (sender linkages, activable targets,
 * elevator, lock and distributor links)
 * in a schematic and resolves them on paste using local indices.
 */
public class ComponentCrossReferenceService {

    /**
     * Lazy singleton without synchronization, created on first request.
     */
    private static ComponentCrossReferenceService INSTANCE;

    private ComponentCrossReferenceService() {
    }

    public static ComponentCrossReferenceService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ComponentCrossReferenceService();
        }
        return INSTANCE;
    }

    /**
     * Assigns local indices and captures all cross-component relations
     * into the schematic copies.
     *
     * @param sources    list snapshot of original components
     * @param schematics parallel list of schematic copies
     */
    public void capture(List<IComponent> sources, List<ComponentSchematic> schematics) {
        // Maps an original component id to its position in sources. If two sources shared an id,
        // the later position would win.
        Map<Integer, Integer> idToIndex = new HashMap<>();

        // Pass 1: assign local indices by position in sources list
        for (int i = 0; i < sources.size(); i++) {
            // Indexes schematics in step with sources, so schematics must be at least as long as
            // sources or get(i) throws IndexOutOfBoundsException.
            idToIndex.put(sources.get(i).getComponentId(), i);
            schematics.get(i).setSchematicLocalIndex(i);
        }

        // Pass 2: capture cross-references for each source/schematic pair
        for (int i = 0; i < sources.size(); i++) {
            IComponent comp = sources.get(i);
            ComponentSchematic schema = schematics.get(i);
            // A null area id is stored as -1, which isSameSourceArea never matches, so such a copy
            // can only be relinked through local indices.
            Integer areaId = comp.getArea().getAreaId();
            schema.setSourceAreaId(areaId != null ? areaId : -1);

            // Each capture helper checks the component type itself, so all five run for every
            // component and one component can record several kinds of link.
            captureActivableTarget(comp, schema, idToIndex);
            captureSolidifierSenders(comp, schema, idToIndex);
            captureElevatorLink(comp, schema, idToIndex);
            captureLockLink(comp, schema, idToIndex);
            captureDistributorLink(comp, schema, idToIndex);
        }
    }

    /**
     * Resolves stored cross-references from {@code schematics} into the
     * newly created components referenced by {@code localIndexToCreated}.
     * <p>
     * Should be called once all target components (solidifiers, detection
     * components, activable components) have been created.
     * </p>
     *
     * @param schematics             schematic list containing local indices
     * @param localIndexToCreated    map of schematicLocalIndex to
     *                               newly created component
     * @param destinationArea        target area to resolve component
     *                               references against
     * @param allowAbsoluteFallback  true only when copy/paste targets the same
     *                               area where the schematic was created
     */
    public void resolve(List<ComponentSchematic> schematics,
            Map<Integer, IComponent> localIndexToCreated,
            Area destinationArea,
            boolean allowAbsoluteFallback) {
        // Entries with no local index, or whose component was not created (the map has no entry
        // for them), are skipped and keep no links.
        for (ComponentSchematic cs : schematics) {
            if (cs.getSchematicLocalIndex() == null) {
                continue;
            }
            IComponent component = localIndexToCreated.get(cs.getSchematicLocalIndex());
            if (component == null) {
                continue;
            }

            // Because of the else-if, a solidifier never goes through resolveActivableTarget, even
            // if it is also a detection component. resolveSolidifier handles its activable target
            // together with its senders.
            if (component instanceof LaserSolidifier solidifier) {
                resolveSolidifier(solidifier, cs, localIndexToCreated,
                        destinationArea, allowAbsoluteFallback);
            } else if (component instanceof IDetectionComponent dc) {
                resolveActivableTarget(dc, cs, localIndexToCreated,
                        destinationArea, allowAbsoluteFallback);
            }

            // These checks are independent ifs, so a component matching several types gets each of
            // its links resolved.
            if (component instanceof ElevatorCallButton callButton) {
                resolveElevatorLink(callButton, cs, localIndexToCreated,
                        destinationArea, allowAbsoluteFallback);
            }

            if (component instanceof LockKeyChest keyChest) {
                resolveLockLink(keyChest, cs, localIndexToCreated,
                        destinationArea, allowAbsoluteFallback);
            }

            if (component instanceof CubeCreationButton cubeButton) {
                resolveDistributorLink(cubeButton, cs, localIndexToCreated,
                        destinationArea, allowAbsoluteFallback);
            }

            // A leaderboard has no local link to rebuild. Only its target area id is checked
            // against the areas that exist.
            if (component instanceof Leaderboard leaderboard) {
                validateLeaderboardTargetArea(leaderboard);
            }
        }
    }

    /**
     * Validates that an AREA-scope leaderboard's target area still exists.
     * If the referenced area cannot be found, the area link is reset to the
     * unlinked state.
     */
    private void validateLeaderboardTargetArea(Leaderboard leaderboard) {
        // Only AREA-scope leaderboards with a set target are checked. When the lookup by that area
        // id comes back empty, the link is cleared to -1.
        if (leaderboard.getScope() == LeaderboardScope.AREA
                && leaderboard.getTargetAreaId() != -1) {
            if (AreaManager.getInstance()
                    .findUnloadedAreaByAreaId(leaderboard.getTargetAreaId())
                    .isEmpty()) {
                leaderboard.setTargetAreaId(-1);
            }
        }
    }

    private void captureActivableTarget(IComponent comp, ComponentSchematic schema,
            Map<Integer, Integer> idToIndex) {
        // Records a target only in specific-activable mode with a set target. idToIndex.get
        // returns null when the target was not copied. For example, target 42 outside the
        // selection stores absolute id 42 with a null local index, so only the fallback can
        // restore it.
        if (comp instanceof IDetectionComponent dc) {
            if (dc.getDetectionMode() == DetectionMode.DETECTION_SPECIFIC_ACTIVABLE_COMPONENT
                    && dc.getTargetActivableComponentId() != -1) {
                int targetId = dc.getTargetActivableComponentId();
                schema.setTargetActivableComponentId(targetId);
                schema.setTargetActivableLocalIndex(idToIndex.get(targetId));
                // The inverted flag is stored only together with a target. Otherwise it stays null
                // and resolve leaves the component's own flag alone.
                schema.setTargetActivableInverted(dc.isTargetActivableInverted());
            }
        }
    }

    private void captureSolidifierSenders(IComponent comp, ComponentSchematic schema,
            Map<Integer, Integer> idToIndex) {
        if (comp instanceof LaserSolidifier solidifier) {
            // A solidifier with no senders leaves both sender lists unset (null). resolveSenderIds
            // checks both for null.
            if (!solidifier.getTargetSenderIds().isEmpty()) {
                // The absolute list keeps only senders outside the selection, and the index list
                // only senders inside it, so the two lists are not parallel. Example: senders {5, 9}
                // with only 5 copied, at index 2, give absolute [9] and indices [2].
                ArrayList<Integer> absolute = new ArrayList<>(solidifier.getTargetSenderIds());
                schema.setTargetSenderComponentIds(absolute.stream()
                        .filter(id -> !idToIndex.containsKey(id))
                        .collect(Collectors.toCollection(ArrayList::new)));
                // The map gives null for senders that were not copied, and the nonNull filter
                // drops them.
                ArrayList<Integer> indices = absolute.stream()
                        .map(idToIndex::get)
                        .filter(Objects::nonNull)
                        .collect(Collectors.toCollection(ArrayList::new));
                schema.setTargetSenderLocalIndices(indices);
            }
        }
    }

    private void captureElevatorLink(IComponent comp, ComponentSchematic schema,
            Map<Integer, Integer> idToIndex) {
        if (comp instanceof ElevatorCallButton callButton) {
            // The elevator's local index is null when the elevator lies outside the copied set.
            if (callButton.getElevatorId() != -1) {
                int elevatorId = callButton.getElevatorId();
                schema.setElevatorComponentId(elevatorId);
                schema.setElevatorLocalIndex(idToIndex.get(elevatorId));
            }
        }
    }

    private void captureLockLink(IComponent comp, ComponentSchematic schema,
            Map<Integer, Integer> idToIndex) {
        if (comp instanceof LockKeyChest keyChest) {
            if (keyChest.getLockId() != -1) {
                int lockId = keyChest.getLockId();
                schema.setLockComponentId(lockId);
                // The lock's area id is saved with the link, but resolveLockLink takes the area
                // from the new lock or from the destination instead of reading it.
                schema.setLockAreaId(keyChest.getLockAreaId());
                schema.setLockLocalIndex(idToIndex.get(lockId));
            }
        }
    }

    private void captureDistributorLink(IComponent comp, ComponentSchematic schema,
            Map<Integer, Integer> idToIndex) {
        if (comp instanceof CubeCreationButton cubeButton) {
            // Follows the same pattern as the elevator link: absolute id always, local index only
            // when the distributor was copied.
            if (cubeButton.getDistributorId() != -1) {
                int distributorId = cubeButton.getDistributorId();
                schema.setDistributorComponentId(distributorId);
                schema.setDistributorLocalIndex(idToIndex.get(distributorId));
            }
        }
    }

    /**
     * When resolution gives -1, the component keeps whatever target it was created with.
     */
    private void resolveActivableTarget(IDetectionComponent dc, ComponentSchematic cs,
            Map<Integer, IComponent> created,
            Area destArea, boolean allowAbsoluteFallback) {
        int targetId = resolveTargetId(cs.getTargetActivableLocalIndex(),
                cs.getTargetActivableComponentId(),
                created, destArea, cs.getSourceAreaId(), allowAbsoluteFallback);
        if (targetId != -1) {
            dc.setTargetActivableComponentId(targetId);
            if (cs.getTargetActivableInverted() != null) {
                dc.setTargetActivableInverted(cs.getTargetActivableInverted());
            }
        }
    }

    private void resolveSolidifier(LaserSolidifier solidifier, ComponentSchematic cs,
            Map<Integer, IComponent> created,
            Area destArea, boolean allowAbsoluteFallback) {
        int targetActivableId = resolveTargetId(cs.getTargetActivableLocalIndex(),
                cs.getTargetActivableComponentId(),
                created, destArea, cs.getSourceAreaId(), allowAbsoluteFallback);
        // Prefers the recorded flag. If none was captured, the solidifier's current setting is
        // passed back unchanged.
        boolean inverted = cs.getTargetActivableInverted() != null
                ? cs.getTargetActivableInverted()
                : solidifier.isTargetActivableInverted();
        Set<Integer> resolvedSenderIds = resolveSenderIds(cs, created,
                destArea, allowAbsoluteFallback);
        // The solidifier is updated only if at least one link resolved, so a copy with nothing
        // resolvable keeps its created state.
        if (targetActivableId != -1 || !resolvedSenderIds.isEmpty()) {
            solidifier.applySchematicCrossReferences(targetActivableId,
                    inverted, resolvedSenderIds);
        }
    }

    /**
     * As with the other single links, a result of -1 leaves the elevator id as created.
     */
    private void resolveElevatorLink(ElevatorCallButton callButton, ComponentSchematic cs,
            Map<Integer, IComponent> created,
            Area destArea, boolean allowAbsoluteFallback) {
        int elevatorId = resolveTargetId(cs.getElevatorLocalIndex(),
                cs.getElevatorComponentId(),
                created, destArea, cs.getSourceAreaId(), allowAbsoluteFallback);
        if (elevatorId != -1) {
            callButton.setElevatorId(elevatorId);
        }
    }

    private void resolveLockLink(LockKeyChest keyChest, ComponentSchematic cs,
            Map<Integer, IComponent> created,
            Area destArea, boolean allowAbsoluteFallback) {
        // Unlike resolveTargetId, a lock reference needs an area id as well. The local route takes
        // it from the newly created lock and is skipped if that lock's area id is null.
        if (cs.getLockLocalIndex() != null) {
            IComponent lock = created.get(cs.getLockLocalIndex());
            if (lock != null && lock.getArea().getAreaId() != null) {
                keyChest.setLockReference(lock.getArea().getAreaId(),
                        lock.getComponentId());
                return;
            }
        }
        // The fallback ties the lock to the destination area, and only if that area still holds
        // the original lock id.
        if (allowAbsoluteFallback && cs.getLockComponentId() != -1
                && isSameSourceArea(cs, destArea)
                && destArea.getComponent(cs.getLockComponentId()) != null) {
            keyChest.setLockReference(destArea.getAreaId(),
                    cs.getLockComponentId());
        }
    }

    private void resolveDistributorLink(CubeCreationButton cubeButton, ComponentSchematic cs,
            Map<Integer, IComponent> created,
            Area destArea, boolean allowAbsoluteFallback) {
        // Example: a distributor copied at index 4 and recreated as 31 gives 31. One left outside
        // the selection gives its old id only on a same-area paste, and -1 otherwise.
        int distributorId = resolveTargetId(cs.getDistributorLocalIndex(),
                cs.getDistributorComponentId(),
                created, destArea, cs.getSourceAreaId(), allowAbsoluteFallback);
        if (distributorId != -1) {
            cubeButton.setDistributorId(distributorId);
        }
    }

    private Set<Integer> resolveSenderIds(ComponentSchematic cs,
            Map<Integer, IComponent> created,
            Area destArea, boolean allowAbsoluteFallback) {
        // Collected into a set, so an id reached through both routes appears once.
        Set<Integer> resolved = new HashSet<>();
        if (cs.getTargetSenderLocalIndices() != null) {
            for (Integer idx : cs.getTargetSenderLocalIndices()) {
                IComponent sender = created.get(idx);
                if (sender != null) {
                    resolved.add(sender.getComponentId());
                }
            }
        }
        // Absolute ids are added on top of the local results. Example: senders [5, 9] with 5
        // recreated as 17, pasted into the same area where 5 and 9 still exist, give {17, 9}.
        if (allowAbsoluteFallback && cs.getTargetSenderComponentIds() != null
                && isSameSourceArea(cs, destArea)) {
            for (Integer absId : cs.getTargetSenderComponentIds()) {
                // Null and -1 entries are skipped, and each id must still exist in the
                // destination.
                if (absId != null && absId != -1 && destArea.getComponent(absId) != null) {
                    resolved.add(absId);
                }
            }
        }
        return resolved;
    }

    /**
     * Resolves a single target component ID using local index first,
     * then absolute ID fallback (only for same-area paste).
     */
    private int resolveTargetId(Integer localIndex, int absoluteId,
            Map<Integer, IComponent> created, Area destArea, int sourceAreaId,
            boolean allowAbsoluteFallback) {
        // Example: local index 3 recreated as 17 returns 17. A null index with absolute id 42, a
        // same-area paste and 42 still present returns 42. Anything else returns -1.
        if (localIndex != null) {
            IComponent target = created.get(localIndex);
            if (target != null) {
                return target.getComponentId();
            }
        }
        if (allowAbsoluteFallback && absoluteId != -1
                && isSameSourceArea(sourceAreaId, destArea)
                && destArea.getComponent(absoluteId) != null) {
            return absoluteId;
        }
        return -1;
    }

    /**
     * Checks whether a key-chest lock ID can be resolved against the
     * destination area.
     */
    public boolean canResolveKeyChestLock(ComponentSchematic cs, Area destArea) {
        // Ignores allowAbsoluteFallback and local indices. It reports only whether the absolute
        // lock id would resolve in the destination.
        return cs.getLockComponentId() != -1
                && isSameSourceArea(cs, destArea)
                && destArea.getComponent(cs.getLockComponentId()) != null;
    }

    /**
     * Checks whether a call button's elevator target can be resolved
     * against the destination area.
     */
    public boolean canResolveCallButtonElevator(ComponentSchematic cs, Area destArea) {
        // Same test as for the key-chest lock, applied to the stored elevator id.
        return cs.getElevatorComponentId() != -1
                && isSameSourceArea(cs, destArea)
                && destArea.getComponent(cs.getElevatorComponentId()) != null;
    }

    /**
     * Checks whether a cube-creation button's distributor target can be
     * resolved against the destination area.
     */
    public boolean canResolveCubeButtonDistributor(ComponentSchematic cs, Area destArea) {
        // Same test as for the key-chest lock, applied to the stored distributor id.
        return cs.getDistributorComponentId() != -1
                && isSameSourceArea(cs, destArea)
                && destArea.getComponent(cs.getDistributorComponentId()) != null;
    }

    private boolean isSameSourceArea(ComponentSchematic cs, Area destArea) {
        return isSameSourceArea(cs.getSourceAreaId(), destArea);
    }

    private boolean isSameSourceArea(int sourceAreaId, Area destArea) {
        // The null check on getAreaId must come first, because comparing that Integer with an int
        // unboxes it. The comparison is by value.
        return sourceAreaId != -1
                && destArea != null
                && destArea.getAreaId() != null
                && destArea.getAreaId() == sourceAreaId;
    }
}
