package eu.jaltano.componentinfo.command;

import eu.jaltano.common.command.cloud.CommandRegistrar;
import eu.jaltano.common.command.cloud.LasersCommandManager;
import eu.jaltano.common.command.cloud.OfflinePlayerOrSelectorParser;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.componentinfo.controller.ComponentInfoController;
import eu.jaltano.lib.cloud.context.CommandContext;
import eu.jaltano.lib.cloud.paper.LegacyPaperCommandManager;
import eu.jaltano.permission.Permission;

import java.util.Optional;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * {@link CommandRegistrar} that registers {@code /jaltano info [player]}.
 */
public final class InfoCommandRegistrar implements CommandRegistrar {

    /**
     * Builds the command tree jaltano, then the literal info, then an optional player
     * argument that takes an offline player name or a selector; handleInfo runs for both forms.
     */
    @Override
    public void register(final LasersCommandManager wrapper) {
        final LegacyPaperCommandManager<CommandSender> manager = wrapper.get();
        manager.command(manager.commandBuilder("jaltano")
                .literal("info")
                .optional("player", OfflinePlayerOrSelectorParser.offlinePlayerOrSelectorParser())
                .handler(this::handleInfo));
    }

    /**
     * Resolves which online player gets the info item. A missing argument means the sender itself,
     * which must then be a player. A given argument requires an online target.
     */
    private void handleInfo(final CommandContext<CommandSender> ctx) {
        final CommandSender sender = ctx.sender();
        final Optional<OfflinePlayer> targetOpt = ctx.optional("player");
        final Player target;
        if (targetOpt.isEmpty()) {
            // No player argument: must be a player sender
            if (!(sender instanceof Player senderPlayer)) {
                TranslationUtils.sendTranslatedMessage(sender,
                        "componentinfo.command.sender_must_be_player");
                return;
            }
            target = senderPlayer;
        } else {
            // Giving to another player: a player sender needs ADMIN permission
            if (sender instanceof Player senderPlayer
                    && !Permission.ADMIN.checkPermissionAndSendMsg(senderPlayer)) {
                return;
            }
            final OfflinePlayer offline = targetOpt.get();
            // An offline player cannot receive an item, so both the online flag and a non-null
            // getPlayer() are required before the target is used.
            if (!offline.isOnline() || offline.getPlayer() == null) {
                TranslationUtils.sendTranslatedMessage(sender,
                        "commands.error.no_players_matched");
                return;
            }
            target = offline.getPlayer();
        }
        ComponentInfoController.giveInfoItem(sender, target);
    }
}
