package fr.belbelia.commandlib.arguments.types.selector;

import java.util.Collection;
import java.util.Set;

import org.bukkit.entity.Entity;

public interface BukkitEntitySelector {

    /**
     * Get all entities inside this selector
     *
     * @param sender Originator of the command
     *
     * @return A collection of entities
     */
    Collection<? extends Entity> getEntities(Entity sender);

    /**
     * Check if this Selector can handle a given string
     *
     * @param argument The current element
     *
     * @return true if it can be handled by this Entity Selector
     */
    boolean match(String argument);

    /**
     * Get all "labels" which can be handled by this EntitySelector
     *
     * @return The list of labels who can be handled by the selector
     */
    Set<String> getLabels();
}
