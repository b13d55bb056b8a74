// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.persistence;

/**
 * A kind of value a {@link PersistentDataContainer} stores.
 *
 * @param <P> the stored type
 * @param <C> the type callers read and write
 */
public interface PersistentDataType<P, C> {

    PersistentDataType<String, String> STRING = new PrimitivePersistentDataType<>(String.class);

    PersistentDataType<Integer, Integer> INTEGER = new PrimitivePersistentDataType<>(Integer.class);

    /**
     * @return the type callers read and write
     */
    Class<C> getComplexType();

    /**
     * A type stored as itself.
     *
     * @param <T> the type
     */
    final class PrimitivePersistentDataType<T> implements PersistentDataType<T, T> {

        /**
         * Unlike Bukkit, there is no getPrimitiveType or primitive conversion.
         */
        private final Class<T> type;

        PrimitivePersistentDataType(Class<T> type) {
            this.type = type;
        }

        @Override
        public Class<T> getComplexType() {
            return type;
        }
    }
}
