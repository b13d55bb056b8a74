/*
 * Exercises the command library through its public entry points. Commands.onCommand walks a tree
 * of Command objects by label or alias and checks the sub command's permission. It then parses the
 * declared arguments and flags with ArgumentType instances and only after that calls process.
 * onTabComplete suggests labels, flags and enum values from the same declarations. The test
 * commands copy each parsed value into a field, so a field left null after a call shows that
 * process never ran. The last test calls the static helpers that rejoin split tokens on quotes and
 * registered delimiters.
 */
package fr.belbelia.commandlib;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.belbelia.commandlib.arguments.ArgumentType;
import fr.belbelia.commandlib.arguments.context.ArgumentParseContext;
import fr.belbelia.commandlib.arguments.types.DoubleRange;
import fr.belbelia.commandlib.arguments.types.IntegerRange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.junit.jupiter.api.Test;

class CommandsTest {

    enum Mode { FAST, SAFE }

    /**
     * Records every message in order and grants exactly the permissions in its set; isOp is false,
     * so the permission check depends on that set alone.
     */
    static class TestSender implements CommandSender {
        final List<String> messages = new ArrayList<>();
        final Set<String> permissions = new HashSet<>();

        @Override
        public void sendMessage(String message) {
            messages.add(message);
        }

        @Override
        public void sendMessage(String... lines) {
            messages.addAll(List.of(lines));
        }

        @Override
        public String getName() {
            return "tester";
        }

        @Override
        public boolean isOp() {
            return false;
        }

        @Override
        public boolean hasPermission(String name) {
            return permissions.contains(name);
        }
    }

    /** "zone create &lt;name&gt; &lt;size&gt; [--mode M]", with the flag declared before the sub command's arguments. */
    static class ZoneCommand extends Command<CommandSender> {
        ZoneCommand(CreateCommand create) {
            // "z" is an alias: onCommand accepts it, but completing "Z" offers only the label
            // "zone".
            super(CommandSender.class, "zone", "z");
            registerSubCommand(create);
        }

        @Override
        protected boolean process(Commands commands, CommandSender sender, String... args) {
            // Has no arguments of its own and leaves routing to the registered sub commands to the
            // library's container handling.
            return defaultProcessForContainer(commands, sender, args);
        }

        @Override
        protected String description(CommandSender executor) {
            return "zones";
        }
    }

    static class CreateCommand extends Command<CommandSender> {
        String name;
        Integer size;
        Mode mode;

        CreateCommand() {
            super(CommandSender.class, "create");
            setPermission("zone.create");
            // Declared before the positional arguments, yet "-m fast" is accepted after them; the
            // short label takes one dash and the full label two.
            addArgumentFlag("mode", ArgumentType.fromEnum(Mode.class)).shortLabels("m");
            addArgument("name");
            // A value that is not an integer, such as "twelve", stops the call with the usage line
            // and an argument error.
            addArgument("size", ArgumentType.integerOnly());
        }

        @Override
        protected boolean process(Commands commands, CommandSender sender, String... args) {
            // Each value is read back with the same type it was declared with.
            name = getArgumentValue(sender, "name", ArgumentType.string());
            size = getArgumentValue(sender, "size", ArgumentType.integerOnly());
            // Without the flag, the mode falls back to SAFE.
            mode = getArgumentValue(sender, "mode", ArgumentType.fromEnum(Mode.class), Mode.SAFE);
            return true;
        }

        @Override
        protected String description(CommandSender executor) {
            return "creates a zone";
        }
    }

    /** One argument of each kind; process reads every value back through its type. */
    static class TypesCommand extends Command<CommandSender> {
        /**
         * Null until process runs; the bad-input loop resets it before each call.
         */
        List<Object> values;

        TypesCommand() {
            super(CommandSender.class, "types");
            // With true the range takes a step: "1:2:7" means start 1, step 2, end 7, and iterates
            // 1, 3, 5, 7.
            addArgument("ints", ArgumentType.rangeInt(":", true));
            // With false a third part is refused, so "0:1:2" fails, while "0.5:2" gives start 0.5
            // and end 2.0.
            addArgument("doubles", ArgumentType.rangeDouble(":", false));
            // Comma-separated and case-insensitive: "true,FALSE" gives true, false, and an empty
            // item, as in "true,,false", fails.
            addArgument("flags", ArgumentType.booleanList());
            // Integers split on ";": "4;5" gives 4, 5, while "1;x" fails.
            addArgument("sizes", ArgumentType.kwargs(ArgumentType.integerOnly(), ";"));
            // Matches constant names regardless of case: "safe" gives SAFE, and "slow" fails.
            addArgument("mode", ArgumentType.fromEnum(Mode.class));
            // Receives the single-quoted tokens "'a" and "b'" already joined as "a b".
            addArgument("text", ArgumentType.string());
        }

        @Override
        protected boolean process(Commands commands, CommandSender sender, String... args) {
            List<Integer> ints = new ArrayList<>();
            // The range is iterated into a list so that it can be compared with List.of.
            getArgumentValue(sender, "ints", ArgumentType.rangeInt(":", true)).forEach(ints::add);
            DoubleRange doubles = getArgumentValue(sender, "doubles", ArgumentType.rangeDouble(":", false));
            // Kept in declaration order; the double range becomes "start/end" text, so an end of 2
            // shows as 2.0.
            values = List.of(ints, doubles.getStart() + "/" + doubles.getEnd(),
                    getArgumentValue(sender, "flags", ArgumentType.booleanList()),
                    getArgumentValue(sender, "sizes", ArgumentType.kwargs(ArgumentType.integerOnly(), ";")),
                    getArgumentValue(sender, "mode", ArgumentType.fromEnum(Mode.class)),
                    getArgumentValue(sender, "text", ArgumentType.string()));
            return true;
        }

        @Override
        protected String description(CommandSender executor) {
            return "types";
        }
    }

    @Test
    void dispatchesAndCompletesACommandTree() {
        CreateCommand create = new CreateCommand();
        // The prefix "[L] " is put before every message sent to the sender.
        Commands commands = new Commands("lasers", "[L] ", new ZoneCommand(create));
        TestSender sender = new TestSender();

        // The sender lacks zone.create, so the call stops before process and name stays null.
        commands.onCommand(sender, null, "lasers", new String[]{"z", "create", "\"big", "hall\"", "12"});
        assertNull(create.name);
        assertEquals(List.of("[L] §cYou don't have permissions to execute this command."), sender.messages);

        sender.permissions.add("zone.create");
        sender.messages.clear();
        // A successful call returns true and sends nothing.
        assertTrue(commands.onCommand(sender, null, "lasers", new String[]{"zone", "create", "\"big", "hall\"", "12", "-m", "fast"}));
        assertEquals("big hall", create.name);
        assertEquals(12, create.size);
        assertEquals(Mode.FAST, create.mode);
        assertEquals(List.of(), sender.messages);

        // The usage line names the positional arguments and the description, but not the flag.
        commands.onCommand(sender, null, "lasers", new String[]{"zone", "create", "hall", "twelve"});
        assertEquals(List.of("[L] Usage: /lasers zone create <name> <size> - creates a zone",
                "[L] Error on argument <size>.", "[L]   More details:", "[L]          ~invalid value~"), sender.messages);

        assertEquals(List.of("zone"), commands.onTabComplete(sender, null, "lasers", new String[]{"Z"}));
        // An empty last token lists the sub commands.
        assertEquals(List.of("create"), commands.onTabComplete(sender, null, "lasers", new String[]{"zone", ""}));
        // Once name and size are filled, "--m" completes to the flag label.
        assertEquals(List.of("--mode"), commands.onTabComplete(sender, null, "lasers", new String[]{"zone", "create", "a", "1", "--m"}));
        // After the flag, "F" completes to the enum constant in upper case.
        assertEquals(List.of("FAST"), commands.onTabComplete(sender, null, "lasers", new String[]{"zone", "create", "a", "1", "--mode", "F"}));
    }

    @Test
    void argumentTypesParseTheirValuesAndRejectBadOnes() {
        TypesCommand types = new TypesCommand();
        Commands commands = new Commands("t", "", types);
        TestSender sender = new TestSender();

        commands.onCommand(sender, null, "t", new String[]{"types", "1:2:7", "0.5:2", "true,FALSE", "4;5", "safe", "'a", "b'"});
        assertEquals(List.of(List.of(1, 3, 5, 7), "0.5/2.0", List.of(true, false), List.of(4, 5), Mode.SAFE, "a b"), types.values);

        // Each row breaks one argument of an otherwise valid line; "fast" and "t" are valid values
        // for mode and text.
        String[][] bad = {
                {"1:x", "0:1", "true", "1", "fast", "t"},     // range bound not a number
                {"1:2", "0:x", "true", "1", "fast", "t"},     // same for a double range
                {"1:2", "0:1:2", "true", "1", "fast", "t"},   // increment not allowed
                {"1:2", "0:1", "true,,false", "1", "fast", "t"},
                {"1:2", "0:1", "true", "1;x", "fast", "t"},
                {"1:2", "0:1", "true", "1", "slow", "t"}};
        for (String[] arguments : bad) {
            types.values = null;
            sender.messages.clear();
            // The sub command label has to come first, ahead of the row's arguments.
            String[] line = new String[arguments.length + 1];
            line[0] = "types";
            System.arraycopy(arguments, 0, line, 1, arguments.length);
            commands.onCommand(sender, null, "t", line);
            // Process never ran; the row text serves as the failure message.
            assertNull(types.values, String.join(" ", arguments));
            // The prefix here is empty, so the error line can be matched by its start.
            assertTrue(sender.messages.stream().anyMatch(m -> m.startsWith("Error on argument")), String.join(" ", arguments));
        }
    }

    @Test
    void splitsCommandLinesOnQuotesDelimitersAndSplitters() {
        ArgumentParseContext context = new ArgumentParseContext();
        // '[' opens a group closed by ']', and ',' splits tokens outside any group.
        context.registerDelimiters('[', Collections.singleton(']'));
        context.registerSplitter(',');

        // The quotes around "a b" are removed, while the brackets and the quotes inside them stay;
        // "c,d" splits into two tokens, and the trailing empty token is kept.
        assertArrayEquals(new String[]{"a b", "@e[x=1, y=\"2 3\"]", "c", "d", ""},
                Commands.translateCommandline(new String[]{"'a", "b'", "@e[x=1,", "y=\"2", "3\"]", "c,d", ""}, context));
        // The single-string form splits on the commas and removes quotes; its five pieces come out
        // as four tokens, with only one empty one.
        assertArrayEquals(new String[]{"k", "v w", "", "z"},
                Commands.translateCommandline("k,\"v w\",\"\",,z", context));
        // This variant joins only on the registered delimiters: the lone double quote stays as it
        // is, and the bracket group is joined with a space.
        assertArrayEquals(new String[]{"\"a", "[1, 2]", ""},
                Commands.translateCommandlineWithCustomDelimiters(new String[]{"\"a", "[1,", "2]", ""}, context));

        ArgumentParseContext escaped = new ArgumentParseContext();
        // With true, the delimiters themselves are dropped from the joined token, unlike the
        // brackets above.
        escaped.registerDelimiters('<', Collections.singleton('>'), true);
        assertArrayEquals(new String[]{"x y", "z"}, Commands.translateCommandlineWithCustomDelimiters(new String[]{"<x", "y>", "z"}, escaped));
    }
}
