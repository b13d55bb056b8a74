/*
 * Reads and writes player language data as the JSON file "_players.json" in a "lang" folder under
 * the plugin's data folder, delegating the JSON work to the given JsonManager. Both
 * savePlayersData and getPlayersData resolve the file through getPlayersDataFile, which creates
 * the folder first if needed. A failed write is rethrown as an unchecked exception. A missing or
 * unreadable file on load gives an empty PlayersData instead, so callers always receive a usable
 * object.
 */
package fr.belbelia.translationlib.player.json;

import fr.belbelia.jsonlib.JsonManager;
import fr.belbelia.translationlib.player.json.data.PlayersData;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;

import org.bukkit.plugin.java.JavaPlugin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayersLangFileManager {

    private static final Logger log = LoggerFactory.getLogger(PlayersLangFileManager.class);

    public static final String PLAYERS_DATA_FILE_NAME_NO_EXT = "_players";
    public static final String PLAYERS_DATA_FILE_NAME = PLAYERS_DATA_FILE_NAME_NO_EXT + ".json";
    private final String userLanguagesDirectoryPath;
    private final JsonManager jsonManager;
    private final String pluginName;

    public PlayersLangFileManager(JavaPlugin plugin, JsonManager jsonManager) {
        this.jsonManager = jsonManager;
        this.pluginName = plugin.getName();
        // Built once here: the data folder's absolute path plus the platform separator and "lang".
        this.userLanguagesDirectoryPath = plugin.getDataFolder().getAbsolutePath() + File.separator + "lang";
    }

    public void savePlayersData(PlayersData playersData) {
        File playersDataFile = getPlayersDataFile();
        try {
            jsonManager.serialize(
                    playersData,
                    PlayersData.class,
                    playersDataFile
            );
        } catch (IOException e) {
            // The IOException is kept as the cause, and the message names both the plugin and the
            // absolute file path.
            throw new IllegalStateException(
                    String.format(
                            "[TranslationLib] [%s] Failed to save players language data to '%s'. Please check that the server has write permissions to this file.",
                            pluginName,
                            playersDataFile.getAbsolutePath()
                    ),
                    e
            );
        }
    }

    public PlayersData getPlayersData() {
        File playersDataFile = getPlayersDataFile();
        // A path that exists but is a directory is treated like a missing file and falls through
        // to the empty result.
        if (playersDataFile.exists() && playersDataFile.isFile()) {
            try {
                return jsonManager.deserialize(
                        playersDataFile,
                        PlayersData.class
                );
            } catch (Exception e) {
                // SLF4J fills the three placeholders with the plugin name, path and message, and
                // treats the trailing exception argument as a throwable, so its stack trace is
                // logged too.
                log.error(
                        "[TranslationLib] [{}] Failed to parse players language data from '{}'. "
                                + "The file may be corrupted or contain invalid JSON. "
                                + "The file will be ignored and players will be assigned the default language. "
                                + "Cause: {}",
                        pluginName,
                        playersDataFile.getAbsolutePath(),
                        e.getMessage(),
                        e
                );
                // A new HashSet is returned here and below, so callers can add entries to the
                // result.
                return new PlayersData(new HashSet<>());
            }
        }
        return new PlayersData(new HashSet<>());
    }

    private File getPlayersDataFile() {
        File userLanguagesDirectory = new File(userLanguagesDirectoryPath);
        if (!userLanguagesDirectory.exists() || !userLanguagesDirectory.isDirectory()) {
            // Runs on both load and save, and also creates any missing parent folders.
            userLanguagesDirectory.mkdirs();
        }
        return new File(userLanguagesDirectory, PLAYERS_DATA_FILE_NAME);
    }
}
