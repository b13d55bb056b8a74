/*
 * Parses one argument as an online player identified by UUID text, suggesting the UUID strings of
 * every player currently online.
 */
package fr.belbelia.commandlib.arguments.types;

import fr.belbelia.commandlib.arguments.ArgumentType;
import fr.belbelia.commandlib.arguments.ArgumentTypeContext;
import fr.belbelia.commandlib.arguments.ArgumentTypeParseException;
import fr.belbelia.commandlib.arguments.context.ArgumentParseContext;

import java.util.Collection;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class BukkitPlayerByUUIDArgumentType<E extends CommandSender> extends ArgumentType<Player, E> {

    public BukkitPlayerByUUIDArgumentType() {
        super(Player.class);
    }

    @Override
    public void parse(ArgumentTypeContext<Player, E> context, E sender, String[] argumentsLeft)
            throws ArgumentTypeParseException {

        String input = argumentsLeft[0];

        Collection<? extends Player> onlinePlayers = Bukkit.getOnlinePlayers();
        // Suggestions are built before parsing, so they are offered with either error.
        context.addAutoCompletionValues(onlinePlayers.stream()
                .map(OfflinePlayer::getUniqueId)
                .map(UUID::toString)
                .collect(Collectors.toList())
        );

        try {
            // UUID.fromString throws IllegalArgumentException for malformed text, which the catch
            // below turns into the "invalid UUID" error.
            UUID uuid = UUID.fromString(input);
            Player player = Bukkit.getPlayer(uuid);
            // A well-formed UUID with no matching online player gives "unknown player" instead,
            // since Bukkit.getPlayer(UUID) looks only at online players.
            if (player == null) {
                context.setError(String.format("unknown player '%s'", input));
                return;
            }
            context.setParsed(player);
        }
        catch (IllegalArgumentException e) {
            context.setError(String.format("invalid UUID '%s'", input));
        }

    }

    @Override
    public void initialize(ArgumentParseContext parseContext) {

    }

}
