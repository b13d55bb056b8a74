/*
 * Callback that returns a boolean verdict for one transformer.
 */
package fr.belbelia.eventwrapperlib.transformer.handler.parent;

@FunctionalInterface
public interface IEventTransformerFilter<T> {
    boolean filter(T transformer);
}
