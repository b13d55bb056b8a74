/*
 * Flattens fixed transformer lists. Each call asks every list for its transformers again and
 * merges them into a new set. Lists whose contents change are therefore seen fresh on each load,
 * and a transformer present in several lists appears once.
 */
package fr.belbelia.eventwrapperlib.transformer.strategy;

import fr.belbelia.eventwrapperlib.transformer.attr.AEventTransformer;
import fr.belbelia.eventwrapperlib.transformer.parent.IEventTransformerList;

import java.util.Set;
import java.util.stream.Collectors;

public class CollectionTransformerListLoadStrategy<T extends AEventTransformer> extends ATransformerLoadStrategy<T> {
    private Set<IEventTransformerList<T>> transformersLists;

    public CollectionTransformerListLoadStrategy(Set<IEventTransformerList<T>> transformersLists) {
        this.transformersLists = transformersLists;
    }

    @Override
    public Set<T> loadTransformers() {
        return transformersLists
                .stream()
                .flatMap(transformerList -> transformerList.getTransformers().stream())
                .collect(Collectors.toSet());
    }
}
