// Stand-in for NBT-API (de.tr7zw.nbtapi), which no registry here serves.
package de.tr7zw.nbtapi;

import de.tr7zw.nbtapi.iface.ReadWriteNBT;
import de.tr7zw.nbtapi.iface.ReadableNBT;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.bukkit.craftbukkit.inventory.CraftMetaItem;

/**
 * A compound of NBT tags, a live view of a map: compounds are maps, lists are lists, numbers and texts are boxed
 * (Byte, Short, Integer, Long, Float, Double, String). {@link #toString()} gives the compound as SNBT.
 */
public class NBTCompound implements ReadWriteNBT {

    private static final Pattern PLAIN_KEY = Pattern.compile("[A-Za-z0-9._+-]+");

    private final Map<String, Object> tags;

    NBTCompound(Map<String, Object> tags) {
        this.tags = tags;
    }

    Map<String, Object> tags() {
        return tags;
    }

    @Override
    @SuppressWarnings("unchecked")
    public NBTCompound getCompound(String name) {
        return tags.get(name) instanceof Map<?, ?> map ? new NBTCompound((Map<String, Object>) map) : null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public NBTCompound getOrCreateCompound(String name) {
        if (!(tags.get(name) instanceof Map)) {
            tags.put(name, new LinkedHashMap<String, Object>());
        }
        return new NBTCompound((Map<String, Object>) tags.get(name));
    }

    @Override
    @SuppressWarnings("unchecked")
    public NBTCompoundList getCompoundList(String name) {
        if (!(tags.get(name) instanceof List)) {
            tags.put(name, new ArrayList<>());
        }
        return new NBTCompoundList((List<Object>) tags.get(name));
    }

    @Override
    public boolean hasTag(String key) {
        return tags.containsKey(key);
    }

    @Override
    public String getString(String key) {
        return tags.get(key) instanceof String value ? value : "";
    }

    @Override
    public Integer getInteger(String key) {
        return tags.get(key) instanceof Number value ? value.intValue() : 0;
    }

    @Override
    public void setInteger(String key, Integer value) {
        set(key, value);
    }

    @Override
    public void setDouble(String key, Double value) {
        set(key, value);
    }

    @Override
    public void setString(String key, String value) {
        set(key, value);
    }

    private void set(String key, Object value) {
        if (value == null) {
            tags.remove(key);
        } else {
            tags.put(key, value);
        }
    }

    @Override
    public void removeKey(String key) {
        tags.remove(key);
    }

    @Override
    public void mergeCompound(ReadableNBT comp) {
        merge(tags, ((NBTCompound) comp).tags);
    }

    @SuppressWarnings("unchecked")
    private static void merge(Map<String, Object> into, Map<String, Object> from) {
        from.forEach((key, value) -> {
            if (value instanceof Map<?, ?> map && into.get(key) instanceof Map<?, ?> existing) {
                merge((Map<String, Object>) existing, (Map<String, Object>) map);
            } else {
                into.put(key, CraftMetaItem.copyTag(value));
            }
        });
    }

    @Override
    public String toString() {
        return write(tags);
    }

    /**
     * Writes a tag value as SNBT, such as {Name:"sword",Count:1b,Lore:["a","b"]}.
     */
    static String write(Object value) {
        if (value instanceof Map<?, ?> map) {
            StringBuilder out = new StringBuilder("{");
            map.forEach((key, tag) -> {
                if (out.length() > 1) {
                    out.append(',');
                }
                String name = key.toString();
                out.append(PLAIN_KEY.matcher(name).matches() ? name : quote(name)).append(':').append(write(tag));
            });
            return out.append('}').toString();
        }
        if (value instanceof List<?> list) {
            StringBuilder out = new StringBuilder("[");
            for (Object tag : list) {
                if (out.length() > 1) {
                    out.append(',');
                }
                out.append(write(tag));
            }
            return out.append(']').toString();
        }
        if (value instanceof String text) {
            return quote(text);
        }
        if (value instanceof Byte) {
            return value + "b";
        }
        if (value instanceof Short) {
            return value + "s";
        }
        if (value instanceof Long) {
            return value + "L";
        }
        if (value instanceof Float) {
            return value + "f";
        }
        if (value instanceof Double) {
            return value + "d";
        }
        return String.valueOf(value);
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
