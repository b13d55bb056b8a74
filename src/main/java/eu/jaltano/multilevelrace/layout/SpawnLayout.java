package eu.jaltano.multilevelrace.layout;

import java.util.List;

import org.bukkit.Location;

/**
 * Layout of the spawn structure and the SAS of each copy
 *
 * @param structure        footprint for the spawn structure.
 * @param spawnAnchor      base location of the spawn (beginning of the structure).
 * @param sasDoors         SAS door footprint of each copy.
 * @param sasDetectionBoxes SAS detection zone of each copy.
 */
public record SpawnLayout(Footprint structure, Location spawnAnchor, List<Footprint> sasDoors, List<Footprint> sasDetectionBoxes) {}
