/*
 * Holds one fixed sync link between two components of an area, tagged with the `SyncType` it
 * applies. `getOtherComponentId` lets code starting from either end find the partner.
 */
package eu.jaltano.component.sync;

public class ComponentSync {

    private final int id;
    private final int areaId;
    private final int componentAId;
    private final int componentBId;
    private final SyncType syncType;

    public ComponentSync(int id, int areaId, int componentAId, int componentBId, SyncType syncType) {
        this.id = id;
        this.areaId = areaId;
        this.componentAId = componentAId;
        this.componentBId = componentBId;
        this.syncType = syncType;
    }

    public int getId() {
        return id;
    }

    public int getAreaId() {
        return areaId;
    }

    public int getComponentAId() {
        return componentAId;
    }

    public int getComponentBId() {
        return componentBId;
    }

    public SyncType getSyncType() {
        return syncType;
    }

    /**
     * Any id other than `componentAId` yields `componentAId`. With A=4 and B=9, 4 gives 9, 9 gives
     * 4 and 5 gives 4.
     */
    public int getOtherComponentId(int componentId) {
        return (componentId == componentAId) ? componentBId : componentAId;
    }
}
