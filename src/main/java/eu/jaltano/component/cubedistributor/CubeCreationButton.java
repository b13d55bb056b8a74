/*
 * Button component that asks its linked cube distributor to dispense a cube. A player push or a
 * rising redstone edge triggers it. The link is stored as a component id and resolved through the
 * area on demand, so a button whose distributor is missing or not yet loaded stays inert. While
 * unresolved it shows nothing, rejects lasers and plays the failure sound. Once resolved it shows
 * its model and absorbs lasers.
 */
package eu.jaltano.component.cubedistributor;

import eu.jaltano.area.Area;
import eu.jaltano.common.items.ComponentType;
import eu.jaltano.common.items.Item;
import eu.jaltano.component.AArmorStandComponent;
import eu.jaltano.component.ArmorStandItemOffset;
import eu.jaltano.component.ComponentArmorStand;
import eu.jaltano.component.ComponentFace;
import eu.jaltano.component.Rotation;
import eu.jaltano.component.common.LaserReceptionResult;
import eu.jaltano.component.cubedistributor.controller.CubeController;
import eu.jaltano.laser.LaserParticle;
import eu.jaltano.player.LEPlayer;
import eu.jaltano.sound.PlaySoundCause;
import eu.jaltano.sound.SoundLauncher;

import java.util.Optional;

import org.bukkit.Location;

public final class CubeCreationButton extends AArmorStandComponent {

    private final ComponentArmorStand cubeCreationButtonAs = new ComponentArmorStand(this, "cube_creation_button");
    /**
     * Empty when no component with distributorId exists in the area or that component is not a
     * CubeDistributor.
     */
    private Optional<CubeDistributor> distributor;
    private int distributorId;
    /**
     * Power state from the previous redstone tick, used to detect the unpowered-to-powered edge.
     */
    private boolean wasPowered = false;

    /**
     * Loads an existing button and resolves the distributor right away. The lookup may find
     * nothing yet, and isDistributorLoaded retries it later.
     */
    public CubeCreationButton(Area area, int componentId, Location location, ComponentFace face, Rotation rotation,
                              int distributorId) {
        super(area, componentId, location, ComponentType.CUBE_CREATION_BUTTON, face, rotation);
        this.distributorId = distributorId;
        loadDistributor();
    }

    /**
     * Creates a new button bound to a known distributor and persists it with dbCreate.
     */
    public CubeCreationButton(Area area, Location location, ComponentFace face, CubeDistributor distributor) {
        super(area, location, ComponentType.CUBE_CREATION_BUTTON, face);
        this.distributor = Optional.of(distributor);
        this.distributorId = distributor.getComponentId();
        dbCreate();
    }

    public Optional<CubeDistributor> getDistributor() {
        return distributor;
    }

    public int getDistributorId() {
        return distributorId;
    }

    /**
     * Resolves the new id before persisting, so an unknown id leaves distributor empty.
     */
    public void setDistributorId(int distributorId) {
        this.distributorId = distributorId;
        loadDistributor();
        dbUpdate();
    }

    /**
     * Dispenses only if the distributor resolves and isActivated reports true, and then returns
     * true. In every other case it plays the failure sound and returns false.
     */
    public boolean onButtonPushed(LEPlayer player, boolean isEditingPuzzle) {
        final Location buttonLocation = getComponentLocation();
        if (isDistributorLoaded() && distributor.get().isActivated()) {
            SoundLauncher.playSound(buttonLocation, PlaySoundCause.CUBE_BUTTON_PRESSED);
            CubeController.dispenseCube(distributor.get(), this, player, isEditingPuzzle);
            return true;
        }
        SoundLauncher.playSound(buttonLocation, PlaySoundCause.CUBE_BUTTON_FAILED);
        return false;
    }

    /**
     * Counts either direct or indirect power. A push fires only on the transition, for example
     * false then true fires once, and a following true, true fires nothing.
     */
    public void onRedstoneTick() {
        final boolean isPowered = componentLocation.getBlock().isBlockIndirectlyPowered()
                || componentLocation.getBlock().isBlockPowered();
        if (isPowered && !wasPowered) {
            // Redstone pushes pass no player and never count as editing.
            onButtonPushed(null, false);
        }
        wasPowered = isPowered;
    }

    @Override
    public void activateComponent() {
    }

    @Override
    public void deactivateComponent() {
    }

    @Override
    public void showOrUpdateComponent() {
        // Nothing is displayed while the distributor cannot be resolved.
        if (!isDistributorLoaded()) {
            return;
        }
        final Location baseLocation = getArmorStandLocationWithOffsets(
                getDefaultArmorStandBaseLocation(componentLocation, componentFace),
                ArmorStandItemOffset.HEAD, rotationCurrent);
        updateComponentArmorStand(cubeCreationButtonAs, baseLocation, rotationCurrent,
                Item.CUBE_CREATION_BUTTON, false, false, null);
    }

    @Override
    public LaserReceptionResult receiveLaser(LaserParticle laserParticle) {
        if (isDistributorLoaded()) {
            // The laser is absorbed at the collision point, and no outgoing particles are
            // produced.
            return new LaserReceptionResult(true, computeCollisionPoint(laserParticle), new LaserParticle[0]);
        }
        return new LaserReceptionResult(false);
    }

    private void loadDistributor() {
        distributor = Optional.ofNullable(area.getComponent(distributorId))
                .filter(CubeDistributor.class::isInstance)
                .map(CubeDistributor.class::cast);
    }

    /**
     * Retries the area lookup each time the link is still empty, so a distributor that appears
     * later gets picked up.
     */
    private boolean isDistributorLoaded() {
        if (distributor.isEmpty()) {
            loadDistributor();
        }
        return distributor.isPresent();
    }
}
