/*
 * Immutable short range: minShort and maxShort are stored, and min and max box them to satisfy the
 * generic Range contract.
 */
package eu.jaltano.lib.cloud.type.range;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.immutables.value.Value;

@Value.Immutable
public interface ShortRange extends Range<Short> {
    short minShort();
    short maxShort();

    @Override
    default @NonNull Short min() {
        return this.minShort();
    }

    @Override
    default @NonNull Short max() {
        return this.maxShort();
    }
}
