/*
 * Checks that a "field" guard control read from JSON holds just a label. The label is resolved
 * against a provider's registered controls only when createControl is called.
 */
package fr.belbelia.itemlib.item.json.data.attr.guard.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.belbelia.itemlib.ItemLibConfiguration;
import fr.belbelia.itemlib.item.event.event.ItemDropEvent;
import fr.belbelia.itemlib.item.event.guard.control.IEventGuardControl;
import fr.belbelia.itemlib.item.event.guard.provider.AEventGuardControlProvider;
import fr.belbelia.jsonlib.serializers.RuntimeTypeAdapterFactory;

import org.junit.jupiter.api.Test;

class FieldItemEventGuardControlTest {

    /**
     * Provider for drop events with a single control, registered under "sneak".
     */
    static class SneakProvider extends AEventGuardControlProvider<ItemDropEvent> {
        SneakProvider() {
            super(ItemDropEvent.class);
        }

        @Override
        protected void initialize() {
            registerControl("sneak", IEventGuardControl.classesEquals());
        }
    }

    @Test
    void guardFieldFromJsonNamesOneControlOfTheProvider() {
        // Subtypes are chosen by the "type" property of each JSON object.
        RuntimeTypeAdapterFactory<ISerializableEventGuardControl> factory = RuntimeTypeAdapterFactory.of(ISerializableEventGuardControl.class, "type");
        // Registers the serializable guard control subtypes on the factory, "field" among them.
        new ItemLibConfiguration().registerSerializableEventGuardControl(null, factory);
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(factory).create();
        SneakProvider provider = new SneakProvider();

        ISerializableEventGuardControl sneak = gson.fromJson("{\"type\":\"field\",\"name\":\"sneak\"}", ISerializableEventGuardControl.class);
        // A misspelled label still parses; the error comes only from createControl.
        ISerializableEventGuardControl typo = gson.fromJson("{\"type\":\"field\",\"name\":\"snaek\"}", ISerializableEventGuardControl.class);

        // Equal to a control built from the same label.
        assertEquals(new FieldItemEventGuardControl("sneak"), sneak);
        // Returns the very instance the provider registered, not a copy.
        assertSame(provider.getControlForLabel("sneak"), sneak.createControl(provider));
        // An unknown label throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> typo.createControl(provider));
    }
}
