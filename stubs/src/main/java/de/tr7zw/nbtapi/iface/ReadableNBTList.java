// Stand-in for NBT-API (de.tr7zw.nbtapi), which no registry here serves.
package de.tr7zw.nbtapi.iface;

/**
 * A list of NBT values that can be read.
 *
 * @param <T> the kind of value
 */
public interface ReadableNBTList<T> extends Iterable<T> {
}
