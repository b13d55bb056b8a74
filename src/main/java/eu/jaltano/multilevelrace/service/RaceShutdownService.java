package eu.jaltano.multilevelrace.service;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.multilevelrace.task.RaceSasTask;

import java.util.logging.Level;

/**
 * Orchestrates the plugin-disable teardown of the multi-level race:
 * stops the SAS task and restores every player's previous scoreboard.
 */
public final class RaceShutdownService {

    private static RaceShutdownService INSTANCE;

    private RaceShutdownService() {
    }

    public static RaceShutdownService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new RaceShutdownService();
        }
        return INSTANCE;
    }

    public void runShutdown() {
        JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.INFO,
                "Multi-level race shutdown: cancelling SAS task and restoring scoreboards.");
        // The SAS task is stopped before the scoreboards are restored. This keeps a final tick
        // from writing to a board that has already been restored.
        RaceSasTask.getInstance().stop();
        ScoreboardService.getInstance().restoreAllOnDisable();
    }
}
