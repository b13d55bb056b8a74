/*
 * Supplies tab-completion lists for the race commands. Each provider queries the BuildService
 * singleton afresh on every completion request and returns build names in the order findAll yields
 * them. Most providers filter builds by BuildState through the shared namesForStates helper. The
 * running list instead asks the service, build by build, whether a run is active, and the level
 * list comes from the area schematic controller. The typed input is never read, so every provider
 * returns its full list and leaves matching to the library.
 */
package eu.jaltano.multilevelrace.command;

import eu.jaltano.area.schematic.controller.AreaSchematicController;
import eu.jaltano.lib.cloud.suggestion.SuggestionProvider;
import eu.jaltano.multilevelrace.Build;
import eu.jaltano.multilevelrace.BuildState;
import eu.jaltano.multilevelrace.service.BuildService;

import java.util.EnumSet;
import java.util.List;

import org.bukkit.command.CommandSender;

/**
 * Holds only static providers, and the private constructor stops it from being instantiated.
 */
public final class RaceCommandSuggestions {

    private RaceCommandSuggestions() {}

    /**
     * Returns the names of all builds whose state is among the given states; the result is always
     * a fresh list built from the current findAll contents.
     */
    private static List<String> namesForStates(BuildState... states) {
        // Collects the wanted states into an EnumSet for membership tests, so a state that is
        // repeated counts once, and a call with no states yields an empty list.
        EnumSet<BuildState> set = EnumSet.noneOf(BuildState.class);
        for (BuildState s : states) set.add(s);
        // Keeps a build only if its state is in the set: namesForStates(GENERATED, COMPLETE)
        // returns the builds in either state and skips the DRAFT ones.
        return BuildService.getInstance().findAll().stream()
            .filter(b -> set.contains(b.getState()))
            .map(Build::getName)
            .toList();
    }

    /** All build names — for commands that operate across all states. */
    public static final SuggestionProvider<CommandSender> ALL_BUILD_NAMES =
        SuggestionProvider.blockingStrings((ctx, input) ->
            BuildService.getInstance().findAll().stream().map(Build::getName).toList()
        );

    /** Builds that can be started or teleported to (GENERATED or COMPLETE). */
    public static final SuggestionProvider<CommandSender> RUNNABLE_BUILD_NAMES =
        SuggestionProvider.blockingStrings((ctx, input) ->
            namesForStates(BuildState.GENERATED, BuildState.COMPLETE)
        );

    /** Builds that currently have an active run. */
    public static final SuggestionProvider<CommandSender> RUNNING_BUILD_NAMES =
        SuggestionProvider.blockingStrings((ctx, input) ->
            BuildService.getInstance().findAll().stream()
                .filter(b -> b.getId() != null
                    && BuildService.getInstance().hasActiveRun(b.getId()))
                .map(Build::getName)
                .toList()
        );

    /** Builds in DRAFT state. */
    public static final SuggestionProvider<CommandSender> DRAFT_BUILD_NAMES =
        SuggestionProvider.blockingStrings((ctx, input) ->
            namesForStates(BuildState.DRAFT)
        );

    /** Builds in GENERATED state — for `continue`. */
    public static final SuggestionProvider<CommandSender> GENERATED_BUILD_NAMES =
        SuggestionProvider.blockingStrings((ctx, input) ->
            namesForStates(BuildState.GENERATED)
        );

    /** Always empty — for trailing-confirmation slots. */
    public static final SuggestionProvider<CommandSender> NO_SUGGESTIONS =
        SuggestionProvider.blockingStrings((ctx, input) -> java.util.List.of());

    /** Schematic names available online. */
    public static final SuggestionProvider<CommandSender> ONLINE_LEVEL_NAMES =
        SuggestionProvider.blockingStrings((ctx, input) ->
            AreaSchematicController.getAvailableOnlineSchematicSuggestions()
        );
}
