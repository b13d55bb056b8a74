/*
 * Yields no transformers. Each call returns a new mutable empty set, so changes by one caller
 * never leak to another.
 */
package fr.belbelia.eventwrapperlib.transformer.strategy;

import fr.belbelia.eventwrapperlib.transformer.attr.AEventTransformer;

import java.util.HashSet;
import java.util.Set;

public class EmptyTransformerLoadStrategy<T extends AEventTransformer> extends ATransformerLoadStrategy<T> {
    @Override
    public Set<T> loadTransformers() {
        return new HashSet<>();
    }
}
