package fr.belbelia.jsonlib.serializers;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads and writes values declared as a base type by their runtime subtype. Each registered subtype
 * has a label, written in a discriminator field of the JSON object (e.g. {@code "type": "circle"}),
 * and the rest of the object is handled by Gson's own adapter for that subtype.
 *
 * @param <T> the base type
 */
public final class RuntimeTypeAdapterFactory<T> implements TypeAdapterFactory {

    private final Class<T> baseType;
    private final String typeFieldName;
    /**
     * The two maps hold the same pairs in opposite directions and are kept in step by
     * registerSubtype. LinkedHashMap keeps registration order for the delegate maps built in
     * create.
     */
    private final Map<String, Class<?>> labelToSubtype = new LinkedHashMap<>();
    private final Map<Class<?>, String> subtypeToLabel = new LinkedHashMap<>();

    private RuntimeTypeAdapterFactory(Class<T> baseType, String typeFieldName) {
        if (baseType == null || typeFieldName == null) {
            throw new NullPointerException("The base type and the type field name are required");
        }
        this.baseType = baseType;
        this.typeFieldName = typeFieldName;
    }

    /**
     * Creates a factory for fields declared as {@code baseType}.
     *
     * @param baseType      the declared type the factory applies to
     * @param typeFieldName the JSON field that holds the subtype label
     * @param <T>           the base type
     * @return a factory with no subtype yet
     */
    public static <T> RuntimeTypeAdapterFactory<T> of(Class<T> baseType, String typeFieldName) {
        return new RuntimeTypeAdapterFactory<>(baseType, typeFieldName);
    }

    /**
     * Registers a subtype under a label. Subtypes and labels must both be unique.
     *
     * @param type  the subtype
     * @param label the value of the type field for this subtype
     * @return this factory
     */
    public RuntimeTypeAdapterFactory<T> registerSubtype(Class<? extends T> type, String label) {
        if (type == null || label == null) {
            throw new NullPointerException("The subtype and its label are required");
        }
        // Both directions are checked before either map is written, so a rejected call leaves the
        // factory unchanged.
        if (subtypeToLabel.containsKey(type) || labelToSubtype.containsKey(label)) {
            throw new IllegalArgumentException("Subtype " + type.getName() + " or label '" + label + "' is already registered for " + baseType.getName());
        }
        labelToSubtype.put(label, type);
        subtypeToLabel.put(type, label);
        return this;
    }

    /**
     * Returns an adapter only for the exact base type; Gson uses its other adapters otherwise.
     */
    @Override
    public <R> TypeAdapter<R> create(Gson gson, TypeToken<R> type) {
        // The match is on the exact raw type. A field declared as a subtype skips this factory, so
        // it is written without a label and read without one.
        if (type.getRawType() != baseType) {
            return null;
        }

        // Delegates are resolved once, here. A subtype registered after this call is unknown to
        // the adapter returned.
        final TypeAdapter<JsonElement> jsonElementAdapter = gson.getAdapter(JsonElement.class);
        final Map<String, TypeAdapter<?>> labelToDelegate = new LinkedHashMap<>();
        final Map<Class<?>, TypeAdapter<?>> subtypeToDelegate = new LinkedHashMap<>();
        for (Map.Entry<String, Class<?>> entry : labelToSubtype.entrySet()) {
            // The delegate skips this factory, so a subtype is written by its own fields.
            TypeAdapter<?> delegate = gson.getDelegateAdapter(this, TypeToken.get(entry.getValue()));
            labelToDelegate.put(entry.getKey(), delegate);
            subtypeToDelegate.put(entry.getValue(), delegate);
        }

        // nullSafe wraps this adapter, so a JSON null reads as null and a null value writes as
        // null without reaching read or write.
        return new TypeAdapter<R>() {
            @Override
            public R read(JsonReader in) throws IOException {
                JsonElement jsonElement = jsonElementAdapter.read(in);
                if (!jsonElement.isJsonObject()) {
                    throw new JsonParseException("Cannot deserialize " + baseType.getName() + ": a JSON object is expected");
                }
                // remove takes the label off the tree, so the delegate never sees the type field.
                // The tree comes straight from the reader and is not shared.
                JsonElement labelJson = jsonElement.getAsJsonObject().remove(typeFieldName);
                if (labelJson == null || labelJson.isJsonNull()) {
                    throw new JsonParseException("Cannot deserialize " + baseType.getName() + " because it does not define a field named '" + typeFieldName + "'");
                }
                // A number or boolean label is read as its text; for example, 1 reads as "1".
                String label = labelJson.getAsString();
                @SuppressWarnings("unchecked")
                TypeAdapter<R> delegate = (TypeAdapter<R>) labelToDelegate.get(label);
                if (delegate == null) {
                    throw new JsonParseException("Cannot deserialize " + baseType.getName() + " subtype named '" + label + "': no subtype is registered with this label");
                }
                return delegate.fromJsonTree(jsonElement);
            }

            @Override
            public void write(JsonWriter out, R value) throws IOException {
                // The lookup is by exact class. An instance of a subclass of a registered subtype
                // is not found, and it fails below.
                Class<?> srcType = value.getClass();
                String label = subtypeToLabel.get(srcType);
                @SuppressWarnings("unchecked")
                TypeAdapter<R> delegate = (TypeAdapter<R>) subtypeToDelegate.get(srcType);
                if (delegate == null) {
                    throw new JsonParseException("Cannot serialize " + srcType.getName() + ": it is not a registered subtype of " + baseType.getName());
                }
                // This throws IllegalStateException if the delegate writes anything other than a
                // JSON object.
                JsonObject jsonObject = delegate.toJsonTree(value).getAsJsonObject();
                if (jsonObject.has(typeFieldName)) {
                    throw new JsonParseException("Cannot serialize " + srcType.getName() + " because it already defines a field named '" + typeFieldName + "'");
                }
                // The label goes first so that readers see the type before the fields.
                JsonObject labelled = new JsonObject();
                labelled.add(typeFieldName, new JsonPrimitive(label));
                for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                    labelled.add(entry.getKey(), entry.getValue());
                }
                jsonElementAdapter.write(out, labelled);
            }
        }.nullSafe();
    }
}
