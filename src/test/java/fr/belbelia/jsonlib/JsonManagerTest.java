/*
 * Checks that a JsonManager, given a factory for the Shape interface and then enabled, writes a
 * Holder whose fields need special handling (a Vector, an interface-typed Shape and a Location)
 * and reads the Vector and Shape back unchanged.
 */
package fr.belbelia.jsonlib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;

import org.bukkit.Location;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

class JsonManagerTest {

	interface Shape {
	}

	static class Circle implements Shape {
		@Expose
		double radius;
	}

	static class Holder {
		@Expose
		Vector pushVector;
		@Expose
		Shape shape;
		@Expose
		Location spawn;
	}

	@Test
	void roundTripsAdaptersAndSubtypes() {
		JsonManager jsonManager = new JsonManager();
		// The factory writes a "type" field naming the subtype, so a Circle is expected to carry
		// type "circle".
		jsonManager.registerTypeAdapterFactory(JsonManager.getRuntimeTypeAdapterFactory(Shape.class, "type")
				.registerSubtype(Circle.class, "circle"));
		jsonManager.enable();

		Holder holder = new Holder();
		holder.pushVector = new Vector(1, 2.5, -3);
		Circle circle = new Circle();
		circle.radius = 2;
		holder.shape = circle;
		holder.spawn = new Location(null, 4, 5, 6, 90f, 0f);

		// The text is parsed into a tree so single fields can be checked, such as the shape's tag
		// and the spawn values.
		JsonObject json = JsonParser.parseString(jsonManager.serialize(holder, Holder.class)).getAsJsonObject();
		assertEquals("circle", json.getAsJsonObject("shape").get("type").getAsString());
		JsonObject spawn = json.getAsJsonObject("spawn");
		assertEquals("", spawn.get("world").getAsString());
		assertEquals(90f, spawn.get("yaw").getAsFloat());

		// Reading a Location looks its world up on the running server, which these tests lack.
		json.remove("spawn");
		Holder read = jsonManager.deserialize(json.toString(), Holder.class);
		assertEquals(holder.pushVector, read.pushVector);
		// The cast only passes if reading used the "circle" tag to build a Circle.
		assertEquals(2, ((Circle) read.shape).radius);

		// "square" names no registered subtype, so reading it must fail.
		assertThrows(JsonParseException.class,
				() -> jsonManager.deserialize("{\"shape\":{\"type\":\"square\"}}", Holder.class));
	}
}
