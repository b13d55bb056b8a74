package eu.jaltano.area.entity;

import java.util.HashSet;
import java.util.Set;

/**
 * Id, world and bounds of an area row, with the ids of the areas linked to it (a lock in one, its key
 * chest in the other); enough to place the area in the R-tree without loading it.
 */
public class UnloadedAreaEntityView extends ABoxEntity {

    /** Id of the area */
    private int id;
    /** Name of the area's world */
    private String world;
    /** Ids of the areas linked to this one */
    private final Set<Integer> linkedAreas = new HashSet<>();

    /**
     * @return id of the area
     */
    public int getId() {
        return id;
    }

    /**
     * @param id id of the area
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @return name of the area's world
     */
    public String getWorld() {
        return world;
    }

    /**
     * @param world name of the area's world
     */
    public void setWorld(String world) {
        this.world = world;
    }

    /**
     * @return ids of the areas linked to this one
     */
    public Set<Integer> getLinkedAreas() {
        // Returns the set itself, not a copy, so callers fill it in place; being a set, a link
        // added twice is kept once.
        return linkedAreas;
    }
}
