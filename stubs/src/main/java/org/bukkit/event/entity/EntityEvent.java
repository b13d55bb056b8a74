// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

/**
 * An event about an entity.
 */
public abstract class EntityEvent extends Event {

    protected Entity entity;

    /**
     * @param what the entity concerned
     */
    public EntityEvent(Entity what) {
        this.entity = what;
    }

    /**
     * @return the entity concerned
     */
    public Entity getEntity() {
        return entity;
    }
}
