/*
 * Checks that a ConditionActionPair whose condition and action are lambdas survives a round trip
 * through the library's JsonManager, keeping its id and behaviour. It also checks that a null
 * predicate round-trips and still holds, and that damaged lambda text is reported as a JSON error.
 * The second test calls EventCondition.test directly, with no library or handle.
 */
package fr.belbelia.eventwrapperlib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParseException;

import fr.belbelia.eventwrapperlib.data.action.EventAction;
import fr.belbelia.eventwrapperlib.data.condition.EventCondition;
import fr.belbelia.eventwrapperlib.listener.ConditionActionPair;
import fr.belbelia.jsonlib.JsonManager;

import java.nio.file.Path;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EventWrapperLibTest {

    public static class NamedEvent extends Event {
        /**
         * Shared handler list returned by getHandlers, as Bukkit events require.
         */
        private static final HandlerList HANDLERS = new HandlerList();
        final String name;
        /**
         * Written by the action, so the test can see that the action ran.
         */
        String handledBy;

        NamedEvent(String name) {
            this.name = name;
        }

        @Override
        public HandlerList getHandlers() {
            return HANDLERS;
        }
    }

    /**
     * An unrelated event type, used to make the cast in EventCondition.test fail.
     */
    static class OtherEvent extends Event {
        @Override
        public HandlerList getHandlers() {
            return new HandlerList();
        }
    }

    /**
     * Bare plugin, so that init can give the library a description and a data folder.
     */
    static class TestPlugin extends JavaPlugin {
    }

    @TempDir
    Path dataFolder;

    @Test
    @SuppressWarnings("unchecked")
    void savedPairsAndConditionsComeBackFromJson() {
        JavaPlugin plugin = new TestPlugin();
        // The temp directory becomes the plugin's data folder.
        plugin.init(null, new PluginDescriptionFile("EventWrapperLibTest", "1.0", "Main"), dataFolder.toFile());
        // onDisable in the finally block runs even when an assertion fails.
        EventWrapperLib lib = EventWrapperLib.getInstance(plugin);
        try {
            JsonManager json = lib.getJsonManager();
            // Captured by the lambdas below; the deserialized copies still compare against "door"
            // and write "opened", so the captured values travel with them.
            String wanted = "door";
            String marker = "opened";
            ConditionActionPair<NamedEvent> pair = new ConditionActionPair<>(
                    new EventCondition<>(NamedEvent.class, (l, handle, event) -> event.name.equals(wanted)),
                    new EventAction<>(NamedEvent.class, (l, handle, event) -> event.handledBy = marker));

            ConditionActionPair<NamedEvent> read = json.deserialize(json.serialize(pair, ConditionActionPair.class), ConditionActionPair.class);
            assertEquals(pair.getId(), read.getId());
            // The handle carries the read pair with a null second argument; the condition and
            // action here only look at the event.
            ConditionActionHandle handle = new ConditionActionHandle(read, null);
            NamedEvent door = new NamedEvent("door");
            assertTrue(read.getCondition().test(lib, handle, door));
            assertFalse(read.getCondition().test(lib, handle, new NamedEvent("window")));
            read.getAction().accept(lib, handle, door);
            assertEquals("opened", door.handledBy);

            // A condition without predicate (as the inventory presets save it) stays one that always holds.
            EventCondition<NamedEvent> always = json.deserialize(
                    json.serialize(new EventCondition<>(NamedEvent.class, null), EventCondition.class), EventCondition.class);
            assertEquals(NamedEvent.class, always.getEventClass());
            assertNull(always.getCondition());
            // With no predicate, test returns true for any event of the right class.
            assertTrue(always.test(lib, handle, door));

            // A damaged lambda fails as a JSON error, which EventFileManager turns into a ".broken" file.
            String broken = json.serialize(pair, ConditionActionPair.class).replaceFirst("\"condition\": \"", "\"condition\": \"!");
            assertThrows(JsonParseException.class, () -> json.deserialize(broken, ConditionActionPair.class));
        } finally {
            lib.onDisable();
        }
    }

    @Test
    void conditionTestCastsTheEventAndRunsThePredicate() {
        EventCondition<NamedEvent> condition = new EventCondition<>(NamedEvent.class, (l, handle, event) -> event.name.isEmpty());
        // The library and handle may be null here, since the predicate only looks at the event.
        assertTrue(condition.test(null, null, new NamedEvent("")));
        assertFalse(condition.test(null, null, new NamedEvent("x")));
        // The event is cast to the condition's class before the predicate runs, so an event of
        // another class throws.
        assertThrows(ClassCastException.class, () -> condition.test(null, null, new OtherEvent()));
        assertTrue(new EventCondition<>(NamedEvent.class, null).test(null, null, new NamedEvent("x")));
    }
}
