package eu.jaltano.multilevelrace.controller;

import eu.jaltano.common.exception.AbstractLasersException;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.multilevelrace.Build;
import eu.jaltano.multilevelrace.BuildState;
import eu.jaltano.multilevelrace.exception.MultiLevelRaceFootprintConflictException;
import eu.jaltano.multilevelrace.layout.FootprintConflictFormatter;
import eu.jaltano.multilevelrace.service.BuildService;
import eu.jaltano.multilevelrace.service.ReplicationService;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;

import org.bukkit.entity.Player;

/**
 * Controller for the {@code /jaltano race continue <name>} subcommand.
 *
 * <p>A Build left in {@link BuildState#CONTINUING} cannot be continued, so
 * that specific state is checked first (returning a clickable
 * {@code /jaltano race reset <name> confirm} hint), before the generic
 * {@code != GENERATED} wrong-state check.</p>
 */
public final class RaceContinueController {

    private RaceContinueController() {
        // static-only controller
    }

    /**
     * Entry point for {@code race continue &lt;name&gt;}.
     */
    public static void continueBuild(Player admin, String name) {
        // A missing Build surfaces as an AbstractLasersException from requireByName and is
        // reported by the last catch.
        try {
            Build build = BuildService.getInstance().requireByName(name);

            // Guard 1: a Build in a failed state is refused with the
            // reset+confirm hint.
            if (RaceController.refuseIfFailedState(admin, build)) {
                return;
            }

            // Guard 2 (before the generic != GENERATED check): a Build stuck in
            // CONTINUING is dirty. Suggest the reset+confirm path.
            if (build.getState() == BuildState.CONTINUING) {
                TranslationUtils.sendTranslatedMessage(admin,
                        "race.continue.precondition.dirty_continuing", build.getName());
                // Uses the name as typed, not build.getName(), so the suggested command repeats
                // exactly what the admin entered.
                String suggested = "/jaltano race reset " + name + " confirm";
                Component hint = Component.text(TranslationUtils.getTranslation(admin,
                        "race.continue.precondition.hint", name))
                        .clickEvent(ClickEvent.suggestCommand(suggested));
                admin.sendMessage(hint);
                return;
            }

            // Guard 3: anything other than GENERATED cannot be continued.
            if (build.getState() != BuildState.GENERATED) {
                TranslationUtils.sendTranslatedMessage(admin, "race.continue.precondition.wrong_state",
                        build.getName(), build.getState().name(), BuildState.GENERATED.name());
                return;
            }

            // Reached only after all three guards pass, so continuation always starts from a
            // GENERATED Build that is not in a failed state.
            ReplicationService.getInstance().continueBuild(admin, build);
        } catch (MultiLevelRaceFootprintConflictException ex) {
            admin.sendMessage(FootprintConflictFormatter.format(
                    admin, ex.getBuildName(), ex.getConflict()));
        } catch (AbstractLasersException ex) {
            TranslationUtils.sendExceptionMessage(admin, ex);
        }
    }
}
