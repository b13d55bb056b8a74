package eu.jaltano.betonquest.event.forceactivateareabylocation;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.exception.NoAreaFoundException;
import eu.jaltano.area.service.area.AreaForceActivateService;

import org.betonquest.betonquest.api.quest.event.StaticEvent;
import org.betonquest.betonquest.exceptions.QuestRuntimeException;
import org.bukkit.Location;

/**
 * Event to force activate an area by its location.
 */
public class ForceActivateAreaByLocationEvent implements StaticEvent {

    /**
     * The event name to be used in the quest YAML.
     */
    public static final String EVENT_NAME = "leforceactivateareabylocation";

    /**
     * The location of the area to be force activated.
     */
    Location anyLocationInArea;

    /**
     * Constructor for the ForceActivateAreaByLocationEvent.
     *
     * @param anyLocationInArea The location of the area to be force activated.
     */
    public ForceActivateAreaByLocationEvent(Location anyLocationInArea) {
        // The location is fixed when the event is created; it does not depend on the player who
        // triggers the event.
        this.anyLocationInArea = anyLocationInArea;
    }

    /**
     * Executes the event to force activate the area.
     * Logs an error if no area exists at the location.
     */
    @Override
    public void execute() throws QuestRuntimeException {
        try {
            // Any location inside the area is enough; the service finds the area itself and throws
            // if none contains this point.
            AreaForceActivateService.getInstance().forceActivateAreaByLocation(anyLocationInArea);
        } catch (NoAreaFoundException e) {
            // A missing area is logged instead of rethrown, so the rest of the quest goes on
            // running.
            JaltaNoPlugin.getInstance().getJaltaNoLogger().severe("No area found at location: " + anyLocationInArea + ". Cannot force activate area using event " + EVENT_NAME + ".");
        }
    }
}
