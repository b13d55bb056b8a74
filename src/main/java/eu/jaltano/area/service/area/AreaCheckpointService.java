package eu.jaltano.area.service.area;

import eu.jaltano.area.Area;
import eu.jaltano.area.repository.AreaRepository;

import org.bukkit.Location;

/**
 * Sets and removes the checkpoint of an area, in memory and in the database.
 */
public class AreaCheckpointService {

    private static AreaCheckpointService INSTANCE;

    private AreaCheckpointService() {
    }

    /**
     * @return the single instance
     */
    public static AreaCheckpointService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AreaCheckpointService();
        }
        return INSTANCE;
    }

    /**
     * Sets a copy of the location as the area's checkpoint and saves the area.
     *
     * @param area     the area
     * @param location the new checkpoint
     */
    public void setCheckpoint(Area area, Location location) {
        // Location is mutable, so storing a clone keeps later changes to the caller's object from
        // moving the checkpoint.
        area.setAreaCheckpointLocation(location.clone());
        AreaRepository.updateWithVictoryAreas(area);
    }

    /**
     * Removes the checkpoint of the area and saves the area.
     *
     * @param area the area
     */
    public void deleteCheckpoint(Area area) {
        // Null stands for no checkpoint. The area is still saved, so the removal persists.
        area.setAreaCheckpointLocation(null);
        AreaRepository.updateWithVictoryAreas(area);
    }
}
