package eu.jaltano.component.burnableblock;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.common.items.ComponentType;
import eu.jaltano.common.items.LasersColor;
import eu.jaltano.component.AComponent;
import eu.jaltano.component.IColorStateComponent;
import eu.jaltano.component.IMaterialComponent;
import eu.jaltano.component.burnableblock.event.BurnableBlockIgnitionEvent;
import eu.jaltano.component.common.LaserReceptionResult;
import eu.jaltano.component.exception.ColorNotSupportedException;
import eu.jaltano.laser.LaserParticle;
import eu.jaltano.sound.PlaySoundCause;
import eu.jaltano.sound.SoundLauncher;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.scheduler.BukkitTask;

/**
 * A block that a laser of its colour sets on fire: it melts away after {@value #MELTING_TICKS}
 * ticks and lets lasers through until the area is reset.
 */
public final class BurnableBlock extends AComponent implements IColorStateComponent, IMaterialComponent {

    /** Block a burnable block is made of when none is chosen. */
    private static final Material DEFAULT_MATERIAL = Material.CLAY;
    private static final LasersColor DEFAULT_COLOR = LasersColor.WHITE;
    /** Ticks from ignition to the block's disappearance (the length of the melting sound). */
    private static final long MELTING_TICKS = 49;

    /** The current colour is the one that burns the block during the run. */
    private final ColorState colorState;
    private Material material;
    private boolean melting = false;
    private boolean melted = false;
    private BukkitTask meltingTask;

    /**
     * Loads a burnable block from storage.
     */
    public BurnableBlock(Area area, int componentId, Location location, LasersColor color, Material material) {
        super(area, componentId, location, ComponentType.BURNABLE_BLOCK);
        // Colour and material can be missing in storage; white clay is used instead.
        this.colorState = new ColorState(color == null ? DEFAULT_COLOR : color);
        this.material = material == null ? DEFAULT_MATERIAL : material;
    }

    /**
     * Creates a white burnable block of clay and stores it.
     */
    public BurnableBlock(Area area, Location location) {
        super(area, location, ComponentType.BURNABLE_BLOCK);
        this.colorState = new ColorState(DEFAULT_COLOR);
        this.material = DEFAULT_MATERIAL;
        // Called last, once the colour and material are set.
        dbCreate();
    }

    /**
     * @return true once the block has melted away
     */
    public boolean isMelted() {
        return melted;
    }

    /**
     * @return true between the ignition and the disappearance of the block
     */
    public boolean isMelting() {
        return melting;
    }

    // ─── Laser ──────────────────────────────────────────────────────────

    /**
     * A melted block lets lasers through. Otherwise the block stops them, and one of its colour
     * sets it on fire.
     */
    @Override
    public LaserReceptionResult receiveLaser(LaserParticle laserParticle) {
        if (melted) {
            return new LaserReceptionResult(false, true);
        }
        // The !melting test stops a second sound, event and task while the block is melting. A
        // laser must match the current colour, not the saved one.
        if (!melting && laserParticle.getColor() == getColorCurrent()) {
            ignite();
        }
        // The block still stops lasers while it melts.
        return new LaserReceptionResult(true);
    }

    private void ignite() {
        // Set before the sound and the event, so listeners and later lasers already see the block
        // as melting.
        melting = true;
        SoundLauncher.playSound(componentLocation, PlaySoundCause.CLAY_MELTDOWN);
        Bukkit.getPluginManager().callEvent(new BurnableBlockIgnitionEvent(this));
        // The handle is kept so that a reset or deletion can cancel the melt.
        meltingTask = Bukkit.getScheduler().runTaskLater(JaltaNoPlugin.getInstance(), () -> {
            // Clears the handle so a later reset does not cancel a task that has already run.
            meltingTask = null;
            melting = false;
            melted = true;
            showOrUpdateComponent();
        }, MELTING_TICKS);
    }

    private void resetMelting() {
        // Without this, a task that is still pending would melt a block that has already been
        // reset.
        if (meltingTask != null) {
            meltingTask.cancel();
            meltingTask = null;
        }
        melting = false;
        melted = false;
    }

    // ─── Component ──────────────────────────────────────────────────────

    /**
     * The block is its material, or air once melted.
     */
    @Override
    public void showOrUpdateComponent() {
        componentLocation.getBlock().setType(melted ? Material.AIR : material);
    }

    @Override
    public void activateComponent() {
        // Clears the melt and the run-time colour without redrawing, unlike deactivateComponent.
        resetMelting();
        colorState.reset();
    }

    /**
     * The block comes back whole, with its saved colour.
     */
    @Override
    public void deactivateComponent() {
        resetMelting();
        colorState.reset();
        showOrUpdateComponent();
    }

    @Override
    public void deleteComponent() {
        resetMelting();
        // Cancels the melt first, so no pending task sets the block again after it becomes air.
        componentLocation.getBlock().setType(Material.AIR);
        super.deleteComponent();
    }

    // ─── Material ───────────────────────────────────────────────────────

    @Override
    public Material getMaterial() {
        return material;
    }

    @Override
    public void setMaterial(Material material) {
        this.material = material;
        showOrUpdateComponent();
        dbUpdate();
    }

    // ─── Colour ─────────────────────────────────────────────────────────

    /**
     * No laser is black, so a black block could never burn.
     */
    @Override
    public boolean supportsColor(LasersColor color) {
        // Null is refused as well.
        return color != null && color != LasersColor.BLACK;
    }

    @Override
    public ColorState getColorState() {
        return colorState;
    }

    /**
     * Sets the current colour only: it lasts until the area is reset. The colour does not show
     * on the block, so nothing is redrawn.
     */
    @Override
    public void setColor(LasersColor color, boolean refresh) throws ColorNotSupportedException {
        // Whatever refresh is passed, it is ignored.
        IColorStateComponent.super.setColor(color, false);
    }
}
