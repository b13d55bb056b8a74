/*
 * Names bundles of sync types so they can be shown together. `toDisplayPresets` greedily covers a
 * set of types with the largest presets first.
 */
package eu.jaltano.component.sync;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public enum SyncPreset {
    ROTATION_HORIZONTAL(SyncType.ROTATION_HORIZONTAL),
    ROTATION_VERTICAL(SyncType.ROTATION_VERTICAL),
    ROTATION_ALL(SyncType.ROTATION_HORIZONTAL, SyncType.ROTATION_VERTICAL),
    MIRROR(SyncType.MIRROR),
    MIRROR_AND_ROTATION_ALL(SyncType.ROTATION_HORIZONTAL, SyncType.ROTATION_VERTICAL, SyncType.MIRROR),
    SIZE(SyncType.SIZE);

    /**
     * Orders presets by type count, largest first. The stable sort keeps declaration order among
     * presets of equal size.
     */
    private static final List<SyncPreset> SORTED_BY_SIZE_DESC = Arrays.stream(values())
            .sorted(Comparator.comparingInt((SyncPreset p) -> p.unitTypes.size()).reversed())
            .toList();

    private final Set<SyncType> unitTypes;

    SyncPreset(SyncType... types) {
        this.unitTypes = Set.of(types);
    }

    public Set<SyncType> getUnitTypes() {
        return unitTypes;
    }

    public boolean isComposite() {
        return unitTypes.size() > 1;
    }

    /**
     * Walks the presets from largest to smallest and takes each one whose types are all still
     * uncovered. For {ROTATION_HORIZONTAL, ROTATION_VERTICAL, SIZE}, the three-type preset does
     * not fit and ROTATION_ALL does. ROTATION_ALL removes both rotations, SIZE takes the rest, and
     * the result is [ROTATION_ALL, SIZE]. `EnumSet.copyOf` throws for an empty collection that is
     * not itself an `EnumSet`.
     */
    public static List<SyncPreset> toDisplayPresets(Collection<SyncType> types) {
        Set<SyncType> remaining = EnumSet.copyOf(types);
        List<SyncPreset> result = new ArrayList<>();
        for (SyncPreset preset : SORTED_BY_SIZE_DESC) {
            if (remaining.containsAll(preset.unitTypes)) {
                result.add(preset);
                remaining.removeAll(preset.unitTypes);
            }
        }
        return result;
    }
}
