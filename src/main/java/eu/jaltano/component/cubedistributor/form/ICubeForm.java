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
 * Polymorphic behaviour of a cube "form" (Standard, Concentrator, Sender,
 * ...). One singleton instance per cube type is exposed by
 * {@link CubeForms#of}.
 *
 * <p>Forms own no per-cube state themselves. All per-cube state lives in
 * the related {@link CubeFormState} implementation, built via
 * {@link #createState}.</p>
 */
public interface ICubeForm
{
    // --- UI / item textures ---

    /**
     * Item representing the cube in the world. May depend on the
     * distributor's cube colour (Sender).
     */
    Item itemTexture(CubeDistributor distributor);

    /**
     * Icon used for this form's entry in the component menu.
     */
    Item menuLabelItem();

    Item menuCheckedItem();

    Item menuUncheckedItem();

    // --- Behaviour flags ---

    /**
     * Whether the player can choose a colour for cubes of this form.
     */
    boolean usesColour();

    // --- State lifecycle ---

    /**
     * Allocates the per-cube mutable state for this form, or returns
     * {@code null} if this form is stateless.
     */
    CubeFormState createState(Cube cube);

    // --- Tick / world interaction ---

    /**
     * Invoked when a laser particle hits the cube.
     *
     * @return the {@link LaserReceptionResult} of the hit, including the
     *         laser particles the cube emits in response
     */
    LaserReceptionResult receiveLaser(Cube cube, LaserParticle particle, Location collisionPoint);

    /**
     * Invoked once per tick. Stateful forms use this hook to rotate their
     * internal rolling buffer (see {@link ConcentratorFormState#shift});
     * stateless forms do nothing.
     */
    void tick(Cube cube);

    /**
     * Returns the set of laser particles this cube emits this frame, or
     * an empty set if the form does not emit.
     *
     * @param cube the cube state owner
     * @param area the area the cube belongs to (used to stamp each
     *             emitted particle)
     */
    Set<LaserParticle> produceLaser(Cube cube, Area area);
}
