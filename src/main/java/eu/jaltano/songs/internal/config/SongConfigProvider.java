/*
 * Reads the activation flag and the sound category from the plugin configuration into fields, once
 * at construction and again on each reload; the getters return these cached values between
 * reloads.
 */
package eu.jaltano.songs.internal.config;

import com.xxmicloxx.NoteBlockAPI.model.SoundCategory;

import eu.jaltano.JaltaNoPlugin;

import org.bukkit.configuration.file.FileConfiguration;

public class SongConfigProvider {
    
    private static final String SONGS_ACTIVATED_CONFIG_PATH = "music_blocks";
    private static final String SOUND_CATEGORY_CONFIG_PATH = "music_blocks_sound_category";
    
    private boolean songsActivated;
    private SoundCategory soundCategory;
    
    public SongConfigProvider() {
        loadConfigVariables();
    }

    public void reload() {
        loadConfigVariables();
    }

    private void loadConfigVariables() {
        FileConfiguration config = JaltaNoPlugin.getInstance().getConfig();
        // A missing key counts as activated.
        songsActivated = config.getBoolean(SONGS_ACTIVATED_CONFIG_PATH, true);
        // A missing key falls back to MASTER; a value that is not an exact enum constant name
        // makes valueOf throw IllegalArgumentException.
        soundCategory = SoundCategory.valueOf(config.getString(SOUND_CATEGORY_CONFIG_PATH, SoundCategory.MASTER.name()));
    }

    public boolean isSongsActivated() {
        return songsActivated;
    }

    public SoundCategory getSoundCategory() {
        return soundCategory;
    }

}
