/*
 * Implements the song interface by forwarding each call to one of three collaborators that init
 * builds together: a file manager for song names, indexes and cached songs, a runner manager that
 * loads songs through an async wrapper of that same file manager, and a scoreboard manager that
 * also reads it. The constructor reads the config once and builds the collaborators only when
 * songs are activated. reload rereads the config and builds them the first time activation
 * appears. Until then the collaborator fields stay null, so the forwarding methods rely on callers
 * checking isActivated first, as SongModuleProvider.getSongModule does.
 */
package eu.jaltano.songs.internal;

import eu.jaltano.songs.ISongModule;
import eu.jaltano.songs.internal.config.SongConfigProvider;
import eu.jaltano.songs.internal.exception.SongNotFoundException;
import eu.jaltano.songs.internal.fileaccess.AsyncSongFileManager;
import eu.jaltano.songs.internal.fileaccess.SongFileManager;
import eu.jaltano.songs.internal.songplayer.SongRunnerManager;
import eu.jaltano.songs.internal.ui.scoreboard.SongsScoreboardManager;

import org.bukkit.entity.Player;

public class SongModule implements ISongModule {

    private final SongConfigProvider songConfigProvider;
    private SongFileManager songFileManager;
    private SongRunnerManager songRunnerManager;
    private SongsScoreboardManager songsScoreboardManager;

    /**
     * Set by init so that reload builds the collaborators at most once; later reloads reuse them
     * and call their own reload instead.
     */
    private boolean loaded = false;
    
    public SongModule() {
        songConfigProvider = new SongConfigProvider();
        // When songs are off at startup nothing is built here; a later reload that finds them on
        // calls init.
        if (songConfigProvider.isSongsActivated()) {
            init();
        }
    }

    private void init() {
        songFileManager = new SongFileManager();
        // The wrapper shares this SongFileManager instance, so a reload of the song list is seen
        // by the runners and the scoreboard alike.
        AsyncSongFileManager asyncSongFileManager = new AsyncSongFileManager(songFileManager);
        songRunnerManager = new SongRunnerManager(asyncSongFileManager, songConfigProvider);
        songsScoreboardManager = new SongsScoreboardManager(songFileManager);
        loaded = true;
    }

    @Override
    public void reload() {
        // The config is reread first so the activation check below, and the sound category the
        // runners read later, use the new values.
        songConfigProvider.reload();
        // When the new config turns songs off, this branch is skipped and the existing
        // collaborators are left as they are.
        if (songConfigProvider.isSongsActivated()) {
            if (!loaded) { 
                init();
            }
            songFileManager.reload();
            songRunnerManager.reload();
            songsScoreboardManager.reload();
        }
    }

    public SongConfigProvider getSoundConfigProvider() {
        return songConfigProvider;
    }

    @Override
    public boolean isActivated() {
        return songConfigProvider.isSongsActivated();
    }

    @Override
    public void onPlayerLeftArea(Player p) {
        songRunnerManager.onPlayerLeftArea(p);
    }

    @Override
    public void onSongEnd(Player p) {
        songRunnerManager.onSongEnd(p);
    }

    @Override
    public int getIndex(String songFileName) throws SongNotFoundException {
        return songFileManager.getIndex(songFileName);
    }

    @Override
    public int getPrevIndex(int index) {
        return songFileManager.getPrevIndex(index);
    }

    @Override
    public int getNextIndex(int index) {
        return songFileManager.getNextIndex(index);
    }

    @Override
    public String getSongFileName(int newIndex) throws SongNotFoundException {
        return songFileManager.getSongFileName(newIndex);
    }

    @Override
    public void showScoreboard(int newIndex, Player player) {
        songsScoreboardManager.showScoreboard(newIndex, player);
    }

    @Override
    public void fadeOut(Player p, int maximumFadeOutDurationTicks) {
        songRunnerManager.fadeOut(p, maximumFadeOutDurationTicks);
    }

    @Override
    public void startSong(Player player, String songFileName, boolean loop, boolean stopWhenPlayerLeftArea) {
        songRunnerManager.startSong(player, songFileName, loop, stopWhenPlayerLeftArea);
    }

    @Override
    public void propagateOptions(Player player, String songFileName, boolean loop, boolean stopWhenPlayerLeftArea) {
        songRunnerManager.propagateOptions(player, songFileName, loop, stopWhenPlayerLeftArea);
    }

}
