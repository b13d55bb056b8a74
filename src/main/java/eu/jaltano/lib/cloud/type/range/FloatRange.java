/*
 * Immutable float range: minFloat and maxFloat are stored, and min and max box them to satisfy the
 * generic Range contract.
 */
package eu.jaltano.lib.cloud.type.range;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.immutables.value.Value;

@Value.Immutable
public interface FloatRange extends Range<Float> {
    float minFloat();
    float maxFloat();

    @Override
    default @NonNull Float min() {
        return this.minFloat();
    }

    @Override
    default @NonNull Float max() {
        return this.maxFloat();
    }
}
