package eu.jaltano.common.command.cloud;

import eu.jaltano.lib.cloud.bukkit.parser.OfflinePlayerParser;
import eu.jaltano.lib.cloud.bukkit.parser.selector.SinglePlayerSelectorParser;
import eu.jaltano.lib.cloud.parser.ArgumentParser;
import eu.jaltano.lib.cloud.parser.ParserDescriptor;

import java.util.concurrent.CompletableFuture;

import org.bukkit.OfflinePlayer;

/**
 * Command argument naming one player: a selector such as {@code @p} or {@code @s}, or a player
 * name, which may be offline.
 */
public final class OfflinePlayerOrSelectorParser {

    private OfflinePlayerOrSelectorParser() {
    }

    /**
     * The selector is tried first; input that is not a selector matching a single player is read
     * as a player name.
     *
     * @param <C> the command sender type
     * @return a parser giving the named player
     */
    public static <C> ParserDescriptor<C, OfflinePlayer> offlinePlayerOrSelectorParser() {
        // Order matters: input such as @p is taken by the selector parser before the name parser
        // sees it. Either result is folded into one OfflinePlayer, and a selector yields its
        // single matched player.
        return ArgumentParser.firstOf(
                SinglePlayerSelectorParser.<C>singlePlayerSelectorParser(),
                OfflinePlayerParser.<C>offlinePlayerParser()
        ).mapSuccess(OfflinePlayer.class, (ctx, either) -> CompletableFuture.completedFuture(
                either.<OfflinePlayer>mapEither(selector -> selector.single(), offlinePlayer -> offlinePlayer)));
    }
}
