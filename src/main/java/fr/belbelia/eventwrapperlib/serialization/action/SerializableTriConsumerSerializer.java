/*
 * Binds the generic Base64Serializer to SerializableTriConsumer values and adds nothing, so all
 * conversion logic is inherited.
 */
package fr.belbelia.eventwrapperlib.serialization.action;

import fr.belbelia.eventwrapperlib.data.action.SerializableTriConsumer;
import fr.belbelia.eventwrapperlib.serialization.common.Base64Serializer;

public class SerializableTriConsumerSerializer <T>
        extends Base64Serializer<SerializableTriConsumer<T>> {
}
