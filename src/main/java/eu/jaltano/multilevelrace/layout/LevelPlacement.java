package eu.jaltano.multilevelrace.layout;

import org.bukkit.Location;

/**
 * Position of a level in the world.
 *
 * @param orderIndex     0-based position in the copy.
 * @param levelName      name of the schematic/level.
 * @param footprint      3D footprint of the level in the world.
 * @param entranceLocation absolute location of the checkpoint's entrance
 */
public record LevelPlacement(int orderIndex, String levelName, Footprint footprint, Location entranceLocation) {}
