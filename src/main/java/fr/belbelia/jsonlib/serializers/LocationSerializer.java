/*
 * Converts a Bukkit Location to and from a JSON object with world, x, y, z, yaw and pitch
 * properties. Serializing stores the world by name, and deserializing looks that name up through
 * Bukkit again, so the result depends on which worlds are loaded at that moment. World and
 * coordinates are required when reading, while yaw and pitch fall back to 0.
 */
package fr.belbelia.jsonlib.serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * A serializer for {@link Location}.
 */
public class LocationSerializer implements ISerializer<Location> {

    @Override
    public Location deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (!json.isJsonObject())
            throw new JsonParseException("Wrong format for location");

        JsonObject jsonObject = json.getAsJsonObject();

        JsonElement worldJson = jsonObject.get("world");
        JsonElement xJson = jsonObject.get("x");
        JsonElement yJson = jsonObject.get("y");
        JsonElement zJson = jsonObject.get("z");
        JsonElement yawJson = jsonObject.get("yaw");
        JsonElement pitchJson = jsonObject.get("pitch");

        // Only the world and the three coordinates are mandatory; a missing yaw or pitch is
        // allowed and handled further down.
        if (worldJson == null || xJson == null || yJson == null || zJson == null)
            throw new JsonParseException("A location must have at least a world and x y z coordinates");

        try {
            String worldName = worldJson.getAsString();
            // A name that matches no loaded world gives a Location with a null world instead of an
            // error.
            World world = worldName == null ? null : Bukkit.getWorld(worldName);

            double x = xJson.getAsDouble();
            double y = yJson.getAsDouble();
            double z = zJson.getAsDouble();

            float yaw = yawJson == null ? 0f : yawJson.getAsFloat();
            float pitch = pitchJson == null ? 0f : pitchJson.getAsFloat();

            return new Location(world, x, y, z, yaw, pitch);
        } catch (ClassCastException | IllegalStateException exception) {
            throw new JsonParseException("Wrong format for location");
        }
    }

    @Override
    public JsonElement serialize(Location src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();

        // A worldless location still gets a world property, so its JSON passes the required-field
        // check on the way back in.
        jsonObject.addProperty("world", src.getWorld() == null ? "" : src.getWorld().getName());
        jsonObject.addProperty("x", src.getX());
        jsonObject.addProperty("y", src.getY());
        jsonObject.addProperty("z", src.getZ());
        jsonObject.addProperty("yaw", src.getYaw());
        jsonObject.addProperty("pitch", src.getPitch());

        return jsonObject;
    }
}
