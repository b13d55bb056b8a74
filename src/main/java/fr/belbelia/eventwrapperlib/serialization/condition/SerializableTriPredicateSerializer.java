/*
 * Binds the generic Base64Serializer to SerializableTriPredicate values and adds nothing, so all
 * conversion logic is inherited.
 */
package fr.belbelia.eventwrapperlib.serialization.condition;

import fr.belbelia.eventwrapperlib.data.condition.SerializableTriPredicate;
import fr.belbelia.eventwrapperlib.serialization.common.Base64Serializer;

public class SerializableTriPredicateSerializer<T>
        extends Base64Serializer<SerializableTriPredicate<T>> {
}
