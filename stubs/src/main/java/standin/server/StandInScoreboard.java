// Stand-in Paper server: a scoreboard, its objectives and their scores, and the sidebar it shows.
package standin.server;

import java.util.Comparator;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;

/**
 * Objectives by name; at most one is shown in each display slot.
 */
public class StandInScoreboard implements Scoreboard {

    private final Map<String, StandInObjective> objectives = new ConcurrentHashMap<>();

    @Override
    public Objective registerNewObjective(String name, String criteria) {
        return registerNewObjective(name, criteria, name);
    }

    /**
     * @throws IllegalArgumentException if an objective has that name already, or the name is longer than 32000
     */
    @Override
    public Objective registerNewObjective(String name, String criteria, String displayName) {
        if (name.length() > Short.MAX_VALUE) {
            throw new IllegalArgumentException("The name '" + name + "' is longer than the limit of 32767 characters");
        }
        StandInObjective objective = new StandInObjective(this, name, criteria, displayName);
        if (objectives.putIfAbsent(name, objective) != null) {
            throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
        }
        return objective;
    }

    /**
     * Takes the slot from the objective that had it.
     */
    void clearSlot(DisplaySlot slot, StandInObjective except) {
        objectives.values().stream().filter(o -> o != except && o.slot == slot).forEach(o -> o.slot = null);
    }

    /**
     * @return the sidebar as the player sees it: the title, then the lines from the highest score down
     */
    Optional<String> sidebar() {
        return objectives.values().stream().filter(o -> o.slot == DisplaySlot.SIDEBAR).findFirst()
                .map(o -> Output.plain(o.displayName) + " [" + o.scores.entrySet().stream()
                        .sorted(Map.Entry.<String, StandInObjective.StandInScore>comparingByValue(
                                Comparator.comparingInt(s -> -s.value)))
                        .map(e -> Output.plain(e.getKey()) + " " + e.getValue().value)
                        .collect(Collectors.joining("; ")) + "]");
    }

    /**
     * An objective: a titled list of scores.
     */
    static final class StandInObjective implements Objective {

        private final StandInScoreboard board;
        private final String name;
        private final String criteria;
        private final Map<String, StandInScore> scores = new ConcurrentHashMap<>();
        private volatile String displayName;
        private volatile DisplaySlot slot;

        StandInObjective(StandInScoreboard board, String name, String criteria, String displayName) {
            this.board = board;
            this.name = name;
            this.criteria = criteria;
            this.displayName = displayName;
        }

        /**
         * @return the objective's name
         */
        public String getName() {
            return name;
        }

        /**
         * @return what updates its scores
         */
        public String getCriteria() {
            return criteria;
        }

        @Override
        public Score getScore(String entry) {
            return scores.computeIfAbsent(entry, e -> new StandInScore());
        }

        @Override
        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        @Override
        public void setDisplaySlot(DisplaySlot slot) {
            if (slot != null) {
                board.clearSlot(slot, this);
            }
            this.slot = slot;
        }

        /**
         * A line's score.
         */
        static final class StandInScore implements Score {

            private volatile int value;

            @Override
            public void setScore(int score) {
                this.value = score;
            }

            /**
             * @return the value
             */
            public int getScore() {
                return value;
            }
        }
    }
}
