package eu.jaltano.component.cubedistributor.form;

import eu.jaltano.component.cubedistributor.CubeType;

/**
 * Static factory mapping each {@link CubeType} constant to its matching
 * {@link ICubeForm} singleton.
 *
 * <p>The {@code switch} is exhaustive over the enum : the compiler will
 * fail the build if a new {@link CubeType} value is added without a new
 * {@code case} here.</p>
 */
public final class CubeForms
{
    private CubeForms()
    {
        // static factory
    }

    public static ICubeForm of(CubeType type)
    {
        // The switch has no default, so a null type throws NullPointerException.
        return switch (type)
        {
            case STANDARD -> StandardCubeForm.getInstance();
            case CONCENTRATOR -> ConcentratorCubeForm.getInstance();
            case SENDER -> SenderCubeForm.getInstance();
        };
    }
}
