package eu.jaltano.component.scheduledactions.mapper;

import eu.jaltano.component.IComponent;
import eu.jaltano.component.scheduledactions.ActionType;
import eu.jaltano.component.scheduledactions.ScheduledAction;
import eu.jaltano.component.scheduledactions.entity.ScheduledActionEntity;

/**
 * Converts a {@link ScheduledAction} to a {@link ScheduledActionEntity} and the reverse.
 */
public class ScheduledActionMapper {

    private ScheduledActionMapper() {
    }

    /**
     * @param entity    a stored action
     * @param component the component it belongs to
     * @return the action
     * @throws IllegalArgumentException if the stored type is unknown
     */
    public static ScheduledAction toScheduledAction(ScheduledActionEntity entity, IComponent component) {
        // valueOf is case-sensitive. It throws IllegalArgumentException on an unknown name and
        // NullPointerException on a null type.
        return new ScheduledAction(component, ActionType.valueOf(entity.getType()), entity.getDelay());
    }

    /**
     * @param action    an action
     * @param component the component it belongs to (its id may have changed since the action was made)
     * @param position  its index in the component's action list
     * @return the row to store
     */
    public static ScheduledActionEntity toEntity(ScheduledAction action, IComponent component, int position) {
        ScheduledActionEntity entity = new ScheduledActionEntity();
        // The id is read from the component given here at save time, not from the action.
        entity.setComponentId(component.getComponentId());
        entity.setPosition(position);
        // Stored by constant name, so renaming an ActionType constant makes existing rows
        // unreadable.
        entity.setType(action.getType().name());
        entity.setDelay(action.getDelay());
        return entity;
    }
}
