/*
 * Maps PlayerInventorySaveData to a flat JSON object and back. The player UUID and the id set are
 * stored as strings and the Base64 inventory as is. The recover config is handed to the context
 * under the InventoryRecoverConfig type. Both directions use the same four keys.
 */
package fr.belbelia.itemlib.inventory.json.serializers;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import fr.belbelia.itemlib.inventory.json.data.InventoryRecoverConfig;
import fr.belbelia.itemlib.inventory.json.data.PlayerInventorySaveData;
import fr.belbelia.jsonlib.serializers.ISerializer;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PlayerInventorySaveDataSerializer implements ISerializer<PlayerInventorySaveData> {
    @Override
    public PlayerInventorySaveData deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
        final JsonObject jsonObject = json.getAsJsonObject();
        // UUID.fromString throws IllegalArgumentException on malformed text. A missing key makes
        // get return null, and the chained call then throws.
        final UUID playerUUID = UUID.fromString(jsonObject.get("playerUniqueId").getAsString());
        final String inventoryBase64 = jsonObject.get("inventoryBase64").getAsString();
        final InventoryRecoverConfig inventorySavingSystemConfig = context.deserialize(jsonObject.get("inventoryRecoverConfig"), InventoryRecoverConfig.class);
        // The ids are collected into a HashSet, so duplicates in the array collapse and their
        // order is not kept.
        final Set<UUID> conditionActionPairsIds = new HashSet<>();
        jsonObject.get("currentConditionActionPairsIds").getAsJsonArray().forEach(conditionActionPairsId -> conditionActionPairsIds.add(UUID.fromString(conditionActionPairsId.getAsString())));
        return new PlayerInventorySaveData(playerUUID, inventoryBase64, inventorySavingSystemConfig, conditionActionPairsIds);
    }

    @Override
    public JsonElement serialize(final PlayerInventorySaveData src, final Type typeOfSrc, final JsonSerializationContext context) {
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("playerUniqueId", src.getPlayerUUID().toString());
        jsonObject.addProperty("inventoryBase64", src.getInventoryBase64());
        final JsonArray jsonArray = new JsonArray();
        // Each UUID is written in its canonical string form, which is the form UUID.fromString
        // reads back.
        src.getCurrentConditionActionPairsIds().forEach(conditionActionPairsId -> jsonArray.add(conditionActionPairsId.toString()));
        jsonObject.add("currentConditionActionPairsIds", jsonArray);
        // The key order differs from deserialize, which does not matter because fields are looked
        // up by name.
        jsonObject.add("inventoryRecoverConfig", context.serialize(src.getInventoryRecoverConfig(), InventoryRecoverConfig.class));
        return jsonObject;
    }
}
