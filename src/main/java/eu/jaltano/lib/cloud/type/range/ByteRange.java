/*
 * Immutable byte range: minByte and maxByte are stored, and min and max box them to satisfy the
 * generic Range contract.
 */
package eu.jaltano.lib.cloud.type.range;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.immutables.value.Value;

@Value.Immutable
public interface ByteRange extends Range<Byte> {
    byte minByte();
    byte maxByte();

    @Override
    default @NonNull Byte min() {
        return this.minByte();
    }

    @Override
    default @NonNull Byte max() {
        return this.maxByte();
    }
}
