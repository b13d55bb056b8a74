package eu.jaltano.multilevelrace.inventory;

import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.multilevelrace.Build;
import eu.jaltano.multilevelrace.BuildState;
import eu.jaltano.multilevelrace.exception.MultiLevelRaceEditWhileRunningException;
import eu.jaltano.multilevelrace.repository.RaceRunRepository;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;

import org.bukkit.entity.Player;

/**
 * Shared guard for builder-menu mutation handlers. Behaviour matrix :
 *
 * - {@link BuildState#GENERATING} / {@link BuildState#CONTINUING} : refused with an invalid-state message.
 * - Build with a running run in {@link eu.jaltano.multilevelrace.repository.RaceRunRepository} :
 *   refused.
 * - {@link BuildState#GENERATION_FAILED} / {@link BuildState#CONTINUATION_FAILED} : refused, suggest reset.
 * - {@link BuildState#GENERATED} / {@link BuildState#COMPLETE} : refused with a clickable suggestion
 *   to {@code /jaltano race reset <name> confirm}.
 * - Any other state : allowed.
 *
 * On refusal, the player receives a translated chat feedback. Clicking the suggested command auto-
 * completes it in the player's chat input — they still have to press Enter, so the destructive
 * confirmation step stays intact.
 */
public final class BuilderMenuMutationGate {

    private BuilderMenuMutationGate() {
    }

    /**
     * Return {@code true} when {@code build} accepts mutations from {@code player}. When the build
     * is in a state that refuses mutations, the player receives a translated chat message and the
     * method returns {@code false} ; the caller must abort the mutation.
     *
     * @param player recipient of the chat feedback.
     * @param build  build under mutation.
     * @return {@code true} only when the mutation can proceed.
     */
    public static boolean assertMutable(Player player, Build build) {
        // The order of checks matters: the running check comes after the transient states and
        // before the failed and generated states, so each refusal reports the first condition met.
        BuildState state = build.getState();

        if (state == BuildState.GENERATING || state == BuildState.CONTINUING) {
            // The message names DRAFT as the expected state, whatever the real target state of the
            // mutation.
            TranslationUtils.sendTranslatedMessage(
                    player,
                    "race.error.invalid_state",
                    build.getName(),
                    BuildState.DRAFT.name(),
                    state.name()
            );
            return false;
        }
        // An unsaved build (null id) cannot have runs, so the repository lookup is skipped.
        if (build.getId() != null && RaceRunRepository.hasRunningRun(build.getId())) {
            TranslationUtils.sendTranslatedMessage(
                    player,
                    "race.edit.refused_while_running",
                    build.getName()
            );
            return false;
        }
        if (state == BuildState.GENERATION_FAILED || state == BuildState.CONTINUATION_FAILED) {
            String message = TranslationUtils.getTranslation(
                    player,
                    "race.edit.refused_failed_state",
                    build.getName(),
                    state.name()
            );
            // This is only suggested, never run, so the player must still press Enter to confirm
            // the reset.
            String suggested = "/jaltano race reset " + build.getName() + " confirm";
            player.sendMessage(Component.text(message).clickEvent(ClickEvent.suggestCommand(suggested)));
            return false;
        }
        // These states get a different message key but the same reset suggestion as the failed
        // states.
        if (state == BuildState.GENERATED || state == BuildState.COMPLETE) {
            String message = TranslationUtils.getTranslation(
                    player,
                    "race.edit.refused_generated",
                    build.getName(),
                    state.name()
            );
            String suggested = "/jaltano race reset " + build.getName() + " confirm";
            player.sendMessage(Component.text(message).clickEvent(ClickEvent.suggestCommand(suggested)));
            return false;
        }
        // Every state not matched above, such as DRAFT, allows the mutation.
        return true;
    }

    /**
     * Refusal feedback for callers that already caught a
     * {@link MultiLevelRaceEditWhileRunningException}. Sends the translated chat feedback directly.
     *
     * @param player  recipient of the chat feedback.
     * @param ex      exception carrying the buildName.
     */
    public static void sendRunningRefusal(Player player, MultiLevelRaceEditWhileRunningException ex) {
        // This is for callers that passed the gate but hit the running check inside the service,
        // since a run may start between the two checks.
        TranslationUtils.sendExceptionMessage(player, ex);
    }
}
