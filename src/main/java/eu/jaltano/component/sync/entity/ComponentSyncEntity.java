/*
 * Plain mutable holder for one row of the component_sync table. It keeps the owning area's id, the
 * two component ids, and the sync type as a String rather than the SyncType enum. Its int fields
 * read 0 until they are set.
 */
package eu.jaltano.component.sync.entity;

public class ComponentSyncEntity {

    public static final String TABLE_NAME = "component_sync";

    private int id;
    private int areaId;
    private int componentAId;
    private int componentBId;
    private String syncType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public int getComponentAId() {
        return componentAId;
    }

    public void setComponentAId(int componentAId) {
        this.componentAId = componentAId;
    }

    public int getComponentBId() {
        return componentBId;
    }

    public void setComponentBId(int componentBId) {
        this.componentBId = componentBId;
    }

    public String getSyncType() {
        return syncType;
    }

    public void setSyncType(String syncType) {
        this.syncType = syncType;
    }
}
