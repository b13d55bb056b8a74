/*
 * Armor-stand component that stops every laser it receives and, while activated, puts a
 * stained-glass temporary block of the laser's color wherever a particle from one of its target
 * senders currently is. Whether it is activated comes from its detection mode: redstone power, a
 * permanent setting, or an activated-count that must fall within min..max. The setters refresh the
 * armor-stand display, whose helmet switches between an ON and an OFF item, and most of them also
 * persist the change with dbUpdate. updateSolidifiedBlocks does nothing on its own and must be
 * called from outside each time the blocks should be placed or refreshed.
 */
package eu.jaltano.component.lasersolidifier;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.area.service.component.LaserParticleUpdateService;
import eu.jaltano.common.items.ComponentType;
import eu.jaltano.common.items.Item;
import eu.jaltano.common.items.LasersColor;
import eu.jaltano.common.logger.Logger;
import eu.jaltano.common.temporaryblock.TemporaryBlockType;
import eu.jaltano.common.temporaryblock.service.TemporaryBlockService;
import eu.jaltano.component.AArmorStandComponent;
import eu.jaltano.component.ArmorStandItemOffset;
import eu.jaltano.component.ComponentArmorStand;
import eu.jaltano.component.ComponentFace;
import eu.jaltano.component.DetectionMode;
import eu.jaltano.component.IDetectionComponent;
import eu.jaltano.component.IPlayerModifiableComponent;
import eu.jaltano.component.common.LaserReceptionResult;
import eu.jaltano.laser.LaserParticle;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Laser Solidifier component. While activated, turns the laser particles
 * coming from its target senders into stained-glass temporary blocks.
 */
public final class LaserSolidifier extends AArmorStandComponent implements IDetectionComponent, IPlayerModifiableComponent {

    /**
     * The single armor stand that shows this component; showOrUpdateComponent changes only its
     * helmet and position.
     */
    private final ComponentArmorStand solidifierAs = new ComponentArmorStand(this, "laser_solidifier");

    private DetectionMode detectionMode = DetectionMode.PERMANENTLY_ENABLED;
    private int min = 1;
    private int max = 10;
    /**
     * Starts at -1, which is below the default min of 1, so the count condition stays false until
     * a count arrives; it also makes a first setNbActivated(0) count as a change.
     */
    private int nbActivated = -1;
    private boolean powered = false;

    /** Sender IDs whose laser particles this solidifier turns into blocks. */
    private final Set<Integer> targetSenderIds = new HashSet<>();

    /**
     * -1 is the default when no target activable component has been set.
     */
    private int targetActivableComponentId = -1;
    private boolean targetActivableInverted = false;
    /**
     * Both tick thresholds are clamped to 0..999 by their setters.
     */
    private int minStateHoldTicks = 0;
    private int minConditionMetTicks = 0;
    private boolean activated = false;
    private BukkitRunnable solidificationTask;

    /**
     * Main constructor.
     */
    public LaserSolidifier(Area area, int componentId, Location location, ComponentFace face,
            DetectionMode detectionMode, int min, int max, Set<Integer> targetSenderIds) {
        super(area, componentId, location, ComponentType.LASER_SOLIDIFIER, face, null);
        this.detectionMode = detectionMode;
        this.min = min;
        this.max = max;
        // The given IDs are copied into this component's own set, so later changes to the caller's
        // set have no effect here.
        this.targetSenderIds.addAll(targetSenderIds);
    }

    /**
     * Constructor used when the component is newly created.
     */
    public LaserSolidifier(Area area, Location location, ComponentFace face) {
        super(area, location, ComponentType.LASER_SOLIDIFIER, face);
        // A newly placed solidifier keeps the field defaults (permanently enabled, range 1..10, no
        // targets) and is written to the database right away.
        dbCreate();
    }

    // ─── Target sender management ───────────────────────────────────────

    public Set<Integer> getTargetSenderIds() {
        // Returns the live set, so changes made through it skip dbUpdate and are not persisted.
        return targetSenderIds;
    }

    public void addTargetSender(int senderId) {
        // Adding an ID that is already present leaves the set unchanged but still calls dbUpdate.
        targetSenderIds.add(senderId);
        dbUpdate();
    }

    public void removeTargetSender(int senderId) {
        targetSenderIds.remove(senderId);
        dbUpdate();
    }

    public void applySchematicCrossReferences(int targetActivableId, boolean inverted, Set<Integer> targetSenderIds) {
        this.targetActivableComponentId = targetActivableId;
        this.targetActivableInverted = inverted;
        // Merges with the IDs already held rather than replacing them.
        this.targetSenderIds.addAll(targetSenderIds);
        dbUpdate();
    }

    public boolean isPowered() {
        return powered;
    }

    public void setPowered(boolean powered) {
        // The display is redrawn only when the power state flips; powered matters only in
        // DETECTION_REDSTONE mode.
        if (powered != this.powered) {
            this.powered = powered;
            showOrUpdateComponent();
        }
    }

    // ─── IDetectionComponent ────────────────────────────────────────────

    @Override
    public int getMax() {
        return max;
    }

    @Override
    public void setMax(int max) {
        this.max = max;
        showOrUpdateComponent();
        dbUpdate();
    }

    @Override
    public int getMin() {
        return min;
    }

    @Override
    public void setMin(int min) {
        this.min = min;
        showOrUpdateComponent();
        dbUpdate();
    }

    @Override
    public boolean isActivated() {
        // In PERMANENTLY_ENABLED mode this reports true even when the activated flag is false.
        return activated || detectionMode == DetectionMode.PERMANENTLY_ENABLED;
    }

    @Override
    public boolean isConditionMet() {
        boolean conditionMet;
        switch (detectionMode) {
            case DETECTION_REDSTONE:
                conditionMet = powered;
                break;
            case PERMANENTLY_ENABLED:
                conditionMet = true;
                break;
            default:
                // Both bounds are inclusive: with min 1 and max 10, a count of 0 or -1 fails,
                // while 3 or 10 passes.
                conditionMet = min <= nbActivated && nbActivated <= max;
                break;
        }
        return conditionMet;
    }

    @Override
    public void setActivated(boolean activated) {
        if (this.activated != activated) {
            this.activated = activated;
            showOrUpdateComponent();
        }
    }

    @Override
    public void setNbActivated(int nbActivated) {
        // In PERMANENTLY_ENABLED mode incoming counts are dropped, so the stored count stays as it
        // was until another mode is chosen.
        if (nbActivated != this.nbActivated && detectionMode != DetectionMode.PERMANENTLY_ENABLED) {
            this.nbActivated = nbActivated;
            showOrUpdateComponent();
        }
    }

    @Override
    public DetectionMode getDetectionMode() {
        return detectionMode;
    }

    @Override
    public void changeMode(DetectionMode detectionMode) {
        // Area-specific modes are rejected before any state changes, so a failed call leaves both
        // the mode and the database unchanged.
        if (detectionMode.isSpecificToAreas()) {
            throw new UnsupportedOperationException();
        }
        this.detectionMode = detectionMode;
        dbUpdate();
        showOrUpdateComponent();
    }

    @Override
    public int getTargetActivableComponentId() {
        return targetActivableComponentId;
    }

    @Override
    public void setTargetActivableComponentId(int targetActivableComponentId) {
        this.targetActivableComponentId = targetActivableComponentId;
        dbUpdate();
    }

    @Override
    public boolean isTargetActivableInverted() {
        return targetActivableInverted;
    }

    @Override
    public void setTargetActivableInverted(boolean targetActivableInverted) {
        this.targetActivableInverted = targetActivableInverted;
        dbUpdate();
    }

    @Override
    public int getMinStateHoldTicks() {
        return minStateHoldTicks;
    }

    @Override
    public void setMinStateHoldTicks(int minStateHoldTicks) {
        // For example, 1200 becomes 999 and -5 becomes 0.
        this.minStateHoldTicks = Math.max(0, Math.min(999, minStateHoldTicks));
        showOrUpdateComponent();
        dbUpdate();
    }

    @Override
    public int getMinConditionMetTicks() {
        return minConditionMetTicks;
    }

    @Override
    public void setMinConditionMetTicks(int minConditionMetTicks) {
        this.minConditionMetTicks = Math.max(0, Math.min(999, minConditionMetTicks));
        showOrUpdateComponent();
        dbUpdate();
    }

    // ─── IActivableComponent ────────────────────────────────────────────

    @Override
    public void activateComponent() {
        // Resets the count without redrawing, unlike setNbActivated.
        nbActivated = 0;
    }

    @Override
    public void deactivateComponent() {
        nbActivated = 0;
    }

    // ─── AArmorStandComponent ───────────────────────────────────────────

    @Override
    public void deleteComponent() {
        super.deleteComponent();
    }

    @Override
    public void showOrUpdateComponent() {
        // The helmet position is taken from the block location and the face, moved by the head
        // offset and turned by the current rotation.
        Location baseLoc = getArmorStandLocationWithOffsets(
                getDefaultArmorStandBaseLocation(componentLocation, componentFace),
                ArmorStandItemOffset.HEAD,
                rotationCurrent);
        updateComponentArmorStand(solidifierAs, baseLoc, rotationCurrent, getHelmetItem(), false, false, null);
    }

    @Override
    public void removeArmorStandDisplay() {
        super.removeArmorStandDisplay();
    }

    @Override
    public LaserReceptionResult receiveLaser(LaserParticle laserParticle) {
        // The result carries an empty particle array, so no laser continues out of the solidifier.
        Location collisionLoc = computeCollisionPoint(laserParticle);
        return new LaserReceptionResult(true, collisionLoc, new LaserParticle[]{});
    }

    /**
     * Places or refreshes a stained-glass temporary block, matching the laser
     * color, at the location of every laser particle coming from this
     * solidifier's target senders. Does nothing when the component is not
     * activated or has no targets.
     */
    public void updateSolidifiedBlocks() {
        // Returning early leaves any blocks already placed untouched; this method never removes
        // blocks.
        if (!isActivated() || targetSenderIds.isEmpty()) {
            return;
        }
        int areaId = area.getAreaId();
        TemporaryBlockService tbs = TemporaryBlockService.getInstance();
        Logger diagLogger = JaltaNoPlugin.getInstance().getJaltaNoLogger();
        // Particles are looked up only within this component's area and only for the target sender
        // IDs.
        List<LaserParticle> particles = LaserParticleUpdateService.getInstance().getParticlesByOriginSenderIds(areaId, targetSenderIds);
        diagLogger.finest("[DIAG-SOLIDIFIER] id={0} areaId={1} targetSenders={2} particlesFound={3}", getComponentId(), areaId, targetSenderIds, particles.size());
        for (LaserParticle lp : particles) {
            Location loc = lp.getLocation();
            LasersColor color = lp.getColor();
            // The laser color picks the stained-glass material, so the color of each block follows
            // the particle's color.
            Material mat = TemporaryBlockType.lasersColorToStainedGlass(color);
            BlockData blockData = mat.createBlockData();
            diagLogger.finest("[DIAG-SOLIDIFIER]   place block=({0},{1},{2}) color={3} material={4}", loc.getBlockX(), loc.getBlockY(), loc.getBlockZ(), color, mat.name());
            // Each block is tagged with the particle's own origin sender IDs, which can include
            // more senders than this solidifier targets.
            tbs.refreshBlock(loc, areaId, TemporaryBlockType.GLASS, blockData, lp.getOriginSenderIds());
        }
    }

    private Item getHelmetItem() {
        // Uses isActivated, so in PERMANENTLY_ENABLED mode the ON helmet is always shown.
        if (isActivated()) {
            return Item.LASER_SOLIDIFIER_ON;
        }
        return Item.LASER_SOLIDIFIER_OFF;
    }
}
