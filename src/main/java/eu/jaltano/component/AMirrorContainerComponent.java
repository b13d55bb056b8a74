package eu.jaltano.component;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.area.manager.AreaComponentManager;
import eu.jaltano.common.items.ComponentType;
import eu.jaltano.common.items.Item;
import eu.jaltano.common.items.LasersColor;
import eu.jaltano.component.exception.ColorNotSupportedException;
import eu.jaltano.component.mirrorsupport.event.MirrorPlacedEvent;
import eu.jaltano.component.mirrorsupport.event.MirrorRemovedEvent;
import eu.jaltano.component.scheduledactions.ActionCause;
import eu.jaltano.laser.LaserParticle;
import eu.jaltano.sound.PlaySoundCause;
import eu.jaltano.sound.SoundLauncher;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * Component drawn as a container (a stand or a ball) that may hold a coloured mirror. The mirror
 * slides in and out of the container when it is placed and taken; the subclasses tell what the
 * mirror does to the lasers.
 */
public abstract class AMirrorContainerComponent extends AArmorStandComponent
        implements IMirrorContainer, IColorStateComponent, IPlayerModifiableComponent {

    /** Colour of a mirror loaded without one. */
    private static final LasersColor DEFAULT_COLOR = LasersColor.WHITE;
    /** Length of the slide of the mirror in or out of the container, in ticks. */
    private static final int ANIMATION_TICKS = 10;
    /** How far above the container the mirror starts (or ends) its slide, in blocks. */
    private static final double ANIMATION_DISTANCE = 0.6;

    /**
     * Both armor stands register with the component as they are built, the container first.
     */
    private final Item containerItem;
    private final ComponentArmorStand containerAs;
    private final ComponentArmorStand mirrorAs;
    private final ColorState colorState;

    /**
     * The saved state: resetToSavedState copies it back into hasMirrorCurrent.
     */
    private boolean hasMirror;
    /** Mirror shown (and reflecting) now; {@link #hasMirror} is the saved state. */
    private boolean hasMirrorCurrent;
    /**
     * While true, placeMirror and removeMirror refuse, and showOrUpdateComponent leaves the mirror
     * armor stand alone.
     */
    private boolean onGoingAnimation = false;
    /** Bumped when the area is reset, so that a slide still running then is dropped. */
    private int animationGeneration = 0;

    /**
     * Loads a mirror container from storage; a null colour means it holds no mirror.
     *
     * @param rotation      its saved rotation, or null for the face's default one
     * @param containerName name of the container's armor stand
     * @param containerItem item the container's armor stand wears
     */
    protected AMirrorContainerComponent(Area area, int componentId, Location location, ComponentType componentType,
                                        ComponentFace face, Rotation rotation, LasersColor color,
                                        String containerName, Item containerItem) {
        super(area, componentId, location, componentType, face, rotation);
        this.containerItem = containerItem;
        this.containerAs = new ComponentArmorStand(this, containerName);
        this.mirrorAs = new ComponentArmorStand(this, "mirror");
        this.hasMirror = color != null;
        this.hasMirrorCurrent = hasMirror;
        // The colour state always needs a colour, so a container loaded empty starts white.
        this.colorState = new ColorState(color == null ? DEFAULT_COLOR : color);
    }

    /**
     * Builds a new, empty mirror container turned as its face's default rotation; the subclass
     * stores it once set up.
     */
    protected AMirrorContainerComponent(Area area, Location location, ComponentType componentType, ComponentFace face,
                                        String containerName, Item containerItem) {
        this(area, -1, location, componentType, face, null, null, containerName, containerItem);
    }

    // ─── Laser ──────────────────────────────────────────────────────────

    /**
     * @return the primary colours the laser shares with the current colour of the mirror
     */
    protected Set<LasersColor> getSharedPrimaries(LaserParticle laserParticle) {
        // Copied so retainAll leaves the laser's own set untouched. A laser of primaries A and B
        // on a mirror of B and C gives {B}.
        Set<LasersColor> sharedPrimaries = new HashSet<>(laserParticle.getColor().decompose());
        sharedPrimaries.retainAll(getColorCurrent().decompose());
        return sharedPrimaries;
    }

    /**
     * Adds to the emitted particles one that goes on from the incoming one in the given direction,
     * unless there is no colour left.
     */
    protected void addParticle(List<LaserParticle> emitted, LaserParticle incoming, Location start, Vector direction,
                               LasersColor color) {
        // A null colour, meaning nothing passes, adds no particle.
        if (color != null) {
            emitted.add(new LaserParticle(this, start, new Direction(direction), color, incoming.getArea(),
                    incoming.getLightLevel(), incoming.getOriginSenderIds()));
        }
    }

    // ─── Mirror ─────────────────────────────────────────────────────────

    @Override
    public boolean hasMirror() {
        return hasMirror;
    }

    @Override
    public boolean hasMirrorCurrent() {
        return hasMirrorCurrent;
    }

    /**
     * Sets the saved and the shown state at once, without animation, and stores it.
     */
    @Override
    public void setHasMirror(boolean hasMirror, boolean refresh) {
        this.hasMirror = hasMirror;
        this.hasMirrorCurrent = hasMirror;
        // Stored on every call. refresh only decides whether the display is redrawn now.
        dbUpdate();
        if (refresh) {
            showOrUpdateComponent();
        }
    }

    /**
     * Slides a mirror in and fires {@link MirrorPlacedEvent}. The mirror reflects once the slide
     * is over.
     *
     * @param save true to keep the mirror in the saved state (editing); false for a run
     * @return false if there is already a mirror or a slide is going on
     */
    @Override
    public boolean placeMirror(LasersColor color, boolean save, Runnable action, ActionCause cause)
            throws ColorNotSupportedException {
        // Checked before the state, so an unsupported colour throws even when the placing would be
        // refused.
        if (!supportsColor(color)) {
            throw new ColorNotSupportedException(color);
        }
        if (hasMirrorCurrent || onGoingAnimation) {
            return false;
        }
        // Set before the slide so the sliding mirror item, which animateMirror reads from
        // getColorCurrent, already has the new colour.
        colorState.setColorCurrent(color);
        // With save false the saved flag and colour stay as they were, so resetToSavedState brings
        // them back.
        if (save) {
            this.hasMirror = true;
            colorState.setColor(color);
            dbUpdate();
        }
        SoundLauncher.playSound(componentLocation, PlaySoundCause.MIRROR_INSERT);
        animateMirror(true, () -> {
            // Set only at the end of the slide, so lasers keep their old path while the mirror
            // moves.
            hasMirrorCurrent = true;
            showOrUpdateComponent();
            if (action != null) {
                action.run();
            }
        });
        // Fired right after the slide starts, before it ends. When there is no mirror armor stand,
        // the end action has already run by then.
        Bukkit.getPluginManager().callEvent(new MirrorPlacedEvent(this, color, cause));
        return true;
    }

    /**
     * Slides the mirror out and fires {@link MirrorRemovedEvent}. The mirror reflects until the
     * slide is over.
     *
     * @param save true to keep the removal in the saved state (editing); false for a run
     * @return false if there is no mirror or a slide is going on
     */
    @Override
    public boolean removeMirror(boolean save, Runnable action, ActionCause cause) {
        if (!hasMirrorCurrent || onGoingAnimation) {
            return false;
        }
        // Read before the slide; removal leaves the current colour as it is.
        LasersColor removedColor = getColorCurrent();
        if (save) {
            // Only the flag is saved; the saved colour stays for the next placing.
            this.hasMirror = false;
            dbUpdate();
        }
        SoundLauncher.playSound(componentLocation, PlaySoundCause.MIRROR_EXTRACT);
        animateMirror(false, () -> {
            hasMirrorCurrent = false;
            showOrUpdateComponent();
            if (action != null) {
                action.run();
            }
        });
        Bukkit.getPluginManager().callEvent(new MirrorRemovedEvent(this, removedColor, cause));
        return true;
    }

    /**
     * Moves the mirror armor stand from above the container into it (or out of it) over
     * {@value #ANIMATION_TICKS} ticks, then runs the end action. Without a shown container the end
     * action runs at once.
     */
    private void animateMirror(boolean inserting, Runnable onEnd) {
        Location base = getHeadArmorStandLocation();
        // Only an insertion spawns the mirror, above the container. A removal slides the mirror
        // armor stand already shown.
        if (inserting && containerAs.getArmorStand() != null) {
            updateComponentArmorStand(mirrorAs, base.clone().add(getAnimationClipVector()), rotationCurrent,
                    Item.getMirror(getColorCurrent()), false, false, null);
        }
        // With no mirror armor stand there is nothing to move, so the state changes at once.
        if (mirrorAs.getArmorStand() == null) {
            onEnd.run();
            return;
        }
        setOnGoingAnimation(true);
        Vector step = getAnimationVector();
        // Taken now. resetToSavedState bumps it, so this run cancels on its next tick without
        // running the end action.
        int generation = animationGeneration;
        new BukkitRunnable() {
            private int tick = 0;

            @Override
            public void run() {
                if (generation != animationGeneration) {
                    cancel();
                    return;
                }
                tick++;
                ArmorStand mirror = mirrorAs.getArmorStand();
                if (mirror != null) {
                    // Inserting: tick 1 puts the mirror 9 steps above the head and tick 10 puts it
                    // at 0. Removing goes 1..10, ending at the whole clip vector.
                    int done = inserting ? ANIMATION_TICKS - tick : tick;
                    mirror.teleport(base.clone().add(step.clone().multiply(done)));
                }
                // An armor stand gone mid-slide ends the slide at once, and the end action still
                // runs.
                if (tick >= ANIMATION_TICKS || mirror == null) {
                    cancel();
                    // Cleared before the end action, so its showOrUpdateComponent redraws the
                    // mirror instead of skipping it.
                    setOnGoingAnimation(false);
                    onEnd.run();
                }
            }
        }.runTaskTimer(JaltaNoPlugin.getInstance(), 1, 1);
    }

    /**
     * @return the whole slide of the mirror: from the container to the point above it
     */
    @Override
    public Vector getAnimationClipVector() {
        // The head direction of the current rotation, scaled by 0.6.
        return rotationCurrent.toHeadDirection().multiply(ANIMATION_DISTANCE);
    }

    /**
     * @return the move of the mirror in one tick of its slide out of the container
     */
    @Override
    public Vector getAnimationVector() {
        // One tenth of the clip vector, so the 10 ticks of the slide cover it exactly.
        return getAnimationClipVector().multiply(1.0 / ANIMATION_TICKS);
    }

    @Override
    public boolean isOnGoingAnimation() {
        return onGoingAnimation;
    }

    @Override
    public void setOnGoingAnimation(boolean onGoingAnim) {
        this.onGoingAnimation = onGoingAnim;
    }

    @Override
    public ArmorStand getArmorStandMirrorContainer() {
        return containerAs.getArmorStand();
    }

    @Override
    public ArmorStand getArmorStandMirror() {
        return mirrorAs.getArmorStand();
    }

    // ─── Colour ─────────────────────────────────────────────────────────

    @Override
    public ColorState getColorState() {
        return colorState;
    }

    // ─── Display ────────────────────────────────────────────────────────

    /**
     * Shows the container, and the mirror when there is one; during a slide the mirror is left to
     * the animation.
     */
    @Override
    public void showOrUpdateComponent() {
        // The container is redrawn even during a slide; only the mirror is left to the animation.
        showHeadItem(containerAs, containerItem, false);
        if (onGoingAnimation) {
            return;
        }
        if (hasMirrorCurrent) {
            showHeadItem(mirrorAs, Item.getMirror(getColorCurrent()), false);
        } else {
            removeMirrorArmorStand();
        }
    }

    private void removeMirrorArmorStand() {
        ArmorStand mirror = mirrorAs.getArmorStand();
        if (mirror != null) {
            AreaComponentManager.getInstance().removeEntity(mirror.getUniqueId());
            mirror.remove();
        }
    }

    // ─── Area lifecycle ─────────────────────────────────────────────────

    @Override
    public void activateComponent() {
        // Activation and deactivation both start from the saved mirror and colour.
        resetToSavedState();
    }

    /**
     * Drops what happened during the run: the saved mirror and colour come back.
     */
    @Override
    public void deactivateComponent() {
        resetToSavedState();
    }

    /**
     * Stops a slide still going on and brings back the saved mirror and colour.
     */
    protected void resetToSavedState() {
        // Invalidates any slide still running. Its end action will not run, so the flags are set
        // here instead.
        animationGeneration++;
        onGoingAnimation = false;
        hasMirrorCurrent = hasMirror;
        colorState.reset();
    }
}
