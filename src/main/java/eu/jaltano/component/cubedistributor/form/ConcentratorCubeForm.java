package eu.jaltano.component.cubedistributor.form;

import eu.jaltano.area.Area;
import eu.jaltano.common.items.Item;
import eu.jaltano.common.items.LasersColor;
import eu.jaltano.component.Direction;
import eu.jaltano.component.common.LaserReceptionResult;
import eu.jaltano.component.cubedistributor.Cube;
import eu.jaltano.component.cubedistributor.CubeDistributor;
import eu.jaltano.laser.LaserParticle;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.util.Vector;

/**
 * {@code ICubeForm} for {@code CubeType.CONCENTRATOR} cubes.
 *
 * <p>A Concentrator absorbs any laser that strikes it, accumulates the
 * {@link LasersColor}s received during the current tick, and then emits
 * a single merged laser in the direction its eye is facing. The conversion
 * from received colours to emitted colour is performed by
 * {@link LasersColor#merge(Set)}.</p>
 *
 * <p>Singleton: every Concentrator cube shares this stateless instance.
 * Mutable per-cube state lives in {@link ConcentratorFormState}, attached
 * to each cube via {@link CubeFormState}.</p>
 */
public final class ConcentratorCubeForm implements ICubeForm
{
    private static final ConcentratorCubeForm INSTANCE = new ConcentratorCubeForm();

    public static ConcentratorCubeForm getInstance()
    {
        return INSTANCE;
    }

    private ConcentratorCubeForm()
    {
        // singleton
    }

    @Override
    public Item itemTexture(CubeDistributor distributor)
    {
        return Item.CUBE_CONCENTRATOR;
    }

    @Override
    public Item menuLabelItem()
    {
        return Item.COMPONENT_MENU_CUBE_TYPE_CONCENTRATOR;
    }

    @Override
    public Item menuCheckedItem()
    {
        return Item.COMPONENT_MENU_CUBE_TYPE_CONCENTRATOR_CHECKED;
    }

    @Override
    public Item menuUncheckedItem()
    {
        return Item.COMPONENT_MENU_CUBE_TYPE_CONCENTRATOR_UNCHECKED;
    }

    @Override
    public boolean usesColour()
    {
        return false;
    }

    @Override
    public CubeFormState createState(Cube cube)
    {
        return new ConcentratorFormState();
    }

    /**
     * Concentrators always absorb the laser.
     * The current contents of {@link LaserParticle#getOriginSenderIds()}
     * are added to the absorbing cube's pending set so
     * {@link #produceLaser} can propagate a flat union of the origin
     * Senders that fed the merge.
     */
    @Override
    public LaserReceptionResult receiveLaser(Cube cube, LaserParticle particle, Location collisionPoint)
    {
        CubeFormState state = cube.getFormState();
        // A cube with a missing or foreign state is ignored here, but the hit is still reported as
        // absorbed.
        if (state instanceof ConcentratorFormState concentratorState)
        {
            concentratorState.absorb(particle.getColor(), particle.getLightLevel(), particle.getOriginSenderIds());
        }
        // no result particles: the merged laser is emitted by produceLaser
        return new LaserReceptionResult(true, collisionPoint, new LaserParticle[0]);
    }

    /**
     * Rotates the rolling buffer: the set received during the previous
     * tick is exposed as "complete" and a fresh empty set starts
     * accumulating.
     */
    @Override
    public void tick(Cube cube)
    {
        CubeFormState state = cube.getFormState();
        if (state instanceof ConcentratorFormState concentratorState)
        {
            // Must run once per tick before produceLaser reads previous(), or lasers absorbed this
            // tick would either be emitted early or be lost.
            concentratorState.shift();
        }
    }

    @Override
    public Set<LaserParticle> produceLaser(Cube cube, Area area)
    {
        CubeFormState state = cube.getFormState();
        if (!(state instanceof ConcentratorFormState concentratorState))
        {
            return Set.of();
        }
        // Only the tick that has already finished is read, so lasers arriving during this tick do
        // not change what is emitted now.
        Set<ConcentratorFormState.ReceivedLaserData> absorbed = concentratorState.previous();
        if (absorbed.isEmpty())
        {
            return Set.of();
        }
        Set<LasersColor> colors = absorbed.stream().map(data -> data.color).collect(Collectors.toSet());
        LasersColor merged = LasersColor.merge(colors);
        // A null merge result means the colours yield no beam, so nothing is emitted.
        if (merged == null)
        {
            return Set.of();
        }
        // propagate the strongest intensity among the absorbed lasers
        int maxLightLevel = absorbed.stream().mapToInt(data -> data.lightLevel).max().orElse(0);
        // flat union of every upstream Sender that fed the merge
        Set<Integer> mergedOriginIds = absorbed.stream().flatMap(data -> data.originSenderIds.stream()).collect(Collectors.toUnmodifiableSet());
        Vector emissionDir = cube.getOrientation().toEyeDirection();
        // Half a block along the eye direction places the start point on the cube face rather than
        // at its centre; clones keep the cube's location and the direction unchanged.
        Location emissionLocation = cube.getLocation().clone().add(emissionDir.clone().multiply(0.5));
        LaserParticle particle = new LaserParticle(
            null,
            emissionLocation,
            new Direction(emissionDir),
            merged,
            area,
            maxLightLevel,
            Collections.unmodifiableSet(new HashSet<>(mergedOriginIds))
        );
        return Set.of(particle);
    }
}
