// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.entity;

/**
 * An armor stand, implemented by the host.
 */
public interface ArmorStand extends LivingEntity {

    void setHeadPose(org.bukkit.util.EulerAngle pose);

    void setVisible(boolean visible);

    void setBasePlate(boolean basePlate);

    void setMarker(boolean marker);
}
