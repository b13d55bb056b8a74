// Stand-in for BetonQuest (org.betonquest.betonquest), which no registry here serves.
package org.betonquest.betonquest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.betonquest.betonquest.api.Objective;
import org.betonquest.betonquest.api.quest.event.EventFactory;
import org.betonquest.betonquest.api.quest.event.StaticEventFactory;
import org.betonquest.betonquest.quest.registry.QuestRegistries;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The BetonQuest plugin: keeps the quest element types other plugins add.
 */
public class BetonQuest extends JavaPlugin {

    private static BetonQuest instance;

    private final Map<String, Class<? extends Objective>> objectiveTypes = new ConcurrentHashMap<>();
    private final Map<String, StaticEventFactory> staticEventTypes = new ConcurrentHashMap<>();
    private final QuestRegistries questRegistries = new QuestRegistries();

    /**
     * Built once by the server, which makes it the instance.
     */
    public BetonQuest() {
        instance = this;
    }

    /**
     * @return the plugin, or null before the server built it
     */
    public static BetonQuest getInstance() {
        return instance;
    }

    /**
     * @param name           the name used in quest files
     * @param objectiveClass the objective, built from its instruction
     */
    public void registerObjectives(String name, Class<? extends Objective> objectiveClass) {
        objectiveTypes.put(name, objectiveClass);
    }

    /**
     * @param name               the name used in quest files
     * @param eventFactory       builds the event run for a player, or null for static-only events
     * @param staticEventFactory builds the event run without a player, or null
     */
    public void registerEvent(String name, EventFactory eventFactory, StaticEventFactory staticEventFactory) {
        // The player event factory is dropped here; BetonQuest registers both.
        if (staticEventFactory != null) {
            staticEventTypes.put(name, staticEventFactory);
        }
    }

    /**
     * @return the registries of quest element types
     */
    public QuestRegistries getQuestRegistries() {
        return questRegistries;
    }
}
