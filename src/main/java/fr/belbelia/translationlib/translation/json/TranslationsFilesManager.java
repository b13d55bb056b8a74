/*
 * Moves translation JSON files between disk, memory and the plugin jar. User files live in a lang
 * directory inside the plugin's data folder. getUserLanguageFiles deserializes every file there
 * except the legacy players file into a map keyed by relative path, and saveUserLanguageFiles
 * empties the directory and then writes a given map back. Developer defaults come from the jar
 * through getDevLanguageFiles, which keeps the JSON entries under lang/, drops empty ones with a
 * warning and strips the lang/ prefix from their keys. I/O, parse and delete failures are rethrown
 * as IllegalStateException with the path or plugin name.
 */
package fr.belbelia.translationlib.translation.json;

import fr.belbelia.jsonlib.JsonManager;
import fr.belbelia.jsonlib.jar.FileEntryPredicate;
import fr.belbelia.jsonlib.jar.JarEntryUtils;
import fr.belbelia.jsonlib.jar.JarFileUtils;
import fr.belbelia.translationlib.translation.json.data.DevLanguageFile;
import fr.belbelia.translationlib.translation.json.data.UserLanguageFile;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.plugin.java.JavaPlugin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TranslationsFilesManager {

    private static final Logger log = LoggerFactory.getLogger(TranslationsFilesManager.class);

    public static final String LANG_DIRECTORY = "lang";
    public static final String FILE_EXT = "json";
    public static final String LEGACY_PLAYERS_DATA_FILE_NAME = "_players.json";


    private final String userLanguagesDirectoryPath;
    private final JsonManager jsonManager;
    private final JavaPlugin plugin;

    public TranslationsFilesManager(JavaPlugin plugin, JsonManager jsonManager) {
        this.plugin = plugin;
        this.jsonManager = jsonManager;

        // Only the absolute path string is kept here; the directory itself is created lazily by
        // getUserLanguagesDirectory on each read or save.
        this.userLanguagesDirectoryPath = plugin.getDataFolder().getAbsolutePath() + File.separator + LANG_DIRECTORY;
    }

    /**
     * Retrieve the user language files data
     * @return a map with the file relative path as the key and the UserLanguageFile as the value
     */
    public Map<String, UserLanguageFile> getUserLanguageFiles() {

        File userLanguagesDirectory = getUserLanguagesDirectory();

        Map<String, UserLanguageFile> userLanguagesDataPerFileRelativePath;

        try {
            // The predicate skips any file whose path ends with the legacy players file name, so
            // old player data stored in this directory is never read as a language file.
            userLanguagesDataPerFileRelativePath = jsonManager.deserializeAllInDirectory(userLanguagesDirectory, UserLanguageFile.class, new FileEntryPredicate[]{(filePath, fileAttr) -> !filePath.endsWith(LEGACY_PLAYERS_DATA_FILE_NAME)});
        } catch (IOException e) {
            throw new IllegalStateException(String.format(
                    "[TranslationLib] Failed to read user translation files from directory '%s'. "
                            + "Please check that the directory exists and that the server has read permissions.",
                    userLanguagesDirectory.getAbsolutePath()
            ), e);
        } catch (Exception e) {
            // Any non-IO exception from deserialization is reported as malformed JSON. This clause
            // has to stay after the IOException one, because Java rejects a catch that an earlier
            // superclass catch makes unreachable.
            throw new IllegalStateException(String.format(
                    "[TranslationLib] Failed to parse user translation files from directory '%s' for plugin '%s'. "
                            + "One of the JSON files in this directory is malformed (invalid JSON syntax). "
                            + "Please check all JSON files in this directory for syntax errors "
                            + "(missing commas, unclosed brackets/braces, trailing commas, etc.). "
                            + "Cause: %s",
                    userLanguagesDirectory.getAbsolutePath(), plugin.getName(), e.getMessage()
            ), e);
        }

        return userLanguagesDataPerFileRelativePath;
    }

    public void saveUserLanguageFiles(Map<String, UserLanguageFile> userLanguagesDataPerFileRelativePath) {
        File userLanguagesDirectory = getUserLanguagesDirectory();
        // Clearing first removes files for entries that are no longer in the map. If serialization
        // then fails, the old files are already gone and the directory is left partly or fully
        // empty.
        clearUserTranslations();

        try {
            jsonManager.serializeAllInDirectory(userLanguagesDataPerFileRelativePath, userLanguagesDirectory, UserLanguageFile.class);
        } catch (IOException e) {
            throw new IllegalStateException(String.format(
                    "[TranslationLib] Failed to save user translation files to directory '%s' for plugin '%s'. "
                            + "Please check that the server has write permissions to this directory.",
                    userLanguagesDirectory.getAbsolutePath(), plugin.getName()
            ), e);
        }
    }

    /**
     * Fetching the default language files from the plugin
     *
     * @return A map with the relative file path as the key and its content as the value.
     */
    public Map<String, DevLanguageFile> getDevLanguageFiles() {

        Map<String, DevLanguageFile> rawResults;
        try {
            // Jar entries are preselected by the json extension and by having a lang parent
            // directory; the stream below narrows them further.
            rawResults = JarFileUtils.deserializeJarFiles(
                    plugin,
                    jsonManager,
                    DevLanguageFile.class,
                    JarEntryUtils.hasExtension(FILE_EXT),
                    JarEntryUtils.hasAtLeastOneParentDirectory(LANG_DIRECTORY));
        } catch (Exception e) {
            throw new IllegalStateException(String.format(
                    "[TranslationLib] Failed to parse developer translation files from the plugin jar of '%s'. "
                            + "One of the JSON files in the '%s/' resource directory inside the jar is malformed (invalid JSON syntax). "
                            + "Please verify all JSON files in src/main/resources/%s/ for syntax errors "
                            + "(missing commas, unclosed brackets/braces, trailing commas, etc.). "
                            + "Cause: %s",
                    plugin.getName(), LANG_DIRECTORY, LANG_DIRECTORY, e.getMessage()
            ), e);
        }

        // We only keep non-empty files under the lang directory, and remove the lang directory from the path.
        Map<String, DevLanguageFile> devLanguageFiles = new HashMap<>(rawResults.entrySet().stream()
                .filter(entry -> {
                    // Only entries starting with lang/ pass, which makes the later substring safe:
                    // lang/fr/messages.json becomes fr/messages.json. Distinct input keys stay
                    // distinct after this common prefix is removed, so toMap never meets a
                    // duplicate key.
                    if (entry.getKey().startsWith(LANG_DIRECTORY + "/")) {
                        // A null value is logged as an empty file and skipped, so callers never
                        // receive null entries.
                        if (entry.getValue() != null) {
                            return true;
                        } else {
                            log.warn("[TranslationLib] File '{}' is empty in plugin '{}' jar! Skipped. " +
                                             "Please contact the plugin developer to eventually fix this error.", entry.getKey(), plugin.getName());
                        }
                    }
                    return false;
                })
                .collect(Collectors.toMap(
                        entry -> entry.getKey().substring(LANG_DIRECTORY.length() + 1),
                        Map.Entry::getValue)));

        return devLanguageFiles;
    }

    /**
     * Retrieves the directory where the user language files are stored.
     *
     * @return the directory where the user language files are stored
     */
    private File getUserLanguagesDirectory() {
        // We get or create a new folder to contain the user's translation files
        File userLanguagesDirectory = new File(userLanguagesDirectoryPath);

        // Check if the directory exists and if it's a directory
        if (userLanguagesDirectory.exists() && userLanguagesDirectory.isDirectory()) {
            return userLanguagesDirectory;
        }

        // If the directory does not exist or if it's not a directory, create it
        if (userLanguagesDirectory.mkdirs()) {
            // mkdirs returns false when the path exists as a regular file or cannot be created,
            // and that case ends in the exception below.
            return userLanguagesDirectory;
        } else {
            // Throw exception if the directory was not created successfully
            throw new IllegalStateException(userLanguagesDirectoryPath + " directory could not be created.");
        }
    }

    private void clearUserTranslations() {
        try {
            // listFiles returns null when the directory is missing or is not a directory, and in
            // that case there is nothing to clear.
            File[] filesInUserLanguagesDirectory = new File(userLanguagesDirectoryPath).listFiles();

            // Recursive delete of all user files except _players.json
            if(filesInUserLanguagesDirectory != null) {
                for (File file : filesInUserLanguagesDirectory) {
                    // The legacy players file is spared only at the top level; a subdirectory is
                    // removed together with everything inside it.
                    if (file.isDirectory()) {
                        deleteFolderContent(file);
                    } else if (!file.getName().equals(LEGACY_PLAYERS_DATA_FILE_NAME)) {
                        deleteFile(file);
                    }
                }
            }
        } catch (Exception e) {
            // Deletion stops at the first failure, so files handled before it stay deleted and the
            // later ones remain.
            throw new IllegalStateException("Could not delete user translations before recreating them", e);
        }
    }

    /**
     * Removes the folder itself as well as its contents, recursing once for each level of nesting.
     */
    private static void deleteFolderContent(final File folder) {
        final File[] files = folder.listFiles();
        if (files != null) {
            for (final File f : files) {
                if (f.isDirectory()) {
                    deleteFolderContent(f);
                } else {
                    // Delete all files, including _players.json
                    deleteFile(f);
                }
            }
        }
        // The folder goes last because Files.delete fails on a directory that still has entries.
        deleteFile(folder);
    }

    private static void deleteFile(File file) {
        try {
            Files.delete(file.toPath());
        } catch (IOException | SecurityException e) {
            // SecurityException is wrapped as well, so callers see only IllegalStateException from
            // deletions.
            throw new IllegalStateException("Could not delete file: " + file, e);
        }
    }

}
