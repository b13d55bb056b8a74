/*
 * Immutable pair of trim material and pattern strings that can be written out as a JSON object.
 */
package fr.belbelia.itemlib.item.json.data.attr;

import com.google.gson.JsonObject;

public class ItemTrim {
    private final String material;
    private final String pattern;

    public ItemTrim(String material, String pattern) {
        this.material = material;
        this.pattern = pattern;
    }

    public String getMaterial() {
        return material;
    }

    public String getPattern() {
        return pattern;
    }

    /**
     * Builds a fresh object on each call, with exactly the keys "material" and "pattern".
     */
    public JsonObject serialize() {
        JsonObject jsonObject = new JsonObject();
        
        jsonObject.addProperty("material", material);
        jsonObject.addProperty("pattern", pattern);
        
        return jsonObject;
    }
}
