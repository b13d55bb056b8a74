package fr.belbelia.commandlib;

import fr.belbelia.commandlib.arguments.context.ArgumentParseContext;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * Root registrar of one server command label: "/&lt;commandPrefix&gt; &lt;command&gt; args..." runs the registered
 * {@link Command} named by the first argument, and completion goes to the same command. Set an instance as both the
 * executor and the tab completer of the label.
 */
public class Commands implements CommandExecutor, TabCompleter {

    private final String commandPrefix;
    private final String chatPrefix;
    private final List<Command<?>> commands = new ArrayList<>();

    /**
     * @param commandPrefix the server command label, without the slash
     * @param chatPrefix    text put in front of every message sent to the sender
     * @param commands      the root commands; names and aliases must not collide
     */
    public Commands(String commandPrefix, String chatPrefix, Command<?>... commands) {
        this.commandPrefix = commandPrefix;
        this.chatPrefix = chatPrefix;
        for (Command<?> command : commands) {
            // A clash on any name or alias makes the whole constructor fail, rather than silently
            // skipping the later command.
            if (this.commands.stream().anyMatch(c -> c.match(command)))
                throw new IllegalStateException(String.format("There is already a command called '%s' in '/%s'", command.getName(), commandPrefix));
            this.commands.add(command);
        }
    }

    /**
     * Text put in front of every message sent to the sender.
     */
    public String getChatPrefix() {
        return chatPrefix;
    }

    /**
     * The server command label, without the slash, used in usage lines.
     */
    public String getCommandPrefix() {
        return commandPrefix;
    }

    /**
     * The parents of the command, from the root command down to its direct parent; empty for a root command.
     */
    public List<Command<?>> getCommandPath(Command<?> command) {
        LinkedList<Command<?>> path = new LinkedList<>();
        Optional<Command> parent = command.getParentCommand();
        while (parent.isPresent()) {
            Command<?> parentCommand = parent.get();
            // Adding each parent at the front while walking up leaves the root first and the
            // direct parent last.
            path.addFirst(parentCommand);
            parent = parentCommand.getParentCommand();
        }
        return path;
    }

    /**
     * Runs the command named by the first argument with the remaining arguments, after joining quoted and delimited
     * text. Without arguments, or with an unknown name, the usages of the commands this sender may run are sent.
     * Always returns true, since every outcome has been reported to the sender.
     */
    @Override
    public boolean onCommand(CommandSender sender, org.bukkit.command.Command bukkitCommand, String label, String[] args) {
        if (args.length > 0) {
            Optional<Command<?>> command = findCommand(args[0]);
            if (command.isPresent()) {
                Command<?> found = command.get();
                // The command name is dropped, and only the remaining arguments are re-split by
                // the command's own rules.
                found.call(this, sender, found.translateCommandline(Arrays.copyOfRange(args, 1, args.length)));
                return true;
            }
            // After an unknown name, execution falls through and lists the usages.
            sender.sendMessage(chatPrefix + ChatColor.RED + String.format("Unknown command '%s'.", args[0]));
        }

        for (Command<?> command : commands) {
            // Only commands whose sender class and permissions fit this sender are listed.
            if (command.isSenderClassValid(sender) && command.canPermissionsExecute(sender)) {
                for (String usage : ((Command) command).usage(sender, this))
                    sender.sendMessage(chatPrefix + usage);
            }
        }
        return true;
    }

    /**
     * Completes the command names this sender may run for the first argument, then hands the rest to that command.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, org.bukkit.command.Command bukkitCommand, String alias, String[] args) {
        // The last element is the piece being typed, and it is empty right after a space. With at
        // most one element, only command names are completed.
        if (args.length <= 1) {
            // Both sides are lowercased, so the prefix match ignores case.
            String typed = args.length == 0 ? "" : args[0].toLowerCase();
            return commands.stream()
                    .filter(command -> command.isSenderClassValid(sender) && command.canPermissionsExecute(sender))
                    .map(Command::getName)
                    .filter(name -> name.toLowerCase().startsWith(typed))
                    .collect(Collectors.toList());
        }

        Optional<Command<?>> command = findCommand(args[0]);
        // An unknown or forbidden command completes nothing and returns an empty list, not null.
        if (command.isEmpty() || !command.get().canPermissionsExecute(sender))
            return new ArrayList<>();
        Command<?> found = command.get();
        return found.innerGenericReloadAutoCompleteValues(sender, found.translateCommandline(Arrays.copyOfRange(args, 1, args.length)));
    }

    private Optional<Command<?>> findCommand(String nameOrAlias) {
        // The constructor refuses clashes, so at most one command can match.
        return commands.stream().filter(command -> command.match(nameOrAlias)).findFirst();
    }

    // Command line splitting -----------------------------------------------------------------------------------------

    /**
     * Re-splits arguments the server cut on spaces: text between double or single quotes becomes one argument without
     * its quotes, text between the context's delimiters becomes one argument (keeping the delimiters unless they are
     * escaped), and the context's splitters cut arguments. An argument left untouched is kept as it is, even empty, so
     * a trailing empty argument still tells that a new argument is being typed.
     * <p>Example: {@code ["\"a", "b\"", "c"]} gives {@code ["a b", "c"]}.
     */
    public static String[] translateCommandline(String[] arguments, ArgumentParseContext parseContext) {
        return split(arguments, parseContext, true, true);
    }

    /**
     * Splits one line on spaces and the context's splitters, with the quote and delimiter rules of
     * {@link #translateCommandline(String[], ArgumentParseContext)}; empty pieces are dropped unless quoted.
     * <p>Example: with splitters '=' and ',', {@code a=1,b="x y"} gives {@code [a, 1, b, x y]}.
     */
    public static String[] translateCommandline(String commandLine, ArgumentParseContext parseContext) {
        return split(new String[]{commandLine}, parseContext, true, false);
    }

    /**
     * Only joins the arguments that lie between the context's delimiters, with a space between them as the server cut
     * them; quotes and splitters are left alone.
     * <p>Example: with '[' and ']', {@code ["@e[type=PIG,", "name=a]", "x"]} gives {@code ["@e[type=PIG, name=a]", "x"]}.
     */
    public static String[] translateCommandlineWithCustomDelimiters(String[] arguments, ArgumentParseContext parseContext) {
        return split(arguments, parseContext, false, true);
    }

    /**
     * Reads the arguments character by character. While a group is open, nested groups are only tracked to find the
     * matching close character, their text is kept verbatim, and a quote group holds everything up to its closing
     * quote. A group still open at the end runs to the end.
     *
     * @param withQuotesAndSplitters false to handle the context's delimiters only
     * @param keepWholeArguments     true to keep an argument that no rule touched, even when empty
     */
    private static String[] split(String[] arguments, ArgumentParseContext parseContext,
                                  boolean withQuotesAndSplitters, boolean keepWholeArguments) {
        List<String> pieces = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        Deque<Character> openGroups = new ArrayDeque<>();
        boolean grouped = false;
        boolean wholeArgument = true;

        for (int i = 0; i < arguments.length; i++) {
            if (i > 0) {
                // Inside an open group, the space the server cut on is put back, so the group
                // keeps its text.
                if (!openGroups.isEmpty()) {
                    current.append(' ');
                } else {
                    // An argument is kept when it has text, when it held a group (so "" yields an
                    // empty argument), or when no splitter cut it and whole arguments are wanted.
                    if (current.length() > 0 || grouped || (keepWholeArguments && wholeArgument))
                        pieces.add(current.toString());
                    current.setLength(0);
                    grouped = false;
                    wholeArgument = true;
                }
            }

            for (char c : arguments[i].toCharArray()) {
                if (!openGroups.isEmpty()) {
                    // Only the innermost open group can be closed next.
                    char open = openGroups.peek();
                    if (closes(parseContext, withQuotesAndSplitters, open, c)) {
                        openGroups.pop();
                        // Only the outermost close is stripped; a nested close character stays in
                        // the text.
                        if (!openGroups.isEmpty() || !strips(parseContext, withQuotesAndSplitters, open))
                            current.append(c);
                    } else {
                        // Inside a quote nothing opens a group, so a '[' between quotes needs no
                        // matching ']'.
                        if (!isQuote(parseContext, withQuotesAndSplitters, open) && opens(parseContext, withQuotesAndSplitters, c))
                            openGroups.push(c);
                        current.append(c);
                    }
                } else if (opens(parseContext, withQuotesAndSplitters, c)) {
                    openGroups.push(c);
                    // This marks that even an empty result, such as from "", must still produce an
                    // argument.
                    grouped = true;
                    if (!strips(parseContext, withQuotesAndSplitters, c))
                        current.append(c);
                } else if (withQuotesAndSplitters && (Character.isWhitespace(c) || parseContext.isSplitter(c))) {
                    // Consecutive splitters give no empty pieces unless a group just ended.
                    if (current.length() > 0 || grouped)
                        pieces.add(current.toString());
                    current.setLength(0);
                    grouped = false;
                    // Once a splitter has cut the argument, an empty remainder is dropped instead
                    // of being kept whole.
                    wholeArgument = false;
                } else {
                    current.append(c);
                }
            }
        }

        // With no arguments the result is empty, while [""] gives [""] when whole arguments are
        // kept.
        if (current.length() > 0 || grouped || (keepWholeArguments && wholeArgument && arguments.length > 0))
            pieces.add(current.toString());
        return pieces.toArray(new String[0]);
    }

    /**
     * Double and single quotes, when the context does not define them itself.
     */
    private static boolean isQuote(ArgumentParseContext parseContext, boolean withQuotes, char c) {
        // A quote character that the context already uses as a delimiter follows the delimiter
        // rules instead.
        return withQuotes && (c == '"' || c == '\'') && !parseContext.isOpenDelimiter(c);
    }

    private static boolean opens(ArgumentParseContext parseContext, boolean withQuotes, char c) {
        return parseContext.isOpenDelimiter(c) || isQuote(parseContext, withQuotes, c);
    }

    private static boolean closes(ArgumentParseContext parseContext, boolean withQuotes, char open, char c) {
        if (isQuote(parseContext, withQuotes, open))
            return c == open;
        // An open delimiter may have several close characters; any one of them closes it.
        return parseContext.getCloseDelimiters(open).contains(c);
    }

    /**
     * Quotes are removed from the argument, and so are the context's delimiters registered as escaped.
     */
    private static boolean strips(ArgumentParseContext parseContext, boolean withQuotes, char open) {
        return isQuote(parseContext, withQuotes, open) || parseContext.isDelimiterEscaped(open);
    }
}
