package eu.jaltano.common.database.configuration;

import java.util.Objects;

/**
 * A key and its value, as kept in the database's configuration table.
 */
public class DatabaseConfiguration {

    private final String key;
    private final String value;

    /**
     * @param key   the configuration key
     * @param value its value
     */
    public DatabaseConfiguration(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * @return the configuration key
     */
    public String getKey() {
        return key;
    }

    /**
     * @return its value
     */
    public String getValue() {
        return value;
    }

    /**
     * Two configurations are equal when both their key and their value are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false.
        if (!(o instanceof DatabaseConfiguration other)) {
            return false;
        }
        // Objects.equals lets a null key or value equal another null.
        return Objects.equals(key, other.key) && Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields as equals, so equal configurations give equal hashes.
        return Objects.hash(key, value);
    }
}
