/*
 * Plugs the area and component features into BetonQuest by registering three objective types, one
 * condition type and four event types, each under its own instruction keyword. The single loader
 * instance is obtained through getInstance, and initialize then does all the registration in one
 * pass against the running BetonQuest instance. Any failure during that pass is logged rather than
 * propagated, so plugin startup continues without the integration.
 */
package eu.jaltano.betonquest.loader;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.betonquest.conditions.playerwonareacondition.PlayerWonAreaConditionFactory;
import eu.jaltano.betonquest.event.forceactivateareabyid.ForceActivateAreaByIdEventFactory;
import eu.jaltano.betonquest.event.forceactivateareabylocation.ForceActivateAreaByLocationEventFactory;
import eu.jaltano.betonquest.event.unforceactivateareabyid.UnforceActivateAreaByIdEventFactory;
import eu.jaltano.betonquest.event.unforceactivateareabylocation.UnforceActivateAreaByLocationEventFactory;
import eu.jaltano.betonquest.objectives.AreaWinConditionsReachObjective;
import eu.jaltano.betonquest.objectives.componentactivated.ComponentActivatedObjective;
import eu.jaltano.betonquest.objectives.componentdeactivated.ComponentDeactivatedObjective;

import org.betonquest.betonquest.BetonQuest;

/**
 * Configures the integration with the BetonQuest plugin. Registers all conditions,
 * events, and objectives added by the Lasers Enigma plugin.
 */
public class BetonQuestIntegrationLoader {

    ///////////////////
    //    SINGLETON  //
    ///////////////////
    public static BetonQuestIntegrationLoader instance;

    /**
     * @return BetonQuestIntegrationLoader singleton
     */
    public static BetonQuestIntegrationLoader getInstance() {
        // The instance is created lazily on the first call, and every later call returns that same
        // object.
        if (instance == null) {
            instance = new BetonQuestIntegrationLoader();
        }
        return instance;
    }

    /**
     * The constructor is private, so getInstance is the only way to obtain a loader.
     */
    private BetonQuestIntegrationLoader() { }

    /**
     * Call this once BetonQuest is available, because each step reads BetonQuest.getInstance() at
     * call time.
     */
    public void initialize() {
        JaltaNoPlugin.getInstance().getJaltaNoLogger().severe("BetonQuest integration initialization...");
        try {
            BetonQuest bq = BetonQuest.getInstance();

            // The keyword given here is the first word of a quest instruction, and it selects
            // which objective class BetonQuest builds for that instruction.
            bq.registerObjectives("leplayerwinarea", AreaWinConditionsReachObjective.class);

            bq.registerObjectives("lecomponentactivated", ComponentActivatedObjective.class);
            bq.registerObjectives("lecomponentdeactivated", ComponentDeactivatedObjective.class);

            // Conditions are registered through the quest registries with a factory instance,
            // whereas objectives are registered by class.
            bq.getQuestRegistries().getConditionTypes().register("leplayerwonarea", new PlayerWonAreaConditionFactory());
            
            // The events come in pairs: force-activate and unforce-activate, each addressed either
            // by location or by area id.
            bq.registerEvent("leforceactivateareabylocation", null, new ForceActivateAreaByLocationEventFactory());
            bq.registerEvent("leforceactivateareabyid", null, new ForceActivateAreaByIdEventFactory());
            bq.registerEvent("leunforceactivateareabylocation", null, new UnforceActivateAreaByLocationEventFactory());
            bq.registerEvent("leunforceactivateareabyid", null, new UnforceActivateAreaByIdEventFactory());

            JaltaNoPlugin.getInstance().getJaltaNoLogger().info("BetonQuest integration initialized successfully.");
        } catch (Exception ex) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().severe("Error during BetonQuest integration initialization.", ex);
        }
    }

}
