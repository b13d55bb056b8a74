package eu.jaltano.area.entity;

/**
 * Row of the victoryareas table: one box of an area's victory areas.
 */
public class VictoryAreaEntity extends ABoxEntity {

    /** Id of the area the box belongs to */
    private int areaId;

    /**
     * @return id of the area the box belongs to
     */
    public int getAreaId() {
        return areaId;
    }

    /**
     * @param areaId id of the area the box belongs to
     */
    public void setAreaId(int areaId) {
        // Several rows may share one area id; an area's victory areas are all rows with its id.
        this.areaId = areaId;
    }
}
