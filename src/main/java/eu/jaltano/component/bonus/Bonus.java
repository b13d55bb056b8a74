/*
 * Places a collectible bonus in an area as an armor-stand item, and records in an in-memory
 * registry which players have picked it up. onInteract is the entry point: a first pickup by a
 * player plays a sound, starts an obtain animation and sends a message with how many bonuses that
 * player has so far out of the area's total. isActivated reads the same registry, restricted to
 * the area's active players. Rotation moves and re-poses the armor stand and fires a rotation
 * event, but it writes to the database only when asked to save.
 */
package eu.jaltano.component.bonus;

import eu.jaltano.area.Area;
import eu.jaltano.area.service.area.AreaPlayerComputingService;
import eu.jaltano.common.items.ComponentType;
import eu.jaltano.common.items.Item;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.component.AArmorStandComponent;
import eu.jaltano.component.ArmorStandItemOffset;
import eu.jaltano.component.ComponentArmorStand;
import eu.jaltano.component.ComponentFace;
import eu.jaltano.component.IActivableComponent;
import eu.jaltano.component.IRotatableComponent;
import eu.jaltano.component.Rotation;
import eu.jaltano.component.RotationType;
import eu.jaltano.component.common.LaserReceptionResult;
import eu.jaltano.component.common.task.ComponentObtainAnimationTask;
import eu.jaltano.component.event.ComponentRotationEvent;
import eu.jaltano.component.scheduledactions.ActionCause;
import eu.jaltano.laser.LaserParticle;
import eu.jaltano.player.LEPlayer;
import eu.jaltano.sound.PlaySoundCause;
import eu.jaltano.sound.SoundLauncher;

import org.bukkit.Bukkit;
import org.bukkit.Location;

public final class Bonus extends AArmorStandComponent implements IRotatableComponent, IActivableComponent {

    private final ComponentArmorStand BONUS_AS = new ComponentArmorStand(this, "bonus");

    /**
     * Takes an existing component id and builds only the display, with no database write, unlike
     * the other constructor.
     */
    public Bonus(Area area, int componentId, Location location, ComponentFace componentFace, Rotation rotation) {
        super(area, componentId, location, ComponentType.BONUS, componentFace, rotation);
        showOrUpdateComponent();
    }

    public Bonus(Area area, Location location, ComponentFace componentFace, Rotation initialRotation) {
        super(area, location, ComponentType.BONUS, componentFace, initialRotation);
        showOrUpdateComponent();
        // Runs after the display is built, so a new bonus gets its database row.
        dbCreate();
    }

    @Override
    public boolean isActivated() {
        // True as soon as any one player active in this area has registered this component id. It
        // is false when nobody is active.
        return BonusRegistry.getInstance().isObtainedByAnyActivePlayer(
                getComponentId(),
                AreaPlayerComputingService.getInstance().getActivePlayers(getArea().getAreaId()));
    }

    /**
     * The registry's answer decides everything: a repeat pickup by the same player returns false
     * and produces no sound, animation or message.
     */
    public void onInteract(LEPlayer player) {
        boolean added = BonusRegistry.getInstance().register(player.getUniqueId(), getComponentId());
        if (added) {
            SoundLauncher.playSound(getComponentLocation(), PlaySoundCause.OBTAIN_KEY);
            new ComponentObtainAnimationTask(player.getBukkitPlayer());
            // Counted after register, so it includes this pickup. For example, with 3 bonus
            // components in the area and 1 already held, this gives 2 and the message gets 2 and
            // 3.
            int obtained = BonusRegistry.getInstance().getBonusObtainedThisRun(player.getUniqueId()).size();
            int total = getArea().getComponents(ComponentType.BONUS).size();
            TranslationUtils.sendTranslatedMessage(
                    player.getBukkitPlayer(),
                    "messages.bonus_obtained",
                    obtained, total);
        }
    }

    @Override
    public void activateComponent() {
        // No-op: bonus has no laser-triggered activation state
    }

    @Override
    public void deactivateComponent() {
        // No-op: bonus has no laser-triggered activation state
    }

    @Override
    public void showOrUpdateComponent() {

        // Falls back to the face's default bonus rotation when no current rotation is set, so the
        // offset can still be computed.
        Rotation rot = rotationCurrent != null ? rotationCurrent : componentFace.getDefaultRotation(ComponentType.BONUS);
        Location baseLocation = getArmorStandLocationWithOffsets(getDefaultArmorStandBaseLocation(componentLocation, componentFace), ArmorStandItemOffset.HEAD, rot);

        updateComponentArmorStand(BONUS_AS, baseLocation, rotation, Item.BONUS, false, false, null);
    }

    @Override
    public void rotate(RotationType rotationType, boolean save, ActionCause actionCause) {
        // Advances the live rotation only; the saved rotation changes further down, and only when
        // save is true.
        rotationCurrent = rotationCurrent.getNextRotation(rotationType);

        BONUS_AS.getArmorStand().setHeadPose(rotationCurrent);

        // The head offset depends on the rotation, so the stand is teleported after its pose is
        // updated to match the new rotation.
        Location nextLoc = getArmorStandLocationWithOffsets(getDefaultArmorStandBaseLocation(getComponentLocation(), componentFace), ArmorStandItemOffset.HEAD, rotationCurrent);
        BONUS_AS.getArmorStand().teleport(nextLoc);

        ComponentRotationEvent componentRotationEvent = new ComponentRotationEvent(this, rotationType, actionCause);
        // Fired on every rotation, whether or not it is saved.
        Bukkit.getServer().getPluginManager().callEvent(componentRotationEvent);

        if (save) {
            rotation = rotationCurrent;
            dbUpdate();
        }
    }

    @Override
    public void deleteComponent() {
        // Runs the shared teardown first, then removes the armor stand and finally deletes the
        // database row.
        super.deleteComponent();
        removeArmorStandDisplay();
        dbRemove();
    }

    @Override
    public LaserReceptionResult receiveLaser(LaserParticle laserParticle) {
        // Reports the hit point of the incoming particle and emits no new laser particles.
        return new LaserReceptionResult(true, computeCollisionPoint(laserParticle), new LaserParticle[0]);
    }
}
