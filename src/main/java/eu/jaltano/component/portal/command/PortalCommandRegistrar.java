/*
 * Adds three permission-gated delete routes, reached through the literals "portal delete" under
 * the shared root, to the cloud command manager, and gives each its own private handler. The
 * handlers call PortalController's static destroy methods: by player id, by one block, or by a box
 * of blocks. Each then answers the sender with a translation key chosen by whether anything
 * matched. register must run with the manager wrapper before the routes exist, and the class holds
 * no fields, so the handlers keep no state between calls.
 */
package eu.jaltano.component.portal.command;

import eu.jaltano.common.command.cloud.CommandRegistrar;
import eu.jaltano.common.command.cloud.LasersCommandManager;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.component.portal.PortalController;
import eu.jaltano.lib.cloud.bukkit.data.MultiplePlayerSelector;
import eu.jaltano.lib.cloud.bukkit.parser.location.LocationParser;
import eu.jaltano.lib.cloud.bukkit.parser.selector.MultiplePlayerSelectorParser;
import eu.jaltano.lib.cloud.context.CommandContext;
import eu.jaltano.lib.cloud.paper.LegacyPaperCommandManager;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Registers the {@code /jaltano portal} subcommands on the shared cloud command manager.
 *
 * <p>Subcommands:
 * <ul>
 *   <li>{@code /jaltano portal delete player <player>}</li>
 *   <li>{@code /jaltano portal delete location <location>}</li>
 *   <li>{@code /jaltano portal delete cuboid <firstCorner> <secondCorner>}</li>
 * </ul></p>
 */
public final class PortalCommandRegistrar implements CommandRegistrar {

    @Override
    public void register(LasersCommandManager wrapper) {
        // All three routes sit under the shared "jaltano" root and require the lasers.edit
        // permission.
        LegacyPaperCommandManager<CommandSender> manager = wrapper.get();

        // The player route takes a multi-player selector, so one command can clear the portals of
        // several players at once.
        manager.command(manager.commandBuilder("jaltano")
                .literal("portal")
                .literal("delete")
                .literal("player")
                .permission("lasers.edit")
                .required("player", MultiplePlayerSelectorParser.multiplePlayerSelectorParser())
                .handler(this::handleDeletePlayer));

        manager.command(manager.commandBuilder("jaltano")
                .literal("portal")
                .literal("delete")
                .literal("location")
                .permission("lasers.edit")
                .required("location", LocationParser.locationParser())
                .handler(this::handleDeleteLocation));

        // Both corners are parsed as full locations that may name different worlds, and
        // handleDeleteCuboid turns that case away before deleting anything.
        manager.command(manager.commandBuilder("jaltano")
                .literal("portal")
                .literal("delete")
                .literal("cuboid")
                .permission("lasers.edit")
                .required("firstCorner", LocationParser.locationParser())
                .required("secondCorner", LocationParser.locationParser())
                .handler(this::handleDeleteCuboid));
    }

    /**
     * Clears every portal of each selected player and sends one success message per player. When
     * the selector matches no one, it echoes the raw selector text in a not-found message and
     * deletes nothing.
     */
    private void handleDeletePlayer(CommandContext<CommandSender> ctx) {
        CommandSender sender = ctx.sender();
        MultiplePlayerSelector selector = ctx.get("player");
        if (selector.values().isEmpty()) {
            TranslationUtils.sendTranslatedMessage(sender, "portal.commands.delete.player.player-not-found",
                    selector.inputString());
            return;
        }
        for (Player target : selector.values()) {
            PortalController.destroyAllPlayerPortals(target.getUniqueId());
            TranslationUtils.sendTranslatedMessage(sender, "portal.commands.delete.player.success",
                    target.getName());
        }
    }

    /**
     * Deletes the portals at the block containing the parsed location and reports the count.
     * getBlockX and its siblings floor, so a parsed x of -0.5 is reported as block -1.
     */
    private void handleDeleteLocation(CommandContext<CommandSender> ctx) {
        CommandSender sender = ctx.sender();
        Location center = ctx.get("location");
        int count = PortalController.destroyPortalsAtBlock(center);
        int x = center.getBlockX();
        int y = center.getBlockY();
        int z = center.getBlockZ();
        // A count of zero picks the none-found key, which takes only the coordinates; the success
        // key takes the count before them.
        if (count == 0) {
            TranslationUtils.sendTranslatedMessage(sender, "portal.commands.delete.location.none-found",
                    x, y, z);
        } else {
            TranslationUtils.sendTranslatedMessage(sender, "portal.commands.delete.location.success",
                    count, x, y, z);
        }
    }

    /**
     * Turns two corners, typed in any order, into one block box and deletes the portals in it in a
     * single controller call.
     */
    private void handleDeleteCuboid(CommandContext<CommandSender> ctx) {
        CommandSender sender = ctx.sender();
        Location first = ctx.get("firstCorner");
        Location second = ctx.get("secondCorner");
        World w1 = first.getWorld();
        World w2 = second.getWorld();
        // Both corners must share the first corner's world, and a null first world is rejected
        // too, so the destroy call below always gets a non-null world.
        if (w1 == null || !w1.equals(w2)) {
            TranslationUtils.sendTranslatedMessage(sender, "portal.commands.delete.cuboid.different-worlds");
            return;
        }
        // Per-axis minimum and maximum of the block coordinates. Corners (5, 70, -3) and (2, 64,
        // 10) give a minimum of (2, 64, -3) and a maximum of (5, 70, 10).
        int minX = Math.min(first.getBlockX(), second.getBlockX());
        int minY = Math.min(first.getBlockY(), second.getBlockY());
        int minZ = Math.min(first.getBlockZ(), second.getBlockZ());
        int maxX = Math.max(first.getBlockX(), second.getBlockX());
        int maxY = Math.max(first.getBlockY(), second.getBlockY());
        int maxZ = Math.max(first.getBlockZ(), second.getBlockZ());
        int count = PortalController.destroyPortalsInCuboid(w1, minX, minY, minZ, maxX, maxY, maxZ);
        if (count == 0) {
            TranslationUtils.sendTranslatedMessage(sender, "portal.commands.delete.cuboid.none-found");
        } else {
            TranslationUtils.sendTranslatedMessage(sender, "portal.commands.delete.cuboid.success", count);
        }
    }
}
