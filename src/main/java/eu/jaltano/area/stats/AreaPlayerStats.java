package eu.jaltano.area.stats;

import java.time.Duration;

/**
 * Snapshot in-memory of the stats of a player for an area.
 *
 * @param recordDuration       best completion time
 * @param recordNbActions      fewest actions in a run
 * @param recordNbSteps        fewest steps in a run
 * @param recordNbBonus        record number of bonuses in a single run
 * @param nbVictories          number of victories
 * @param nbEntries            number of entries
 * @param totalTimeSpent       total time spent on this area
 * @param totalNbSteps         total number of steps accumulated
 * @param totalNbActions       total number of actions accumulated
 * @param firstRunWonDuration  duration of the first winning run
 * @param firstRunWonNbActions number of actions of the first winning run
 * @param firstRunWonNbSteps   number of steps of the first winning run
 * @param firstRunWonNbBonus   number of bonuses of the first winning run
 */
public record AreaPlayerStats(
        Duration recordDuration,
        int recordNbActions,
        int recordNbSteps,
        int recordNbBonus,
        int nbVictories,
        int nbEntries,
        Duration totalTimeSpent,
        int totalNbSteps,
        int totalNbActions,
        Duration firstRunWonDuration,
        int firstRunWonNbActions,
        int firstRunWonNbSteps,
        int firstRunWonNbBonus
) {
    /**
     * A player counts as having won once at least one victory is recorded; a count of zero means
     * no win.
     */
    public boolean hasWon() {
        return nbVictories > 0;
    }
}
