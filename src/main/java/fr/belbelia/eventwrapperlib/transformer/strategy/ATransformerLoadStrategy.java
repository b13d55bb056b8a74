/*
 * Base for sources of transformers, each of which produces a set when loadTransformers is called.
 * The handler calls it from loadAvailableTransformers. The static factories build each concrete
 * strategy: empty, a fixed collection, a compound of other strategies, a classpath scan for
 * implementing classes, fixed transformer lists, and a classpath scan for transformer lists.
 * Scan-based strategies receive a function that configures the ClassGraph before scanning.
 */
package fr.belbelia.eventwrapperlib.transformer.strategy;

import fr.belbelia.eventwrapperlib.transformer.attr.AEventTransformer;
import fr.belbelia.eventwrapperlib.transformer.parent.IEventTransformerList;

import io.github.classgraph.ClassGraph;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;

public abstract class ATransformerLoadStrategy<T extends AEventTransformer> {
    public static <T extends AEventTransformer> EmptyTransformerLoadStrategy<T> empty() {
        return new EmptyTransformerLoadStrategy<>();
    }

    /**
     * Varargs are wrapped and delegated. The collection overload copies into a new HashSet, so
     * duplicates collapse and later changes to the caller's collection do not reach the strategy.
     */
    public static <T extends AEventTransformer> CollectionTransformerLoadStrategy<T> transformers(T... transformers) {
        return transformers(Arrays.asList(transformers));
    }
    public static <T extends AEventTransformer> CollectionTransformerLoadStrategy<T> transformers(Collection<T> transformers) {
        return new CollectionTransformerLoadStrategy<>(new HashSet<>(transformers));
    }

    /**
     * Same wrapping and copying as transformers, applied to strategies. Duplicate strategy
     * instances therefore run only once per load.
     */
    public static <T extends AEventTransformer> CompoundTransformerLoadStrategy<T> compound(ATransformerLoadStrategy<T>... loadStrategies) {
        return compound(Arrays.asList(loadStrategies));
    }
    public static <T extends AEventTransformer> CompoundTransformerLoadStrategy<T> compound(Collection<ATransformerLoadStrategy<T>> loadStrategies) {
        return new CompoundTransformerLoadStrategy<>(new HashSet<>(loadStrategies));
    }

    /**
     * With no packages the graph is returned unchanged, so the scan uses ClassGraph's default
     * scope. Otherwise it is limited to the accepted packages.
     */
    public static <T extends AEventTransformer> ImplementingTransformerLoadStrategy<T> findAllTransformers(Class<T> transformClass, String... acceptedPackages) {
        return new ImplementingTransformerLoadStrategy<>(transformClass, classGraph -> {
            if (acceptedPackages.length == 0) {
                return classGraph;
            }
            return classGraph
                    .acceptPackages(acceptedPackages)
                    .enableAllInfo();
        });
    }
    /**
     * The collection is turned into an array, so an empty collection also means an unrestricted
     * scan.
     */
    public static <T extends AEventTransformer> ImplementingTransformerLoadStrategy<T> findAllTransformers(Class<T> transformClass, Collection<String> acceptedPackages) {
        return findAllTransformers(transformClass, acceptedPackages.toArray(new String[0]));
    }
    public static <T extends AEventTransformer> ImplementingTransformerLoadStrategy<T> findAllTransformers(Class<T> transformClass, Function<ClassGraph, ClassGraph> classGraphConfigurator) {
        return new ImplementingTransformerLoadStrategy<>(transformClass, classGraphConfigurator);
    }

    public static <T extends AEventTransformer> CollectionTransformerListLoadStrategy<T> transformerLists(IEventTransformerList<T>... transformersLists) {
        return transformerLists(Arrays.asList(transformersLists));
    }
    public static <T extends AEventTransformer> CollectionTransformerListLoadStrategy<T> transformerLists(Collection<IEventTransformerList<T>> transformersLists) {
        return new CollectionTransformerListLoadStrategy<>(new HashSet<>(transformersLists));
    }

    /**
     * Same package handling as findAllTransformers: no packages leaves the scan unrestricted.
     */
    public static <T extends AEventTransformer> FindAllTransformerListLoadStrategy<T> findAllTransformerListsProviding(Class<T> transformClass, String... acceptedPackages) {
        return findAllTransformerListsProviding(transformClass, classGraph -> {
            if (acceptedPackages.length == 0) {
                return classGraph;
            }
            return classGraph
                    .acceptPackages(acceptedPackages)
                    .enableAllInfo();
        });
    }
    public static <T extends AEventTransformer> FindAllTransformerListLoadStrategy<T> findAllTransformerListsProviding(Class<T> transformClass, Collection<String> acceptedPackages) {
        return findAllTransformerListsProviding(transformClass, acceptedPackages.toArray(new String[0]));
    }
    public static <T extends AEventTransformer> FindAllTransformerListLoadStrategy<T> findAllTransformerListsProviding(Class<T> transformClass, Function<ClassGraph, ClassGraph> classGraphConfigurator) {
        return new FindAllTransformerListLoadStrategy<>(transformClass, classGraphConfigurator);
    }

    /**
     * Called by AEventTransformerHandler.loadAvailableTransformers, which copies the result into
     * its own set.
     */
    public abstract Set<T> loadTransformers();
}
