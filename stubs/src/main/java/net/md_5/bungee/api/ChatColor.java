// Stand-in for the BungeeCord chat API (net.md_5.bungee), which no registry here serves.
package net.md_5.bungee.api;

/**
 * A legacy chat colour, written as a section sign and its code.
 */
public final class ChatColor {

    /**
     * Only five BungeeCord colours exist here.
     */
    public static final ChatColor GOLD = new ChatColor('6');
    public static final ChatColor GREEN = new ChatColor('a');
    public static final ChatColor RED = new ChatColor('c');
    public static final ChatColor YELLOW = new ChatColor('e');
    public static final ChatColor WHITE = new ChatColor('f');

    private final String text;

    private ChatColor(char code) {
        this.text = new String(new char[] {'\u00A7', code});
    }

    @Override
    public String toString() {
        return text;
    }
}
