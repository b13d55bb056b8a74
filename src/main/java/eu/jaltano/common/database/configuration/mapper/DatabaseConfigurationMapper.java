/*
 * Converts between the key/value configuration object and its database entity by copying the key
 * and the value across in each direction.
 */
package eu.jaltano.common.database.configuration.mapper;

import eu.jaltano.common.database.configuration.DatabaseConfiguration;
import eu.jaltano.common.database.configuration.entity.DatabaseConfigurationEntity;

public class DatabaseConfigurationMapper {

    /**
     * The class only has static methods.
     */
    private DatabaseConfigurationMapper() {
    }

    public static DatabaseConfigurationEntity toEntity(DatabaseConfiguration databaseConfiguration) {
        DatabaseConfigurationEntity databaseConfigurationEntity = new DatabaseConfigurationEntity();
        databaseConfigurationEntity.setKey(databaseConfiguration.getKey());
        databaseConfigurationEntity.setValue(databaseConfiguration.getValue());
        return databaseConfigurationEntity;
    }

    /**
     * A null entity throws a NullPointerException at the first getter call.
     */
    public static DatabaseConfiguration fromEntity(DatabaseConfigurationEntity entity) {
        return new DatabaseConfiguration(entity.getKey(), entity.getValue());
    }
}
