package fr.belbelia.jsonlib.jar;

import java.io.IOException;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Functional interface called by {@link JarFileUtils#read} for each matching entry of a plugin's jar.
 */
@FunctionalInterface
public interface JarEntryConsumer {

	/**
	 * Handles one jar entry.
	 * @param jarEntry the matching entry
	 * @param jarFile the open jar holding the entry, to read its content
	 * @throws IOException if reading the entry fails
	 */
	void accept(JarEntry jarEntry, JarFile jarFile) throws IOException;

}
