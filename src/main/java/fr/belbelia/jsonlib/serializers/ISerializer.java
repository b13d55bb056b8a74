package fr.belbelia.jsonlib.serializers;

import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;

/**
 * {@link JsonSerializer} completed with {@link JsonDeserializer}.
 *
 * @param <T> the object that is managed by the implementing class
 */
public interface ISerializer<T> extends JsonSerializer<T>, JsonDeserializer<T> {
}
