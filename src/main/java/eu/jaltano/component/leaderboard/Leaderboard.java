/*
 * A text-display component that lists top players, either server-wide or for one target area,
 * ranked by a chosen criterion and showing between 3 and 10 lines. Each setter persists through
 * dbUpdate and then calls refresh, which checks the target area, queries LeaderboardQueryService
 * and redraws the display text. fixCriteriaForScope and the guards in setCriteria keep the scope
 * and criterion from belonging to different scopes.
 */
package eu.jaltano.component.leaderboard;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.area.manager.AreaManager;
import eu.jaltano.area.stats.service.ServerGlobalStatsService;
import eu.jaltano.common.items.ComponentType;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.component.ATextDisplayComponent;
import eu.jaltano.component.leaderboard.service.LeaderboardQueryService;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Location;
import org.bukkit.Material;

public final class Leaderboard extends ATextDisplayComponent {

    private static final int MIN_LINES = 3;
    private static final int MAX_LINES = 10;
    private static final LeaderboardCriteria DEFAULT_AREA_CRITERIA = LeaderboardCriteria.RECORD_DURATION;
    private static final LeaderboardCriteria DEFAULT_GLOBAL_CRITERIA = LeaderboardCriteria.NB_UNIQUE_AREAS_WON;

    private LeaderboardScope scope;
    private LeaderboardCriteria criteria;
    private int targetAreaId;
    private int nbLines;

    /**
     * New boards start global, on unique areas won, with no target area and five lines, and are
     * stored at once. The loading constructor below instead takes stored values, repairs null or
     * mismatched ones, and draws only if the area is activated.
     */
    public Leaderboard(Area area, Location location) {
        super(area, location, ComponentType.LEADERBOARD);
        this.scope = LeaderboardScope.GLOBAL;
        this.criteria = DEFAULT_GLOBAL_CRITERIA;
        this.targetAreaId = -1;
        this.nbLines = 5;
        dbCreate();
    }

    public Leaderboard(Area area, int componentId, Location location, LeaderboardScope scope,
            LeaderboardCriteria criteria, int targetAreaId, int nbLines) {
        super(area, componentId, location, ComponentType.LEADERBOARD);
        this.scope = scope != null ? scope : LeaderboardScope.GLOBAL;
        this.criteria = criteria != null ? criteria : DEFAULT_GLOBAL_CRITERIA;
        fixCriteriaForScope();
        this.targetAreaId = targetAreaId;
        // Clamps the stored line count into range, e.g. 15 becomes 10 and 0 becomes 3.
        this.nbLines = Math.max(MIN_LINES, Math.min(MAX_LINES, nbLines));
        showOrUpdateComponent();
    }

    @Override
    public void activateComponent() {
    }

    @Override
    public void deactivateComponent() {
        // Shifting block coordinates right by 4 gives chunk coordinates, e.g. block x 100 is chunk
        // 6. The display is removed only while its chunk is loaded.
        if (getComponentLocation().getWorld().isChunkLoaded(getComponentLocation().getBlockX() >> 4, getComponentLocation().getBlockZ() >> 4)) {
            removeTextDisplay();
        }
    }

    @Override
    public void showOrUpdateComponent() {
        if (area.isActivated()) {
            refresh();
        }
    }

    @Override
    public void deleteComponent() {
        // Removes the display first, then clears the block to air, then deletes the stored row.
        removeTextDisplay();
        componentLocation.getBlock().setType(Material.AIR);
        componentLocation.getBlock().getState().update();
        dbRemove();
    }

    public LeaderboardScope getScope() {
        return scope;
    }

    public void setScope(LeaderboardScope scope) {
        this.scope = scope;
        // Switching scope may reset the criterion, e.g. a board on NB_UNIQUE_AREAS_WON moved to
        // AREA falls back to RECORD_DURATION.
        fixCriteriaForScope();
        dbUpdate();
        refresh();
    }

    public LeaderboardCriteria getCriteria() {
        return criteria;
    }

    public void setCriteria(LeaderboardCriteria criteria) {
        // A criterion from the other scope is ignored silently, with no store and no redraw, so
        // only criteria matching the current scope take effect.
        if (scope == LeaderboardScope.AREA && criteria.isGlobalOnly()) {
            return; // Invalid combination: AREA scope with GLOBAL criteria
        }
        if (scope == LeaderboardScope.GLOBAL && criteria.isAreaOnly()) {
            return; // Invalid combination: GLOBAL scope with AREA criteria
        }
        this.criteria = criteria;
        dbUpdate();
        refresh();
    }

    public int getTargetAreaId() {
        return targetAreaId;
    }

    public void setTargetAreaId(int targetAreaId) {
        this.targetAreaId = targetAreaId;
        dbUpdate();
        refresh();
    }

    public int getNbLines() {
        return nbLines;
    }

    public void setNbLines(int nbLines) {
        this.nbLines = Math.max(MIN_LINES, Math.min(MAX_LINES, nbLines));
        dbUpdate();
        refresh();
    }

    private void fixCriteriaForScope() {
        if (scope == LeaderboardScope.GLOBAL && criteria.isAreaOnly()) {
            this.criteria = DEFAULT_GLOBAL_CRITERIA;
        } else if (scope == LeaderboardScope.AREA && criteria.isGlobalOnly()) {
            this.criteria = DEFAULT_AREA_CRITERIA;
        }
    }

    public void refresh() {
        // Check for target area issues before querying
        if (scope == LeaderboardScope.AREA) {
            // An AREA board with target -1 or an unknown area shows error text and never queries.
            if (targetAreaId == -1) {
                updateTextDisplay(buildErrorText("messages.leaderboard_error_no_target_area"));
                return;
            }
            if (AreaManager.getInstance().findUnloadedAreaByAreaId(targetAreaId).isEmpty()) {
                updateTextDisplay(buildErrorText("messages.leaderboard_error_area_not_found"));
                return;
            }
        }

        List<LeaderboardEntry> entries;
        try {
            if (scope == LeaderboardScope.GLOBAL) {
                entries = LeaderboardQueryService.getInstance().getGlobalTop(criteria, nbLines);
            } else {
                entries = LeaderboardQueryService.getInstance().getAreaTop(targetAreaId, criteria, nbLines);
            }
        } catch (Exception e) {
            // If the query fails, the error is logged and the display keeps its previous text.
            JaltaNoPlugin.getInstance().getJaltaNoLogger().severe(
                    "Error fetching leaderboard data", e
            );
            return;
        }

        // Skips drawing if the component was removed while the data was being fetched.
        if (!isRemoved()) {
            updateTextDisplay(buildLeaderboardText(entries));
        }
    }

    private Component buildLeaderboardText(List<LeaderboardEntry> entries) {
        String title = TranslationUtils.getTranslation(criteria.getTitleTranslationKey());

        // Append the server's total bonus count for the unique bonus criterion
        if (criteria == LeaderboardCriteria.NB_UNIQUE_BONUS_OBTAINED) {
            int totalBonus = ServerGlobalStatsService.getInstance().getTotalServerBonusCount();
            // The title gains the server total, e.g. a total of 42 gives "Title (/42)".
            title = title + " (/" + totalBonus + ")";
        }

        Component text = Component.text("  ── " + title + " ──  ")
                .color(NamedTextColor.GOLD)
                .decorate(TextDecoration.BOLD)
                .append(Component.newline());

        if (entries.isEmpty()) {
            text = text.append(
                    Component.text("  No entries yet.  ").color(NamedTextColor.GRAY)
            );
        } else {
            for (LeaderboardEntry entry : entries) {
                // Each row reads "#rank name value", with rank and value tinted by rank.
                TextColor rankColor = getRankColor(entry.rank());
                text = text.append(Component.newline())
                        .append(Component.text(String.format("  #%d ", entry.rank()))
                                .color(rankColor))
                        .append(Component.text(entry.playerName())
                                .color(NamedTextColor.WHITE))
                        .append(Component.text("  " + entry.formattedValue() + "  ")
                                .color(rankColor));
            }
        }

        return text;
    }

    private Component buildErrorText(String messageKey) {
        String msg = TranslationUtils.getTranslation(messageKey);
        return Component.text("  ⚠ " + msg + "  ").color(NamedTextColor.RED);
    }

    private TextColor getRankColor(int rank) {
        // Ranks 1 to 3 get gold, gray and a bronze hex color, and every lower rank gets dark gray.
        switch (rank) {
            case 1:
                return NamedTextColor.GOLD;
            case 2:
                return NamedTextColor.GRAY;
            case 3:
                return TextColor.color(0xCD7F32);
            default:
                return NamedTextColor.DARK_GRAY;
        }
    }
}
