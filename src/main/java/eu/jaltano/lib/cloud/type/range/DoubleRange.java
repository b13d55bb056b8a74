/*
 * Immutable double range: minDouble and maxDouble are stored primitives, and min and max box them
 * to satisfy the generic Range contract.
 */
package eu.jaltano.lib.cloud.type.range;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.immutables.value.Value;

@Value.Immutable
public interface DoubleRange extends Range<Double> {
    double minDouble();
    double maxDouble();

    @Override
    default @NonNull Double min() {
        return this.minDouble();
    }

    @Override
    default @NonNull Double max() {
        return this.maxDouble();
    }
}
