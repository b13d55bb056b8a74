package fr.belbelia.jsonlib.jar;

import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.function.BiPredicate;

/**
 * Functional interface to test if a resource path, compared to this plugin's root, is valid.
 */
@FunctionalInterface
public interface FileEntryPredicate extends BiPredicate<Path, BasicFileAttributes> {

}
