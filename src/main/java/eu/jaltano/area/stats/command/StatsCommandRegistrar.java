/*
 * Wires the stats and progress-reset subcommands under the jaltano root into the cloud command
 * manager and turns parsed arguments into controller calls. Each handler reads its arguments from
 * the command context and fills in what was left out, using the sender as the target player or the
 * area at the sender's location. If that lookup fails, the handler returns early after sending an
 * error message. Bulk reset commands pass a confirmation flag that is true only when the literal
 * word confirm was typed. Display and reset logic itself lives in the stats and reset controllers.
 */
package eu.jaltano.area.stats.command;

import eu.jaltano.area.exception.NoAreaFoundException;
import eu.jaltano.area.service.area.AreaQueryService;
import eu.jaltano.area.stats.controller.AreaStatsController;
import eu.jaltano.area.stats.controller.PlayerStatsController;
import eu.jaltano.area.stats.controller.ServerStatsController;
import eu.jaltano.area.stats.controller.StatsResetController;
import eu.jaltano.common.command.cloud.CommandRegistrar;
import eu.jaltano.common.command.cloud.LasersCommandManager;
import eu.jaltano.common.command.cloud.OfflinePlayerOrSelectorParser;
import eu.jaltano.common.command.cloud.SourceLocations;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.component.leaderboard.LeaderboardCriteria;
import eu.jaltano.component.leaderboard.LeaderboardScope;
import eu.jaltano.lib.cloud.context.CommandContext;
import eu.jaltano.lib.cloud.description.Description;
import eu.jaltano.lib.cloud.paper.LegacyPaperCommandManager;
import eu.jaltano.lib.cloud.parser.standard.EnumParser;
import eu.jaltano.lib.cloud.parser.standard.IntegerParser;
import eu.jaltano.lib.cloud.parser.standard.StringParser;
import eu.jaltano.lib.cloud.suggestion.SuggestionProvider;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Registers the {@code jaltano stats} subcommands (player, server, area,
 * arearanking, resetProgress) on the common cloud dispatcher.
 */
public final class StatsCommandRegistrar implements CommandRegistrar {

    /**
     * Suggestions are built from the area query service's current ids each time they are
     * requested, so areas added later are offered without registering again.
     */
    private static final SuggestionProvider<CommandSender> AREA_ID_SUGGESTIONS =
            SuggestionProvider.blockingStrings((ctx, input) ->
                    AreaQueryService.getInstance().getIDs());

    /**
     * Only criteria whose scope is AREA are suggested, but the enum parser still accepts every
     * constant; that is why handleStatsAreaRanking checks the scope again.
     */
    private static final SuggestionProvider<CommandSender> AREA_CRITERIA_SUGGESTIONS =
            SuggestionProvider.blockingStrings((ctx, input) ->
                    Arrays.stream(LeaderboardCriteria.values())
                            .filter(c -> c.getScope() == LeaderboardScope.AREA)
                            .map(Enum::name)
                            .toList());

    /**
     * Used for the confirm argument, so tab completion offers nothing for it.
     */
    private static final SuggestionProvider<CommandSender> NO_SUGGESTIONS =
            SuggestionProvider.blockingStrings((ctx, input) -> List.of());

    /**
     * Registers eight command paths on the wrapped manager; of these, only the server stats
     * command sets a permission here.
     */
    @Override
    public void register(LasersCommandManager wrapper) {
        LegacyPaperCommandManager<CommandSender> manager = wrapper.get();

        // With no playerName, the sender's own stats are shown; the parser accepts either an
        // offline player or a selector.
        manager.command(manager.commandBuilder("jaltano")
                .literal("stats")
                .literal("player")
                .optional("playerName", OfflinePlayerOrSelectorParser.offlinePlayerOrSelectorParser())
                .handler(this::handleStatsPlayer));

        manager.command(manager.commandBuilder("jaltano")
                .literal("stats")
                .literal("server")
                .permission("lasers.admin")
                .handler(this::handleStatsServer));

        // The area id is optional; when it is omitted, the handler looks up the area at the
        // sender's location.
        manager.command(manager.commandBuilder("jaltano")
                .literal("stats")
                .literal("area")
                .optional("id", IntegerParser.integerParser(),
                        Description.of("Area ID"), AREA_ID_SUGGESTIONS)
                .handler(this::handleStatsArea));

        manager.command(manager.commandBuilder("jaltano")
                .literal("stats")
                .literal("arearanking")
                .required("criteria", EnumParser.enumParser(eu.jaltano.component.leaderboard.LeaderboardCriteria.class),
                        Description.of("Ranking criterion (area scope)"), AREA_CRITERIA_SUGGESTIONS)
                .optional("id", IntegerParser.integerParser(),
                        Description.of("Area ID"), AREA_ID_SUGGESTIONS)
                .handler(this::handleStatsAreaRanking));

        // Without the word confirm, the controller receives false; what happens then is decided by
        // StatsResetController.
        manager.command(manager.commandBuilder("jaltano")
                .literal("stats")
                .literal("resetProgress")
                .literal("allPlayersForArea")
                .required("areaId", IntegerParser.integerParser(),
                        Description.of("Area ID"), AREA_ID_SUGGESTIONS)
                .optional("confirm", StringParser.stringParser(),
                        Description.of(""), NO_SUGGESTIONS)
                .handler(this::handleResetAllPlayersForArea));

        manager.command(manager.commandBuilder("jaltano")
                .literal("stats")
                .literal("resetProgress")
                .literal("allAreasForPlayer")
                .required("playerName", OfflinePlayerOrSelectorParser.offlinePlayerOrSelectorParser())
                .optional("confirm", StringParser.stringParser(),
                        Description.of(""), NO_SUGGESTIONS)
                .handler(this::handleResetAllAreasForPlayer));

        // This reset has no confirm argument, and both arguments are optional: they default to the
        // sender and the area at the sender's location.
        manager.command(manager.commandBuilder("jaltano")
                .literal("stats")
                .literal("resetProgress")
                .literal("playerForArea")
                .optional("playerName", OfflinePlayerOrSelectorParser.offlinePlayerOrSelectorParser())
                .optional("areaId", IntegerParser.integerParser(),
                        Description.of("Area ID"), AREA_ID_SUGGESTIONS)
                .handler(this::handleResetPlayerForArea));

        // Resets every player in every area; like the other bulk resets, it forwards the
        // confirmation flag.
        manager.command(manager.commandBuilder("jaltano")
                .literal("stats")
                .literal("resetProgress")
                .literal("allPlayerForAllArea")
                .optional("confirm", StringParser.stringParser(),
                        Description.of(""), NO_SUGGESTIONS)
                .handler(this::handleResetAllPlayersAllAreas));
    }

    private void handleStatsPlayer(CommandContext<CommandSender> ctx) {
        CommandSender sender = ctx.sender();
        Optional<OfflinePlayer> target = ctx.optional("playerName");
        if (target.isEmpty()) {
            PlayerStatsController.showOwnStats(sender);
            return;
        }
        OfflinePlayer offlineTarget = target.get();
        // An offline player may have no known name, in which case the UUID string is passed so the
        // controller still gets an identifier.
        PlayerStatsController.showOtherStats(sender,
                offlineTarget.getName() != null ? offlineTarget.getName() : offlineTarget.getUniqueId().toString());
    }

    private void handleStatsServer(CommandContext<CommandSender> ctx) {
        ServerStatsController.showServerStats(ctx.sender());
    }

    private void handleStatsArea(CommandContext<CommandSender> ctx) {
        CommandSender sender = ctx.sender();
        Optional<Integer> areaId = ctx.optional("id");
        if (areaId.isPresent()) {
            AreaStatsController.showAreaStats(sender, areaId.get());
            return;
        }
        // A null result means an error message was already sent, so the handler only stops.
        Integer resolved = resolveAreaIdFromLocation(sender);
        if (resolved == null) {
            return;
        }
        AreaStatsController.showAreaStats(sender, resolved);
    }

    private void handleStatsAreaRanking(CommandContext<CommandSender> ctx) {
        CommandSender sender = ctx.sender();
        eu.jaltano.component.leaderboard.LeaderboardCriteria criteria =
                ctx.get("criteria");
        // Criteria of other scopes are rejected before any area lookup, so a bad criterion reports
        // the scope error even when the sender is outside any area.
        if (!validateAreaScope(sender, criteria)) {
            return;
        }
        Optional<Integer> areaId = ctx.optional("id");
        // The variable is a primitive int, so the nullable location result is unboxed only after
        // its null check.
        int resolved;
        if (areaId.isPresent()) {
            resolved = areaId.get();
        } else {
            Integer fromLocation = resolveAreaIdFromLocation(sender);
            if (fromLocation == null) {
                return;
            }
            resolved = fromLocation;
        }
        AreaStatsController.showAreaCriterionTop(sender, resolved, criteria);
    }

    private void handleResetAllPlayersForArea(CommandContext<CommandSender> ctx) {
        int areaId = ctx.get("areaId");
        StatsResetController.resetAllPlayersForArea(ctx.sender(), areaId, isConfirmed(ctx));
    }

    private void handleResetAllAreasForPlayer(CommandContext<CommandSender> ctx) {
        OfflinePlayer target = ctx.get("playerName");
        StatsResetController.resetAllAreasForPlayer(ctx.sender(), target, isConfirmed(ctx));
    }

    private void handleResetPlayerForArea(CommandContext<CommandSender> ctx) {
        CommandSender sender = ctx.sender();
        // Null means a non-player ran the command without naming a player; the error has already
        // been sent.
        OfflinePlayer target = resolveTargetOrSelf(ctx, sender);
        if (target == null) {
            return;
        }
        // Null means neither an areaId argument nor an area at the sender's location was found;
        // the message has already been sent.
        Integer areaId = resolveAreaIdArgOrLocation(ctx, sender);
        if (areaId == null) {
            return;
        }
        StatsResetController.resetPlayerForArea(sender, target, areaId);
    }

    private void handleResetAllPlayersAllAreas(CommandContext<CommandSender> ctx) {
        StatsResetController.resetAllPlayersAllAreas(ctx.sender(), isConfirmed(ctx));
    }

    private static boolean isConfirmed(CommandContext<CommandSender> ctx) {
        // Only the exact, case-sensitive word confirm counts. An absent argument maps to null, and
        // text such as "Confirm" gives false.
        return "confirm".equals(ctx.optional("confirm").orElse(null));
    }

    private static OfflinePlayer resolveTargetOrSelf(CommandContext<CommandSender> ctx, CommandSender sender) {
        Optional<OfflinePlayer> target = ctx.optional("playerName");
        if (target.isPresent()) {
            return target.get();
        }
        // Falls back to the sender only when the sender is a player; any other sender gets an
        // error and null.
        if (sender instanceof Player player) {
            return player;
        }
        TranslationUtils.sendTranslatedMessage(sender, "errors.command.unavailable_in_console");
        return null;
    }

    private static Integer resolveAreaIdArgOrLocation(CommandContext<CommandSender> ctx, CommandSender sender) {
        Optional<Integer> areaId = ctx.optional("areaId");
        // An explicit areaId takes precedence over the location and is not checked for existence
        // here.
        return areaId.isPresent() ? areaId.get() : resolveAreaIdFromLocation(sender);
    }

    private static Integer resolveAreaIdFromLocation(CommandSender sender) {
        // A null location means the sender has no position and is reported with the
        // console-unavailable message.
        Location location = SourceLocations.ofSender(sender);
        if (location == null) {
            TranslationUtils.sendTranslatedMessage(sender, "errors.command.unavailable_in_console");
            return null;
        }
        try {
            // Looks up the area containing the location; if none is found, the exception's message
            // is sent to the sender instead of propagating.
            return AreaQueryService.getInstance().findUnloadedAreaByLocation(location).getAreaId();
        } catch (NoAreaFoundException e) {
            TranslationUtils.sendExceptionMessage(sender, e);
            return null;
        }
    }

    private static boolean validateAreaScope(CommandSender sender,
                                            eu.jaltano.component.leaderboard.LeaderboardCriteria criteria) {
        // Returns true only for AREA scope; any other scope sends the incompatible-scope message
        // and returns false.
        if (criteria.getScope() == eu.jaltano.component.leaderboard.LeaderboardScope.AREA) {
            return true;
        }
        TranslationUtils.sendTranslatedMessage(sender,
                "errors.leaderboard.criteria_incompatible_with_scope_area");
        return false;
    }
}
