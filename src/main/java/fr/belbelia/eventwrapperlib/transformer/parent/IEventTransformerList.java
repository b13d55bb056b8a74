/*
 * Supplies a set of transformers, which the list-based load strategies read through
 * getTransformers.
 */
package fr.belbelia.eventwrapperlib.transformer.parent;

import fr.belbelia.eventwrapperlib.transformer.attr.AEventTransformer;

import java.util.Set;

public interface IEventTransformerList<T extends AEventTransformer> {
    Set<T> getTransformers();
}
