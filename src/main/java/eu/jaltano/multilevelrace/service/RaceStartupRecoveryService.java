package eu.jaltano.multilevelrace.service;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.common.logger.Logger;
import eu.jaltano.multilevelrace.Build;
import eu.jaltano.multilevelrace.manager.CopyRuntime;
import eu.jaltano.multilevelrace.manager.RaceManager;
import eu.jaltano.multilevelrace.repository.RaceBuildRepository;
import eu.jaltano.multilevelrace.repository.RaceRunRepository;
import eu.jaltano.multilevelrace.visualization.ExitTeleporterDisplayService;

import java.util.logging.Level;

/**
 * Coordinates the startup recovery of the multi-level race component.
 *
 * <p>Runs synchronously and in a fixed order:</p>
 * <ol>
 *   <li>Clear every build lock.</li>
 *   <li>Demote builds left in an in-progress state.</li>
 *   <li>Cancel every run still marked running.</li>
 *   <li>Rebuild the {@link RaceManager} RAM state from the database.</li>
 *   <li>Open the SAS door of every copy.</li>
 *   <li>Respawn the exit-teleporter displays.</li>
 * </ol>
 */
public final class RaceStartupRecoveryService {

    private static RaceStartupRecoveryService INSTANCE;

    private RaceStartupRecoveryService() {
    }

    public static RaceStartupRecoveryService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new RaceStartupRecoveryService();
        }
        return INSTANCE;
    }

    /**
     * Runs the full recovery sequence.
     */
    public void runRecovery() {
        Logger logger = JaltaNoPlugin.getInstance().getJaltaNoLogger();
        logger.log(Level.INFO, "Multi-level race startup recovery: starting.");

        // Locks are cleared first. Any lock that survived a restart was left behind by a process
        // that no longer exists.
        RaceBuildRepository.clearAllLocks();
        RaceBuildRepository.demoteInProgressStates();

        long nowMs = System.currentTimeMillis();
        // Every run still RUNNING is cancelled before RAM is rebuilt, so populateFromDatabase
        // never loads a run left over from before the restart.
        RaceRunRepository.cancelAllRunningAtStartup(nowMs);

        RaceManager.getInstance().populateFromDatabase();
        // The cancelled groups left their copies' SAS doors closed; they are opened as the stop does.
        for (Build build : RaceManager.getInstance().findAll()) {
            for (CopyRuntime copy : RaceManager.getInstance().getRuntime(build.getId()).getCopies().values()) {
                SasDoorHelper.setSasDoorOpen(copy.sasDoor(), true);
            }
        }
        // The displays are respawned last, after RAM has been repopulated from the database.
        ExitTeleporterDisplayService.getInstance().respawnAll();

        logger.log(Level.INFO, "Multi-level race startup recovery: done.");
    }

}
