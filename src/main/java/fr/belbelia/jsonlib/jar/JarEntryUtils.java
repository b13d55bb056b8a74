package fr.belbelia.jsonlib.jar;

import java.util.jar.JarEntry;

import org.apache.commons.io.FilenameUtils;

public class JarEntryUtils {
	public static final String SEPARATOR = "/";

	private JarEntryUtils() {
		// no-op
	}

	/**
	 * Matches if any given directory matches. With no arguments it never matches.
	 */
	public static JarEntryPredicate hasAtLeastOneParentDirectory(String... expectedParentDirectories) {
		return jarEntry -> {
			for (String expectedParentDirectory : expectedParentDirectories) {
				if (hasParentDirectoryPath(expectedParentDirectory).test(jarEntry)) {
					return true;
				}
			}
			return false;
		};
	}

	public static JarEntryPredicate hasFileName(String expectedFileName) {
		return jarEntry -> FilenameUtils.getName(jarEntry.getName()).equals(expectedFileName);
	}

	public static JarEntryPredicate hasExtension(String expectedExtension) {
		// Case-insensitive, so "JSON" matches "a.json".
		return jarEntry -> FilenameUtils.getExtension(jarEntry.getName()).equalsIgnoreCase(expectedExtension);
	}

	public static JarEntryPredicate hasBaseName(String expectedBaseName) {
		return jarEntry -> FilenameUtils.getBaseName(jarEntry.getName()).equals(expectedBaseName);
	}

	private static JarEntryPredicate hasParentDirectoryPath(String expectedParentDirectoryPath) {
		// Rejected when the predicate is built, not when it is tested.
		if (expectedParentDirectoryPath.contains("\\")) {
			throw new IllegalArgumentException("The expected parent directory path must use '" + SEPARATOR + "' as separator, not '\\'. Indeed, jarEntries separator is always '" + SEPARATOR + "'.");
		}
		return jarEntry -> {
			String parentDirectoryPath = getParentDirectoryPath(jarEntry);
			// Plain prefix test: "data" also matches entries in "data/sub" and in "database".
			return parentDirectoryPath.startsWith(expectedParentDirectoryPath);
		};
	}

	/**
	 * Returns the parent directory path of the given jarEntry. The returned string
	 * is using {@link #SEPARATOR} as separator. If the jarEntry is stored directly
	 * at the root, the empty String is returned
	 *
	 * @return The parent directory path of the jarEntry, without trailing slash
	 */
	public static String getParentDirectoryPath(JarEntry jarEntry) {
		int beginIndex = jarEntry.getName().lastIndexOf(SEPARATOR);
		if (beginIndex == -1) {
			// jarEntry stored at root
			return "";
		}
		return jarEntry.getName().substring(0, beginIndex);
	}

}
