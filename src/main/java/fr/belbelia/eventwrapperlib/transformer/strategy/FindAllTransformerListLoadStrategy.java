/*
 * Finds transformer lists by classpath scan. ClassGraph is configured by the caller's function,
 * then queried for classes implementing IEventTransformerList. Only those whose own generic
 * signature declares that interface with transformClass as its type argument are kept. Each match
 * is instantiated through its no-argument constructor, and all their getTransformers results are
 * merged into one set. Every call rescans and creates new list instances.
 */
package fr.belbelia.eventwrapperlib.transformer.strategy;

import fr.belbelia.eventwrapperlib.transformer.attr.AEventTransformer;
import fr.belbelia.eventwrapperlib.transformer.parent.IEventTransformerList;

import io.github.classgraph.ClassGraph;
import io.github.classgraph.ClassInfoList;
import io.github.classgraph.ClassTypeSignature;
import io.github.classgraph.ScanResult;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;

public class FindAllTransformerListLoadStrategy<T extends AEventTransformer> extends ATransformerLoadStrategy<T> {
    /**
     * Matched by exact name against the type argument, so a list declared for a subclass or
     * superclass of this type is not picked up.
     */
    private Class<T> transformClass;

    private Function<ClassGraph, ClassGraph> classGraphConfigurator;

    public FindAllTransformerListLoadStrategy(Class<T> transformClass, Function<ClassGraph, ClassGraph> classGraphConfigurator) {
        this.transformClass = transformClass;
        this.classGraphConfigurator = classGraphConfigurator;
    }

    @Override
    public Set<T> loadTransformers() {
        // The scan result is closed by the time this returns. Loaded Class objects stay usable for
        // instantiation.
        Set<Class<? extends IEventTransformerList>> eventTransformerListClasses = findAllTransformerLists();
        Set<T> loadedTransformers = new HashSet<>();

        for (Class<? extends IEventTransformerList> eventTransformerListClass : eventTransformerListClasses) {
            try {
                // Each list class needs a no-argument constructor. Any reflection failure is
                // wrapped in IllegalStateException and aborts the load, discarding transformers
                // gathered so far.
                IEventTransformerList transformerList = eventTransformerListClass.getDeclaredConstructor().newInstance();
                Set<T> transformers = transformerList.getTransformers();
                loadedTransformers.addAll(transformers);
            } catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                throw new IllegalStateException(String.format("(FindAllTransformerListLoadStrategy) Could not instantiate transformer %s", eventTransformerListClass), e);
            }
        }

        return loadedTransformers;
    }

    private Set<Class<? extends IEventTransformerList>> findAllTransformerLists() {
        String eventTransformerListClassName = IEventTransformerList.class.getName();
        String transformerClassName = transformClass.getName();
        try (ScanResult scanResult = createClassGraph().scan()) {
            ClassInfoList eventTransformerListClassesRef = scanResult.getClassesImplementing(IEventTransformerList.class);
            ClassInfoList filteredClasses = eventTransformerListClassesRef.filter(classInfo -> {
                ClassTypeSignature typeSignature = classInfo.getTypeSignature();
                // Classes implementing the interface without a generic signature, such as a raw
                // implementation, are excluded.
                if (typeSignature == null) {
                    return false;
                }
                return typeSignature
                        .getSuperinterfaceSignatures()
                        .stream()
                        .anyMatch(superInterfaceSignature -> {
                            // Only superinterfaces written in the class's own signature count. A
                            // class that gets IEventTransformerList through a parent class or
                            // another interface is filtered out.
                            if (!superInterfaceSignature.getBaseClassName().equals(eventTransformerListClassName)) {
                                return false;
                            }
                            return superInterfaceSignature
                                    .getTypeArguments()
                                    .stream()
                                    .anyMatch(typeArgument -> {
                                        // The textual type signature must equal transformClass's
                                        // name exactly.
                                        return typeArgument.getTypeSignature().toString().equals(transformerClassName);
                                    });
                        });
            });
            // Loads each matching class and casts it to IEventTransformerList; the set removes
            // duplicates.
            return new HashSet<>(filteredClasses.loadClasses(IEventTransformerList.class));
        }
    }

    private ClassGraph createClassGraph() {
        ClassGraph classGraph = new ClassGraph();
        classGraph = classGraphConfigurator.apply(classGraph);
        // A configurator returning null falls back to a fresh, unrestricted graph, so any package
        // limits it had applied are lost.
        if (classGraph == null) {
            classGraph = new ClassGraph();
        }
        // Full info is always enabled because the filter reads generic type signatures.
        return classGraph.enableAllInfo();
    }
}
