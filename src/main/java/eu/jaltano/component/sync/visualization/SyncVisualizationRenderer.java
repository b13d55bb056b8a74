/*
 * Draws each sync of an area as chain item displays between the two linked components, with one
 * translated label per preset stacked above the line's midpoint. show first groups syncs by
 * unordered component pair, so a pair linked by several sync types gets one line and several
 * labels. Each line is cut into straight segments whose displays are rotated from the model's Y
 * axis onto the line direction. Each chain display is passed to trackEntity, and
 * applyVisibilityRestrictions runs once after all lines and labels are spawned.
 */
package eu.jaltano.component.sync.visualization;

import eu.jaltano.area.Area;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.common.preview.AbstractPlayerDisplayRenderer;
import eu.jaltano.component.sync.ComponentSync;
import eu.jaltano.component.sync.ComponentSyncManager;
import eu.jaltano.component.sync.SyncPreset;
import eu.jaltano.component.sync.SyncType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Display;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class SyncVisualizationRenderer extends AbstractPlayerDisplayRenderer {

    /**
     * A segment is at most this long and segments start SEGMENT_SPACING apart; with both at 3.0
     * blocks, consecutive full segments meet end to end.
     */
    private static final double SEGMENT_LENGTH = 3.0;
    private static final double SEGMENT_WIDTH = 0.5;
    private static final double SEGMENT_SPACING = 3.0;
    /**
     * Leftover pieces shorter than one block are not drawn, and a line whose usable length is
     * below this is skipped entirely.
     */
    private static final double MIN_SEGMENT_LENGTH = 1.0;
    /**
     * Distance kept free at each end so the chain stops short of both endpoints.
     */
    private static final double LINE_ENDPOINT_MARGIN = 0.6;

    private static final double LABEL_Y_OFFSET_INCREMENT = 0.35;
    private static final float LABEL_SCALE = 0.5f;

    @Override
    protected String getScoreboardTag() {
        return "jaltano-sync-visualization";
    }

    public void show(Player player, Area area) {
        hide();

        List<ComponentSync> syncs = ComponentSyncManager.getInstance().getSyncsForArea(area.getAreaId());
        if (syncs.isEmpty()) {
            return;
        }

        Map<Long, List<SyncType>> pairMap = groupByPair(syncs);

        for (var entry : pairMap.entrySet()) {
            int compAId = unpackFirst(entry.getKey());
            int compBId = unpackSecond(entry.getKey());

            IComponent compA = area.getComponent(compAId);
            IComponent compB = area.getComponent(compBId);

            // A pair naming a component id that the area does not resolve is skipped, so it gets
            // neither a line nor labels.
            if (compA == null || compB == null) {
                continue;
            }

            // Each end is moved half a block along every axis, which is the block centre when the
            // component location is a block corner.
            Location locA = compA.getComponentLocation().clone().add(0.5, 0.5, 0.5);
            Location locB = compB.getComponentLocation().clone().add(0.5, 0.5, 0.5);

            spawnLine(locA, locB);

            List<SyncPreset> displayPresets = SyncPreset.toDisplayPresets(entry.getValue());
            spawnLabels(player, locA, locB, displayPresets);
        }

        applyVisibilityRestrictions(player);
    }

    /**
     * Keys order the two ids ascending, so syncs stored as (7,3) and (3,7) share one entry.
     * LinkedHashMap keeps pairs in first-seen order, and that is the order in which lines and
     * labels are spawned. Each sync's type is appended, so repeated types stay in the list.
     */
    private Map<Long, List<SyncType>> groupByPair(List<ComponentSync> syncs) {
        Map<Long, List<SyncType>> pairMap = new LinkedHashMap<>();
        for (ComponentSync sync : syncs) {
            int first = Math.min(sync.getComponentAId(), sync.getComponentBId());
            int second = Math.max(sync.getComponentAId(), sync.getComponentBId());
            long key = pack(first, second);
            pairMap.computeIfAbsent(key, k -> new ArrayList<>()).add(sync.getSyncType());
        }
        return pairMap;
    }

    // Packs two component ids into one long key: first id in the high 32 bits, second in the low 32 bits
    private static long pack(int first, int second) {
        // Masking the second id stops a negative value's sign extension from overwriting the high
        // half; for example, pack(3, 7) is 3 * 2^32 + 7 = 12884901895.
        return ((long) first << 32) | (second & 0xFFFFFFFFL);
    }

    private static int unpackFirst(long packed) {
        // The arithmetic shift restores the signed high int, including negative ids.
        return (int) (packed >> 32);
    }

    private static int unpackSecond(long packed) {
        // Narrowing keeps only the low 32 bits, which hold the second id.
        return (int) packed;
    }

    /**
     * Segments run from LINE_ENDPOINT_MARGIN up to totalLength minus the margin. For example, ends
     * 8.2 apart give usable 7.0 and endLimit 7.6; segments start at 0.6, 3.6 and 6.6 with lengths
     * 3, 3 and 1.0, centred at 2.1, 5.1 and 7.1, and the cursor then reaches 9.6 and stops. Ends
     * 2.0 apart leave 0.8 usable and draw nothing.
     */
    private void spawnLine(Location from, Location to) {
        Vector direction = to.toVector().subtract(from.toVector());
        double totalLength = direction.length();

        double usableLength = totalLength - 2 * LINE_ENDPOINT_MARGIN;
        if (usableLength < MIN_SEGMENT_LENGTH) {
            return;
        }
        // Coincident ends never reach this line, because their usable length is negative, so a
        // zero vector is never normalized; the rotation and the centre offsets below need a unit
        // vector.
        direction.normalize();

        Quaternionf rotation = computeYToDirectionRotation(direction);
        double maxSegLen = Math.min(SEGMENT_LENGTH, usableLength);
        double endLimit = totalLength - LINE_ENDPOINT_MARGIN;

        for (double cursor = LINE_ENDPOINT_MARGIN; cursor < endLimit; cursor += SEGMENT_SPACING) {
            double remaining = endLimit - cursor;
            double currentSegLen = Math.min(maxSegLen, remaining);
            // The last piece can be shorter than maxSegLen; below one block it is dropped instead
            // of drawn.
            if (currentSegLen < MIN_SEGMENT_LENGTH) {
                break;
            }
            double center = cursor + currentSegLen / 2.0;
            Location pos = from.clone().add(direction.clone().multiply(center));
            spawnChainSegment(pos, rotation, currentSegLen);
        }
    }

    /**
     * The chain model's Y axis is stretched to the segment length and X and Z are set to the
     * width; the rotation then lays that Y axis along the line.
     */
    private void spawnChainSegment(Location position, Quaternionf rotation, double segmentLength) {
        float sx = (float) SEGMENT_WIDTH;
        float sy = (float) segmentLength;
        float sz = (float) SEGMENT_WIDTH;

        // Item display models are already centered on the spawn position, so no offset is needed
        Vector3f translation = new Vector3f();

        ItemDisplay display = position.getWorld().spawn(position, ItemDisplay.class, entity -> {
            entity.setItemStack(new ItemStack(Material.CHAIN));
            // Full block and sky light makes the chain equally bright regardless of the light
            // around it.
            entity.setBrightness(new Display.Brightness(15, 15));
            // Each display gets its own copy of the rotation, since the same Quaternionf is passed
            // for every segment of a line.
            entity.setTransformation(new Transformation(
                    translation,
                    new Quaternionf(rotation),
                    new Vector3f(sx, sy, sz),
                    new Quaternionf()));
        });
        trackEntity(display);
    }

    // Rotation that maps the +Y axis onto the given direction
    private Quaternionf computeYToDirectionRotation(Vector direction) {
        Vector3f dir = new Vector3f((float) direction.getX(), (float) direction.getY(), (float) direction.getZ());
        float dot = new Vector3f(0, 1, 0).dot(dir);

        // Near-parallel directions return identity and near-opposite ones a half turn about X,
        // because Y cross dir is almost zero there and cannot be normalized into an axis.
        if (dot > 0.9999f) {
            return new Quaternionf();
        }
        if (dot < -0.9999f) {
            return new Quaternionf().rotationX((float) Math.PI);
        }

        // Otherwise the rotation is acos(dot) about Y cross dir; for dir (1,0,0) that is a quarter
        // turn about (0,0,-1), which carries +Y onto +X.
        Vector3f axis = new Vector3f(0, 1, 0).cross(dir, new Vector3f()).normalize();
        float angle = (float) Math.acos(dot);
        return new Quaternionf().rotationAxis(angle, axis);
    }

    private void spawnLabels(Player player, Location from, Location to, List<SyncPreset> presets) {
        // Labels start at the midpoint between the two ends and stack upward by
        // LABEL_Y_OFFSET_INCREMENT, so the third preset sits 0.7 above it.
        Location midpoint = from.clone().add(to.toVector().subtract(from.toVector()).multiply(0.5));

        double yOffset = 0.0;
        for (SyncPreset preset : presets) {
            Location labelPos = midpoint.clone().add(0, yOffset, 0);
            // The key uses the preset's enum name unchanged.
            String label = TranslationUtils.getTranslation(player, "sync.preset.display." + preset.name());

            spawnTextLabel(labelPos, label, LABEL_SCALE);
            yOffset += LABEL_Y_OFFSET_INCREMENT;
        }
    }
}
