// Stand-in for NBT-API (de.tr7zw.nbtapi), which no registry here serves.
package de.tr7zw.nbtapi.iface;

/**
 * A compound of NBT tags that can be read and changed.
 */
public interface ReadWriteNBT extends ReadableNBT {

    /**
     * @return the list of compounds under the key, created empty when there is none
     */
    @Override
    ReadWriteNBTCompoundList getCompoundList(String name);

    /**
     * @return the sub-compound under the key, created empty when there is none
     */
    ReadWriteNBT getOrCreateCompound(String name);

    /**
     * @param value the value, or null to remove the tag
     */
    void setInteger(String key, Integer value);

    /**
     * @param value the value, or null to remove the tag
     */
    void setDouble(String key, Double value);

    /**
     * @param value the value, or null to remove the tag
     */
    void setString(String key, String value);

    void removeKey(String key);

    /**
     * Copies the tags of the other compound into this one; sub-compounds present in both are merged, other tags
     * are replaced.
     */
    void mergeCompound(ReadableNBT comp);
}
