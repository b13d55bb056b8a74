package fr.belbelia.jsonlib;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapterFactory;

import fr.belbelia.jsonlib.jar.FileEntryPredicate;
import fr.belbelia.jsonlib.serializers.ISerializer;
import fr.belbelia.jsonlib.serializers.LocationSerializer;
import fr.belbelia.jsonlib.serializers.RuntimeTypeAdapterFactory;
import fr.belbelia.jsonlib.serializers.VectorSerializer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.Location;
import org.bukkit.util.Vector;

/**
 * Collects Gson configuration in a builder until enable() is called. Every method that needs the
 * Gson instance throws IllegalStateException before that.
 */
public class JsonManager {

	/**
	 * GsonBuilder
	 */
	private final GsonBuilder gsonBuilder;

	/**
	 * GSON instance
	 */
	private Gson gson;

	/**
	 * Constructor
	 */
	public JsonManager() {
		this(true);
	}

	/**
	 * Constructor
	 * @param applyDefaults to apply default configuration
	 */
	public JsonManager(boolean applyDefaults) {
		this.gsonBuilder = new GsonBuilder();
		if(applyDefaults) {
			this.gsonBuilder.serializeNulls();
			this.gsonBuilder.setPrettyPrinting();
			this.gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
			// With defaults, only fields annotated with @Expose are read or written, and
			// "maxHealth" is named "max_health" in JSON.
			this.gsonBuilder.excludeFieldsWithoutExposeAnnotation();
		}
		// Location and Vector adapters are registered even when defaults are off.
		this.addAdapter(Location.class, new LocationSerializer());
		this.addAdapter(Vector.class, new VectorSerializer());
	}

	public static <T> RuntimeTypeAdapterFactory<T> getRuntimeTypeAdapterFactory(Class<T> baseType, String typeFieldName) {
		return RuntimeTypeAdapterFactory.of(baseType, typeFieldName);
	}

	/**
	 * Structural equality: object key order is ignored, array order is not. Two Java nulls are
	 * equal, but a Java null never equals a JsonNull.
	 */
	public static boolean compareJson(JsonElement json1, JsonElement json2) {

		boolean isEqual = true;
		if(json1 == null || json2 == null) {
			return (json1 == null && json2 == null);
		}

		// check for objects
		if(json1.isJsonObject() && json2.isJsonObject()) {

			Set<Map.Entry<String, JsonElement>> ens1 = ((JsonObject) json1).entrySet();
			Set<Map.Entry<String, JsonElement>> ens2 = ((JsonObject) json2).entrySet();
			JsonObject json2obj = (JsonObject) json2;

			// Equal sizes plus every key of json1 being found in json2 means both have the same
			// key set. A key missing from json2 gives null there, which compares as false.
			if(ens1 != null && ens2 != null && (ens2.size() == ens1.size())) {
				for (Map.Entry<String, JsonElement> en : ens1) {
					isEqual = isEqual && compareJson(en.getValue(), json2obj.get(en.getKey()));
				}
			} else {
				return false;
			}

		}

		// check for array
		else if(json1.isJsonArray() && json2.isJsonArray()) {

			JsonArray jarr1 = json1.getAsJsonArray();
			JsonArray jarr2 = json2.getAsJsonArray();
			if(jarr1.size() == jarr2.size()) {
				int i = 0;
				for (JsonElement je : jarr1) {
					isEqual = isEqual && compareJson(je, jarr2.get(i));
					i++;
				}
			} else {
				return false;
			}

		}

		// check for null
		else if(json1.isJsonNull() && json2.isJsonNull()) {
			return true;
		}

		// check for primitive
		else if(json1.isJsonPrimitive() && json2.isJsonPrimitive()) {
			if(json1.equals(json2)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}

		// Reached only for two objects or two arrays.
		return isEqual;
	}

	public GsonBuilder getGsonBuilder() {
		return gsonBuilder;
	}

	/**
	 * Add a new class adapter to the GsonBuilder
	 * @param clazz the class to adapt
	 * @param iSerializer the adapter
	 */
	public void addAdapter(Class<?> clazz, ISerializer<?> iSerializer) {
		this.registerTypeAdapter(clazz, iSerializer);
	}

	public void registerTypeAdapter(Class<?> clazz, ISerializer<?> jsonSerializer) {
		gsonBuilder.registerTypeAdapter(clazz, jsonSerializer);
	}

	public void registerTypeAdapterFactory(TypeAdapterFactory typeAdapterFactory) {
		gsonBuilder.registerTypeAdapterFactory(typeAdapterFactory);
	}

	public void registerTypeHierarchyAdapter(Class<?> baseType, Object typeAdapter) {
		gsonBuilder.registerTypeHierarchyAdapter(baseType, typeAdapter);
	}

	/**
	 * Initialize Gson
	 */
	public void enable() {
		// Builds Gson from the builder as it is now. Adapters registered afterwards apply only
		// after enable() is called again.
		gson = gsonBuilder.create();
	}

	/**
	 * Serialize a class to Json
	 * @param obj the class to serialize
	 * @param type the type of the class
	 * @param <T> the generic type of the class
	 * @return the serialized class
	 */
	public <T> String serialize(Object obj, Class<T> type) {
        checkGsonInitialized();
		return gson.toJson(obj, type);
	}

	/**
	 * Deserialize a class from a Json file
	 * @param file the json file
	 * @param type the type of the class
	 * @param <T> the generic type of the class
	 * @return the deserialized class
	 */
	public <T> T deserialize(File file, Class<T> type) {
        checkGsonInitialized();
		// Read errors and parse errors are both rethrown unchecked, with the file path in the
		// message.
		try (BufferedReader fileReader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			return gson.fromJson(fileReader, type);
		} catch (IOException e) {
			throw new RuntimeException("Unable to read file " + file.getPath(), e);
		} catch (JsonParseException e) {
			throw new RuntimeException("Unable to deserialize file " + file.getPath(), e);
		}
	}

	/**
	 * Deserialize a class from a Json string
	 * @param jsonStr the json string
	 * @param type the type of the class
	 * @param <T> the generic type of the class
	 * @return the deserialized class
	 */
	public <T> T deserialize(String jsonStr, Class<T> type) {
        checkGsonInitialized();
		return gson.fromJson(jsonStr, type);
	}

	/**
	 * Serialize a class to a Json file
	 * @param obj the class to serialize
	 * @param type the type of the class
	 * @param out the output file
	 * @param <T> the generic type of the class
	 * @throws IOException if an I/O error occurs
	 */
	public <T> void serialize(Object obj, Class<T> type, File out) throws IOException {
        checkGsonInitialized();
		String serial = serialize(obj, type);
		// Any existing file is deleted and a new empty one created before writing. Each step that
		// fails throws RuntimeException.
		if (!out.getParentFile().exists() && !out.getParentFile().mkdirs()) {
			throw new RuntimeException("Unable to create out file folder: " + out.getName());
		}
		if (out.exists() && !out.delete()) {
			throw new RuntimeException("Unable to delete out file " + out.getName());
		}
		if (!out.createNewFile()) {
			throw new RuntimeException("Unable to create out file " + out.getName());
		}
		try (FileOutputStream fos = new FileOutputStream(out)) {
			fos.write(serial.getBytes(StandardCharsets.UTF_8));
			fos.flush();
		}
	}

	/**
	 * Get the Gson instance;
	 * @return the Gson instance
	 */
	public Gson getGson() {
        checkGsonInitialized();
		return gson;
	}

	/**
	 * Serialize all elements in a map to a directory
	 * @param dataMap the map to serialize
	 * @param directory the directory to save the files
	 * @param clazz the class of T
	 * @param <T> the class of the elements to serialize
	 * @throws IOException if an I/O error occurs
	 */
	public <T> void serializeAllInDirectory(Map<String, T> dataMap, File directory, Class<T> clazz) throws IOException {
		for (Map.Entry<String, T> entry : dataMap.entrySet()) {
			// Keys are paths relative to the directory and may contain subfolders, e.g.
			// "sub/a.json". serialize checks the folder again and throws if it still does not
			// exist.
			File file = new File(directory, entry.getKey());
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			serialize(entry.getValue(), clazz, file);
		}
	}

	/**
	 * Deserialize all elements in a directory to a map
	 * @param directory the directory to deserialize
	 * @param clazz the class to deserialize
	 * @return the deserialized elements where the key is the path of the file relative to the directory
	 * and the value is the deserialized element
	 * @param <T> the class of the elements to deserialize
	 */
	public <T> Map<String, T> deserializeAllInDirectory(File directory, Class<T> clazz) throws IOException {
		return deserializeAllInDirectory(directory, clazz, new FileEntryPredicate[0]);
	}

	/**
	 * Deserialize all elements in a directory to a map
	 * @param directory the directory to deserialize
	 * @param clazz the class of T
	 * @param predicates the predicates to filter the files
	 * @return the deserialized elements where the key is the path of the file relative to the directory
	 * and the value is the deserialized element
	 * @param <T> the class of the elements to deserialize
	 */
	public <T> Map<String, T> deserializeAllInDirectory(File directory, Class<T> clazz, FileEntryPredicate... predicates) throws IOException {
		// Searches all depths. A file is kept only if it is a regular file whose name ends with
		// ".json" (case-sensitive) and it passes every predicate. With no predicates, allMatch
		// accepts every such file.
		try (Stream<Path> pathStream = Files.find(directory.toPath(), Integer.MAX_VALUE, ((filePath, fileAttr) -> fileAttr.isRegularFile() && filePath.toString().endsWith(".json") && Arrays.stream(predicates).allMatch(p -> p.test(filePath, fileAttr))))) {
			// transform nio.file.Path to File object and deserialize it

			return pathStream.collect(Collectors.toMap(
					// Pour avoir relativement vis-à-vis du dossier rooté
					path -> directory.toPath().relativize(path).toString(),
					filePath -> deserialize(filePath.toFile(), clazz))
			);
		} catch (IOException e) {
			throw new IOException("Could not read files in directory " + directory.getPath(), e);
		}
	}

	private void checkGsonInitialized() {
		if (gson == null) {
			throw new IllegalStateException("Please end the JsonManager initialization before calling this method. Use JsonManager.enable() to end the initialization.");
		}
	}

}
