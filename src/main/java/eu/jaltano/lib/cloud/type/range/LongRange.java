/*
 * Immutable long range: minLong and maxLong are stored, and min and max box them to satisfy the
 * generic Range contract.
 */
package eu.jaltano.lib.cloud.type.range;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.immutables.value.Value;

@Value.Immutable
public interface LongRange extends Range<Long> {
    long minLong();
    long maxLong();

    @Override
    default @NonNull Long min() {
        return this.minLong();
    }

    @Override
    default @NonNull Long max() {
        return this.maxLong();
    }
}
