package eu.jaltano.common.items;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.common.message.TranslationUtils;

import fr.belbelia.translationlib.player.PlayerLangManager;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Builds the item stacks of the plug-in's {@link Item}s, named and described in the language of
 * the player who sees them, and recognises them again: every stack carries its item's name in a
 * persistent data tag.
 */
public class ItemsFactory {

    /**
     * Tag holding the {@link Item} constant name of a plug-in stack.
     */
    private static final NamespacedKey ITEM_KEY = new NamespacedKey("jaltano", "item");

    /**
     * The factory is created on first use.
     */
    private static ItemsFactory instance;

    /**
     * Built stacks by language code and item; callers get copies.
     */
    private final Map<String, ItemStack> stacksByLanguageAndItem = new ConcurrentHashMap<>();

    private ItemsFactory() {
    }

    /**
     * @return the factory
     */
    public static ItemsFactory getInstance() {
        if (instance == null) {
            instance = new ItemsFactory();
        }
        return instance;
    }

    /**
     * Forgets the stacks built so far, so that the next ones read the translations again.
     */
    public static void reload() {
        // Stacks handed out earlier keep the text they were built with.
        getInstance().stacksByLanguageAndItem.clear();
    }

    /**
     * @param item an item
     * @return a stack of the item, in the default language
     */
    public ItemStack getItemStack(Item item) {
        return getItemStack(item, null);
    }

    /**
     * @param item   an item
     * @param player the player who will see it (null for the default language)
     * @return a new stack of the item, in the player's language
     */
    public ItemStack getItemStack(Item item, Player player) {
        // The key is the language code and the item name joined by '|', so every language gets its
        // own cached stack.
        String key = languageOf(player) + '|' + item.name();
        // Callers get a copy, so changing a returned stack never alters the cached one.
        return stacksByLanguageAndItem.computeIfAbsent(key, k -> build(item, player)).clone();
    }

    /**
     * @param itemStack a stack, may be null
     * @return the plug-in item the stack is a copy of, or null when it is none
     */
    public Item getSimilarItem(ItemStack itemStack) {
        // Stacks without meta or without the tag have no plug-in item.
        String name = getItemTag(itemStack);
        if (name == null) {
            return null;
        }
        try {
            return Item.valueOf(name);
        } catch (IllegalArgumentException e) {
            // A tag left by another version of the plug-in names no item any more.
            return null;
        }
    }

    /**
     * @param player a player
     * @param slot   a slot of the player's inventory
     * @return the plug-in item in that slot, or null
     */
    public Item getItemAtSlot(Player player, int slot) {
        return getSimilarItem(player.getInventory().getItem(slot));
    }

    /**
     * Two stacks are similar when they have the same material, display name, lore and plug-in
     * item tag, whatever their amounts.
     *
     * @param first  a stack, may be null
     * @param second a stack, may be null
     * @return whether they are similar (two nulls are)
     */
    public static boolean isSimilar(ItemStack first, ItemStack second) {
        if (first == null || second == null) {
            // Two nulls are similar, but a null and a stack are not.
            return first == second;
        }
        if (first.getType() != second.getType()) {
            return false;
        }
        ItemMeta firstMeta = first.getItemMeta();
        ItemMeta secondMeta = second.getItemMeta();
        if (firstMeta == null || secondMeta == null) {
            // A stack without meta, such as air, matches only another stack without meta.
            return firstMeta == secondMeta;
        }
        // Stacks of one item built for two languages differ in name and lore, so they are not
        // similar; getSimilarItem compares by item alone. Amounts and all other meta are ignored.
        return Objects.equals(firstMeta.getDisplayName(), secondMeta.getDisplayName())
                && Objects.equals(firstMeta.getLore(), secondMeta.getLore())
                && Objects.equals(getItemTag(first), getItemTag(second));
    }

    private static String getItemTag(ItemStack itemStack) {
        if (itemStack == null) {
            return null;
        }
        ItemMeta meta = itemStack.getItemMeta();
        return meta == null ? null : meta.getPersistentDataContainer().get(ITEM_KEY, PersistentDataType.STRING);
    }

    private static String languageOf(Player player) {
        PlayerLangManager playerLangManager = JaltaNoPlugin.getInstance().getPlayerLangManager();
        // A null player means the default language.
        return player == null
                ? playerLangManager.getDefaultLanguage().getLanguageCode()
                : playerLangManager.getPlayerLang(player.getUniqueId()).getLanguageCode();
    }

    private static ItemStack build(Item item, Player player) {
        ItemStack itemStack = new ItemStack(item.getMaterial());
        ItemMeta meta = itemStack.getItemMeta();
        if (meta == null) {
            // A material without meta gets no name and no tag, so getSimilarItem will not
            // recognise its stack.
            return itemStack;
        }
        meta.setDisplayName(translate(player, item.getNameTranslationKey()));
        String lore = translate(player, item.getLoreTranslationKey());
        // An empty lore translation gives no lore rather than one blank line.
        if (!lore.isEmpty()) {
            // Each "\n" in the translation starts a new lore line.
            List<String> lines = Arrays.asList(lore.split("\n"));
            meta.setLore(lines);
        }
        // The item is recognised by this tag, because the display name changes with the language.
        meta.getPersistentDataContainer().set(ITEM_KEY, PersistentDataType.STRING, item.name());
        itemStack.setItemMeta(meta);
        return itemStack;
    }

    private static String translate(Player player, String key) {
        return player == null ? TranslationUtils.getTranslation(key) : TranslationUtils.getTranslation(player, key);
    }
}
