/*
 * Narrows EventConditionActionListener to player events by typing the condition and action as
 * PlayerEvent subtypes. Both constructors are package-private, and the shorter one assigns a
 * random UUID.
 */
package fr.belbelia.eventwrapperlib.listener;

import fr.belbelia.eventwrapperlib.data.action.EventAction;
import fr.belbelia.eventwrapperlib.data.condition.EventCondition;
import fr.belbelia.eventwrapperlib.data.config.EventListenerConfig;

import java.util.UUID;

import org.bukkit.event.player.PlayerEvent;

public class PlayerEventConditionActionListener extends EventConditionActionListener {

    PlayerEventConditionActionListener(UUID uuid, EventCondition<? extends PlayerEvent> condition, EventAction<? extends PlayerEvent> action, EventListenerConfig config) {
        super(uuid, condition, action, config);
    }

    PlayerEventConditionActionListener(EventCondition<? extends PlayerEvent> condition, EventAction<? extends PlayerEvent> action, EventListenerConfig config) {
        this(UUID.randomUUID(), condition, action, config);
    }

    /**
     * Adds only a type check: the other object must be a PlayerEventConditionActionListener, and
     * then the superclass comparison decides.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof PlayerEventConditionActionListener)) return false;
        if (!super.equals(o)) return false;

        return true;
    }
}
