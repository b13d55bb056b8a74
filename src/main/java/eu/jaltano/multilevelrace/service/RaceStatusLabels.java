package eu.jaltano.multilevelrace.service;

import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.multilevelrace.Build;
import eu.jaltano.multilevelrace.BuildLevel;
import eu.jaltano.multilevelrace.manager.RaceManager;
import eu.jaltano.multilevelrace.repository.RaceRunRepository;

import org.bukkit.command.CommandSender;

/**
 * Shared status-label helpers for player-facing race surfaces.
 *
 * <p>Three concerns kept colocated so they cannot drift apart :
 * the next-step code, the slash command for the admin's next step,
 * and the flag-badge builder (badges in the list view).</p>
 */
public final class RaceStatusLabels {

    private RaceStatusLabels() { }

    /**
     * Number of levels for which the copy {@code 1} exit teleporter is
     * recorded; {@code 0} when the build has no id.
     */
    public static int countExitTeleportersSet(final Build build) {
        // Readiness gates on exit teleporters for copy 1.
        if (build.getId() == null) {
            // A build without an id cannot have teleporters recorded. With zero, a build that has
            // levels never counts as ready.
            return 0;
        }
        int count = 0;
        for (BuildLevel lvl : build.getLevels()) {
            if (RaceManager.getInstance().findExitTeleporter(
                    build.getId(), lvl.getOrderIndex(), 1).isPresent()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Stable i18n code describing what the admin should do next for
     * the given build.
     *
     * @param build the build to evaluate
     * @return the i18n code (e.g. {@code "race.menu.next.generate"});
     *         one of :
     *         <ul>
     *             <li>{@code race.menu.next.in_flight}</li>
     *             <li>{@code race.menu.next.add_levels}</li>
     *             <li>{@code race.menu.next.generate}</li>
     *             <li>{@code race.menu.next.set_exit_teleporters}</li>
     *             <li>{@code race.menu.next.continue}</li>
     *             <li>{@code race.menu.next.start}</li>
     *         </ul>
     */
    public static String nextStepCode(final Build build) {
        switch (build.getState()) {
            case GENERATING:
            case CONTINUING:
                return "race.menu.next.in_flight";
            case DRAFT:
                if (build.getLevels().isEmpty()) {
                    return "race.menu.next.add_levels";
                }
                return "race.menu.next.generate";
            case GENERATED:
                // Any missing copy-1 teleporter blocks both continue and start. A build with zero
                // levels passes this check, since 0 < 0 is false.
                if (countExitTeleportersSet(build) < build.getLevels().size()) {
                    return "race.menu.next.set_exit_teleporters";
                }
                // A GENERATED build with more than one copy suggests
                // `/race continue` before starting.
                if (build.getCopiesCount() > 1) {
                    return "race.menu.next.continue";
                }
                return "race.menu.next.start";
            case COMPLETE:
                return "race.menu.next.start";
            // Any other state, including states added later, is shown as in flight.
            default:
                return "race.menu.next.in_flight";
        }
    }

    /**
     * Slash command matching {@link #nextStepCode(Build)} as a single
     * runnable string ; {@code null} for codes that have no
     * actionable command.
     */
    public static String commandForNextStep(final String nextStepCode, final String buildName) {
        // The switch expects a code from nextStepCode. Codes such as add_levels or in_flight
        // return null, meaning there is no command to offer.
        switch (nextStepCode) {
            case "race.menu.next.generate":
                return "/jaltano race generate " + buildName;
            case "race.menu.next.continue":
                return "/jaltano race continue " + buildName;
            case "race.menu.next.start":
                return "/jaltano race start " + buildName;
            default:
                return null;
        }
    }

    /**
     * Builds the compact flag column for one row of {@code /race list}.
     * Order is meaningful : "running now" comes first, then the
     * admin-only readiness badge. Both can appear simultaneously.
     *
     * @param build      the build to evaluate
     * @param recipient  audience for permission and translation lookup
     * @return empty string when nothing applies, otherwise the translated
     *         flags separated by a space
     */
    public static String listFlags(final Build build, final CommandSender recipient) {
        StringBuilder out = new StringBuilder();
        boolean isAdmin = recipient.hasPermission("lasers.admin");
        // The running badge comes from SQL and not RAM, and it is skipped for builds without an
        // id.
        boolean running = build.getId() != null && RaceRunRepository.hasRunningRun(build.getId());
        if (running) {
            out.append(TranslationUtils.getTranslation(recipient, "race.list.flag.running_now"));
        }
        if (isAdmin) {
            String readinessCode = readinessFlagCode(build);
            if (readinessCode != null) {
                // A space is added only when a running badge came first, so there is never a
                // leading space.
                if (out.length() > 0) {
                    out.append(' ');
                }
                out.append(TranslationUtils.getTranslation(recipient, readinessCode));
            }
        }
        return out.toString();
    }

    /**
     * Pure : pick the readiness badge code (one of
     * {@code race.list.flag.ready_to_generate} /
     * {@code ready_to_continue} / {@code ready_to_start}) for the
     * given build, or {@code null} when no badge applies. Mirrors the
     * branching of {@link #nextStepCode(Build)} but yields no badge
     * while exit teleporters are missing.
     */
    private static String readinessFlagCode(final Build build) {
        switch (build.getState()) {
            case DRAFT:
                // A DRAFT build with no levels gets no badge, whereas nextStepCode tells the admin
                // to add levels.
                if (!build.getLevels().isEmpty()) {
                    return "race.list.flag.ready_to_generate";
                }
                return null;
            case GENERATED:
                if (countExitTeleportersSet(build) < build.getLevels().size()) {
                    return null;
                }
                if (build.getCopiesCount() > 1) {
                    return "race.list.flag.ready_to_continue";
                }
                return "race.list.flag.ready_to_start";
            case COMPLETE:
                return "race.list.flag.ready_to_start";
            default:
                return null;
        }
    }
}
