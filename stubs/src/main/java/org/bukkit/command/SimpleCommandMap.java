// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.command;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The command map kept in memory. Cloud reads and edits {@code knownCommands} by reflection, so the field keeps
 * that name.
 */
public class SimpleCommandMap implements CommandMap {

    /** The commands by lower-case label, alias and "prefix:label". */
    protected final Map<String, Command> knownCommands = new ConcurrentHashMap<>();

    @Override
    public boolean register(String label, String fallbackPrefix, Command command) {
        String name = label.toLowerCase(Locale.ROOT).trim();
        String prefix = fallbackPrefix.toLowerCase(Locale.ROOT).trim();
        boolean registered = register(name, prefix, command, false);
        for (String alias : command.getAliases()) {
            register(alias.toLowerCase(Locale.ROOT).trim(), prefix, command, true);
        }
        return registered;
    }

    private boolean register(String label, String prefix, Command command, boolean isAlias) {
        knownCommands.put(prefix + ":" + label, command);
        Command existing = knownCommands.get(label);
        if (existing != null && (isAlias || existing.getLabel().equals(label))) {
            return false;
        }
        knownCommands.put(label, command);
        return true;
    }

    /**
     * Runs the command named by the line's first word with the other words as arguments.
     */
    @Override
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" ", -1);
        String label = words[0].toLowerCase(Locale.ROOT);
        Command command = knownCommands.get(label);
        if (command == null) {
            return false;
        }
        try {
            command.execute(sender, label, Arrays.copyOfRange(words, 1, words.length));
        } catch (CommandException e) {
            throw e;
        } catch (RuntimeException | Error e) {
            throw new CommandException("Unhandled exception executing '" + commandLine + "'", e);
        }
        return true;
    }
}
