// Stand-in for NBT-API (de.tr7zw.nbtapi), which no registry here serves.
package de.tr7zw.nbtapi.iface;

/**
 * A compound of NBT tags that can be read.
 */
public interface ReadableNBT {

    /**
     * @return the sub-compound under the key, or null when there is none
     */
    ReadableNBT getCompound(String name);

    /**
     * @return whether a tag has this key
     */
    boolean hasTag(String key);

    /**
     * @return the text under the key, or "" when there is none
     */
    String getString(String key);

    /**
     * @return the number under the key as an int, or 0 when there is none
     */
    Integer getInteger(String key);

    /**
     * @return the list of compounds under the key (empty when there is none)
     */
    ReadableNBTList<ReadWriteNBT> getCompoundList(String name);
}
