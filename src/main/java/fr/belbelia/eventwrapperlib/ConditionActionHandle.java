/*
 * Handle returned when one condition/action pair is registered: it keeps the pair's ID and a view
 * of the listener holding it, and EventManager accepts it to remove that pair later.
 */
package fr.belbelia.eventwrapperlib;

import fr.belbelia.eventwrapperlib.listener.ConditionActionPair;

import java.util.UUID;

public class ConditionActionHandle {
    private UUID conditionActionPairId;
    private EventListenerView listenerView;

    public ConditionActionHandle(ConditionActionPair<?> conditionActionPair, EventListenerView listenerView) {
        this.conditionActionPairId = conditionActionPair.getId();
        this.listenerView = listenerView;
    }

    public UUID getConditionActionPairId() {
        return conditionActionPairId;
    }

    public EventListenerView getListenerView() {
        return listenerView;
    }

}
