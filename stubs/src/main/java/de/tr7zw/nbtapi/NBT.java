// Stand-in for NBT-API (de.tr7zw.nbtapi), which no registry here serves.
package de.tr7zw.nbtapi;

import de.tr7zw.nbtapi.iface.ReadWriteNBT;
import de.tr7zw.nbtapi.iface.ReadableNBT;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.regex.Pattern;

import org.bukkit.Material;
import org.bukkit.craftbukkit.inventory.CraftMetaItem;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Reads and changes the NBT tags of items. The tags live in the item's meta ({@link CraftMetaItem#getCustomTags()}),
 * so they follow the item through copies and meta changes.
 */
public final class NBT {

    private NBT() {
    }

    /**
     * Reads the item's tags.
     *
     * @return what the getter returns
     */
    public static <T> T get(ItemStack item, Function<ReadableNBT, T> getter) {
        return getter.apply(new NBTCompound(tagsOf(meta(item))));
    }

    /**
     * Changes the item's tags; the changes are stored on the item when the consumer returns.
     */
    public static void modify(ItemStack item, Consumer<ReadWriteNBT> consumer) {
        modify(item, (Function<ReadWriteNBT, Void>) nbt -> {
            consumer.accept(nbt);
            return null;
        });
    }

    /**
     * Changes the item's tags; the changes are stored on the item when the function returns.
     *
     * @return what the function returns
     */
    public static <T> T modify(ItemStack item, Function<ReadWriteNBT, T> function) {
        ItemMeta meta = meta(item);
        T result = function.apply(new NBTCompound(tagsOf(meta)));
        item.setItemMeta(meta);
        return result;
    }

    /**
     * @return the whole item as a compound: {id:"minecraft:stone",Count:1b,tag:{...}}
     */
    public static ReadWriteNBT itemStackToNBT(ItemStack itemStack) {
        Map<String, Object> compound = new LinkedHashMap<>();
        compound.put("id", "minecraft:" + itemStack.getType().name().toLowerCase(Locale.ROOT));
        compound.put("Count", (byte) itemStack.getAmount());
        ItemMeta meta = itemStack.getItemMeta();
        if (meta != null && !tagsOf(meta).isEmpty()) {
            compound.put("tag", CraftMetaItem.copyTags(tagsOf(meta)));
        }
        return new NBTCompound(compound);
    }

    /**
     * Makes an item from a compound written by {@link #itemStackToNBT(ItemStack)}.
     */
    public static ItemStack itemStackFromNBT(ReadableNBT compound) {
        Material type = Material.matchMaterial(compound.getString("id"));
        if (type == null) {
            throw new IllegalArgumentException("Unknown item id: " + compound.getString("id"));
        }
        ItemStack item = new ItemStack(type, compound.getInteger("Count"));
        NBTCompound tag = ((NBTCompound) compound).getCompound("tag");
        if (tag != null) {
            ItemMeta meta = meta(item);
            tagsOf(meta).putAll(CraftMetaItem.copyTags(tag.tags()));
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Reads a compound written as SNBT (or JSON), such as {Name:"sword",Count:1b}.
     *
     * @throws IllegalArgumentException when the text is not a compound
     */
    public static ReadWriteNBT parseNBT(String nbtString) {
        Parser parser = new Parser(nbtString);
        Object value = parser.value();
        parser.skipSpaces();
        if (!(value instanceof Map) || parser.pos != nbtString.length()) {
            throw new IllegalArgumentException("Not an NBT compound: " + nbtString);
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> tags = (Map<String, Object>) value;
        return new NBTCompound(tags);
    }

    private static ItemMeta meta(ItemStack item) {
        ItemMeta meta = item == null ? null : item.getItemMeta();
        if (meta == null) {
            throw new IllegalArgumentException("Air or null items hold no NBT");
        }
        return meta;
    }

    private static Map<String, Object> tagsOf(ItemMeta meta) {
        return ((CraftMetaItem) meta).getCustomTags();
    }

    /**
     * A reader of SNBT: compounds, lists, quoted or plain texts, and numbers with their type suffix (b, s, L, f, d;
     * none for int, or for double when there is a point or an exponent); true and false are bytes.
     */
    private static final class Parser {

        private static final Pattern PLAIN = Pattern.compile("[A-Za-z0-9._+-]");
        private static final Pattern INTEGER = Pattern.compile("[-+]?\\d+");
        private static final Pattern DECIMAL = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");

        private final String text;
        private int pos;

        Parser(String text) {
            this.text = text;
        }

        void skipSpaces() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        private char peek() {
            skipSpaces();
            if (pos >= text.length()) {
                throw new IllegalArgumentException("Unexpected end of NBT: " + text);
            }
            return text.charAt(pos);
        }

        private void expect(char c) {
            if (peek() != c) {
                throw new IllegalArgumentException("Expected '" + c + "' at " + pos + " in NBT: " + text);
            }
            pos++;
        }

        Object value() {
            char c = peek();
            if (c == '{') {
                return compound();
            }
            // Typed arrays such as [I;1,2] are not read here and throw, though the game's SNBT
            // reader accepts them.
            if (c == '[') {
                return list();
            }
            if (c == '"' || c == '\'') {
                return quoted();
            }
            return typed(plain());
        }

        private Map<String, Object> compound() {
            Map<String, Object> tags = new LinkedHashMap<>();
            expect('{');
            if (peek() == '}') {
                pos++;
                return tags;
            }
            do {
                char c = peek();
                String key = c == '"' || c == '\'' ? quoted() : plain();
                expect(':');
                tags.put(key, value());
            } while (next('}'));
            return tags;
        }

        private List<Object> list() {
            List<Object> values = new ArrayList<>();
            expect('[');
            if (peek() == ']') {
                pos++;
                return values;
            }
            do {
                values.add(value());
            } while (next(']'));
            return values;
        }

        /**
         * Reads a comma (true, more follows) or the closing character (false).
         */
        private boolean next(char close) {
            char c = peek();
            pos++;
            if (c == ',') {
                return true;
            }
            if (c == close) {
                return false;
            }
            throw new IllegalArgumentException("Expected ',' or '" + close + "' at " + (pos - 1) + " in NBT: " + text);
        }

        private String quoted() {
            char quote = text.charAt(pos++);
            StringBuilder out = new StringBuilder();
            while (pos < text.length() && text.charAt(pos) != quote) {
                char c = text.charAt(pos++);
                if (c == '\\' && pos < text.length()) {
                    c = text.charAt(pos++);
                }
                out.append(c);
            }
            expect(quote);
            return out.toString();
        }

        private String plain() {
            int start = pos;
            while (pos < text.length() && PLAIN.matcher(text.substring(pos, pos + 1)).matches()) {
                pos++;
            }
            if (start == pos) {
                throw new IllegalArgumentException("Unexpected '" + text.charAt(pos) + "' at " + pos + " in NBT: " + text);
            }
            return text.substring(start, pos);
        }

        private static Object typed(String token) {
            if (token.equals("true") || token.equals("false")) {
                return (byte) (token.equals("true") ? 1 : 0);
            }
            String number = token.substring(0, token.length() - 1);
            char suffix = Character.toLowerCase(token.charAt(token.length() - 1));
            try {
                if (INTEGER.matcher(token).matches()) {
                    return Integer.parseInt(token);
                }
                if (DECIMAL.matcher(token).matches()) {
                    return Double.parseDouble(token);
                }
                if (INTEGER.matcher(number).matches() && "bsl".indexOf(suffix) >= 0) {
                    return suffix == 'b' ? (Object) Byte.parseByte(number)
                            : suffix == 's' ? (Object) Short.parseShort(number) : (Object) Long.parseLong(number);
                }
                if (DECIMAL.matcher(number).matches() && "fd".indexOf(suffix) >= 0) {
                    return suffix == 'f' ? (Object) Float.parseFloat(number) : (Object) Double.parseDouble(number);
                }
            } catch (NumberFormatException e) {
                // out of range for its type: kept as text, as the game does
            }
            return token;
        }
    }
}
