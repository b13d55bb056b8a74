/*
 * Immutable int range: minInt and maxInt are stored, and min and max box them to satisfy the
 * generic Range contract.
 */
package eu.jaltano.lib.cloud.type.range;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.immutables.value.Value;

@Value.Immutable
public interface IntRange extends Range<Integer> {
    int minInt();
    int maxInt();

    @Override
    default @NonNull Integer min() {
        return this.minInt();
    }

    @Override
    default @NonNull Integer max() {
        return this.maxInt();
    }
}
