package eu.jaltano.betonquest.event.unforceactivateareabyid;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.exception.NoAreaFoundException;
import eu.jaltano.area.service.area.AreaForceActivateService;
import eu.jaltano.area.service.area.AreaQueryService;

import org.betonquest.betonquest.api.quest.event.StaticEvent;
import org.betonquest.betonquest.exceptions.QuestRuntimeException;

/**
 * Event to unforce activate an area by its ID.
 */
public class UnforceActivateAreaByIdEvent implements StaticEvent {

    /**
     * The event name to be used in the quest YAML.
     */
    public static final String EVENT_NAME = "leunforceactivateareabyid";

    /**
     * The ID of the area to be unforce activated.
     */
    int areaId;

    /**
     * Constructor for the UnforceActivateAreaByIdEvent.
     *
     * @param areaId The ID of the area to be unforce activated.
     */
    public UnforceActivateAreaByIdEvent(int areaId) {
        // The ID is fixed when the quest is loaded; whether the area exists is checked only when
        // the event runs.
        this.areaId = areaId;
    }

    /**
     * Executes the event to unforce activate the area.
     * Logs an error if no area exists with the given ID.
     */
    @Override
    public void execute() throws QuestRuntimeException {
        try {
            // The result is ignored: this lookup only serves to throw NoAreaFoundException for an
            // unknown ID before unforce is attempted.
            AreaQueryService.getInstance().findUnloadedAreaByAreaId(areaId);
            AreaForceActivateService.getInstance().unforceActivateArea(areaId);
        } catch (NoAreaFoundException e) {
            // A missing area is only logged; the event completes normally, and the quest does not
            // see an error.
            JaltaNoPlugin.getInstance().getJaltaNoLogger().severe("No area found with ID: " + areaId + ". Cannot unforce activate area using event " + EVENT_NAME + ".");
        }
    }
}
