// Stand-in Paper server: makes scoreboards and keeps the main one.
package standin.server;

import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * The server's scoreboards: the main one every player starts with, and new ones on demand.
 */
public class StandInScoreboardManager implements ScoreboardManager {

    private final StandInScoreboard main = new StandInScoreboard();

    @Override
    public Scoreboard getNewScoreboard() {
        return new StandInScoreboard();
    }

    @Override
    public Scoreboard getMainScoreboard() {
        return main;
    }
}
