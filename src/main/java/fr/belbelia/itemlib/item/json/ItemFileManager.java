package fr.belbelia.itemlib.item.json;

import fr.belbelia.itemlib.ItemLib;
import fr.belbelia.itemlib.item.json.data.DevItems;
import fr.belbelia.itemlib.item.json.data.UserItems;
import fr.belbelia.jsonlib.JsonManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.security.CodeSource;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class ItemFileManager {

    public static final String ITEMS_DIRECTORY_NAME = "items";
    public static final String DEFAULT_ITEMS_FILE_EXTENSION = "json";

    private final String itemsDirectoryPath;
    private final JsonManager jsonManager;

    public ItemFileManager(ItemLib itemLib) {
        this.jsonManager = itemLib.getJsonManager();

        // Only the absolute path is stored here, so the constructor does no disk work; the folder
        // is created lazily on each access through getItemsFolder.
        this.itemsDirectoryPath = new File(itemLib.getPlugin().getDataFolder(), ITEMS_DIRECTORY_NAME).getAbsolutePath();
    }

    /**
     * Update an already existing file, or create one.
     *
     * @param userItems data to be written.
     * @param itemFileName name of the json file.
     * @return path to the file created.
     */
    public Path saveUserItems(UserItems userItems, String itemFileName) {
        File itemsFile = getUserItemsFile(itemFileName);

        if (!itemsFile.exists() || !itemsFile.isFile()) {
            try {
                itemsFile.createNewFile();
            } catch (IOException e) {
                throw new IllegalStateException("Unable to create json file at " + itemsFile.getAbsolutePath());
            }
        }

        try {
            jsonManager.serialize(userItems, UserItems.class, itemsFile);
            return itemsFile.toPath();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Get a file of user items.
     *
     * @param itemsFileName name of a file.
     * @return the file object.
     */
    public File getUserItemsFile(String itemsFileName) {
        File itemsFolder = getItemsFolder();

        // The name is used as given, relative to the items folder, and no extension is added, so
        // callers pass the full name, such as "swords.json".
        return new File(itemsFolder, itemsFileName);
    }

    /**
     * Parse all json files in the user items folder, and store their content in a map.
     *
     * @return a map associating a json file name to its content.
     */
    public Map<String, UserItems> getUserItems() {
        Map<String, UserItems> userItemsMap = new HashMap<>();

        File itemsFolder = getItemsFolder();
        // listFiles returns null only when the path can't be listed as a directory, and
        // getItemsFolder has just made sure it is one.
        File[] files = itemsFolder.listFiles();
        assert files != null;
        for (File file : files) {
            String fileName = file.getName();
            String fileExtension = FilenameUtils.getExtension(fileName);
            // getExtension returns "" for names without a dot, so subfolders and extensionless
            // files are skipped. The comparison is case-sensitive, so "a.JSON" is also skipped.
            if (!fileExtension.equals(DEFAULT_ITEMS_FILE_EXTENSION)) continue;

            UserItems userItems = jsonManager.deserialize(file, UserItems.class);
            userItemsMap.put(fileName, userItems);
        }

        return userItemsMap;
    }

    /**
     * Parse all default item files from the plugin itself, and store their content in a map.
     *
     * @return a map associating a json file name to its content.
     */
    public Map<String, DevItems> getDevItems() {
        Map<String, DevItems> devItemsMap = new HashMap<>();

        CodeSource codeSource = getClass().getProtectionDomain().getCodeSource();

        if (codeSource == null)
            throw new IllegalStateException("Couldn't reach source code");

        try {
            // The code source location is where this class was loaded from, and it must be a jar
            // file for the entries below to be scanned.
            File jarFile = new File(codeSource.getLocation().toURI());
            if (!jarFile.isFile())
                throw new IllegalStateException("Could not find jar file");

            JarFile jar = new JarFile(jarFile);
            Enumeration<JarEntry> entries = jar.entries();
            boolean foundAnyItemsFile = false;
            while (entries.hasMoreElements()) {
                JarEntry jarEntry = entries.nextElement();
                String entryFileName = jarEntry.getName();
                // File is used only to split the entry path. For example, "items/swords.json"
                // gives the parent "items" and the name "swords.json", while "items/sub/x.json"
                // has the parent "items/sub" and is skipped, so only top-level entries of the
                // items folder count.
                File jsonFile = new File(entryFileName);

                String parentName = jsonFile.getParent();
                String name = jsonFile.getName();
                if (parentName == null || !parentName.equals(ITEMS_DIRECTORY_NAME)) continue;

                String fileExtension = FilenameUtils.getExtension(entryFileName);
                if (!fileExtension.equals(DEFAULT_ITEMS_FILE_EXTENSION)) continue;

                InputStream inStream = jar.getInputStream(jarEntry);
                if (inStream == null)
                    throw new IllegalStateException("Could not read plugin default items file " + entryFileName + ".");

                // The flag is reassigned for every matching entry. The helper either returns true
                // or throws, so once it is set it stays true.
                foundAnyItemsFile = isFoundAnyItemsFile(inStream, devItemsMap, name, entryFileName);
            }
            // A jar with no default items file counts as an error rather than giving an empty map.
            if (!foundAnyItemsFile)
                throw new IllegalStateException("Could not find any default items file in plugin jar ('" + jarFile.getAbsolutePath() + "').");

        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Could not open jar file", e);
        }

        return devItemsMap;
    }

    /**
     * Reads the whole entry as UTF-8 text, closes the stream and deserializes the text. Any
     * exception, including a JSON parse error, is wrapped with the entry's path.
     */
    private boolean isFoundAnyItemsFile(InputStream inStream, Map<String, DevItems> devItemsMap, String name, String entryFileName) {
        boolean foundAnyItemsFile;
        try {
            StringWriter writer = new StringWriter();
            IOUtils.copy(inStream, writer, "UTF-8");

            String fileContent = writer.toString();
            inStream.close();

            DevItems devItems = jsonManager.deserialize(fileContent, DevItems.class);
            devItemsMap.put(name, devItems);

            foundAnyItemsFile = true;
        } catch (Exception e) {
            throw new IllegalStateException("Could not parse plugin default items file " + entryFileName + ".", e);
        }
        return foundAnyItemsFile;
    }

    /**
     * Get the folder where user created items are located.
     *
     * @return the items folder,
     */
    private File getItemsFolder() {
        File itemsDirectory = new File(itemsDirectoryPath);

        // If a regular file already sits at this path, mkdirs fails and the exception is thrown
        // instead of returning a non-directory.
        if (!itemsDirectory.exists() || !itemsDirectory.isDirectory())
            if (!itemsDirectory.mkdirs()) {
                throw new IllegalStateException("Could not create directory " + itemsDirectoryPath);
            }
        return itemsDirectory;
    }
}
