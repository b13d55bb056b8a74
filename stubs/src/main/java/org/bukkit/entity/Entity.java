// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

/**
 * An entity of a world, implemented by the host.
 */
public interface Entity extends CommandSender {

    UUID getUniqueId();

    Location getLocation();

    World getWorld();

    EntityType getType();

    List<Entity> getPassengers();

    boolean isInsideVehicle();
}
