package eu.jaltano.component.mirrorsupport;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.area.manager.AreaComponentManager;
import eu.jaltano.common.items.ComponentType;
import eu.jaltano.common.items.Item;
import eu.jaltano.common.items.LasersColor;
import eu.jaltano.component.AArmorStandComponent;
import eu.jaltano.component.ArmorStandItemOffset;
import eu.jaltano.component.ComponentArmorStand;
import eu.jaltano.component.ComponentFace;
import eu.jaltano.component.Direction;
import eu.jaltano.component.IMirrorContainer;
import eu.jaltano.component.IPlayerModifiableComponent;
import eu.jaltano.component.IRotatableComponent;
import eu.jaltano.component.Rotation;
import eu.jaltano.component.RotationType;
import eu.jaltano.component.common.LaserReceptionResult;
import eu.jaltano.component.event.ComponentRotationEvent;
import eu.jaltano.component.exception.ColorNotSupportedException;
import eu.jaltano.component.mirrorsupport.event.MirrorPlacedEvent;
import eu.jaltano.component.mirrorsupport.event.MirrorRemovedEvent;
import eu.jaltano.component.scheduledactions.ActionCause;
import eu.jaltano.laser.LaserParticle;
import eu.jaltano.sound.PlaySoundCause;
import eu.jaltano.sound.SoundLauncher;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * Mirror support: a stand that may hold a coloured, double-sided mirror. The mirror sends back the
 * primary colours of a laser that it shares with its own colour and lets the others through; a
 * black mirror stops every laser and an empty support lets them all through. The mirror slides in
 * and out of the stand when it is placed and taken.
 */
public final class MirrorSupport extends AArmorStandComponent
        implements IMirrorContainer, IRotatableComponent, IPlayerModifiableComponent {

    /** Colour of a mirror loaded without one. */
    private static final LasersColor DEFAULT_COLOR = LasersColor.WHITE;
    /** Length of the slide of the mirror in or out of the stand, in ticks. */
    private static final int ANIMATION_TICKS = 10;
    /** How far above the stand the mirror starts (or ends) its slide, in blocks. */
    private static final double ANIMATION_DISTANCE = 0.6;
    /** Below this cosine the laser runs along the mirror and misses it. */
    private static final double GRAZING_COSINE = 1e-3;

    private final ComponentArmorStand supportAs = new ComponentArmorStand(this, "mirror_support");
    private final ComponentArmorStand mirrorAs = new ComponentArmorStand(this, "mirror");

    private MirrorSupportMode mirrorSupportMode;
    private boolean hasMirror;
    /** Mirror shown (and reflecting) now; {@link #hasMirror} is the saved state. */
    private boolean hasMirrorCurrent;
    private LasersColor color;
    /** Colour of the mirror now; {@link #color} is the saved one. */
    private LasersColor colorCurrent;
    private boolean onGoingAnimation = false;
    /** Bumped when the area is reset, so that a slide still running then is dropped. */
    private int animationGeneration = 0;

    /**
     * Loads a mirror support from storage; a null colour means it holds no mirror.
     */
    public MirrorSupport(Area area, int componentId, Location location, ComponentFace face, LasersColor color,
                         Rotation rotation, MirrorSupportMode mirrorSupportMode) {
        super(area, componentId, location, ComponentType.MIRROR_SUPPORT, face, rotation);
        this.hasMirror = color != null;
        this.hasMirrorCurrent = hasMirror;
        this.color = color == null ? DEFAULT_COLOR : color;
        this.colorCurrent = this.color;
        this.mirrorSupportMode = mirrorSupportMode;
    }

    /**
     * Creates an empty mirror support on a block face and stores it.
     */
    public MirrorSupport(Area area, Location location, ComponentFace face) {
        super(area, location, ComponentType.MIRROR_SUPPORT, face);
        this.hasMirror = false;
        this.hasMirrorCurrent = false;
        this.color = DEFAULT_COLOR;
        this.colorCurrent = DEFAULT_COLOR;
        this.mirrorSupportMode = MirrorSupportMode.FREE;
        dbCreate();
    }

    // ─── Mode ───────────────────────────────────────────────────────────

    /**
     * @return what players may do with the mirror
     */
    public MirrorSupportMode getMirrorSupportMode() {
        return mirrorSupportMode;
    }

    /**
     * Sets what players may do with the mirror, and stores it.
     *
     * @param mirrorSupportMode the new mode
     */
    public void setMirrorSupportMode(MirrorSupportMode mirrorSupportMode) {
        this.mirrorSupportMode = mirrorSupportMode;
        dbUpdate();
    }

    // ─── Laser ──────────────────────────────────────────────────────────

    /**
     * The laser meets the plane of the mirror at the centre of the block. There, the shared
     * primary colours are reflected and the others go on.
     */
    @Override
    public LaserReceptionResult receiveLaser(LaserParticle laserParticle) {
        if (!hasMirrorCurrent) {
            return new LaserReceptionResult(false, true);
        }
        Vector normal = rotationCurrent.toEyeDirection();
        Vector direction = laserParticle.getDirection().clone().normalize();
        double cosine = direction.dot(normal);
        Location previous = laserParticle.getPreviousLocation();
        if (Math.abs(cosine) < GRAZING_COSINE || previous == null) {
            return new LaserReceptionResult(false, true);
        }
        Location center = getASHeadCenterLocation();
        double distance = center.toVector().subtract(previous.toVector()).dot(normal) / cosine;
        Location hit = previous.clone().add(direction.clone().multiply(distance));
        if (colorCurrent == LasersColor.BLACK) {
            return new LaserReceptionResult(true, hit, new LaserParticle[0]);
        }
        Set<LasersColor> reflectedPrimaries = new HashSet<>(laserParticle.getColor().decompose());
        reflectedPrimaries.retainAll(colorCurrent.decompose());
        Set<LasersColor> passingPrimaries = new HashSet<>(laserParticle.getColor().decompose());
        passingPrimaries.removeAll(reflectedPrimaries);

        List<LaserParticle> emitted = new ArrayList<>(2);
        Vector reflected = direction.clone().subtract(normal.clone().multiply(2 * cosine));
        addParticle(emitted, laserParticle, hit, reflected, LasersColor.merge(reflectedPrimaries));
        addParticle(emitted, laserParticle, hit, direction, LasersColor.merge(passingPrimaries));
        return new LaserReceptionResult(true, hit, emitted.toArray(new LaserParticle[0]));
    }

    private void addParticle(List<LaserParticle> emitted, LaserParticle incoming, Location start, Vector direction,
                             LasersColor color) {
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
        if (!supportsColor(color)) {
            throw new ColorNotSupportedException(color);
        }
        if (hasMirrorCurrent || onGoingAnimation) {
            return false;
        }
        colorCurrent = color;
        if (save) {
            this.hasMirror = true;
            this.color = color;
            dbUpdate();
        }
        SoundLauncher.playSound(componentLocation, PlaySoundCause.MIRROR_INSERT);
        animateMirror(true, () -> {
            hasMirrorCurrent = true;
            showOrUpdateComponent();
            if (action != null) {
                action.run();
            }
        });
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
        LasersColor removedColor = colorCurrent;
        if (save) {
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
     * Moves the mirror armor stand from above the stand into it (or out of it) over
     * {@value #ANIMATION_TICKS} ticks, then runs the end action. Without a shown stand the end
     * action runs at once.
     */
    private void animateMirror(boolean inserting, Runnable onEnd) {
        Location base = getMirrorArmorStandLocation();
        if (inserting && supportAs.getArmorStand() != null) {
            updateComponentArmorStand(mirrorAs, base.clone().add(getAnimationClipVector()), rotationCurrent,
                    Item.getMirror(colorCurrent), false, false, null);
        }
        if (mirrorAs.getArmorStand() == null) {
            onEnd.run();
            return;
        }
        setOnGoingAnimation(true);
        Vector step = getAnimationVector();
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
                    int done = inserting ? ANIMATION_TICKS - tick : tick;
                    mirror.teleport(base.clone().add(step.clone().multiply(done)));
                }
                if (tick >= ANIMATION_TICKS || mirror == null) {
                    cancel();
                    setOnGoingAnimation(false);
                    onEnd.run();
                }
            }
        }.runTaskTimer(JaltaNoPlugin.getInstance(), 1, 1);
    }

    /**
     * @return the whole slide of the mirror: from the stand to the point above it
     */
    @Override
    public Vector getAnimationClipVector() {
        return rotationCurrent.toHeadDirection().multiply(ANIMATION_DISTANCE);
    }

    /**
     * @return the move of the mirror in one tick of its slide out of the stand
     */
    @Override
    public Vector getAnimationVector() {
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
        return supportAs.getArmorStand();
    }

    @Override
    public ArmorStand getArmorStandMirror() {
        return mirrorAs.getArmorStand();
    }

    // ─── Colour ─────────────────────────────────────────────────────────

    @Override
    public LasersColor getColor() {
        return color;
    }

    /**
     * Sets the saved colour of the mirror (editing): it is shown now and kept.
     */
    @Override
    public void setColor(LasersColor color) throws ColorNotSupportedException {
        setColor(color, true);
        this.color = color;
        dbUpdate();
    }

    @Override
    public LasersColor getColorCurrent() {
        return colorCurrent;
    }

    /**
     * Moves the saved colour to the next one (editing).
     */
    @Override
    public void changeColor() throws ColorNotSupportedException {
        setColor(nextColor());
    }

    /**
     * Moves the current colour to the next one, until the area is reset.
     */
    @Override
    public void changeColor(boolean refresh) throws ColorNotSupportedException {
        setColor(nextColor(), refresh);
    }

    /**
     * Sets the current colour only: it lasts until the area is reset.
     *
     * @param refresh true to redraw the component now
     */
    @Override
    public void setColor(LasersColor color, boolean refresh) throws ColorNotSupportedException {
        if (!supportsColor(color)) {
            throw new ColorNotSupportedException(color);
        }
        colorCurrent = color;
        if (refresh) {
            showOrUpdateComponent();
        }
    }

    private LasersColor nextColor() {
        LasersColor[] colors = LasersColor.values();
        return colors[(colorCurrent.ordinal() + 1) % colors.length];
    }

    // ─── Rotation ───────────────────────────────────────────────────────

    /**
     * Turns the stand and its mirror one step and fires {@link ComponentRotationEvent}.
     *
     * @param save true to keep the new rotation as the saved one (editing); false for a change
     *             that lasts until the area is reset (players, syncs, scheduled actions)
     */
    @Override
    public void rotate(RotationType rotationType, boolean save, ActionCause actionCause) {
        rotationCurrent = rotationCurrent.getNextRotation(rotationType);
        showOrUpdateComponent();
        Bukkit.getServer().getPluginManager().callEvent(new ComponentRotationEvent(this, rotationType, actionCause));
        if (save) {
            rotation = rotationCurrent;
            dbUpdate();
        }
    }

    // ─── Display ────────────────────────────────────────────────────────

    /**
     * Shows the stand, and the mirror when there is one; during a slide the mirror is left to the
     * animation.
     */
    @Override
    public void showOrUpdateComponent() {
        updateComponentArmorStand(supportAs, getMirrorArmorStandLocation(), rotationCurrent, Item.MIRROR_SUPPORT,
                false, false, null);
        if (onGoingAnimation) {
            return;
        }
        if (hasMirrorCurrent) {
            updateComponentArmorStand(mirrorAs, getMirrorArmorStandLocation(), rotationCurrent,
                    Item.getMirror(colorCurrent), false, false, null);
        } else {
            removeMirrorArmorStand();
        }
    }

    private Location getMirrorArmorStandLocation() {
        return getArmorStandLocationWithOffsets(getDefaultArmorStandBaseLocation(componentLocation, componentFace),
                ArmorStandItemOffset.HEAD, rotationCurrent);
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
        resetToSavedState();
    }

    /**
     * Drops what happened during the run: the saved mirror, colour and rotation come back.
     */
    @Override
    public void deactivateComponent() {
        resetToSavedState();
    }

    private void resetToSavedState() {
        animationGeneration++;
        onGoingAnimation = false;
        hasMirrorCurrent = hasMirror;
        colorCurrent = color;
        rotationCurrent = rotation;
    }
}
