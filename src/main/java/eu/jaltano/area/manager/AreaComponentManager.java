/*
 * Lazily created singleton that maps entity UUIDs to the component owning each entity. A null
 * lookup result means no component claims the entity, and the chunk-load listener removes such
 * plugin entities as orphans.
 */
package eu.jaltano.area.manager;

import eu.jaltano.component.IComponent;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AreaComponentManager {

  private static AreaComponentManager INSTANCE;

  /**
   * Insertion-ordered, so bulk removals walk entries in the order they were added.
   */
  private final Map<UUID, IComponent> componentByEntityUUID = new LinkedHashMap<>();

  private AreaComponentManager() {
  }

  public static AreaComponentManager getInstance() {
    if (INSTANCE == null) {
      INSTANCE = new AreaComponentManager();
    }
    return INSTANCE;
  }

  public IComponent findComponentByEntityUUID(UUID entityUUID) {
    return componentByEntityUUID.get(entityUUID);
  }

  public void addEntity(UUID entityUUID, IComponent component) {
    componentByEntityUUID.put(entityUUID, component);
  }

  public void removeEntity(UUID entityUUID) {
    componentByEntityUUID.remove(entityUUID);
  }

  /**
   * Forgets every entity mapped to the component.
   *
   * @param component the component
   */
  public void removeComponent(IComponent component) {
    // Matches by reference (==), so an equal but distinct component instance keeps its entries.
    componentByEntityUUID.values().removeIf(mapped -> mapped == component);
  }

  public void removeAllByAreaId(int areaId) {
    // Compares the area id as an int, so Integer boxing identity plays no part.
    componentByEntityUUID.entrySet().removeIf(e -> e.getValue().getArea().getAreaId().intValue() == areaId);
  }
}
