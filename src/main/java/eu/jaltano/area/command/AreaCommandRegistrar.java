/*
 * Registers the /jaltano area command tree on the cloud command manager that the wrapper holds,
 * and binds each subcommand to a private handler. Each handler reads its parsed arguments, or
 * falls back to the sender's position, and hands the work to an area controller or service. Most
 * subcommands need the lasers.edit permission and a Player sender. The reset subcommand has no
 * permission requirement, and the six force-activation subcommands set no sender type, so any
 * CommandSender can run them. Area-id arguments share one suggestion provider built from the query
 * service's id list.
 */
package eu.jaltano.area.command;

import eu.jaltano.area.Area;
import eu.jaltano.area.CardinalDirection;
import eu.jaltano.area.controller.AreaCheckpointController;
import eu.jaltano.area.controller.AreaController;
import eu.jaltano.area.controller.AreaCreationController;
import eu.jaltano.area.controller.AreaForceActivateController;
import eu.jaltano.area.exception.NoAreaFoundException;
import eu.jaltano.area.reset.AreaResetService;
import eu.jaltano.area.service.area.AreaQueryService;
import eu.jaltano.common.command.cloud.CommandRegistrar;
import eu.jaltano.common.command.cloud.LasersCommandManager;
import eu.jaltano.common.command.cloud.SourceLocations;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.lib.cloud.bukkit.parser.location.LocationParser;
import eu.jaltano.lib.cloud.context.CommandContext;
import eu.jaltano.lib.cloud.description.Description;
import eu.jaltano.lib.cloud.paper.LegacyPaperCommandManager;
import eu.jaltano.lib.cloud.parser.standard.EnumParser;
import eu.jaltano.lib.cloud.parser.standard.IntegerParser;
import eu.jaltano.lib.cloud.parser.standard.StringParser;
import eu.jaltano.lib.cloud.suggestion.SuggestionProvider;
import eu.jaltano.player.LEPlayers;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class AreaCommandRegistrar implements CommandRegistrar {
    /**
     * The lambda ignores both the context and the typed input, and asks the query service for the
     * id list on each suggestion request.
     */
    private static final SuggestionProvider<CommandSender> AREA_ID_SUGGESTIONS =
        SuggestionProvider.blockingStrings((ctx, input) -> AreaQueryService.getInstance().getIDs());

    @Override
    public void register(LasersCommandManager wrapper) {
        // Every command below is built and registered on this one manager, each chain starting
        // from the root literal jaltano.
        final LegacyPaperCommandManager<CommandSender> manager = wrapper.get();

        // /jaltano area admin
        manager.command(manager.commandBuilder("jaltano")
            .literal("area")
            .literal("admin")
            .permission("lasers.edit")
            .senderType(Player.class)
            .handler(this::handleAdmin));

        // /jaltano area create <firstCorner> <secondCorner>
        manager.command(manager.commandBuilder("jaltano")
            .literal("area")
            .literal("create")
            .permission("lasers.edit")
            .senderType(Player.class)
            .required("firstCorner", LocationParser.locationParser())
            .required("secondCorner", LocationParser.locationParser())
            .handler(this::handleCreate));

        // /jaltano area delete
        manager.command(manager.commandBuilder("jaltano")
            .literal("area")
            .literal("delete")
            .permission("lasers.edit")
            .senderType(Player.class)
            .handler(this::handleDelete));

        // /jaltano area merge <area_id_1> <area_id_2> [confirm]
        manager.command(manager.commandBuilder("jaltano")
            .literal("area")
            .literal("merge")
            .permission("lasers.edit")
            .senderType(Player.class)
            .required("area_id_1", IntegerParser.integerParser(), Description.of("Surviving area ID"), AREA_ID_SUGGESTIONS)
            .required("area_id_2", IntegerParser.integerParser(), Description.of("Absorbed area ID"), AREA_ID_SUGGESTIONS)
            .optional("confirm", StringParser.stringParser())
            .handler(this::handleMerge));

        // /jaltano area info [area_id]
        manager.command(manager.commandBuilder("jaltano")
            .literal("area")
            .literal("info")
            .permission("lasers.edit")
            .senderType(Player.class)
            .optional("area_id", IntegerParser.integerParser(), Description.of("Area ID"), AREA_ID_SUGGESTIONS)
            .handler(this::handleInfo));

        // /jaltano area show [area_id]
        manager.command(manager.commandBuilder("jaltano")
            .literal("area")
            .literal("show")
            .permission("lasers.edit")
            .senderType(Player.class)
            .optional("area_id", IntegerParser.integerParser(), Description.of("Area ID"), AREA_ID_SUGGESTIONS)
            .handler(this::handleShow));

        // /jaltano area reset
        manager.command(manager.commandBuilder("jaltano")
            .literal("area")
            .literal("reset")
            .senderType(Player.class)
            .handler(this::handleReset));

        // /jaltano area teleport <area_id>
        manager.command(manager.commandBuilder("jaltano")
            .literal("area")
            .literal("teleport")
            .permission("lasers.edit")
            .senderType(Player.class)
            .required("area_id", IntegerParser.integerParser(), Description.of("Area ID"), AREA_ID_SUGGESTIONS)
            .handler(this::handleTeleport));

        // /jaltano area resize expand <amount> <direction>
        manager.command(manager.commandBuilder("jaltano")
            .literal("area")
            .literal("resize")
            .literal("expand")
            .permission("lasers.edit")
            .senderType(Player.class)
            .required("amount", IntegerParser.integerParser())
            .required("direction", EnumParser.enumParser(CardinalDirection.class))
            .handler(this::handleResizeExpand));

        // /jaltano area resize contract <amount> <direction>
        manager.command(manager.commandBuilder("jaltano")
            .literal("area")
            .literal("resize")
            .literal("contract")
            .permission("lasers.edit")
            .senderType(Player.class)
            .required("amount", IntegerParser.integerParser())
            .required("direction", EnumParser.enumParser(CardinalDirection.class))
            .handler(this::handleResizeContract));

        // /jaltano area resize set <firstCorner> <secondCorner>
        manager.command(manager.commandBuilder("jaltano")
            .literal("area")
            .literal("resize")
            .literal("set")
            .permission("lasers.edit")
            .senderType(Player.class)
            .required("firstCorner", LocationParser.locationParser())
            .required("secondCorner", LocationParser.locationParser())
            .handler(this::handleResizeSet));

        // /jaltano area checkpoint define
        manager.command(manager.commandBuilder("jaltano")
            .literal("area")
            .literal("checkpoint")
            .literal("define")
            .permission("lasers.edit")
            .senderType(Player.class)
            .handler(this::handleCheckpointDefine));

        // /jaltano area checkpoint delete
        manager.command(manager.commandBuilder("jaltano")
            .literal("area")
            .literal("checkpoint")
            .literal("delete")
            .permission("lasers.edit")
            .senderType(Player.class)
            .handler(this::handleCheckpointDelete));

        // Force activation/desactivation commands

        // /jaltano area forceActivateById <area_id>
        manager.command(manager.commandBuilder("jaltano")
            .literal("area")
            .literal("forceActivateById")
            .permission("lasers.edit")
            .required("area_id", IntegerParser.integerParser(), Description.of("Area ID"), AREA_ID_SUGGESTIONS)
            .handler(this::handleForceActivateById));

        // /jaltano area forceActivateByLocation <location>
        manager.command(manager.commandBuilder("jaltano")
            .literal("area")
            .literal("forceActivateByLocation")
            .permission("lasers.edit")
            .required("location", LocationParser.locationParser())
            .handler(this::handleForceActivateByLocation));

        // /jaltano area forceActivateByCommandSenderLocation
        manager.command(manager.commandBuilder("jaltano")
            .literal("area")
            .literal("forceActivateByCommandSenderLocation")
            .permission("lasers.edit")
            .handler(this::handleForceActivateByCommandSenderLocation));

        // /jaltano area unforceActivateById <area_id>
        manager.command(manager.commandBuilder("jaltano")
            .literal("area")
            .literal("unforceActivateById")
            .permission("lasers.edit")
            .required("area_id", IntegerParser.integerParser(), Description.of("Area ID"), AREA_ID_SUGGESTIONS)
            .handler(this::handleUnforceActivateById));

        // /jaltano area unforceActivateByLocation <location>
        manager.command(manager.commandBuilder("jaltano")
            .literal("area")
            .literal("unforceActivateByLocation")
            .permission("lasers.edit")
            .required("location", LocationParser.locationParser())
            .handler(this::handleUnforceActivateByLocation));

        // /jaltano area unforceActivateByCommandSenderLocation
        manager.command(manager.commandBuilder("jaltano")
            .literal("area")
            .literal("unforceActivateByCommandSenderLocation")
            .permission("lasers.edit")
            .handler(this::handleUnforceActivateByCommandSenderLocation));
    }

    /**
     * Sends a status report of areas held in memory versus all known areas, then one line per
     * world with its loaded-area count. Any failure while gathering the figures is caught and
     * shown to the player as a red message with the exception text.
     */
    private void handleAdmin(final CommandContext<Player> ctx) {
        final Player player = ctx.sender();
        try {
            AreaQueryService areaQueryService = AreaQueryService.getInstance();
            Map<String, Object> stats = areaQueryService.getMonitoringStats();
            Set<UUID> worlds = areaQueryService.getAllWorldUUIDs();

            // Extract stats for display
            int totalLoadedAreas = (Integer) stats.get("totalLoadedAreas");
            // The stats map is read by fixed keys and cast to Integer and Double. A missing key or
            // a different value type throws here, and the catch below reports it to the player.
            int totalAreas = (Integer) stats.get("totalAreas");
            double loadedAreaRatio = (Double) stats.get("loadedAreaRatio");

            // Create user-friendly display message
            player.sendMessage(ChatColor.GOLD + "========== AREA LAZY LOADING STATUS ==========");
            player.sendMessage(ChatColor.YELLOW + "Statistiques generales:");
            player.sendMessage(ChatColor.WHITE + "  * Total des areas: " + ChatColor.GREEN + totalAreas);
            player.sendMessage(ChatColor.WHITE + "  * Areas chargees en memoire: " + ChatColor.GREEN + totalLoadedAreas);
            // The unloaded count is derived rather than read: 12 total with 5 loaded shows 7.
            player.sendMessage(ChatColor.WHITE + "  * Areas non chargees: " + ChatColor.GREEN + (totalAreas - totalLoadedAreas));
            player.sendMessage(ChatColor.WHITE + "  * Pourcentage d'areas chargees: " + ChatColor.GREEN
                + String.format("%.2f%%", loadedAreaRatio));

            // Display area counts per world
            player.sendMessage(ChatColor.YELLOW + "Gestion par monde:");
            player.sendMessage(ChatColor.WHITE + "  * Mondes actifs: " + ChatColor.GREEN + worlds.size());

            for (UUID worldUUID : worlds) {
                // Retrieve loaded areas for each world
                Set<Area> worldLoadedAreas = areaQueryService.findAllLoadedAreasByWorld(worldUUID);
                // Keeps only the first 8 characters of the world UUID, one hyphen-free block, and
                // adds an ellipsis to keep the line short.
                String worldName = worldUUID.toString().substring(0, 8) + "...";
                player.sendMessage(ChatColor.WHITE + "    - Monde " + worldName + ": " + ChatColor.GREEN +
                    worldLoadedAreas.size() + " areas chargees");
            }

            player.sendMessage(ChatColor.GOLD + "============================================");
        } catch (Exception e) {
            player.sendMessage(ChatColor.RED + "Erreur lors de la recuperation des statistiques: " + e.getMessage());
        }
    }

    private void handleCreate(final CommandContext<Player> ctx) {
        final Player player = ctx.sender();
        Location firstCorner = ctx.get("firstCorner");
        Location secondCorner = ctx.get("secondCorner");
        // Each corner is passed to AreaCreationController.createArea in its own call, first corner
        // then second. The controller receives them one at a time, as two separate requests for
        // the same player.
        AreaCreationController.createArea(LEPlayers.getInstance().findLEPlayer(player), firstCorner);
        AreaCreationController.createArea(LEPlayers.getInstance().findLEPlayer(player), secondCorner);
    }

    private void handleDelete(final CommandContext<Player> ctx) {
        final Player player = ctx.sender();
        // The area to delete is chosen by the player's current location; the command takes no id.
        AreaCreationController.deleteArea(LEPlayers.getInstance().findLEPlayer(player), player.getLocation());
    }

    private void handleMerge(final CommandContext<Player> ctx) {
        final Player player = ctx.sender();
        int survivorId = ctx.get("area_id_1");
        int absorbedId = ctx.get("area_id_2");
        // The merge counts as confirmed only when the optional argument equals "confirm" in any
        // letter case. "CONFIRM" gives true, while "yes" or an absent argument gives false. The
        // false value is passed on to the controller rather than stopping the command here.
        boolean confirmed = ctx.<String>optional("confirm").map(value -> value.equalsIgnoreCase("confirm")).orElse(false);
        AreaController.mergeAreas(LEPlayers.getInstance().findLEPlayer(player), survivorId, absorbedId, confirmed);
    }

    private void handleInfo(final CommandContext<Player> ctx) {
        final Player player = ctx.sender();
        var areaId = ctx.<Integer>optional("area_id");
        if (areaId.isEmpty()) {
            // Without an id, the lookup is by proximity to the player's current location rather
            // than by containment.
            AreaController.showInformationOfNearestArea(player, player.getLocation());
        } else {
            AreaController.showInformationOfAreaId(player, areaId.get());
        }
    }

    private void handleShow(final CommandContext<Player> ctx) {
        final Player player = ctx.sender();
        var areaId = ctx.<Integer>optional("area_id");
        if (areaId.isEmpty()) {
            // Without an id, the areas near the player's location are shown; with one, only that
            // area is shown.
            AreaController.showNearestAreasFromPlayer(player, player.getLocation());
        } else {
            AreaController.showAreaByAreaId(player, areaId.get());
        }
    }

    private void handleReset(final CommandContext<Player> ctx) {
        final Player player = ctx.sender();
        // This command has no permission node, so any player may ask the reset service for a
        // reset.
        AreaResetService.getInstance().requestReset(player);
    }

    private void handleTeleport(final CommandContext<Player> ctx) {
        final Player player = ctx.sender();
        int areaId = ctx.get("area_id");
        // The integer comes from the integer parser, and whether that id exists is left to the
        // controller.
        AreaController.teleportPlayerToAreaId(player, areaId);
    }

    private void handleResizeExpand(final CommandContext<Player> ctx) {
        final Player player = ctx.sender();
        int amount = ctx.get("amount");
        CardinalDirection direction = ctx.get("direction");
        // The player, rather than an area id, is passed to the controller, so the area to expand
        // is resolved there.
        AreaController.expandArea(LEPlayers.getInstance().findLEPlayer(player), amount, direction);
    }

    private void handleResizeContract(final CommandContext<Player> ctx) {
        final Player player = ctx.sender();
        int amount = ctx.get("amount");
        CardinalDirection direction = ctx.get("direction");
        // Uses the same argument shape as expand; the amount is passed on as parsed, with no sign
        // or range check here.
        AreaController.contractArea(LEPlayers.getInstance().findLEPlayer(player), amount, direction);
    }

    private void handleResizeSet(final CommandContext<Player> ctx) {
        final Player player = ctx.sender();
        Location firstCorner = ctx.get("firstCorner");
        Location secondCorner = ctx.get("secondCorner");
        // The corners are reduced to raw coordinates here, so the worlds of the parsed locations
        // are not passed to the controller.
        AreaController.setArea(LEPlayers.getInstance().findLEPlayer(player),
            firstCorner.getX(), firstCorner.getY(), firstCorner.getZ(),
            secondCorner.getX(), secondCorner.getY(), secondCorner.getZ());
    }

    /**
     * The area's spawn becomes the player's position, for the area at that position.
     */
    private void handleCheckpointDefine(final CommandContext<Player> ctx) {
        // Only an area found as activated at the player's location qualifies. When none is found,
        // the player gets the NoAreaFoundException message and no checkpoint is changed.
        final Player player = ctx.sender();
        AreaQueryService.getInstance().findActivatedAreaByLocation(player.getLocation()).ifPresentOrElse(
            area -> AreaCheckpointController.defineCheckpoint(LEPlayers.getInstance().findLEPlayer(player), area),
            () -> TranslationUtils.sendExceptionMessage(player, new NoAreaFoundException()));
    }

    private void handleCheckpointDelete(final CommandContext<Player> ctx) {
        final Player player = ctx.sender();
        // Uses the same activated-area lookup as define, so a player standing outside any
        // activated area gets the not-found message.
        AreaQueryService.getInstance().findActivatedAreaByLocation(player.getLocation()).ifPresentOrElse(
            area -> AreaCheckpointController.deleteCheckpoint(LEPlayers.getInstance().findLEPlayer(player), area),
            () -> TranslationUtils.sendExceptionMessage(player, new NoAreaFoundException()));
    }

    private void handleForceActivateById(final CommandContext<CommandSender> ctx) {
        final CommandSender sender = ctx.sender();
        int areaId = ctx.get("area_id");
        // The sender may be the console, since the command sets no sender type, so the controller
        // receives a plain CommandSender.
        AreaForceActivateController.forceActivateArea(sender, areaId);
    }

    private void handleForceActivateByLocation(final CommandContext<CommandSender> ctx) {
        final CommandSender sender = ctx.sender();
        Location location = ctx.get("location");
        // The location comes from the location parser instead of from the sender, so a console
        // sender can use this form.
        AreaForceActivateController.forceActivateAreaByLocation(sender, location);
    }

    private void handleForceActivateByCommandSenderLocation(final CommandContext<CommandSender> ctx) {
        final CommandSender sender = ctx.sender();
        // The sender's own location is taken from SourceLocations. A null result means the sender
        // has no position, and the console message is sent instead of a lookup.
        Location location = SourceLocations.ofSender(sender);
        if (location == null) {
            TranslationUtils.sendTranslatedMessage(sender, "errors.command.unavailable_in_console");
            return;
        }
        AreaForceActivateController.forceActivateAreaByLocation(sender, location);
    }

    private void handleUnforceActivateById(final CommandContext<CommandSender> ctx) {
        final CommandSender sender = ctx.sender();
        int areaId = ctx.get("area_id");
        // Mirrors the force-activate by id command, with the same plain-sender handling.
        AreaForceActivateController.unforceActivateArea(sender, areaId);
    }

    private void handleUnforceActivateByLocation(final CommandContext<CommandSender> ctx) {
        final CommandSender sender = ctx.sender();
        Location location = ctx.get("location");
        // The location comes from the parser, mirroring the force-activate by location form.
        AreaForceActivateController.unforceActivateAreaByLocation(sender, location);
    }

    private void handleUnforceActivateByCommandSenderLocation(final CommandContext<CommandSender> ctx) {
        final CommandSender sender = ctx.sender();
        // The null check matches the force-activate form, so a sender with no position gets the
        // unavailable-in-console message and nothing is unforced.
        Location location = SourceLocations.ofSender(sender);
        if (location == null) {
            TranslationUtils.sendTranslatedMessage(sender, "errors.command.unavailable_in_console");
            return;
        }
        AreaForceActivateController.unforceActivateAreaByLocation(sender, location);
    }
}
