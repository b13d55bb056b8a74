package fr.belbelia.eventwrapperlib.serialization.common;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;

import fr.belbelia.jsonlib.serializers.ISerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Type;
import java.util.Base64;

/**
 * Writes a {@link java.io.Serializable} object, such as a serializable lambda, as a JSON string holding its Java
 * serialization in Base64, and reads it back. A lambda read back needs the class that created it to be loaded.
 *
 * @param <T> the serializable type handled
 */
public abstract class Base64Serializer<T> implements ISerializer<T> {

    /**
     * Fails with JsonParseException when the element is not a string, is not Base64 or does not hold a readable
     * object.
     */
    @Override
    @SuppressWarnings("unchecked")
    public T deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        // A non-string element is refused before any decoding is tried.
        if (!json.isJsonPrimitive() || !json.getAsJsonPrimitive().isString()) {
            throw new JsonParseException("(Base64Serializer) The element should be a Base64 String");
        }
        // The Base64 decoder throws IllegalArgumentException on text that is not Base64, and the
        // catch below reports it as a parse failure.
        try (ObjectInputStream input = new ObjectInputStream(
                new ByteArrayInputStream(Base64.getDecoder().decode(json.getAsString())))) {
            // The object read is not checked against T here, so a wrong type only shows up later
            // as a ClassCastException where it is used.
            return (T) input.readObject();
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            throw new JsonParseException("(Base64Serializer) Could not read the serialized object", e);
        }
    }

    /**
     * Throws JsonIOException when the object, or something it captures, is not serializable.
     */
    @Override
    public JsonElement serialize(T src, Type type, JsonSerializationContext context) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream output = new ObjectOutputStream(bytes)) {
            // Closing the stream through try-with-resources flushes its buffered data into bytes
            // before they are encoded below.
            output.writeObject(src);
        } catch (IOException e) {
            throw new JsonIOException("(Base64Serializer) Could not serialize " + src, e);
        }
        return new JsonPrimitive(Base64.getEncoder().encodeToString(bytes.toByteArray()));
    }
}
