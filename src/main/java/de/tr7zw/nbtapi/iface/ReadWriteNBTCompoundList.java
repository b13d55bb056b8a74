package de.tr7zw.nbtapi.iface;

import java.util.function.Predicate;

/**
 * List view of compounds; the added and removed entries are live read-write compounds tied to this
 * list.
 */
public interface ReadWriteNBTCompoundList extends ReadableNBTList<ReadWriteNBT> {

  /**
   * Adds a new compound to end of the list
   *
   * @return The newly added compound
   */
  ReadWriteNBT addCompound();

  /**
   * Adds a new compound to end of the list initialized with the data of the
   * provided compound
   *
   * @param nbtCompound Compound to add to the list
   * @return The newly added compound
   */
  ReadWriteNBT addCompound(ReadableNBT nbtCompound);

  /**
   * Removes an compound from given index
   *
   * @param index Index of the compound to remove
   * @return The removed compound
   */
  ReadWriteNBT remove(int index);

  /**
   * Remove all entries from the list
   */
  void clear();

  /**
   * Removes all of the elements of this collection that satisfy the given
   * predicate.
   * 
   * @param filter A predicate which returns {@code true} for elements to be
   *               removed
   * @return {@code true} if any elements were removed
   */
  boolean removeIf(Predicate<? super ReadWriteNBT> filter);

}
