package eu.jaltano.area.service.component;

import eu.jaltano.component.repository.ComponentRepository;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Delegates every query to the static ComponentRepository methods; the single instance is created
 * on first getInstance call.
 */
public class ComponentService {

    private static ComponentService INSTANCE;

    private ComponentService() {
        //Do not instantiate directly
    }

    public static ComponentService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ComponentService();
        }
        return INSTANCE;
    }

    /**
     * Count all components in the database
     *
     * @return the number of components
     */
    public int countAllComponents() {
        return ComponentRepository.countAllComponents();
    }

    /**
     * Count all components in the database by dataName of components
     *
     * @return the repartition of components by component type
     */
    public HashMap<String, Integer> countOccurrenceComponents() {
        return ComponentRepository.countOccurenceComponents();
    }

    /**
     * Get per-area per-component-type occurrence counts for the given area ids.
     */
    public Map<Integer, Map<String, Integer>> countComponentsByTypeByAreaIds(Set<Integer> areaIds) {
        // The result is keyed by area id, then by component type name, with the occurrence count
        // as value.
        return ComponentRepository.countComponentsByTypeByAreaIds(areaIds);
    }

}
