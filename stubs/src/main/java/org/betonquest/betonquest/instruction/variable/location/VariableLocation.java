// Stand-in for BetonQuest (org.betonquest.betonquest), which no registry here serves.
package org.betonquest.betonquest.instruction.variable.location;

import org.betonquest.betonquest.api.profiles.Profile;
import org.betonquest.betonquest.exceptions.InstructionParseException;
import org.betonquest.betonquest.exceptions.QuestRuntimeException;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * A location written in a quest file as x;y;z;world[;yaw;pitch]. The stand-in has no quest
 * variables, so the location is the same for every profile.
 */
public class VariableLocation {

    private final double x;
    private final double y;
    private final double z;
    private final String worldName;
    private final float yaw;
    private final float pitch;

    /**
     * @param text the location as written in the quest file
     * @throws InstructionParseException if it is not such a location
     */
    public VariableLocation(String text) throws InstructionParseException {
        String[] parts = text.split(";");
        if (parts.length != 4 && parts.length != 6) {
            throw new InstructionParseException("Wrong location format: " + text);
        }
        try {
            x = Double.parseDouble(parts[0]);
            y = Double.parseDouble(parts[1]);
            z = Double.parseDouble(parts[2]);
            worldName = parts[3];
            yaw = parts.length == 6 ? Float.parseFloat(parts[4]) : 0;
            pitch = parts.length == 6 ? Float.parseFloat(parts[5]) : 0;
        } catch (NumberFormatException e) {
            throw new InstructionParseException("Wrong location format: " + text, e);
        }
    }

    /**
     * @param profile the profile the location is resolved for
     * @return the location
     * @throws QuestRuntimeException if its world is not loaded
     */
    public Location getLocation(Profile profile) throws QuestRuntimeException {
        World world = Bukkit.getWorld(worldName);
        if (world == null) {
            throw new QuestRuntimeException("World " + worldName + " is not loaded");
        }
        return new Location(world, x, y, z, yaw, pitch);
    }
}
