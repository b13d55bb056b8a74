package fr.belbelia.commandlib;

import fr.belbelia.commandlib.arguments.Argument;
import fr.belbelia.commandlib.arguments.ArgumentBase;
import fr.belbelia.commandlib.arguments.ArgumentFlag;
import fr.belbelia.commandlib.arguments.ArgumentKey;
import fr.belbelia.commandlib.arguments.ArgumentParseErrorType;
import fr.belbelia.commandlib.arguments.ArgumentType;
import fr.belbelia.commandlib.arguments.Arguments;
import fr.belbelia.commandlib.arguments.ArgumentsParseResult;
import fr.belbelia.commandlib.arguments.ArgumentsSnapshot;
import fr.belbelia.commandlib.arguments.AutoCompletor;
import fr.belbelia.commandlib.arguments.context.ArgumentParseContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

/**
 * Class used to create commands
 *
 * @param <E> The class of the execution environment (Player, ConsoleCommandSender, ...)
 */
public abstract class Command<E extends CommandSender> {

    public static final Arguments.ErrorMessageGenerator DEFAULT_ERROR_MESSAGE_GENERATOR =
            (argumentLabel, argumentValue) -> String.format("Error on argument %s.", argumentLabel);

    private String name;
    private String[] aliases;
    private Arguments<E> arguments;

    private boolean hasPermission = false;
    private boolean isOp = false;
    private String permission;

    // Hierarchical
    private List<Command<? extends E>> subCommands = new LinkedList<>();
    private Command<?> parentCommand;

    // Executor class
    private Class<E> expectedExecutorClass;

    // Global context
    private ArgumentParseContext argumentParseContext;

    // Snapshots
    private Map<String, ArgumentsSnapshot<E>> snapshotPerSenderName = new HashMap<>();

    public Command(Class<E> expectedExecutorClass, String name, String... aliases) {
        this.expectedExecutorClass = expectedExecutorClass;
        this.name = name;
        this.aliases = aliases;
        this.arguments = Arguments.empty();
        this.argumentParseContext = new ArgumentParseContext();
    }

    protected boolean catchException(Commands commands, E sender, Exception e) {
        return false;
    }

    protected final ArgumentsParseResult<E> pushArguments(E sender, String... args) {
        // The previous snapshot for this sender is dropped first, so a failed parse never leaves
        // stale values readable from an earlier call.
        clearArguments(sender);

        return this.arguments.apply(sender, args);
    }

    protected final boolean pushArgumentsAndHandleErrors(Commands commands, E sender, String... args) {
        ArgumentsParseResult<E> parseResult = pushArguments(sender, args);
        boolean hasError = parseResult.hasError();
        ArgumentBase<?, ?, E> currentArgument = parseResult.getCurrentArgument();

        // An error on an optional argument is ignored here; parsing still counts as successful and
        // the partial snapshot is stored below.
        if (hasError && currentArgument.isRequired()) {

            // Display error

            ArgumentParseErrorType errorType = parseResult.getErrorType();
            // Any error other than a value parse error, such as a wrong argument count, gets only
            // the usage lines and no per-argument details.
            if (!errorType.equals(ArgumentParseErrorType.ARGUMENT_PARSE_ERROR)) {
                String[] usages = usage(sender, commands);
                for (String usage : usages)
                    sender.sendMessage(commands.getChatPrefix() + usage);
                return false;
            }

            ArgumentBase<?, ?, ?> argumentInError = parseResult.getArgumentInError();

            // Display usage
            String[] usages = usage(sender, commands);
            for (String usage : usages)
                sender.sendMessage(commands.getChatPrefix() + usage);

            // Argument value error message generator
            Arguments.ErrorMessageGenerator errorMessageGenerator = argumentInError.getErrorMessageGenerator();
            String argumentLabelFormatted = argumentInError.getLabel();
            argumentLabelFormatted = argumentInError.format();
            String argumentValue = parseResult.getArgumentValueInError();

            // Falls back to the same wording as DEFAULT_ERROR_MESSAGE_GENERATOR when no generator
            // is set or no raw value was captured.
            if (errorMessageGenerator != null && argumentValue != null) {
                String errorMessage = errorMessageGenerator.generate(argumentLabelFormatted, argumentValue);
                sender.sendMessage(commands.getChatPrefix() + errorMessage);
            } else
                sender.sendMessage(commands.getChatPrefix() + String.format("Error on argument %s.", argumentLabelFormatted));

            // Argument type details
            Optional<String> argumentTypeErrorMessageOptional = parseResult.getErrorMessage(currentArgument);
            if (argumentTypeErrorMessageOptional.isPresent()) {
                String argumentTypeErrorMessage = argumentTypeErrorMessageOptional.get();
                sender.sendMessage(commands.getChatPrefix() + "  More details:");
                sender.sendMessage(commands.getChatPrefix() + "         " + argumentTypeErrorMessage);
            }

            // Argument description
            if (argumentInError.hasDescription()) {
                String argumentDescription = argumentInError.getDescription();
                sender.sendMessage(commands.getChatPrefix() + String.format("  %s : %s", argumentLabelFormatted, argumentDescription));
            }

            return false;
        }

        // Possible arguments dumped into the player's snapshot
        ArgumentsSnapshot<E> argumentsSnapshot = parseResult.getArgumentsSnapshot();
        // The snapshot must be stored before process runs, because every getArgumentValue and
        // hasArgumentValue call reads it back by sender name.
        registerSenderSnapshot(sender, argumentsSnapshot);

        return true;
    }

    private void registerSenderSnapshot(CommandSender sender, ArgumentsSnapshot<E> snapshot) {
        String senderName = sender.getName();
        // Snapshots are keyed by sender name, so two senders sharing a name overwrite each other,
        // and a snapshot stays in the map until the next parse for that name.
        this.snapshotPerSenderName.put(senderName, snapshot);
    }

    private void unregisterSenderSnapshot(CommandSender sender) {
        String senderName = sender.getName();
        this.snapshotPerSenderName.remove(senderName);
    }

    private Optional<ArgumentsSnapshot<E>> getSenderSnapshot(CommandSender sender) {
        String senderName = sender.getName();
        return Optional.ofNullable(this.snapshotPerSenderName.get(senderName));
    }

    public boolean isSenderClassValid(CommandSender rawSender) {
        // Compares against the runtime class, so a subclass of the expected executor class is
        // accepted.
        return this.expectedExecutorClass.isAssignableFrom(rawSender.getClass());
    }

    private String[] translateCommandlineWithCustomDelimiters(final String[] arguments) {
        return Commands.translateCommandlineWithCustomDelimiters(arguments, argumentParseContext);
    }

    public String[] translateCommandline(String[] bukkitArgumentList) {
        return Commands.translateCommandline(bukkitArgumentList, this.argumentParseContext);
    }

    public final boolean call(Commands commands, CommandSender rawSender, String... args) {

        // Getting the right sender class
        if (!isSenderClassValid(rawSender)) {
            rawSender.sendMessage(commands.getChatPrefix() + ChatColor.RED + String.format("This command is not available for executor '%s' (only for '%s').", rawSender.getClass().getSimpleName(), this.expectedExecutorClass.getSimpleName()));
            return false;
        }
        // The cast is unchecked but holds because isSenderClassValid just confirmed the runtime
        // class is assignable to the expected executor class.
        E sender = (E) rawSender;

        // Check for permissions
        if (!canPermissionsExecute(sender)) {
            sender.sendMessage(commands.getChatPrefix() + ChatColor.RED + "You don't have permissions to execute this command.");
            return false;
        }

        // A null argument array is rejected only after the sender class and permission checks, so
        // those messages are still sent for it.
        if (args == null)
            return false;

        // Find the corresponding subCommand if exist
        if (args.length > 0) {
            String subCommandName = args[0];

            for (Command<?> subCommand : subCommands) {
                if (subCommand.match(subCommandName)) {

                    // Sending the remaining arguments
                    String[] shiftedArgs;
                    if (args.length - 1 > 0) {
                        shiftedArgs = new String[args.length - 1];
                        for (int i = 0; i < args.length - 1; i++)
                            shiftedArgs[i] = args[i + 1];
                    } else
                        shiftedArgs = new String[0];

                    // Executing suBCommand
                    try {
                        // The sub command receives the already cast sender and only the arguments
                        // after its own name, so each level of the hierarchy sees its arguments
                        // starting at index 0.
                        return subCommand.call(commands, sender, shiftedArgs);
                    } catch (Exception e) {
                        // An exception from a sub command is offered to this command's
                        // catchException first; with the default implementation it is always
                        // rethrown.
                        boolean stopExceptionPropagation = catchException(commands, sender, e);
                        if (!stopExceptionPropagation)
                            throw e;
                        return false;
                    }
                }
            }
        }

        // Check if there are custom delimiters for the arguments
        if (this.argumentParseContext.hasCustomDelimiters()) {
            // Custom delimiters are translated only after sub command matching, so the sub command
            // name is always looked up in the untranslated first argument.
            args = translateCommandlineWithCustomDelimiters(args);
        }

        // Nothing found, must execute command itself
        if (!pushArgumentsAndHandleErrors(commands, sender, args))
            return false;

        try {
            return process(commands, sender, args);
        } catch (Exception e) {
            boolean stopExceptionPropagation = catchException(commands, sender, e);
            if (!stopExceptionPropagation)
                throw e;
            // Reached only when catchException returned true, so a swallowed exception reports the
            // command as failed.
            return false;
        }
    }

    protected abstract boolean process(Commands commands, E sender, String... args);

    protected boolean defaultProcessForContainer(Commands commands, E executor, String... args) {
        String[] usages = usage(executor, commands);
        for (String usage : usages)
            executor.sendMessage(commands.getChatPrefix() + usage);
        return true;
    }

    /**
     * With neither op nor permission required the command is open to everyone; when both are set,
     * satisfying either one is enough.
     */
    public boolean canPermissionsExecute(CommandSender sender) {
        if ((!isOp) && (!hasPermission))
            return true;

        return (isOp && sender.isOp()) || (hasPermission && sender.hasPermission(this.permission));
    }

    protected abstract String description(E executor);

    /**
     * Builds one line per leaf sub command, for example "Usage: /<prefix> <path> <name> <sub>
     * <args> - <description>"; a command without sub commands yields a single line from its own
     * arguments.
     */
    protected String[] usage(E executor, Commands commands) {
        List<String> usages = new ArrayList<>();

        String commandPathPrefix = commands.getCommandPath(this).stream()
                .map(Command::getName)
                .collect(Collectors.joining(" "));
        // The path part and its leading space are left out when getCommandPath returns nothing, so
        // a root command renders as "/<prefix> <name>".
        String prefix = "/" + commands.getCommandPrefix() + (commandPathPrefix.isEmpty() ? "" : " " + commandPathPrefix);

        for (Command<? extends E> subCommand : subCommands) {
            // The raw cast lets a sub command typed on a subclass of E be given the executor typed
            // as E.
            String[] subUsages = ((Command) subCommand).usageAsSubCommand(executor, commands);
            for (String usage : subUsages)
                usages.add("Usage: " + prefix + " " + this.name + " " + usage);
        }

        if (usages.isEmpty()) {
            usages.add("Usage: " + prefix + " " + this.name + " " + this.arguments.format() + " - " + description(executor));
        }

        return usages.toArray(new String[0]);
    }

    /**
     * Recurses to the leaves and returns paths relative to this command, without the slash prefix
     * or the word "Usage:".
     */
    private String[] usageAsSubCommand(E executor, Commands commands) {
        List<String> usages = new ArrayList<>();
        for (Command<? extends E> subCommand : subCommands) {
            String[] subUsages = ((Command) subCommand).usageAsSubCommand(executor, commands);
            Collections.addAll(usages, subUsages);
        }

        if (usages.isEmpty()) {
            usages.add(this.name + " " + this.arguments.format() + " - " + description(executor));
        }

        return usages.toArray(new String[0]);
    }

    // Arguments part ------------------------------------------------------------------------------------------------

    /**
     * Clears the cached argument snapshot of the given sender.
     *
     * @param sender The sender whose snapshot is removed
     */
    private void clearArguments(CommandSender sender) {
        unregisterSenderSnapshot(sender);
    }

    /**
     * Add a new argument to the command. This kind of argument has a default {@link ArgumentType}, which is a String with no length
     * constraint. If the desired argument type is required and the encoded string doesn't match the type, an errror will occur.
     * Note : If several arguments are added, the value of each will be contained into different values encoded seperated by a space. If
     * there is a need to remove this constraint, see {@link #allowLastArgumentToContainsSpaces()}.
     *
     * @param firstArg The argument label. It must not contain space or starts with '-' for exemple, otherwise any value which starts with
     *                 '-' will be interpreted as a flag.
     * @param required Define if such argument is required of not. If not, then its value will be <code>null</code> of its flag won't be
     *                 present in the {@link ArgumentsSnapshot}.
     *                 Warning : the first optional arguments must be supplied, because the parsing works from left to right. If we create
     *                 a command with required arguments after non required ones, those missing arguments will never exists. The only
     *                 exception is when using {@link #allowLastArgumentToContainsSpaces()}
     *
     * @return The created ArgumentBase
     */
    protected final Argument<String, E> addArgument(String firstArg, boolean required) {
        return addArgument(firstArg, required, ArgumentType.string());
    }

    /**
     * Add a new argument to the command. Depending on the provided {@link ArgumentType} of the argument, the user will be able to
     * automatically retrieve its value during process execution. If there is several arguments, the encoded string for each of them is
     * separated by a space. The user can override this constraint, for exemple in order to allow values with spaces. See
     * {@link #allowLastArgumentToContainsSpaces()}.
     *
     * @param firstArg The argument label. It must not contain space or starts with '-' for exemple, otherwise any value which starts with
     *                 '-' will be interpreted as a flag.
     * @param required Define if such argument is required of not. If not, then its value will be <code>null</code> of its flag won't be
     *                 present in the {@link ArgumentsSnapshot}.
     *                 Warning : the first optional arguments must be supplied, because the parsing works from left to right. If we create
     *                 a command with required arguments after non required ones, those missing arguments will never exists. The only
     *                 exception is when using {@link #allowLastArgumentToContainsSpaces()}.
     * @param type     The {@link ArgumentType} of the argument. It will be checked when the command is effectively run.
     * @param <V>      The java type of the argument.
     *
     * @return The created {@link ArgumentBase}
     */
    protected final <V> Argument<V, E> addArgument(String firstArg, boolean required, ArgumentType<V, E> type) {
        // Arguments is reassigned because add returns the resulting collection; the type is
        // initialised afterwards with the shared parse context.
        this.arguments = this.arguments.add(firstArg, required, type);
        type.initialize(this.argumentParseContext);
        // The unchecked cast relies on the argument just added being the last one and having been
        // built from this type.
        return (Argument<V, E>) this.arguments.getLastArgument();
    }

    /**
     * Same as the method above, but the newly created argument is required and the parsing of this argument stops at the first encoded
     * String separator (except if {allowLastArgumentToContainsSpaces} has been called).
     *
     * @param firstArg The argument name
     * @param type     The type of the argument
     * @param <V>      The java type of the argument
     *
     * @return The created {@link ArgumentBase}
     */
    protected final <V> Argument<V, E> addArgument(String firstArg, ArgumentType<V, E> type) {
        return addArgument(firstArg, true, type);
    }

    /**
     * Same as method above but the newly created argument contains a String value.
     *
     * @param firstArg The argument name
     *
     * @return The newly created {@link ArgumentBase}
     */
    protected final Argument<String, E> addArgument(String firstArg) {
        return addArgument(firstArg, true);
    }

    protected final ArgumentFlag<String, E> addArgumentFlag(String flagName) {
        return addArgumentFlag(flagName, ArgumentType.string());
    }

    protected final <V> ArgumentFlag<V, E> addArgumentFlag(String flagName, ArgumentType<V, E> type) {
        // Unlike addArgument, the type is initialised before the flag is registered, and the
        // return value of addFlag is handed back directly.
        type.initialize(this.argumentParseContext);
        return this.arguments.addFlag(flagName, type);
    }

    protected final boolean hasArgumentValue(CommandSender sender, String argumentName) {
        // The leading flag prefix is stripped so a flag can be looked up either with or without
        // it.
        argumentName = ArgumentFlag.removeFlagPrefix(argumentName);

        Optional<ArgumentsSnapshot<E>> senderSnapshotOptional = getSenderSnapshot(sender);
        // Throws when called for a sender that has no stored snapshot, for example outside process
        // or after another parse for the same name.
        if (!senderSnapshotOptional.isPresent())    // should never happens
            throw new RuntimeException(String.format("The given CommandSender '%s' has no argument snapshot", sender));

        ArgumentsSnapshot<E> snapshot = senderSnapshotOptional.get();
        return snapshot.hasValue(argumentName);
    }

    protected final boolean hasArgumentValue(CommandSender sender, ArgumentKey<?> key) {
        return hasArgumentValue(sender, key.getLabel());
    }

    protected final String getRawArgumentValue(CommandSender sender, String argumentName) {
        argumentName = ArgumentFlag.removeFlagPrefix(argumentName);

        Optional<ArgumentsSnapshot<E>> senderSnapshotOptional = getSenderSnapshot(sender);
        if (!senderSnapshotOptional.isPresent())    // should never happens
            throw new RuntimeException(String.format("The given CommandSender '%s' has no argument snapshot", sender));

        ArgumentsSnapshot<E> snapshot = senderSnapshotOptional.get();
        return snapshot.getRawValue(argumentName);
    }

    protected final String getRawArgumentValue(CommandSender sender, ArgumentKey<?> key) {
        return getRawArgumentValue(sender, key.getLabel());
    }

    protected final String getRawArgumentValue(CommandSender sender, String argumentName, String defaultValue) {
        // The default is returned only when the snapshot holds no value; a present value is
        // returned even if it is empty.
        if (!hasArgumentValue(sender, argumentName))
            return defaultValue;
        return getRawArgumentValue(sender, argumentName);
    }

    protected final String getRawArgumentValue(CommandSender sender, ArgumentKey<?> key, String defaultValue) {
        return getRawArgumentValue(sender, key.getLabel(), defaultValue);
    }

    protected final <T> T getArgumentValue(E sender, String argumentName, ArgumentType<T, E> type) {
        argumentName = ArgumentFlag.removeFlagPrefix(argumentName);

        Optional<ArgumentsSnapshot<E>> senderSnapshotOptional = getSenderSnapshot(sender);
        if (!senderSnapshotOptional.isPresent())  // should never happens
            throw new RuntimeException(String.format("The given CommandSender '%s' has no argument snapshot", sender));

        ArgumentsSnapshot<E> snapshot = senderSnapshotOptional.get();
        return snapshot.getRawValue(sender, argumentName, type.getClazz());
    }

    protected final <T> T getArgumentValue(E sender, ArgumentKey<T> key) {
        String argumentName = key.getLabel();
        argumentName = ArgumentFlag.removeFlagPrefix(argumentName);

        Optional<ArgumentsSnapshot<E>> senderSnapshotOptional = getSenderSnapshot(sender);
        if (!senderSnapshotOptional.isPresent())  // should never happens
            throw new RuntimeException(String.format("The given CommandSender '%s' has no argument snapshot", sender));

        ArgumentsSnapshot<E> snapshot = senderSnapshotOptional.get();
        return snapshot.getRawValue(sender, argumentName, key.getTypeClass());
    }

    protected final <T> T getArgumentValue(E sender, String argumentName, ArgumentType<T, E> type, T defaultValue) {
        if (!hasArgumentValue(sender, argumentName))
            return defaultValue;
        return getArgumentValue(sender, argumentName, type);
    }

    protected final <T> T getArgumentValue(E sender, ArgumentKey<T> key, T defaultValue) {
        if (!hasArgumentValue(sender, key))
            return defaultValue;
        return getArgumentValue(sender, key);
    }

    /**
     * For a -- single or multiple -- String argument, allow to use separators (in fact, any argument will be considered as String,
     * separators won't be any problem anymore).
     */
    protected final void allowLastArgumentToContainsSpaces() {
        this.arguments.allowLastArgumentToContainsSpaces();
    }

    // Auto completion ----------------------------

    public final Command<E> addAutoCompleteValueArg(String argumentName, String value) {
        arguments.addAutoCompleteValueArg(argumentName, value);
        return this;
    }

    public final Command<E> addAutoCompleteValuesArg(String argumentName, Collection<String> values) {
        arguments.addAutoCompleteValuesArg(argumentName, values);
        return this;
    }

    public final Command<E> addAutoCompleteValuesArg(String argumentName, String... values) {
        arguments.addAutoCompleteValuesArg(argumentName, Arrays.asList(values));
        return this;
    }

    public final Command<E> addAutoCompleteValuesArg(String argumentName, AutoCompletor autoCompletor) {
        arguments.addAutoCompleteValuesArg(argumentName, autoCompletor.getAutoCompleteValues());
        return this;
    }

    public final Command<E> setAutoCompleteValuesArg(String argumentName, Collection<String> values) {
        arguments.clearAutoCompleteValues(argumentName);
        arguments.addAutoCompleteValuesArg(argumentName, values);
        return this;
    }

    public final Command<E> setAutoCompleteValuesArg(String argumentName, String... values) {
        arguments.clearAutoCompleteValues(argumentName);
        arguments.addAutoCompleteValuesArg(argumentName, Arrays.asList(values));
        return this;
    }

    public final <T extends Enum<T>> Command<E> setAutoCompleteValuesArg(String argumentName, AutoCompletor autoCompletor) {
        arguments.clearAutoCompleteValues(argumentName);
        arguments.addAutoCompleteValuesArg(argumentName, autoCompletor.getAutoCompleteValues());
        return this;
    }

    public final void clearAutoCompleteValues(String argumentName) {
        this.arguments.clearAutoCompleteValues(argumentName);
    }

    /**
     * Depth first: the first sub command with a non-empty list for this name wins over this
     * command's own argument.
     */
    public final List<String> getAutoCompleteValues(String argumentName) {
        // Looking in the sub commands
        for (Command<?> subCommand : subCommands) {
            List<String> autoCompleteValues = subCommand.getAutoCompleteValues(argumentName);
            if (!autoCompleteValues.isEmpty())
                return autoCompleteValues;
        }

        // Nothing found in sub command, looking at the current command argument
        return arguments.getAutoCompleteValues(argumentName);
    }

    private Set<ArgumentBase<?, ?, E>> getUnspecifiedFlags(ArgumentsSnapshot snapshot) {
        return this.arguments.getUnspecifiedFlags(snapshot);
    }

    protected final List<String> innerGenericReloadAutoCompleteValues(CommandSender rawSender, String[] args) {
        if (!isSenderClassValid(rawSender))
            return new ArrayList<>();
        E sender = (E) rawSender;

        return innerReloadAutoCompleteValues(sender, args);
    }

    protected final List<String> innerReloadAutoCompleteValues(E sender, String[] args) {
        // With no arguments at all nothing is proposed, so the flag completion at the end never
        // sees an empty array.
        if (args.length == 0)
            return new ArrayList<>();

        // Find the corresponding subCommand if exist
        String subCommandName = args[0];

        for (Command<?> subCommand : subCommands) {
            if (subCommand.match(subCommandName)) {

                // Sending the remaining arguments
                String[] shiftedArgs;
                if (args.length - 1 > 0) {
                    shiftedArgs = new String[args.length - 1];
                    for (int i = 0; i < args.length - 1; i++)
                        shiftedArgs[i] = args[i + 1];
                } else
                    shiftedArgs = new String[0];

                // Executing subCommand
                return ((Command) subCommand).innerReloadAutoCompleteValues(sender, shiftedArgs);
            }
        }

        // Check if there are custom delimiters for the arguments
        if (this.argumentParseContext.hasCustomDelimiters()) {
            args = translateCommandlineWithCustomDelimiters(args);
        }

        // This parse replaces the sender's stored snapshot, so completion and execution share the
        // same per-sender slot.
        ArgumentsParseResult<E> parseResult = pushArguments(sender, args);
        ArgumentsSnapshot<E> argumentsSnapshot = parseResult.getArgumentsSnapshot();
        ArgumentParseErrorType errorType = parseResult.getErrorType();
        boolean hasError = parseResult.hasError();
        ArgumentBase<?, ?, E> currentArgument = parseResult.getCurrentArgument();

        if (hasError) {
            ArgumentBase<?, ?, E> argumentInError = parseResult.getArgumentInError();

            if (errorType.equals(ArgumentParseErrorType.TOO_MUCH_ARGUMENTS)) {
                // TODO factorize this part
                // TODO ne considerer que les flags qui ont une valeur ?
                Set<ArgumentBase<?, ?, E>> unspecifiedFlags = getUnspecifiedFlags(argumentsSnapshot);
                // With surplus arguments, the remaining flags are proposed; the tilde-wrapped text
                // is shown as a hint rather than a usable value.
                if (unspecifiedFlags.isEmpty())
                    return Arrays.asList("~Too much arguments~");
                return unspecifiedFlags.stream()
                        .map(ArgumentBase::format)
                        .collect(Collectors.toList());
            }

            if (argumentInError != null && errorType.equals(ArgumentParseErrorType.SINGLETION_MULTIPLE_ASSIGNEMENT)) {
                return Arrays.asList(String.format("~%s already specified~", argumentInError.format()));
            }

            if (currentArgument != null && argumentInError != null) {
                String currentArgumentLabel = currentArgument.getLabel();
                if (argumentsSnapshot.hasValue(currentArgumentLabel)) {
                    String currentFilledValue = argumentsSnapshot.getRawValue(currentArgumentLabel);
                    // A value starting with the flag prefix in a positional slot means the user is
                    // typing a flag, so flag names matching the partial text are proposed instead.
                    if (ArgumentFlag.isFlag(currentFilledValue)) {
                        String flagName = ArgumentFlag.removeFlagPrefix(currentFilledValue);
                        // TODO factorize this part
                        // TODO ne considerer que les flags qui ont une valeur ?
                        Set<ArgumentBase<?, ?, E>> unspecifiedFlags = getUnspecifiedFlags(argumentsSnapshot);
                        return unspecifiedFlags.stream()
                                .filter(flag -> flag.getLabel().startsWith(flagName))
                                .map(ArgumentBase::format)
                                .collect(Collectors.toList());
                    }
                }

                // An error in an earlier argument is reported rather than completing the current
                // one.
                if (!currentArgument.equals(argumentInError)) {
                    return Arrays.asList(String.format("~Error in %s~", argumentInError.format()));
                } else {
                    if (parseResult.hasEditionMessage(currentArgument)) {
                        String editionMessage = parseResult.getEditionMessage(currentArgument);
                        List<String> values = new ArrayList<>();

                        if (!editionMessage.isEmpty()) {
                            values.add(editionMessage);
                        }

                        String input = parseResult.getRawValues(currentArgument);
                        // Values containing the typed text are kept, and because sorting is stable
                        // and ascending, values starting with it are placed after those that only
                        // contain it.
                        List<String> autoCompletionValues = parseResult.getAutoCompletionValues(currentArgument).stream()
                                .filter(s -> s.contains(input))
                                .sorted(Comparator.comparingInt(o -> o.startsWith(input) ? 1 : 0))
                                .collect(Collectors.toList());

                        values.addAll(autoCompletionValues);
                        return values;
                    } else {
                        String argumentValueInError = parseResult.getArgumentValueInError();

                        if (parseResult.isErrorMessageForced(currentArgument)
                                || (argumentValueInError != null && !argumentValueInError.isEmpty())) {
                            // The message is used as a format with the formatted argument as its
                            // single parameter, for example "%s error" becomes "<label> error".
                            String errorMessageFormat = parseResult.getErrorMessage(currentArgument).orElse("%s error");
                            String errorMessage = String.format(errorMessageFormat, currentArgument.format());
                            return Arrays.asList(errorMessage);
                        }
                    }
                }
            }
        }

        // If the argument is flag, it will return the flags of the command
        if (currentArgument != null) {
            String currentArgumentLabel = currentArgument.getLabel();
            if (argumentsSnapshot.hasValue(currentArgumentLabel)) {
                String currentFilledValue = argumentsSnapshot.getRawValue(currentArgumentLabel);
                if (ArgumentFlag.isFlag(currentFilledValue)) {
                    String flagName = ArgumentFlag.removeFlagPrefix(currentFilledValue);
                    // TODO factorize this part
                    // TODO ne considerer que les flags qui ont une valeur ?
                    Set<ArgumentBase<?, ?, E>> unspecifiedFlags = getUnspecifiedFlags(argumentsSnapshot);
                    return unspecifiedFlags.stream()
                            .filter(flag -> flag.getLabel().startsWith(flagName))
                            .map(ArgumentBase::format)
                            .collect(Collectors.toList());
                }
            } else if (!currentArgument.isRequired()) {
                // An optional argument with no value yet shows its default completion value
                // instead of the registered list.
                return Arrays.asList(currentArgument.getDefaultAutoCompleteValue());
            }
        }

        // The snapshot is stored before reloadAutoCompleteValues so an override can read already
        // parsed arguments for this sender.
        registerSenderSnapshot(sender, argumentsSnapshot);

        if (currentArgument != null) {
            if (currentArgument.canReloadAutoCompleteValues()) {
                reloadAutoCompleteValues(sender, args, currentArgument.getLabel());
            }
            return getAutoCompleteValues(currentArgument.getLabel());
        }

        // All previous parsed arguments have been specified, lets complete the flag name (or propose all flags)
        // TODO factorise with previous block
        String currentFilledValue = args[args.length - 1];
        String flagName = ArgumentFlag.removeFlagPrefix(currentFilledValue);
        // TODO factorize this part
        // TODO ne considerer que les flags qui ont une valeur ?
        Set<ArgumentBase<?, ?, E>> unspecifiedFlags = getUnspecifiedFlags(argumentsSnapshot);
        return unspecifiedFlags.stream()
                .filter(flag -> flag.getLabel().startsWith(flagName))
                .map(ArgumentBase::format)
                .collect(Collectors.toList());

    }

    /**
     * Hook called during completion for arguments that allow reloading; the default does nothing.
     */
    public void reloadAutoCompleteValues(E executor, String[] args, String currentArgumentName) {

    }

    //---------------------------------------------------------------------------------------------------------------------------

    public final boolean match(String nameOrAlias) {
        if (this.name.equalsIgnoreCase(nameOrAlias))
            return true;

        for (int i = 0; i < this.aliases.length; i++) {
            if (this.aliases[i].equalsIgnoreCase(nameOrAlias))
                return true;
        }

        return false;
    }

    /**
     * Two commands collide when this command matches the other's name or any of its aliases,
     * ignoring case.
     */
    public final boolean match(Command<?> command) {

        if (match(command.getName()))
            return true;

        for (String alias : command.getAliases()) {
            if (match(alias))
                return true;
        }

        return false;
    }

    protected void setPermission(String permission) {
        this.hasPermission = true;
        this.permission = permission;
    }

    protected void setOp() {
        this.isOp = true;
    }

    public final String getName() {
        return name;
    }

    protected final String[] getAliases() {
        return aliases;
    }

    public final <T extends E> void registerSubCommand(Command<T> command) {
        // Sub command names and aliases must be unique within a parent, otherwise the lookup in
        // call would only ever reach the first one.
        if (this.subCommands.stream().anyMatch(c -> c.match(command)))
            throw new IllegalStateException(String.format("There is already a sub command called '%s' in the command '%s'", command.getName(), getName()));

        this.subCommands.add(command);
        command.parentCommand = this;

        // Adding auto completion value
        if (this.arguments.size() <= 0)
            addArgument(command.getName());
        else
            this.arguments.rename(0, this.arguments.getLabel(0) + "|" + command.getName());
        this.arguments.addAutoCompleteValue(0, command.getName());
    }

    protected final Optional<Command> getParentCommand() {
        return Optional.ofNullable(this.parentCommand);
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof Command))
            return false;

        Command<E> command = (Command<E>) o;
        // Equal names, ignoring case, are enough; otherwise equality requires every alias of this
        // command to appear among the other's aliases.
        if (this.name.equalsIgnoreCase(command.name))
            return true;

        // Without aliases on either side, commands with different names are never equal.
        if (this.aliases.length == 0 || command.aliases.length == 0)
            return false;

        for (int i = 0; i < this.aliases.length; i++) {
            boolean found = false;

            for (int j = 0; j < command.aliases.length; j++) {
                if (this.aliases[i].equalsIgnoreCase(command.aliases[j])) {
                    found = true;
                    break;
                }
            }

            if (!found)
                return false;
        }

        return true;
    }
}
