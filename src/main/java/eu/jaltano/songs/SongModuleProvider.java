package eu.jaltano.songs;

import eu.jaltano.songs.internal.SongModule;

import java.util.Optional;

/**
 * Lazily created singleton. The first getInstance call builds the SongModule, which reads the
 * config at that moment.
 */
public class SongModuleProvider {
    
    private static SongModuleProvider instance;
    
    private final SongModule songModule;
    
    private SongModuleProvider() {
        songModule = new SongModule();
    }
    
    public static SongModuleProvider getInstance() {
        // Not synchronized, so the first call is expected to come from a single thread.
        if(instance == null)
        {
            instance = new SongModuleProvider();
        }
        return instance;
    }
    
    /**
     * @return the module object if the module is available
     */
    public Optional<ISongModule> getSongModule() {
        // The module object always exists, but it is exposed only while activated. When the config
        // turns the feature off, callers get empty rather than a module whose managers may never
        // have been built.
        if(isAvailable()) {
            return Optional.of(songModule);
        }
        return Optional.empty();
    }

    /**
     * Calls the reload method of the module
     */
    public void reload() {
        songModule.reload();
    }

    /**
     * A module is available if it is activated in the config
     * 
     * @return true if the module is activated in the config
     */
    public boolean isAvailable() {
        return songModule.isActivated();
    }
}
