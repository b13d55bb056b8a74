/*
 * Registers three subcommands under "jaltano cube delete" that remove cubes by block location, by
 * a cuboid between two corners, or by the players holding them, each gated by the "lasers.edit"
 * permission and optionally narrowed to one CubeType. Each handler reads its parsed arguments from
 * the command context and turns a missing type into a null filter. It then delegates to the
 * matching static delete method on CubeController and reports the returned count. A count of zero
 * selects the "none-found" translation key and any other count selects "success". The handlers
 * share no state, so each invocation stands alone.
 */
package eu.jaltano.component.cubedistributor.command;

import eu.jaltano.common.command.cloud.CommandRegistrar;
import eu.jaltano.common.command.cloud.LasersCommandManager;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.component.cubedistributor.CubeType;
import eu.jaltano.component.cubedistributor.controller.CubeController;
import eu.jaltano.lib.cloud.bukkit.data.MultiplePlayerSelector;
import eu.jaltano.lib.cloud.bukkit.parser.location.LocationParser;
import eu.jaltano.lib.cloud.bukkit.parser.selector.MultiplePlayerSelectorParser;
import eu.jaltano.lib.cloud.context.CommandContext;
import eu.jaltano.lib.cloud.paper.LegacyPaperCommandManager;
import eu.jaltano.lib.cloud.parser.standard.EnumParser;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Registers commands for managing cubes through /jaltano cube.
 */
public final class CubeCommandRegistrar implements CommandRegistrar {

    /**
     * Each chain fixes the literal path first, then the positional arguments in parse order; the
     * optional type is declared last so it can be left off as a trailing argument.
     */
    @Override
    public void register(final LasersCommandManager wrapper) {
        // The wrapper is unwrapped once, and all three commands are registered on this same
        // manager instance.
        final LegacyPaperCommandManager<CommandSender> manager = wrapper.get();

        // /jaltano cube delete location <location> [type] 
        manager.command(manager.commandBuilder("jaltano")
                .literal("cube")
                .literal("delete")
                .literal("location")
                .permission("lasers.edit")
                .required("location", LocationParser.locationParser())
                .optional("type", EnumParser.enumParser(CubeType.class))
                .handler(this::handleDeleteLocation));

        // /jaltano cube delete cuboid <firstCorner> <secondCorner> [type] 
        manager.command(manager.commandBuilder("jaltano")
                .literal("cube")
                .literal("delete")
                .literal("cuboid")
                .permission("lasers.edit")
                .required("firstCorner", LocationParser.locationParser())
                .required("secondCorner", LocationParser.locationParser())
                .optional("type", EnumParser.enumParser(CubeType.class))
                .handler(this::handleDeleteCuboid));

        // /jaltano cube delete player <player> [type] 
        manager.command(manager.commandBuilder("jaltano")
                .literal("cube")
                .literal("delete")
                .literal("player")
                .permission("lasers.edit")
                .required("player", MultiplePlayerSelectorParser.multiplePlayerSelectorParser())
                .optional("type", EnumParser.enumParser(CubeType.class))
                .handler(this::handleDeletePlayer));
    }

    // ========== HANDLERS =====================================================

    private void handleDeleteLocation(final CommandContext<CommandSender> ctx) {
        final CommandSender sender = ctx.sender();
        final Location location = ctx.get("location");
        // An omitted type becomes null, which the controller methods document as a nullable
        // filter, meaning cubes of every type are candidates.
        final CubeType typeFilter = ctx.<CubeType>optional("type").orElse(null);

        // The controller returns how many cubes it deleted in the block containing this location,
        // and that count drives which message is sent below.
        final int count = CubeController.deleteCubesAtBlock(location, typeFilter);
        
        // Block coordinates floor the exact position, so x = -0.5 reports block -1; these are the
        // coordinates of the block that was searched, echoed in either message.
        int x = location.getBlockX();
        int y = location.getBlockY();
        int z = location.getBlockZ();
        
        if (count == 0) {
            TranslationUtils.sendTranslatedMessage(sender, "cube.commands.delete.location.none-found", x, y, z);
        } else {
            // The success key takes the count before the coordinates, e.g. two cubes at block (10,
            // 64, -3) are sent as 2, 10, 64, -3.
            TranslationUtils.sendTranslatedMessage(sender, "cube.commands.delete.location.success", count, x, y, z);
        }
    }

    private void handleDeleteCuboid(final CommandContext<CommandSender> ctx) {
        final CommandSender sender = ctx.sender();
        final Location firstCorner = ctx.get("firstCorner");
        final Location secondCorner = ctx.get("secondCorner");
        final CubeType typeFilter = ctx.<CubeType>optional("type").orElse(null);

        final World world = firstCorner.getWorld();
        // A region must lie in one world, so a first corner with no world, or a second corner in
        // another world or with none, aborts with a message before anything is deleted.
        if (world == null || !world.equals(secondCorner.getWorld())) {
            TranslationUtils.sendTranslatedMessage(sender, "cube.commands.delete.cuboid.different-worlds");
            return;
        }

        // The corners are normalised per axis so they may be given in any order; corners (5, 70,
        // -2) and (1, 60, 4) give min (1, 60, -2) and max (5, 70, 4).
        final int minX = Math.min(firstCorner.getBlockX(), secondCorner.getBlockX());
        final int minY = Math.min(firstCorner.getBlockY(), secondCorner.getBlockY());
        final int minZ = Math.min(firstCorner.getBlockZ(), secondCorner.getBlockZ());
        final int maxX = Math.max(firstCorner.getBlockX(), secondCorner.getBlockX());
        final int maxY = Math.max(firstCorner.getBlockY(), secondCorner.getBlockY());
        final int maxZ = Math.max(firstCorner.getBlockZ(), secondCorner.getBlockZ());

        // The first corner's world is used, which the check above has shown to be the second
        // corner's world too.
        final int count = CubeController.deleteCubesInRegion(world, minX, minY, minZ, maxX, maxY, maxZ, typeFilter);
        
        if (count == 0) {
            TranslationUtils.sendTranslatedMessage(sender, "cube.commands.delete.cuboid.none-found");
        } else {
            TranslationUtils.sendTranslatedMessage(sender, "cube.commands.delete.cuboid.success", count);
        }
    }

    private void handleDeletePlayer(final CommandContext<CommandSender> ctx) {
        final CommandSender sender = ctx.sender();
        final MultiplePlayerSelector selector = ctx.get("player");
        final CubeType typeFilter = ctx.<CubeType>optional("type").orElse(null);

        // A selector can resolve to no online players, in which case the raw text the sender typed
        // is echoed back and nothing is deleted.
        final Collection<Player> players = selector.values();
        if (players.isEmpty()) {
            TranslationUtils.sendTranslatedMessage(sender, "cube.commands.delete.player.player-not-found", selector.inputString());
            return;
        }

        // Holders are collected as UUIDs in a set, so each player is counted once however the
        // selector resolved them.
        final Set<UUID> holderUuids = new HashSet<>();
        for (final Player p : players) {
            holderUuids.add(p.getUniqueId());
        }

        // The count covers cubes held by any of the selected players that pass the type filter.
        final int count = CubeController.deleteHeldCubes(holderUuids, typeFilter);
        
        if (count == 0) {
            TranslationUtils.sendTranslatedMessage(sender, "cube.commands.delete.player.none-found");
        } else {
            TranslationUtils.sendTranslatedMessage(sender, "cube.commands.delete.player.success", count);
        }
    }
}
