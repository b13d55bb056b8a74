package fr.belbelia.eventwrapperlib.data.action;

/**
 * An operation taking three arguments and returning nothing, like {@link java.util.function.BiConsumer} with one more
 * argument.
 *
 * @param <A> the type of the first argument
 * @param <B> the type of the second argument
 * @param <C> the type of the third argument
 */
@FunctionalInterface
public interface TriConsumer<A, B, C> {

    /**
     * Runs the operation on the given arguments.
     */
    void accept(A a, B b, C c);
}
