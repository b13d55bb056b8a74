package fr.belbelia.jsonlib.jar;

import fr.belbelia.jsonlib.JsonManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.io.IOUtils;
import org.bukkit.plugin.java.JavaPlugin;

public class JarFileUtils {

	private JarFileUtils() {
		// no-op
	}

	/**
	 * Read the plugin's jar file and call the given consumer for each entry that
	 * matches the given predicates.
	 * @param plugin The plugin to read the jar file from
	 * @param consumer The consumer to call for each entry
	 * @param predicates The predicates to test the entries against
	 */
	public static void read(JavaPlugin plugin, JarEntryConsumer consumer, JarEntryPredicate... predicates) {
		// A new JarFile is opened on every call.
		try (JarFile jar = getJar(plugin)) {
			Enumeration<JarEntry> entries = jar.entries();
			nextEntry:
			while (entries.hasMoreElements()) {
				final JarEntry jarEntry = entries.nextElement();
				// Directories are skipped before any predicate runs.
				if (jarEntry.isDirectory()) {
					continue;
				}
				// Test predicates
				for (JarEntryPredicate predicate : predicates) {
					if (!predicate.test(jarEntry)) {
						continue nextEntry;
					}
				}
				try {
					consumer.accept(jarEntry, jar);
				} catch (IOException ex) {
					// An IOException from the consumer stops the iteration.
					throw new IllegalArgumentException("Could not read jar entry '" + jarEntry.getName() + "'", ex);
				}
			}
		} catch (IOException ex) {
			throw new IllegalStateException("Could not close this plugin's jar file", ex);
		}
	}

	public static <T> T deserializeJarFile(JavaPlugin plugin, JsonManager jsonManager, Class<T> tClass, JarEntryPredicate... predicates) {
		AtomicReference<T> result = new AtomicReference<>(null);
		read(plugin, (jarEntry, jarFile) -> {
			final String fileContent = readJarEntryContent(jarFile, jarEntry);
			// The content is read before this check, so a second match fails only after being
			// read. Returns null when nothing matched.
			if (result.get() != null) {
				throw new IllegalStateException("Multiple files found in jar with given predicates");
			}
			result.set(jsonManager.deserialize(fileContent, tClass));
		}, predicates);
		return result.get();
	}

	public static <T> Map<String, T> deserializeJarFiles(JavaPlugin plugin, JsonManager jsonManager, Class<T> tClass, JarEntryPredicate... predicates) {
		HashMap<String, T> result = new HashMap<>();
		read(plugin, (jarEntry, jarFile) -> {
			final String fileContent = readJarEntryContent(jarFile, jarEntry);
			// Keys are full entry names with "/" separators, e.g. "data/a.json".
			result.put(jarEntry.getName(), jsonManager.deserialize(fileContent, tClass));
		}, predicates);
		return result;
	}

	public static String readJarEntryContent(JarFile jarFile, JarEntry jarEntry) throws IOException {
		try (final InputStream inStream = jarFile.getInputStream(jarEntry); final StringWriter writer = new StringWriter()) {
			if (inStream == null) {
				throw new IllegalStateException("Could not read file " + jarEntry.getName() + ".");
			}
			IOUtils.copy(inStream, writer, StandardCharsets.UTF_8);
			return writer.toString();
		}
	}

	/**
	 * Uses reflection to get the plugin's jar file
	 * (weird, but unlike with resources, the JavaPlugin#getFile method is not public)
	 */
	public static JarFile getJar(JavaPlugin plugin) {
		try {
			// Uses the location the plugin class was loaded from. A missing code source surfaces
			// as NullPointerException and is wrapped below.
			File jarFile = new File(plugin.getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
			// A class directory instead of a jar fails here.
			if (!jarFile.isFile()) {
				throw new IllegalStateException("Could not find this plugin's jar file");
			}
			return new JarFile(jarFile);
		} catch (URISyntaxException | IOException | NullPointerException ex) {
			throw new IllegalStateException("Couldn't not find or open this plugin's jar file", ex);
		}
	}

}
