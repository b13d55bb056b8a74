/*
 * Merges several strategies. Each call runs loadTransformers on every nested strategy and unions
 * the results into a new set. An empty nested result adds nothing, and an exception from any
 * nested strategy aborts the whole load.
 */
package fr.belbelia.eventwrapperlib.transformer.strategy;

import fr.belbelia.eventwrapperlib.transformer.attr.AEventTransformer;

import java.util.Set;
import java.util.stream.Collectors;

public class CompoundTransformerLoadStrategy<T extends AEventTransformer> extends ATransformerLoadStrategy<T> {
    private Set<ATransformerLoadStrategy<T>> loadStrategies;

    public CompoundTransformerLoadStrategy(Set<ATransformerLoadStrategy<T>> loadStrategies) {
        this.loadStrategies = loadStrategies;
    }

    @Override
    public Set<T> loadTransformers() {
        return loadStrategies
                .stream()
                .flatMap(loadStrategy -> loadStrategy.loadTransformers().stream())
                .collect(Collectors.toSet());
    }
}
