// Stand-in for BetonQuest (org.betonquest.betonquest), which no registry here serves.
package org.betonquest.betonquest.quest.registry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.betonquest.betonquest.api.quest.condition.PlayerConditionFactory;

/**
 * The condition types quest files can use, by name.
 */
public class ConditionTypeRegistry {

    private final Map<String, PlayerConditionFactory> factories = new ConcurrentHashMap<>();

    /**
     * @param name    the name used in quest files
     * @param factory builds the conditions of this type
     */
    public void register(String name, PlayerConditionFactory factory) {
        factories.put(name, factory);
    }
}
