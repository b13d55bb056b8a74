/*
 * Returns the very set it was built with on every call, without copying. The transformers factory
 * already hands it a fresh HashSet copy.
 */
package fr.belbelia.eventwrapperlib.transformer.strategy;

import fr.belbelia.eventwrapperlib.transformer.attr.AEventTransformer;

import java.util.Set;

public class CollectionTransformerLoadStrategy<T extends AEventTransformer> extends ATransformerLoadStrategy<T> {
    private Set<T> transformers;

    public CollectionTransformerLoadStrategy(Set<T> transformers) {
        this.transformers = transformers;
    }

    @Override
    public Set<T> loadTransformers() {
        return transformers;
    }
}
