package eu.jaltano.common.database.configuration.entity;

/**
 * One row of the database_configuration table: a key and its value, both text.
 */
public class DatabaseConfigurationEntity {
    public static final String TABLE_NAME = "database_configuration";

    private String key;
    private String value;

    /**
     * Fields start null; the repository fills them through the setters from a result row.
     */
    public DatabaseConfigurationEntity() {

    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
