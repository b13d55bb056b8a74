/*
 * Shows a player a temporary sidebar listing the songs around a chosen index, then puts back the
 * scoreboard the player had before. showScoreboard builds a new scoreboard with buildScoreboard,
 * sets it, and starts a delayed hide task, cancelling any earlier task for that player so only the
 * latest showing counts. The player's first pre-showing scoreboard is kept in playerScoreboard and
 * restored by hideScoreboard. List size, page size, name width and separators are computed once in
 * init, and reload recomputes them after restoring every player with a pending hide.
 */
package eu.jaltano.songs.internal.ui.scoreboard;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.songs.internal.exception.SongNotFoundException;
import eu.jaltano.songs.internal.fileaccess.SongFileManager;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.jetbrains.annotations.NotNull;

public class SongsScoreboardManager {

    /**
     * Delay in server ticks given to runTaskLater; 100 ticks is five seconds at the normal 20
     * ticks per second.
     */
    private static final int SCOREBOARD_DISAPPEARING_DELAY = 100;

    // Scoreboard title
    private static final String SCOREBOARD_TITLE = ChatColor.MAGIC + "" + ChatColor.BLUE + "[" + ChatColor.AQUA + "] " + ChatColor.RESET + ChatColor.WHITE + ChatColor.BOLD + " Songs " + ChatColor.MAGIC + ChatColor.AQUA + "[" + ChatColor.BLUE + "] ";
    private SongFileManager songFileManager;
    /**
     * Scoreboard each player had before the first showing. It is written only when absent and
     * never removed by hideScoreboard, so later showings keep restoring that same board.
     */
    private HashMap<UUID, Scoreboard> playerScoreboard;
    /**
     * ID of the pending hide task for each player; the task removes its own entry when it runs.
     */
    private HashMap<UUID, Integer> playersScoreboardDisappearingTaskId;
    /**
     * Number of songs shown on each side of the current one, from getScoreboardPageSize.
     */
    private int scoreboardPageSize;
    /**
     * Cached by init. The wrap-around in buildScoreboard uses this value, so a change in the song
     * count takes effect there only after reload.
     */
    private int songsListSize;
    /**
     * Width that every entry and separator is cut or padded to, capped at 40 characters.
     */
    private int maxSongNameLength;
    private String upSeparator;
    private String downSeparator;

    public SongsScoreboardManager(SongFileManager songFileManager) {
        this.songFileManager = songFileManager;
        init();
    }

    public void reload() {
        // Players with a pending hide get their saved board back now, because the clear and init
        // below drop both the task IDs and the saved boards.
        playersScoreboardDisappearingTaskId.keySet().forEach(playerUUID -> {
            hideScoreboard(playerUUID);
        });

        playersScoreboardDisappearingTaskId.clear();
        init();
    }

    private void init() {
        this.playerScoreboard = new HashMap<>();
        this.playersScoreboardDisappearingTaskId = new HashMap<>();
        this.songsListSize = songFileManager.getNbSongs();
        scoreboardPageSize = getScoreboardPageSize();
        // For example, a longest file name of 55 gives a width of 40, and one of 12 gives 12.
        maxSongNameLength = Math.min(songFileManager.getMaxSongFileName(), 40);
        // Separators are built from maxSongNameLength, so this call must come after it is set.
        generateSeparators();
    }

    public void showScoreboard(int index, Player player) {
        // An index of -1, or any index past the end, falls back to the first song.
        if (index == -1 || index >= songFileManager.getNbSongs()) {
            index = 0;
        }
        try {
            Scoreboard sb = buildScoreboard(index, player);
            player.setScoreboard(sb);
            // Started only after the new board is set; the returned ID replaces any earlier one
            // for this player.
            Integer taskId = startScoreboardDisappearTask(player);
            playersScoreboardDisappearingTaskId.put(player.getUniqueId(), taskId);
        } catch (SongNotFoundException e) {
            // On failure nothing is shown and no hide task is started.
            JaltaNoPlugin.getInstance().getJaltaNoLogger().severe(e.getMessage(), e);
        }
    }

    @NotNull
    private Integer startScoreboardDisappearTask(Player player) {
        // Cancelling the earlier timer keeps the board up for the full delay after the latest
        // showing: showings at tick 0 and tick 60 hide at tick 160, not 100.
        Integer taskId = playersScoreboardDisappearingTaskId.get(player.getUniqueId());
        if (taskId != null) {
            Bukkit.getScheduler().cancelTask(taskId);
        }
        taskId = Bukkit.getScheduler().runTaskLater(JaltaNoPlugin.getInstance(), () -> {
            hideScoreboard(player.getUniqueId());
            // Removing the entry after hiding keeps reload from hiding this player again.
            playersScoreboardDisappearingTaskId.remove(player.getUniqueId());
        }, SCOREBOARD_DISAPPEARING_DELAY).getTaskId();
        return taskId;
    }

    private void hideScoreboard(UUID playerUUID) {
        Scoreboard prevScoreboard = playerScoreboard.get(playerUUID);
        // Offline players are skipped, and an online player with no saved board gets a new empty
        // scoreboard.
        Player player = Bukkit.getPlayer(playerUUID);
        if (player != null) {
            if (prevScoreboard == null) {
                player.setScoreboard(Bukkit.getScoreboardManager().getNewScoreboard());
            } else {
                player.setScoreboard(prevScoreboard);
            }
        }
    }

    @NotNull
    private Scoreboard buildScoreboard(int index, Player player) throws SongNotFoundException {
        Scoreboard sb = Bukkit.getScoreboardManager().getNewScoreboard();
        @SuppressWarnings("deprecation")
                // We use a dummy showcase scoreboard, it does not require to follow the game progress, it should not be counted
        Objective objective = sb.registerNewObjective("le_snd_sb" + index, "dummy");
        // Scores order the sidebar from highest to lowest. The current song gets 5, the songs
        // before it get 6, 7 and 8, and the songs after it get 4, 3 and 2, so earlier songs sit
        // above. With a page size of 3 the separators land at 9 and 1.
        int middleScoreValue = 5;
        int upIndex = index;
        int upScore = middleScoreValue;
        int downIndex = index;
        int downScore = middleScoreValue;
        // Add current song in the middle of the scoreboard
        objective.getScore("> " + ChatColor.GOLD + "" + ChatColor.BOLD + normalizeScoreName(songFileManager.getSongFileName(index))).setScore(middleScoreValue);
        // Songs above and below the current one, wrapping around the list
        for (int i = 0; i < scoreboardPageSize; i++) {
            upIndex--;
            upScore++;
            downIndex++;
            downScore--;

            // Both ends wrap: with 5 songs, index 0 and a page size of 2, the songs above are 4
            // and 3 and the songs below are 1 and 2.
            if (downIndex >= songsListSize) {
                downIndex = 0;
            }

            if (upIndex == -1) {
                upIndex = songsListSize - 1;
            }

            // Entries are keyed by their text, so two equal padded names would share one line; the
            // page size keeps each song to one appearance.
            objective.getScore(normalizeScoreName(songFileManager.getSongFileName(upIndex))).setScore(upScore);
            objective.getScore(normalizeScoreName(songFileManager.getSongFileName(downIndex))).setScore(downScore);
        }

        // Separators go one step beyond the outermost songs on each side.
        upScore++;
        downScore--;

        objective.getScore(upSeparator).setScore(upScore);
        objective.getScore(downSeparator).setScore(downScore);

        objective.setDisplayName(SCOREBOARD_TITLE);
        objective.setDisplaySlot(DisplaySlot.SIDEBAR);

        // Saved only the first time, and before the caller sets the new board, so it is the board
        // the player had before any showing.
        Scoreboard oldScoreboard = playerScoreboard.get(player.getUniqueId());
        if (oldScoreboard == null) {
            playerScoreboard.put(player.getUniqueId(), player.getScoreboard());
        }

        return sb;
    }

    /**
     * Cuts or right-pads to maxSongNameLength. With a width of 10, "abc" becomes "abc" plus 7
     * spaces.
     */
    private String normalizeScoreName(String scoreName) {
        int length = scoreName.length();
        if (length > maxSongNameLength) {
            return scoreName.substring(0, maxSongNameLength);
        } else {
            int nbCharToAdd = maxSongNameLength - length;
            StringBuilder sb = new StringBuilder(scoreName);
            sb.append(" ".repeat(nbCharToAdd));
            return sb.toString();
        }
    }

    /**
     * Both separators have exactly maxSongNameLength characters, like the padded names, and their
     * different characters keep them from being the same entry.
     */
    private void generateSeparators() {
        String upSeparatorChar = "=";
        StringBuilder upSB = new StringBuilder();
        String downSeparatorChar = "-";
        StringBuilder downSB = new StringBuilder();
        for (int i = 0; i < maxSongNameLength; i++) {
            downSB.append(downSeparatorChar);
            upSB.append(upSeparatorChar);
        }
        downSeparator = downSB.toString();
        upSeparator = upSB.toString();
    }

    /**
     * Keeps 2 × page size + 1 no larger than the song count, so no song is listed twice. Three or
     * 4 songs give 1, 5 or 6 give 2, and 7 or more give 3; with fewer than 3, only the current
     * song is shown.
     */
    private int getScoreboardPageSize() {
        if (songsListSize < 3) {
            return 0;
        } else if (songsListSize < 5) {
            return 1;
        } else if (songsListSize < 7) {
            return 2;
        }
        return 3;
    }
}
