/*
 * Converts Bukkit vectors to and from JSON objects with x, y and z members. Reading throws
 * JsonParseException when the input is not an object, lacks any of the three members, or has a
 * value that cannot be read as a double. Writing always emits all three coordinates.
 */
package fr.belbelia.jsonlib.serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import org.bukkit.util.Vector;

/**
 * A serializer for {@link Vector}, written as an object with x, y and z.
 */
public class VectorSerializer implements ISerializer<Vector> {

    /**
     * Reads an object with required x, y and z.
     */
    @Override
    public Vector deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (!json.isJsonObject())
            throw new JsonParseException("Wrong format for vector");

        JsonObject jsonObject = json.getAsJsonObject();

        JsonElement xJson = jsonObject.get("x");
        JsonElement yJson = jsonObject.get("y");
        JsonElement zJson = jsonObject.get("z");

        // A member that is absent gives null from get, so all three coordinates are required and
        // none has a default.
        if (xJson == null || yJson == null || zJson == null)
            throw new JsonParseException("A vector must have x y z coordinates");

        // getAsDouble also accepts numeric strings, so "1.5" reads as 1.5, while "a" throws
        // NumberFormatException, which is rethrown below as JsonParseException.
        try {
            return new Vector(xJson.getAsDouble(), yJson.getAsDouble(), zJson.getAsDouble());
        } catch (ClassCastException | IllegalStateException | NumberFormatException exception) {
            throw new JsonParseException("Wrong format for vector");
        }
    }

    @Override
    public JsonElement serialize(Vector src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();

        // Coordinates are written as doubles, so the vector (1, 2, 3) becomes
        // {"x":1.0,"y":2.0,"z":3.0}.
        jsonObject.addProperty("x", src.getX());
        jsonObject.addProperty("y", src.getY());
        jsonObject.addProperty("z", src.getZ());

        return jsonObject;
    }
}
