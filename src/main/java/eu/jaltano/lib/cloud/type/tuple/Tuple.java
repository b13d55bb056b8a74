package eu.jaltano.lib.cloud.type.tuple;

import org.apiguardian.api.API;
import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Represents a tuple of objects.
 */
@API(status = API.Status.STABLE)
public interface Tuple {

    /**
     * Returns the number of elements in this tuple
     *
     * @return the number of elements in this tuple
     */
    int size();

    /**
     * Converts the tuple to an array
     *
     * @return the array.
     */
    @NonNull Object @NonNull [] toArray();
}
