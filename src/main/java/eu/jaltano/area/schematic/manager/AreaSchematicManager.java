package eu.jaltano.area.schematic.manager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.schematic.Schematic;
import eu.jaltano.area.schematic.exception.SchematicAlreadyExistsException;
import eu.jaltano.area.schematic.exception.SchematicInvalidException;
import eu.jaltano.area.schematic.exception.SchematicNotExistsException;
import eu.jaltano.area.schematic.exception.SchematicUnableToSaveException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;

/**
 * Saves schematics as {@code schematics/<name>.leschem} files (JSON) in the plug-in's data folder
 * and reads them back. A name is a single file name: not blank, at most 64 characters, without
 * path separators, control characters or any of {@code :*?"<>|}, and not starting with a dot.
 */
public class AreaSchematicManager {

    private static final String EXTENSION = ".leschem";
    private static final String FOLDER = "schematics";
    private static final int MAX_NAME_LENGTH = 64;
    private static final String FORBIDDEN_CHARACTERS = "/\\:*?\"<>|";

    /**
     * Created on first use by getInstance.
     */
    private static AreaSchematicManager INSTANCE;

    private final Gson gson = new Gson();

    private AreaSchematicManager() {
    }

    public static AreaSchematicManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AreaSchematicManager();
        }
        return INSTANCE;
    }

    /**
     * Writes a schematic to a new file.
     *
     * @param schematic     the schematic
     * @param schematicName the name of the file, without extension
     * @throws SchematicInvalidException       if the name is not a valid file name
     * @throws SchematicAlreadyExistsException if a schematic of that name exists
     * @throws SchematicUnableToSaveException  if the file cannot be written
     */
    public void exportSchematic(Schematic schematic, String schematicName)
            throws SchematicInvalidException, SchematicAlreadyExistsException, SchematicUnableToSaveException {
        // The name is checked before it reaches a path, so it can never leave the schematics
        // folder.
        if (!isValidName(schematicName)) {
            throw new SchematicInvalidException();
        }
        Path file = getSchematicPath(schematicName);
        // An existing schematic is never replaced by an export; only saveSchematicFile replaces.
        if (Files.exists(file)) {
            throw new SchematicAlreadyExistsException();
        }
        try {
            Files.createDirectories(file.getParent());
            // CREATE_NEW refuses a file made since the check above.
            Files.writeString(file, gson.toJson(schematic), StandardCharsets.UTF_8, StandardOpenOption.CREATE_NEW,
                    StandardOpenOption.WRITE);
        } catch (FileAlreadyExistsException e) {
            throw new SchematicAlreadyExistsException();
        } catch (IOException e) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().warning("Could not save schematic " + schematicName, e);
            throw new SchematicUnableToSaveException();
        }
    }

    /**
     * Reads a schematic file.
     *
     * @param schematicName the name of the file, without extension
     * @return the schematic
     * @throws SchematicInvalidException   if the file does not hold a schematic
     * @throws SchematicNotExistsException if there is no schematic of that name
     */
    public Schematic importSchematic(String schematicName) throws SchematicInvalidException, SchematicNotExistsException {
        if (!isValidName(schematicName)) {
            // A name that cannot be a file name cannot name a saved schematic, so it is reported
            // as missing rather than invalid.
            throw new SchematicNotExistsException();
        }
        Path file = getSchematicPath(schematicName);
        // A directory named like a schematic is also reported as missing.
        if (!Files.isRegularFile(file)) {
            throw new SchematicNotExistsException();
        }
        try {
            return parse(Files.readString(file, StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Also an unreadable file or one that is not UTF-8 text.
            throw new SchematicInvalidException();
        }
    }

    /**
     * Stores a downloaded schematic file, replacing any file of the same name. The content is
     * checked to be a schematic before anything is written.
     *
     * @param schematicName the name of the file, without extension
     * @param content       the file's bytes
     * @throws SchematicInvalidException      if the name is not a valid file name or the content is
     *                                        not a schematic
     * @throws SchematicUnableToSaveException if the file cannot be written
     */
    public void saveSchematicFile(String schematicName, byte[] content) throws SchematicInvalidException, SchematicUnableToSaveException {
        if (!isValidName(schematicName)) {
            throw new SchematicInvalidException();
        }
        // Parsing only checks the content; the parsed schematic is dropped and the original bytes
        // are what gets written.
        parse(new String(content, StandardCharsets.UTF_8));
        Path file = getSchematicPath(schematicName);
        try {
            Files.createDirectories(file.getParent());
            // Written aside first, so a failed write never leaves half a file under the name.
            Path temporary = Files.createTempFile(file.getParent(), schematicName.replace(' ', '_'), ".part");
            try {
                Files.write(temporary, content);
                Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING);
            } finally {
                // After a successful move the temporary file is gone and this does nothing; after
                // a failure it removes the partial file.
                Files.deleteIfExists(temporary);
            }
        } catch (IOException e) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().warning("Could not save schematic " + schematicName, e);
            throw new SchematicUnableToSaveException();
        }
    }

    private Schematic parse(String json) throws SchematicInvalidException {
        Schematic schematic;
        try {
            schematic = gson.fromJson(json, Schematic.class);
        } catch (JsonParseException e) {
            throw new SchematicInvalidException();
        }
        // Gson returns null instead of throwing for empty input or a JSON null.
        if (schematic == null) {
            throw new SchematicInvalidException();
        }
        // Checks beyond well-formed JSON are left to Schematic.validate().
        schematic.validate();
        return schematic;
    }

    private Path getSchematicPath(String schematicName) {
        return JaltaNoPlugin.getInstance().getDataFolder().toPath().resolve(FOLDER).resolve(schematicName + EXTENSION);
    }

    private static boolean isValidName(String schematicName) {
        // The length counts UTF-16 chars. A leading dot rules out hidden files and "..".
        if (schematicName == null || schematicName.isBlank() || schematicName.length() > MAX_NAME_LENGTH
                || schematicName.startsWith(".")) {
            return false;
        }
        // Control characters (below 0x20 and DEL) and the characters refused on common file
        // systems are refused, so "my map" passes and "a/b" does not.
        return schematicName.chars().noneMatch(c -> c < 0x20 || c == 0x7f || FORBIDDEN_CHARACTERS.indexOf(c) >= 0);
    }
}
