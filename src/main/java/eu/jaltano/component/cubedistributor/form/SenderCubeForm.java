package eu.jaltano.component.cubedistributor.form;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.common.items.Item;
import eu.jaltano.common.items.LasersColor;
import eu.jaltano.component.Direction;
import eu.jaltano.component.common.LaserReceptionResult;
import eu.jaltano.component.cubedistributor.Cube;
import eu.jaltano.component.cubedistributor.CubeDistributor;
import eu.jaltano.laser.LaserParticle;

import java.util.Set;

import org.bukkit.Location;
import org.bukkit.util.Vector;

/**
 * {@code ICubeForm} for {@code CubeType.SENDER} cubes.
 *
 * <p>A Sender emits a single laser beam whose
 * {@link eu.jaltano.common.items.LasersColor} is the cube's
 * {@link Cube#getColor()}. Setting the colour to
 * {@link LasersColor#BLACK} makes the Sender silent.</p>
 *
 * <p>The Sender has no per-cube runtime state allocated by
 * {@link #createState}: its colour is an attribute of {@link Cube},
 * exposed through {@link Cube#getColor()}.</p>
 *
 * <p>Default light level comes from the {@code laser_default_light_level}
 * config key.</p>
 *
 * <p>Singleton: every Sender cube shares this stateless instance.</p>
 */
public final class SenderCubeForm implements ICubeForm
{
    private static final SenderCubeForm INSTANCE = new SenderCubeForm();

    public static SenderCubeForm getInstance()
    {
        return INSTANCE;
    }

    private SenderCubeForm()
    {
        // singleton
    }

    @Override
    public Item itemTexture(CubeDistributor distributor)
    {
        // reuse the "always-on" laser sender item of the cube's colour
        return switch (distributor.getCubeColor())
        {
            case RED -> Item.LASER_SENDER_RED_ALWAYS_ON;
            case GREEN -> Item.LASER_SENDER_GREEN_ALWAYS_ON;
            case BLUE -> Item.LASER_SENDER_BLUE_ALWAYS_ON;
            case YELLOW -> Item.LASER_SENDER_YELLOW_ALWAYS_ON;
            case MAGENTA -> Item.LASER_SENDER_MAGENTA_ALWAYS_ON;
            case CYAN -> Item.LASER_SENDER_CYAN_ALWAYS_ON;
            case WHITE, BLACK -> Item.LASER_SENDER_WHITE_ALWAYS_ON;
        };
    }

    @Override
    public Item menuLabelItem()
    {
        return Item.COMPONENT_MENU_CUBE_TYPE_SENDER;
    }

    @Override
    public Item menuCheckedItem()
    {
        return Item.COMPONENT_MENU_CUBE_TYPE_SENDER_CHECKED;
    }

    @Override
    public Item menuUncheckedItem()
    {
        return Item.COMPONENT_MENU_CUBE_TYPE_SENDER_UNCHECKED;
    }

    @Override
    public boolean usesColour()
    {
        return true;
    }

    @Override
    public CubeFormState createState(Cube cube)
    {
        return null;
    }

    @Override
    public LaserReceptionResult receiveLaser(Cube cube, LaserParticle particle, Location collisionPoint)
    {
        // incoming lasers produce no particles
        return new LaserReceptionResult(true, collisionPoint, new LaserParticle[0]);
    }

    @Override
    public void tick(Cube cube)
    {
        // stateless : no per-tick maintenance.
    }

    @Override
    public Set<LaserParticle> produceLaser(Cube cube, Area area)
    {
        LasersColor color = cube.getColor();
        // A null colour is treated the same as BLACK, so an unset colour never throws.
        if (color == null || color == LasersColor.BLACK)
        {
            // no colour chosen (or explicitly silent) : emit nothing
            return Set.of();
        }
        Vector emissionDir = cube.getOrientation().toEyeDirection();
        // Start half a block out along the eye direction, on the cube face; clones keep the cube's
        // location and direction unchanged.
        Location emissionLocation = cube.getLocation().clone().add(emissionDir.clone().multiply(0.5));
        // Read from config on every call, so a reloaded value takes effect on the next emission.
        int lightLevel = JaltaNoPlugin.getInstance().getConfig().getInt("laser_default_light_level");
        LaserParticle particle = new LaserParticle(
            null,
            emissionLocation,
            new Direction(emissionDir),
            color,
            area,
            lightLevel,
            java.util.Set.of(cube.getDistributor().getComponentId())
        );
        return Set.of(particle);
    }
}
