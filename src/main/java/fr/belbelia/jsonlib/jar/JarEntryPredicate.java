package fr.belbelia.jsonlib.jar;

import java.util.function.Predicate;
import java.util.jar.JarEntry;

/**
 * Functional interface to test if a resource path, compared to this plugin's root, is valid.
 */
@FunctionalInterface
public interface JarEntryPredicate extends Predicate<JarEntry> {

}
