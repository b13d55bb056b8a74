package fr.belbelia.eventwrapperlib.data.condition;

/**
 * A test on three arguments, like {@link java.util.function.BiPredicate} with one more argument.
 *
 * @param <A> the type of the first argument
 * @param <B> the type of the second argument
 * @param <C> the type of the third argument
 */
@FunctionalInterface
public interface TriPredicate<A, B, C> {

    /**
     * @return true when the arguments pass the test
     */
    boolean test(A a, B b, C c);
}
