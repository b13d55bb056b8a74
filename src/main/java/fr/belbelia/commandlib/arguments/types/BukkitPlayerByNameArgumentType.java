/*
 * Parses one argument as an online player found by name, suggesting the names of all players
 * online at the time of the call.
 */
package fr.belbelia.commandlib.arguments.types;

import fr.belbelia.commandlib.arguments.ArgumentType;
import fr.belbelia.commandlib.arguments.ArgumentTypeContext;
import fr.belbelia.commandlib.arguments.ArgumentTypeParseException;
import fr.belbelia.commandlib.arguments.context.ArgumentParseContext;

import java.util.Collection;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class BukkitPlayerByNameArgumentType<E extends CommandSender> extends ArgumentType<Player, E> {

    public BukkitPlayerByNameArgumentType() {
        super(Player.class);
    }

    @Override
    public void parse(ArgumentTypeContext<Player, E> context, E sender, String[] argumentsLeft)
            throws ArgumentTypeParseException {

        String input = argumentsLeft[0];

        Collection<? extends Player> onlinePlayers = Bukkit.getOnlinePlayers();
        // Suggestions are added before the lookup, so they appear even when the name is not found.
        context.addAutoCompletionValues(onlinePlayers.stream()
                .map(OfflinePlayer::getName)
                .collect(Collectors.toList())
        );

        // Bukkit.getPlayer(String) searches online players; a null result sets the "unknown
        // player" error and leaves nothing parsed.
        Player player = Bukkit.getPlayer(input);
        if (player == null) {
            context.setError(String.format("unknown player '%s'", input));
            return;
        }

        context.setParsed(player);

    }

    @Override
    public void initialize(ArgumentParseContext parseContext) {

    }

}
