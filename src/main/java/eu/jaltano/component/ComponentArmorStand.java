package eu.jaltano.component;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;

/**
 * One armor stand of an armor stand component. The component spawns it on its first display and
 * removes it with its other armor stands.
 */
public class ComponentArmorStand {

    private final String name;
    /**
     * The spawned armor stand, null while none is shown.
     */
    private UUID armorStandUUID;

    /**
     * @param owner the component the armor stand belongs to
     * @param name  the part it shows, unique within the component (written as a scoreboard tag)
     */
    public ComponentArmorStand(AArmorStandComponent owner, String name) {
        // Set before registering, so the owner already sees the name.
        this.name = name;
        owner.registerComponentArmorStand(this);
    }

    /**
     * @return the armor stand shown, or null if none is spawned or it is gone
     */
    public ArmorStand getArmorStand() {
        if (armorStandUUID == null) {
            return null;
        }
        // Looked up by UUID each time rather than kept. An unloaded or removed entity gives null
        // here.
        Entity entity = Bukkit.getEntity(armorStandUUID);
        // A dead armor stand counts as none shown.
        if (entity instanceof ArmorStand armorStand && !armorStand.isDead()) {
            return armorStand;
        }
        return null;
    }

    String getName() {
        return name;
    }

    UUID getArmorStandUUID() {
        return armorStandUUID;
    }

    /**
     * Package-private: only the component code records which armor stand was spawned.
     */
    void setArmorStandUUID(UUID armorStandUUID) {
        this.armorStandUUID = armorStandUUID;
    }
}
