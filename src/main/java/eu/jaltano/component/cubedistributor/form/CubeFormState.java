package eu.jaltano.component.cubedistributor.form;

/**
 * Per-cube mutable runtime state owned by an {@link ICubeForm} instance.
 *
 * <p>The form is free to downcast to its own concrete
 * {@code CubeFormState} implementation inside its {@code receiveLaser},
 * {@code tick} and {@code produceLaser} methods.</p>
 *
 * <p>This interface is intentionally empty: it serves as a type-safe
 * marker so the polymorphic {@code ICubeForm} contract can encapsulate
 * per-form state.</p>
 */
public interface CubeFormState
{
}
