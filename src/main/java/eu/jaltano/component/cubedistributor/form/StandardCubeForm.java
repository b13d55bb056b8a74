/*
 * Standard cubes stop any laser that hits them and never emit one, keep no per-cube state and use
 * fixed textures and menu items; every standard cube shares the single instance returned by
 * getInstance, which CubeForms.of hands out for STANDARD.
 */
package eu.jaltano.component.cubedistributor.form;

import eu.jaltano.area.Area;
import eu.jaltano.common.items.Item;
import eu.jaltano.component.common.LaserReceptionResult;
import eu.jaltano.component.cubedistributor.Cube;
import eu.jaltano.component.cubedistributor.CubeDistributor;
import eu.jaltano.laser.LaserParticle;

import java.util.Set;

import org.bukkit.Location;

/**
 * {@link ICubeForm} for {@code CubeType.STANDARD} cubes.
 *
 * <p>Stateless, singleton.</p>
 */
public final class StandardCubeForm implements ICubeForm {
    private static final StandardCubeForm INSTANCE = new StandardCubeForm();

    public static StandardCubeForm getInstance() {
        return INSTANCE;
    }

    /**
     * Private so that INSTANCE stays the only instance.
     */
    private StandardCubeForm() {
    }

    @Override
    public Item itemTexture(CubeDistributor distributor) {
        return Item.CUBE_STANDARD;
    }

    @Override
    public Item menuLabelItem() {
        return Item.COMPONENT_MENU_CUBE_TYPE_STANDARD;
    }

    @Override
    public Item menuCheckedItem() {
        return Item.COMPONENT_MENU_CUBE_TYPE_STANDARD_CHECKED;
    }

    @Override
    public Item menuUncheckedItem() {
        return Item.COMPONENT_MENU_CUBE_TYPE_STANDARD_UNCHECKED;
    }

    /**
     * False, so the player cannot pick a colour for this form, unlike the Sender.
     */
    @Override
    public boolean usesColour() {
        return false;
    }

    @Override
    public CubeFormState createState(Cube cube) {
        // Null follows the ICubeForm rule for stateless forms, so no method here reads a form
        // state.
        return null;
    }

    /**
     * Reports the hit as absorbed at the collision point with an empty particle array, so the beam
     * ends here.
     */
    @Override
    public LaserReceptionResult receiveLaser(Cube cube, LaserParticle particle, Location collisionPoint) {
        // standard cube: no runtime state, no particles emitted in response.
        return new LaserReceptionResult(true, collisionPoint, new LaserParticle[0]);
    }

    @Override
    public void tick(Cube cube) {
        // stateless : no per-tick maintenance.
    }

    @Override
    public Set<LaserParticle> produceLaser(Cube cube, Area area) {
        // a standard cube never emits a laser.
        return Set.of();
    }
}
