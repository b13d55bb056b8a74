// Stand-in Paper server: an armour stand: its head pose, visibility, base plate, marker state and equipment.
package standin.server;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.EulerAngle;

/**
 * An armour stand, 0.5 wide and 1.975 high; a marker has no size.
 */
public class StandInArmorStand extends StandInLivingEntity implements ArmorStand {

    private final StandInEntityEquipment equipment = StandInEntityEquipment.ownSlots();
    private EulerAngle headPose = new EulerAngle(0, 0, 0);
    private boolean visible = true;
    private boolean basePlate = true;
    private boolean marker;

    StandInArmorStand(StandInWorld world, Location location) {
        super(world, location, EntityType.ARMOR_STAND, UUID.randomUUID(), 0.5, 1.975);
    }

    @Override
    public StandInEntityEquipment getEquipment() {
        return equipment;
    }

    @Override
    public void setHeadPose(EulerAngle pose) {
        this.headPose = pose;
    }

    /**
     * @return the head's rotation
     */
    public EulerAngle getHeadPose() {
        return headPose;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * @return whether the stand itself is seen
     */
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setBasePlate(boolean basePlate) {
        this.basePlate = basePlate;
    }

    /**
     * @return whether it has its base plate
     */
    public boolean hasBasePlate() {
        return basePlate;
    }

    @Override
    public void setMarker(boolean marker) {
        this.marker = marker;
    }

    /**
     * @return whether it is a marker, without size
     */
    public boolean isMarker() {
        return marker;
    }

    @Override
    public BoundingBox getBoundingBox() {
        if (!marker) {
            return super.getBoundingBox();
        }
        Location at = getLocation();
        return new BoundingBox(at.getX(), at.getY(), at.getZ(), at.getX(), at.getY(), at.getZ());
    }
}
