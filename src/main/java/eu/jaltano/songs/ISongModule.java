package eu.jaltano.songs;

import eu.jaltano.songs.internal.exception.SongNotFoundException;

import org.bukkit.entity.Player;

/**
 * Entry point to the music feature. Callers get it through SongModuleProvider, which hands it out
 * only while the feature is activated in the config.
 */
public interface ISongModule {

    // Module management methods
    
    /**
     * Reload the module (for example when the plugin's configuration is reloaded).
     * May recreate some internal resources or stop some tasks.
     * After calling this method, the module is in a usable state.
     */
    void reload();

    /**
     * @return true if the module is activated in the config
     */
    boolean isActivated();

    // Songs management methods
    
    /**
     * Notify the song module thats a player has left his current Area.
     * This allows the module to adapt its playback behavior.
     * 
     * @param p the player that has just left his Area
     */
    void onPlayerLeftArea(Player p);
    
    /**
     * Notify the song module that the song manager has reached its end.
     * This allows the module to adapt its playback behavior.
     * 
     * @param p the player whose song manager has reached its end
     */
    void onSongEnd(Player p);

    /**
     * Get the index corresponding to this song file name.
     * Under the hood, it is the index of the file in the sounds directory.
     * 
     * @param songFileName the song to get the index of. For example: doom
     * @return the index corresponding to the song file
     * @throws SongNotFoundException the song does not exist in the directory
     */
    int getIndex(String songFileName) throws SongNotFoundException;

    /**
     * Get the index previous to the one given in parameter in the sounds directory list.
     * The returned index cannot be outside those bounds.
     * Thus, if index is after the last index, the returned index is equal to the last index.
     * 
     * @param index the index to get the previous index of
     * @return the index previous but within the bounds of the sounds directory list
     */
    int getPrevIndex(int index);

    /**
     * Get the index next to the one given in parameter in the sounds directory list.
     * The returned index cannot be outside those bounds.
     * Thus, if index is after the last index, the returned index is equal to the first index.
     * 
     * @param index the index to get the next index of
     * @return the index after but within the bounds of the sounds directory list
     */
    int getNextIndex(int index);

    
    /**
     * Get the song's file name corresponding to the given index.
     * 
     * @param newIndex the index to get the song's file name of
     * @return the song's file name. For example: doom
     * @throws SongNotFoundException the song does not exist at the given index in the directory
     */
    String getSongFileName(int newIndex) throws SongNotFoundException;
    
    /**
     * Display a scoreboard to the given player showing a preview of the selected music to play.
     * 
     * @param newIndex the index in the songs list of the music to display in the scoreboard
     * @param player the player to display the scoreboard to
     */
    void showScoreboard(int newIndex, Player player);

    /**
     * Start a task to slowly lower a player's music's volume to zero. 
     * The task ends by itself when the volume reaches zero or the maximum duration is over.
     * 
     * @param p the player to lower the music volume of
     * @param maximumFadeOutDurationTicks the maximum duration of the fade in ticks before completely stopping the sound
     */
    void fadeOut(Player p, int maximumFadeOutDurationTicks);

    /**
     * Start a song with the given parameters for the given player.
     * 
     * @param player the player to play the song for
     * @param songFileName the name of the song's file. For example: doom
     * @param loop should the song loop? (after a song ends, start it again)
     * @param stopWhenPlayerLeftArea should the song automatically stop when player's location is out of his associated area?
     * @throws SongNotFoundException the song does not exist in the directory
     */
    void startSong(Player player, String songFileName, boolean loop, boolean stopWhenPlayerLeftArea) throws SongNotFoundException;

    /**
     * If the player's song manager currently has scheduled to play a new song,
     * this will immediately update the options so that the new values are used
     * when the scheduled song starts.
     * 
     * @param player the player to play the song for
     * @param songFileName the name of the song's file. For example: doom
     * @param loop should the song loop? (after a song ends, start it again)
     * @param stopWhenPlayerLeftArea should the song automatically stop when player's location is out of his associated area?
     */
    void propagateOptions(Player player, String songFileName, boolean loop, boolean stopWhenPlayerLeftArea);

}
