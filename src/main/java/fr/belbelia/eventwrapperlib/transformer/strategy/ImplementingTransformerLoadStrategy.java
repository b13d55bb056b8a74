/*
 * Scans with a caller-configured ClassGraph for classes implementing transformClass, then loads
 * each class and instantiates it through its no-argument constructor. Every call rescans and
 * returns new instances in a new set.
 */
package fr.belbelia.eventwrapperlib.transformer.strategy;

import fr.belbelia.eventwrapperlib.transformer.attr.AEventTransformer;

import io.github.classgraph.ClassGraph;
import io.github.classgraph.ClassInfoList;
import io.github.classgraph.ScanResult;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;

public class ImplementingTransformerLoadStrategy<T extends AEventTransformer> extends ATransformerLoadStrategy<T> {
    private Class<T> transformClass;

    private Function<ClassGraph, ClassGraph> classGraphConfigurator;

    public ImplementingTransformerLoadStrategy(Class<T> transformClass, Function<ClassGraph, ClassGraph> classGraphConfigurator) {
        this.transformClass = transformClass;
        this.classGraphConfigurator = classGraphConfigurator;
    }

    @Override
    public Set<T> loadTransformers() {
        try (ScanResult scanResult = createClassGraph().scan()) {
            ClassInfoList eventTransformerListClassesRef = scanResult.getClassesImplementing(transformClass);
            // Loading with transformClass checks that each found class is assignable to it. The
            // set removes duplicate classes.
            Set<Class<T>> transformersClasses = new HashSet<>(eventTransformerListClassesRef.loadClasses(transformClass));
            Set<T> loadedTransformers = new HashSet<>();
            for (Class<T> loadingTransformClass : transformersClasses) {
                try {
                    // Any class that cannot be instantiated or lacks an accessible no-argument
                    // constructor aborts the whole load with IllegalStateException.
                    T transformer = loadingTransformClass.getDeclaredConstructor().newInstance();
                    loadedTransformers.add(transformer);
                } catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                    throw new IllegalStateException(String.format("(ImplementingTransformerLoadStrategy) Could not instantiate transformer %s", loadingTransformClass), e);
                }
            }
            return loadedTransformers;
        }
    }

    private ClassGraph createClassGraph() {
        ClassGraph classGraph = new ClassGraph();
        classGraph = classGraphConfigurator.apply(classGraph);
        // As in the list strategy, a null result from the configurator falls back to an
        // unrestricted graph.
        if (classGraph == null) {
            classGraph = new ClassGraph();
        }
        return classGraph.enableAllInfo();
    }
}
