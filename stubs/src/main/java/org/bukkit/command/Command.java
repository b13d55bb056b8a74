// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.command;

/**
 * A command registered on the server.
 */
public abstract class Command {

    private final String name;
    private final java.util.List<String> aliases;

    /**
     * @param name         the label
     * @param description  what the command does
     * @param usageMessage how to call it
     * @param aliases      other labels
     */
    protected Command(String name, String description, String usageMessage, java.util.List<String> aliases) {
        // The description and usage are dropped here; Bukkit keeps them for getDescription and
        // getUsage.
        this.name = name;
        this.aliases = java.util.List.copyOf(aliases);
    }

    public String getName() {
        return name;
    }

    /**
     * @return the label the command was registered under
     */
    public String getLabel() {
        return name;
    }

    /**
     * @return the other labels of the command
     */
    public java.util.List<String> getAliases() {
        return aliases;
    }

    /**
     * Runs the command; called by the host's command map.
     *
     * @param sender       who runs it
     * @param commandLabel the label typed
     * @param args         the words after the label
     * @return false if the usage should be shown
     */
    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);
}
