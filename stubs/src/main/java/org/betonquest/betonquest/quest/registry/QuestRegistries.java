// Stand-in for BetonQuest (org.betonquest.betonquest), which no registry here serves.
package org.betonquest.betonquest.quest.registry;

/**
 * The registries of quest element types.
 */
public class QuestRegistries {

    private final ConditionTypeRegistry conditionTypes = new ConditionTypeRegistry();

    /**
     * @return the condition types
     */
    public ConditionTypeRegistry getConditionTypes() {
        return conditionTypes;
    }
}
