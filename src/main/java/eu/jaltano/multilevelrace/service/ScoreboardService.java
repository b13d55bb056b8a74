package eu.jaltano.multilevelrace.service;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.multilevelrace.Build;
import eu.jaltano.multilevelrace.Run;
import eu.jaltano.multilevelrace.RunGroup;
import eu.jaltano.multilevelrace.RunGroupStatus;
import eu.jaltano.multilevelrace.RunStatus;
import eu.jaltano.multilevelrace.manager.RaceManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

/**
 * Per-viewer scoreboard bookkeeping. Each call to
 * {@link #applyToPlayer(Player, Build)} synthesises a fresh scoreboard for the
 * player, applies it, and records the binding so calling
 * {@link #restoreAllOnDisable} (from {@code onDisable}) returns every player
 * to the main scoreboard.
 *
 * <p>
 * Refresh strategy: when {@link #refreshBuild(Build)} is called the service
 * rebuilds the scoreboard for every player previously applied to that build,
 * replacing their entries. Top 15 active groups by level descending.
 * </p>
 */
public final class ScoreboardService {

    private static final int OBJECTIVE_NAME_MAX = 16;
    private static final int TOP_ENTRIES = 15;

    /**
     * Per-slot distinct color codes used as entry key prefixes. Every score
     * key is prefixed with a slot-distinct color code and a {@code RESET} so
     * that rows with the same visible text stay uniquely addressable while the
     * visible text still reads normally to the player.
     */
    private static final ChatColor[] SLOT_COLORS = new ChatColor[] {
            ChatColor.BLACK, ChatColor.DARK_BLUE, ChatColor.DARK_GREEN, ChatColor.DARK_AQUA,
            ChatColor.DARK_RED, ChatColor.DARK_PURPLE, ChatColor.GOLD, ChatColor.GRAY,
            ChatColor.DARK_GRAY, ChatColor.BLUE, ChatColor.GREEN, ChatColor.AQUA,
            ChatColor.RED, ChatColor.LIGHT_PURPLE, ChatColor.YELLOW, ChatColor.WHITE
    };

    /**
     * Created lazily on the first getInstance call. Every caller shares this one instance and its
     * binding map.
     */
    private static ScoreboardService INSTANCE;

    /**
     * Keyed by player UUID only, so a player is bound to at most one build at a time. Applying
     * another build's board replaces the earlier binding.
     */
    private final Map<UUID, ViewerBinding> viewerBindings = new HashMap<>();

    private ScoreboardService() {
    }

    public static ScoreboardService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ScoreboardService();
        }
        return INSTANCE;
    }

    /**
     * Builds a scoreboard for the player, translated for that player, and
     * gives it to them. Calling again for the same (player, build) tuple
     * rebuilds the board and replaces the binding.
     *
     * @param player player to apply the scoreboard to
     * @param build  build whose active run drives the board
     */
    public void applyToPlayer(final Player player, final Build build) {
        // A build without an id gets no board and no binding, since bindings are matched on the
        // id.
        if (build.getId() == null) {
            return;
        }
        final org.bukkit.scoreboard.Scoreboard sb = buildScoreboardFor(player, build);
        player.setScoreboard(sb);
        viewerBindings.put(player.getUniqueId(), new ViewerBinding(build.getId(), sb));
        JaltaNoPlugin.getInstance().getJaltaNoLogger()
                .fine("ScoreboardService.applyToPlayer: player=" + player.getName()
                        + " build=" + build.getName());
    }

    /**
     * Restores the given player to the default (main) scoreboard and drops
     * any binding. Safe to call even if the player never had our scoreboard
     * applied — we only reset to the main scoreboard (not the previously-held
     * one).
     *
     * @param player player to restore
     */
    public void restoreDefaultFor(final Player player) {
        // The binding is removed first, so a second call for the same player finds none and leaves
        // the current scoreboard untouched. Players never bound here are never switched to the
        // main board.
        final ViewerBinding binding = viewerBindings.remove(player.getUniqueId());
        if (binding == null) {
            return;
        }
        if (Bukkit.getScoreboardManager() != null) {
            player.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
        }
        JaltaNoPlugin.getInstance().getJaltaNoLogger()
                .fine("ScoreboardService.restoreDefaultFor: player=" + player.getName());
    }

    /**
     * Re-renders the scoreboard for every viewer bound to the same build.
     *
     * @param build build whose viewers must refresh
     */
    public void refreshBuild(final Build build) {
        if (build.getId() == null) {
            return;
        }
        // Iterates over a snapshot because offline viewers are removed from the map inside the
        // loop.
        for (final Map.Entry<UUID, ViewerBinding> entry : new ArrayList<>(viewerBindings.entrySet())) {
            final ViewerBinding binding = entry.getValue();
            if (binding.buildId() != build.getId()) {
                continue;
            }
            final Player viewer = Bukkit.getPlayer(entry.getKey());
            // Bindings of players who left are dropped rather than rebuilt.
            if (viewer == null || !viewer.isOnline()) {
                viewerBindings.remove(entry.getKey());
                continue;
            }
            final org.bukkit.scoreboard.Scoreboard sb = buildScoreboardFor(viewer, build);
            viewer.setScoreboard(sb);
            viewerBindings.put(viewer.getUniqueId(), new ViewerBinding(build.getId(), sb));
        }
    }

    /**
     * Restores the main scoreboard for every viewer currently bound to the
     * given build. Idempotent.
     *
     * @param build build whose viewers to restore
     */
    public void restoreAllForBuild(final Build build) {
        if (build.getId() == null) {
            return;
        }
        // Matching ids are collected first because restoreDefaultFor removes entries from the map
        // being scanned.
        final List<UUID> toRestore = new ArrayList<>();
        for (final Map.Entry<UUID, ViewerBinding> entry : viewerBindings.entrySet()) {
            if (entry.getValue().buildId() == build.getId()) {
                toRestore.add(entry.getKey());
            }
        }
        for (final UUID uuid : toRestore) {
            final Player viewer = Bukkit.getPlayer(uuid);
            if (viewer != null) {
                restoreDefaultFor(viewer);
            } else {
                // An offline player cannot be given a board, so only the binding is forgotten.
                viewerBindings.remove(uuid);
            }
        }
    }

    /**
     * {@code onDisable} hook: restores every bound player to the main
     * scoreboard and forgets the bindings.
     */
    public void restoreAllOnDisable() {
        // Players not found keep their entries through this loop, and the clear below drops them.
        // The map is always empty afterwards.
        final List<UUID> all = new ArrayList<>(viewerBindings.keySet());
        for (final UUID uuid : all) {
            final Player viewer = Bukkit.getPlayer(uuid);
            if (viewer != null) {
                restoreDefaultFor(viewer);
            }
        }
        viewerBindings.clear();
    }

    public void onGroupProgressed(final RunGroup group) {
        // Both hooks refresh nothing when no build holds the group at its copy index.
        final Build build = findBuildContainingGroup(group);
        if (build != null) {
            refreshBuild(build);
        }
    }

    public void onGroupFinished(final RunGroup group) {
        final Build build = findBuildContainingGroup(group);
        if (build != null) {
            refreshBuild(build);
        }
    }

    private org.bukkit.scoreboard.Scoreboard buildScoreboardFor(final Player viewer, final Build build) {
        final org.bukkit.scoreboard.Scoreboard sb = Bukkit.getScoreboardManager() != null
                ? Bukkit.getScoreboardManager().getNewScoreboard()
                : null;
        if (sb == null) {
            return null;
        }
        // With no active run, the title shows run index 0 and the sidebar lists no groups.
        final Run activeRun = RaceManager.getInstance().getActiveRun(build.getId()).orElse(null);
        final int runIndex = activeRun != null ? activeRun.getRunIndex() : 0;
        final String title = TranslationUtils.getTranslation(viewer,
                "race.scoreboard.title", build.getName(), runIndex);
        // Scoreboard names are limited to 16 chars.
        String objectiveName = "le_race_" + Math.abs(build.getId() % 1000);
        // "le_race_" is 8 characters and the suffix has at most three digits, so the name is at
        // most 11 characters. For example, id 1234 gives "le_race_234". Builds sharing the last
        // three digits share a name, but each fresh board holds only this one objective.
        if (objectiveName.length() > OBJECTIVE_NAME_MAX) {
            objectiveName = objectiveName.substring(0, OBJECTIVE_NAME_MAX);
        }
        final Objective objective = sb.registerNewObjective(objectiveName, "dummy", title);
        objective.setDisplaySlot(DisplaySlot.SIDEBAR);

        // Only running groups of the active run.
        final List<RunGroup> running = new ArrayList<>();
        if (activeRun != null && activeRun.getStatus() == RunStatus.RUNNING) {
            for (final RunGroup g : RaceManager.getInstance().getReservedGroups(build.getId())) {
                if (g.getRunId() != activeRun.getId()) {
                    continue;
                }
                if (g.getStatus() != RunGroupStatus.RUNNING) {
                    continue;
                }
                running.add(g);
            }
        }
        // Highest level index first. A group with no current level counts as -1 and sinks to the
        // bottom. Ties keep the earlier start time on top, since reversed() applies only to the
        // level key.
        running.sort(Comparator
                .comparingInt((RunGroup g) -> g.getCurrentLevelOrderIndex() == null ? -1 : g.getCurrentLevelOrderIndex())
                .reversed()
                .thenComparingLong(RunGroup::getStartAtMs));

        // Surface the viewer's own group when they belong to an active group.
        // Normally it already appears (top-15 by level), but after top-15
        // truncation we may need to substitute the last slot to guarantee the
        // viewer's row is visible.
        final RunGroup viewerGroup = RaceManager.getInstance().findGroupByPlayer(viewer.getUniqueId()).orElse(null);
        // At most 15 rows. The sidebar is built from this copy, not from the sorted list.
        int displayCount = Math.min(TOP_ENTRIES, running.size());
        final List<RunGroup> displayed = new ArrayList<>(running.subList(0, displayCount));
        final boolean viewerInDisplayed = viewerGroup != null && displayed.contains(viewerGroup);
        final boolean substitutePersonal = !viewerInDisplayed
                && viewerGroup != null
                && viewerGroup.getStatus() == RunGroupStatus.RUNNING
                && activeRun != null
                && viewerGroup.getRunId() == activeRun.getId();
        // With a full list, the 15th row gives way to the viewer's group. With fewer rows, that
        // group is appended instead, so the list never exceeds 15 entries.
        if (substitutePersonal && displayCount == TOP_ENTRIES) {
            // Replace the last entry with the viewer's own group.
            displayed.set(displayCount - 1, viewerGroup);
        } else if (substitutePersonal) {
            displayed.add(viewerGroup);
            // grow visually
            displayCount++;
        }

        // Display order (top-of-screen first) maps to score = TOP_ENTRIES - i
        // (descending so the row at i=0 has the highest score in the sidebar).
        final int totalLevels = Math.max(1, build.getLevels().size());
        for (int i = 0; i < displayed.size(); i++) {
            final RunGroup g = displayed.get(i);
            final boolean isPersonalSubstitution = substitutePersonal && g == viewerGroup;
            final String entryText = formatEntry(viewer, g, totalLevels, isPersonalSubstitution);
            final String uniqueEntry = uniqueEntryName(i, entryText);
            // Rows 0..14 get scores 15..1. The sidebar sorts by score descending, so it keeps the
            // display order and no score drops below 1.
            final int score = TOP_ENTRIES - i;
            objective.getScore(uniqueEntry).setScore(score);
        }
        return sb;
    }

    private String formatEntry(final Player viewer, final RunGroup group, final int totalLevels,
            final boolean personalSubstitution) {
        // Shown 1-based, and a group with no current level is shown as level 0. The total passed
        // in is at least 1 even for a build with no levels.
        final int currentLevel = group.getCurrentLevelOrderIndex() == null
                ? 0
                : group.getCurrentLevelOrderIndex() + 1;
        final String code = personalSubstitution ? "race.scoreboard.entry_you" : "race.scoreboard.entry";
        return TranslationUtils.getTranslation(viewer, code,
                RaceLabels.groupLabel(group), currentLevel, totalLevels);
    }

    /**
     * Builds a unique score-key string for a sidebar row at {@code slot}.
     * The string is the slot-specific color code + {@code RESET} prefix
     * followed by the entry body, truncated to fit within a 40-char
     * entry name budget.
     *
     * @param slot      sidebar row index (0 = top)
     * @param entryText already-formatted entry text (no leading prefix)
     * @return score key, distinct across slots
     */
    private String uniqueEntryName(final int slot, final String entryText) {
        // There are 16 colors for at most 15 rows, so every shown row gets a distinct prefix. Rows
        // with identical text therefore do not collapse into one score entry.
        final ChatColor color = SLOT_COLORS[slot % SLOT_COLORS.length];
        final String prefix = color.toString() + ChatColor.RESET;
        final int prefixLen = prefix.length();
        // A color code and RESET are two characters each, so the prefix is 4 and the body keeps up
        // to 36. For example, a 50-character entry loses its last 14.
        final int maxLen = 40 - prefixLen;
        final String body = entryText.length() > maxLen
                ? entryText.substring(0, Math.max(0, maxLen))
                : entryText;
        return prefix + body;
    }

    private Build findBuildContainingGroup(final RunGroup group) {
        // No reverse group→build map is kept; walk the builds instead.
        for (final Build b : RaceManager.getInstance().findAll()) {
            if (b.getId() == null) {
                continue;
            }
            // Looks in each build at the slot for the group's copy index. Returns the first build
            // whose reserved group there has the same id.
            final RunGroup atCopy = RaceManager.getInstance().getReservedGroup(b.getId(), group.getCopyIndex());
            if (atCopy != null && atCopy.getId() == group.getId()) {
                return b;
            }
        }
        return null;
    }

    /**
     * Tracks which scoreboard each viewer currently has applied for a given
     * build.
     */
    private record ViewerBinding(int buildId, org.bukkit.scoreboard.Scoreboard scoreboard) {
    }
}
