package eu.jaltano.betonquest.event.forceactivateareabyid;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.exception.NoAreaFoundException;
import eu.jaltano.area.service.area.AreaForceActivateService;
import eu.jaltano.area.service.area.AreaQueryService;

import org.betonquest.betonquest.api.quest.event.StaticEvent;
import org.betonquest.betonquest.exceptions.QuestRuntimeException;

/**
 * Event to force activate an area by its ID.
 */
public class ForceActivateAreaByIdEvent implements StaticEvent {

    /**
     * The event name to be used in the quest YAML.
     */
    public static final String EVENT_NAME = "leforceactivateareabyid";

    /**
     * The ID of the area to be force activated.
     */
    int areaId;

    /**
     * Constructor for the ForceActivateAreaByIdEvent.
     *
     * @param areaId The ID of the area to be force activated.
     */
    public ForceActivateAreaByIdEvent(int areaId) {
        // The ID is fixed when the quest is loaded; whether the area exists is checked only when
        // the event runs.
        this.areaId = areaId;
    }

    /**
     * Executes the event to force activate the area.
     * Logs an error if no area exists with the given ID.
     */
    @Override
    public void execute() throws QuestRuntimeException {
        try {
            // The result is ignored: this lookup only serves to throw NoAreaFoundException for an
            // unknown ID before any activation is attempted.
            AreaQueryService.getInstance().findUnloadedAreaByAreaId(areaId);
            AreaForceActivateService.getInstance().forceActivateArea(areaId);
        } catch (NoAreaFoundException e) {
            // A missing area is only logged; the event completes normally, and the quest does not
            // see an error.
            JaltaNoPlugin.getInstance().getJaltaNoLogger().severe("No area found with ID: " + areaId + ". Cannot force activate area using event " + EVENT_NAME + ".");
        }
    }
}
