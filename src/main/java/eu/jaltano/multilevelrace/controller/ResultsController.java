/*
 * Renders one page of a run's persistent leaderboard to a command sender. `results` resolves the
 * build and run through `ResultsService`, clamps the requested page against the result count, and
 * loads that page of rows. It then sends the run header, one ranked line per row and, when more
 * than one page exists, a clickable footer. Timestamps use the shared `TS` formatter, and finish
 * ages pass through `relativeTime`. Any `AbstractLasersException` raised along the way is reported
 * to the sender instead of propagating.
 */
package eu.jaltano.multilevelrace.controller;

import eu.jaltano.common.exception.AbstractLasersException;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.multilevelrace.Build;
import eu.jaltano.multilevelrace.Run;
import eu.jaltano.multilevelrace.repository.RaceResultRepository;
import eu.jaltano.multilevelrace.service.BuildService;
import eu.jaltano.multilevelrace.service.RaceLabels;
import eu.jaltano.multilevelrace.service.ResultsService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;

import org.bukkit.command.CommandSender;

/**
 * Handles {@code /jaltano race results <build> [run] [page]} —
 * persistent leaderboard browsing.
 *
 * <p>This controller is the rendering layer:
 *   <ul>
 *     <li>resolves the build, latest-or-requested run, and page;</li>
 *     <li>fetches one page of leaderboard rows;</li>
 *     <li>renders the run header, one line per rank, and an optional
 *         pagination footer with a click-to-page
 *         {@link ClickEvent#runCommand(String)} target.</li>
 *   </ul>
 */
public final class ResultsController {

    /**
     * Shared by every header render; `Locale.ROOT` keeps the fixed numeric pattern independent of
     * the sender's locale, while the time zone is the JVM default.
     */
    private static final SimpleDateFormat TS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);

    private ResultsController() {
    }

    /**
     * Renders the results page requested by the sender.
     */
    public static void results(CommandSender sender, String name, Integer requestedRun, Integer requestedPage) {
        try {
            Build build = BuildService.getInstance().requireByName(name);
            ResultsService service = ResultsService.getInstance();

            // Checked before resolving a run so a build that has never been raced gets its own
            // message rather than the generic "none" line.
            if (!service.buildHasAnyRun(build)) {
                TranslationUtils.sendTranslatedMessage(sender,
                    "race.results.no_runs", build.getName());
                return;
            }

            Optional<Run> maybeRun = service.resolveRun(build, requestedRun);
            if (maybeRun.isEmpty()) {
                // A null `requestedRun` means "latest", which is reported as run 0 here.
                TranslationUtils.sendTranslatedMessage(sender,
                    "race.results.none", build.getName(),
                    requestedRun == null ? 0 : requestedRun);
                return;
            }

            Run run = maybeRun.get();
            int total = service.countResults(run);
            // The command page is 1-based while `loadPage` is 0-based. Requested page 3 becomes
            // index 2, and 0 or negative input clamps to index 0.
            int page = requestedPage == null ? 0 : Math.max(0, requestedPage - 1);
            int pageSize = 10;
            // At least one page exists even with zero results, so the clamp below never yields -1.
            // For example, 25 results at 10 per page gives ceil(2.5) = 3 pages.
            int pageCount = Math.max(1, (int) Math.ceil(total / (double) pageSize));
            // Out-of-range pages fall back to the last one. Asking for page 9 of 3 shows index 2.
            if (page >= pageCount) {
                page = pageCount - 1;
            }
            List<RaceResultRepository.LeaderboardRow> rows = service.loadPage(run, page);

            sendHeader(sender, build, run);

            if (rows.isEmpty()) {
                TranslationUtils.sendTranslatedMessage(sender,
                    "race.results.none", build.getName(), run.getRunIndex());
            } else {
                // Ranks continue across pages because `rank` is incremented before each line.
                // Index 2 therefore shows ranks 21 to 30.
                int rank = page * pageSize;
                long nowMs = System.currentTimeMillis();
                for (RaceResultRepository.LeaderboardRow row : rows) {
                    rank++;
                    // A finish time at or after now gives an age of 0 or less, which
                    // `relativeTime` renders as "just now".
                    long ageMs = nowMs - row.finishedAtEpochMs();
                    TranslationUtils.sendTranslatedMessage(sender,
                        "race.results.line",
                        rank,
                        row.groupLabel(),
                        RaceLabels.formatDuration(row.totalDurationMs()),
                        relativeTime(sender, ageMs));
                }
            }

            if (pageCount > 1) {
                sendPaginationFooter(sender, build, run, page, pageCount);
            }
        } catch (AbstractLasersException ex) {
            TranslationUtils.sendExceptionMessage(sender, ex);
        }
    }

    private static void sendHeader(CommandSender sender, Build build, Run run) {
        String startedAt = TS.format(new Date(run.getStartedAtMs()));
        // A run with no end time is still in progress, so a translated label replaces the
        // timestamp.
        String endedAt = run.getEndedAtMs() == null
            ? TranslationUtils.getTranslation(sender, "race.results.run.in_progress")
            : TS.format(new Date(run.getEndedAtMs()));
        TranslationUtils.sendTranslatedMessage(sender,
            "race.results.run.header",
            build.getName(), run.getRunIndex(), run.getStatus().name(),
            startedAt, endedAt);
    }

    private static void sendPaginationFooter(CommandSender sender, Build build, Run run,
                                             int currentPage, int pageCount) {
        String footer = TranslationUtils.getTranslation(sender,
            "race.results.pagination",
            currentPage + 1, pageCount);
        Component prefix = Component.text(footer);
        // The footer is a single localized string. Clicking it goes to the
        // next page if more pages remain, else to the previous one.
        Component result = prefix;
        // The command's page argument is 1-based, so the next page is `currentPage + 2`. On the
        // last page, `currentPage` itself names the previous page: with 3 pages and index 2, the
        // click runs page 2.
        if (currentPage + 1 < pageCount) {
            String cmd = "/jaltano race results " + build.getName() + " "
                + run.getRunIndex() + " " + (currentPage + 2);
            result = prefix.clickEvent(ClickEvent.runCommand(cmd));
        } else if (currentPage > 0) {
            String cmd = "/jaltano race results " + build.getName() + " "
                + run.getRunIndex() + " " + currentPage;
            result = prefix.clickEvent(ClickEvent.runCommand(cmd));
        }
        sender.sendMessage(result);
    }

    /**
     * Renders a localized relative-time label for an elapsed duration in milliseconds.
     */
    private static String relativeTime(CommandSender sender, long deltaMs) {
        if (deltaMs <= 0) {
            return TranslationUtils.getTranslation(sender,
                "race.results.relative.just_now");
        }
        // Each unit truncates, so 59,999 ms shows as 59 seconds and 119 minutes shows as 1 hour.
        long seconds = deltaMs / 1000L;
        if (seconds < 60L) {
            return TranslationUtils.getTranslation(sender,
                "race.results.relative.seconds", seconds);
        }
        long minutes = seconds / 60L;
        if (minutes < 60L) {
            return TranslationUtils.getTranslation(sender,
                "race.results.relative.minutes", minutes);
        }
        long hours = minutes / 60L;
        if (hours < 24L) {
            return TranslationUtils.getTranslation(sender,
                "race.results.relative.hours", hours);
        }
        long days = hours / 24L;
        return TranslationUtils.getTranslation(sender,
            "race.results.relative.days", days);
    }
}
