// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.command;

/**
 * A command registered on the server.
 */
public abstract class Command {

    private final String name;

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
