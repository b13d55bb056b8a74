/*
 * Stores each EventMultipleConditionActionListener as one JSON file, named by its UUID, in an
 * events folder under the plugin's data folder. The library's JsonManager handles both writing and
 * reading. Loading scans the folder and deserializes every file with a .json extension. It stops
 * at the first file that fails to parse, after renaming that file. Each operation first makes sure
 * the directory exists, creating it when needed.
 */
package fr.belbelia.eventwrapperlib.serialization;

import com.google.gson.JsonParseException;

import fr.belbelia.eventwrapperlib.EventWrapperLib;
import fr.belbelia.eventwrapperlib.listener.EventMultipleConditionActionListener;
import fr.belbelia.jsonlib.JsonManager;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;

public class EventFileManager {

    public static final String EVENTS_DIRECTORY_NAME = "events";
    public static final String FILE_EXTENSION = "json";

    private final String eventDirectoryPath;
    private final JsonManager jsonManager;

    public EventFileManager(EventWrapperLib eventWrapperLib) {
        this.jsonManager = eventWrapperLib.getJsonManager();
        // The path is fixed as absolute at construction, but the directory is only created when
        // getEventDirectory runs.
        this.eventDirectoryPath = new File(eventWrapperLib.getPlugin().getDataFolder(), EVENTS_DIRECTORY_NAME).getAbsolutePath();
    }

    public void saveEventListener(EventMultipleConditionActionListener listener) {
        File eventDirectory = this.getEventDirectory();

        // The name is the UUID plus ".json", so saving and removing the same listener target the
        // same file.
        File listenerFile = new File(eventDirectory, listener.getUUID().toString() + "." + FILE_EXTENSION);

        try {
            this.jsonManager.serialize(listener, EventMultipleConditionActionListener.class, listenerFile);
        } catch (IOException e) {
            // The checked IOException is rethrown unchecked, with the original kept as its cause.
            throw new IllegalStateException("Could not save EventListener data.", e);
        }
    }

    public void removeEventListener(EventMultipleConditionActionListener listener) {
        File eventDirectory = this.getEventDirectory();

        File listenerFile = new File(eventDirectory, listener.getUUID().toString() + "." + FILE_EXTENSION);

        // A missing file, or a directory at that path, is not an error; only a failed delete of an
        // existing file throws.
        if (listenerFile.exists() && listenerFile.isFile() && !listenerFile.delete())
            throw new IllegalStateException("Could not delete file " + listenerFile.getAbsolutePath());
    }

    public Set<EventMultipleConditionActionListener> getSavedEventListeners() {
        Set<EventMultipleConditionActionListener> listeners = new HashSet<>();

        File eventDirectory = this.getEventDirectory();

        for (File file : eventDirectory.listFiles()) {
            String fileName = file.getName();
            // The extension is the text after the last dot, so a renamed "name.json.broken" yields
            // "broken" and is skipped on later scans.
            String fileExtension = FilenameUtils.getExtension(fileName);

            if (fileExtension.equals(FILE_EXTENSION)) {
                try {
                    EventMultipleConditionActionListener listener = this.jsonManager.deserialize(file, EventMultipleConditionActionListener.class);
                    listeners.add(listener);
                } catch (JsonParseException exception) {
                    // After the rename, the throw ends the whole load, so listeners already read
                    // in this call are not returned.
                    file.renameTo(new File(eventDirectory, fileName + ".broken")); //add the file extension .broken to the actual file extension 'fileName'
                    throw new IllegalStateException("Could not deserialize EventListener data in file " + fileName, exception);
                }
            }
        }

        return listeners;
    }

    private File getEventDirectory() {
        File eventDirectory = new File(this.eventDirectoryPath);
        // mkdirs runs only when the path is missing or not a directory; if a plain file occupies
        // the path, mkdirs fails and this throws.
        if (!eventDirectory.exists() || !eventDirectory.isDirectory())
            if (!eventDirectory.mkdirs()) {
                throw new IllegalStateException("Could not create directory " + this.eventDirectoryPath);
            }

        return eventDirectory;
    }
}
