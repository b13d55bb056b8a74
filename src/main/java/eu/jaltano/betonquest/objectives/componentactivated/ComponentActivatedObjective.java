/*
 * Completes a BetonQuest objective when the component at a configured block location is activated.
 * The instruction supplies the location and an optional flag, which together decide which
 * ComponentActivatedEvent instances count. Once start has registered the listener, each matching
 * event completes the objective for every active player of that component's area who holds the
 * objective and meets its conditions. Calling stop unregisters the listener, so events that arrive
 * while the objective is stopped are ignored.
 */
package eu.jaltano.betonquest.objectives.componentactivated;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.service.area.AreaPlayerComputingService;
import eu.jaltano.betonquest.utils.BetonQuestUtils;
import eu.jaltano.component.event.ComponentActivatedEvent;

import java.util.Set;

import org.betonquest.betonquest.Instruction;
import org.betonquest.betonquest.api.Objective;
import org.betonquest.betonquest.api.profiles.OnlineProfile;
import org.betonquest.betonquest.api.profiles.Profile;
import org.betonquest.betonquest.exceptions.InstructionParseException;
import org.betonquest.betonquest.exceptions.QuestRuntimeException;
import org.betonquest.betonquest.utils.PlayerConverter;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;

/**
 * The player has to activate a given component.
 *
 */
public class ComponentActivatedObjective extends Objective implements Listener {

    public static final String OBJECTIVE_NAME = "lecomponentactivated";

    /**
     * This is compared with Location.equals against the event component's location, so the world
     * and every coordinate must match.
     */
    private final Location componentLocation;

    /**
     * Defaults to true, so by default only the first activation after the area becomes active
     * counts, unless the optional second argument overrides it.
     */
    private boolean onlyFirstActivationSinceAreaActivation = true;

    /**
     * @param instruction contains the location of the component to activate. (eg: for a component located at x=1,
     *                    y=2 and z=3 in the world1 world, instruction = "lecomponentactivated 1;2;3;world1")
     *
     * @throws QuestRuntimeException     If there are too few or too many arguments
     * @throws InstructionParseException If the instruction is not valid
     */
    public ComponentActivatedObjective(final Instruction instruction) throws QuestRuntimeException, InstructionParseException {
        super(instruction);

        // Only instructions of size one or two are accepted: a location, optionally followed by
        // the flag.
        if (instruction.size() < 1) {
            throw new QuestRuntimeException("Not enough arguments!");
        } else if (instruction.size() > 2) {
            throw new QuestRuntimeException("Too many arguments!");
        } else {
            try {
                // stringToLocation throws IllegalArgumentException for a malformed string, an
                // unknown world or bad numbers. That includes NumberFormatException from yaw or
                // pitch, which is a subclass, and all of these are rethrown here as a parse error.
                this.componentLocation = BetonQuestUtils.stringToLocation(instruction.next());
            } catch (IllegalArgumentException e) {
                throw new InstructionParseException("Could not parse location in lecomponentactivated objective", e);
            }
            if (instruction.hasNext()) {
                try {
                    // toBoolean accepts true, 1 or yes and false, 0 or no, ignoring case; for
                    // example "NO" turns off the first-activation filter, so every activation
                    // counts.
                    this.onlyFirstActivationSinceAreaActivation = BetonQuestUtils.toBoolean(instruction.next());
                } catch (IllegalArgumentException e) {
                    throw new InstructionParseException("Could not parse boolean in lecomponentactivated objective", e);
                }
            }
        }
    }


    @EventHandler
    public void onComponentActivated(ComponentActivatedEvent event) {
        // With the flag on, repeated activations return early. With it off, every activation
        // passes through to the location check.
        if (onlyFirstActivationSinceAreaActivation && !event.isFirstActivationSinceAreaActivation()) {
            return;
        }
        final Location componentLocation = event.getComponent().getComponentLocation();
        if (componentLocation.equals(this.componentLocation)) {
            final int areaId = event.getComponent().getArea().getAreaId();
            // Every active player in the component's area is a candidate, not only the player who
            // caused the activation.
            final Set<Player> activePlayers = AreaPlayerComputingService.getInstance().getActivePlayers(areaId);
            activePlayers.forEach(this::completeObjective);
        }
    }

    /**
     * This overload takes a Player, so the method reference above resolves here rather than to the
     * inherited profile-based completeObjective.
     */
    private void completeObjective(final Player player) {
        final OnlineProfile profile = PlayerConverter.getID(player);
        // containsPlayer limits completion to profiles that currently hold this objective, and
        // checkConditions applies the objective's own conditions.
        if (containsPlayer(profile) && checkConditions(profile)) {
            completeObjective(profile);
        }
    }


    @Override
    public void start() {
        Bukkit.getPluginManager().registerEvents(this, JaltaNoPlugin.getInstance());
    }

    @Override
    public void stop() {
        // Removes every handler this listener registered, which undoes start.
        HandlerList.unregisterAll(this);
    }

    @Override
    public String getDefaultDataInstruction() {
        // An empty string means no per-player progress data is stored for this objective.
        return "";
    }

    @Override
    public String getProperty(String name, Profile profile) {
        // Returns an empty string for every property name, so no placeholder values are exposed.
        return "";
    }
}
