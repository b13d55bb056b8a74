/*
 * Turns one parsed Item definition into a ready-made ItemStack for every language the
 * TranslationManager knows, and keeps those stacks for later lookup and comparison.
 * buildItemStacks must run before any stack is read: it resolves name and lore per language,
 * either from translation codes or from plain text, then hands them to buildItemStack, which
 * assembles an ItemStackWrapper from the definition's optional fields. Only after every language
 * is built does the initialized flag flip, which getItemStackNoClone checks. Comparison works
 * either by the technical name stamped on each built stack or by trait-by-trait matching against
 * the stored stack of a language.
 */
package fr.belbelia.itemlib.item.data;

import fr.belbelia.itemlib.item.json.data.Item;
import fr.belbelia.itemlib.item.json.data.attr.ItemAttribute;
import fr.belbelia.itemlib.item.json.data.attr.ItemEnchantment;
import fr.belbelia.itemlib.item.utils.ItemStackTrait;
import fr.belbelia.itemlib.item.utils.ItemStackUtils;
import fr.belbelia.itemlib.item.utils.ItemStackWrapper;
import fr.belbelia.translationlib.translation.TranslationManager;
import fr.belbelia.translationlib.translation.entity.LanguageEntity;

import java.util.HashMap;

import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

public class ItemData {

    private static final String ITEM_BUILD_ERROR_PREFIX = "Item could not be built : ";

    // For information
    private final String fileName;

    // Preserved data from input
    private final Item item;

    // Preserved data from output
    private HashMap<LanguageEntity, ItemStack> itemStackPerLanguage;
    /**
     * Set to true only once the loop in buildItemStacks has built a stack for every language
     * without throwing.
     */
    private boolean initialized = false;

    public ItemData(String fileName, Item item) {
        this.fileName = fileName;
        this.item = item;
    }

    /*
        L'ensemble des getters
     */

    public String getFileName() {
        return fileName;
    }

    public Item getItem() {
        return item;
    }

    /**
     * Gives the stored stack itself; a language that was not part of the build has no key, so the
     * lookup returns null.
     */
    private ItemStack getItemStackNoClone(LanguageEntity language) {
        if (!initialized) {
            throw new IllegalStateException("ItemData is not initialized yet");
        }

        return itemStackPerLanguage.get(language);
    }

    public ItemStack getItemStack(LanguageEntity language) {
        // The clone lets callers change the returned stack without touching the copy kept for
        // later comparisons.
        return this.getItemStackNoClone(language).clone();
    }

    public HashMap<LanguageEntity, ItemStack> getItemStackPerLanguage() {
        // Hands out the live map, which is null until buildItemStacks has run.
        return itemStackPerLanguage;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Cree un ItemStack pour chaque langue et le stocke.
     *
     * @param translationManager TranslationManager qui fournit TOUTES les traductions.
     */
    public void buildItemStacks(TranslationManager translationManager) {
        // A new map on each call, so a rebuild drops the stacks of a previous build.
        itemStackPerLanguage = new HashMap<>();

        for (LanguageEntity language : translationManager.getAllLang()) {

            String nameTranslationCode = item.getNameTranslationCode();
            String loreTranslationCode = item.getLoreTranslationCode();
            String name = item.getName();
            String lore = item.getLore();

            // Passes when the plain pair is all null or the translation pair is all null; for
            // example name "Sword" with nameTranslationCode set throws, while all four null passes
            // and gives an item with no custom name or lore.
            if (!((name == null && lore == null) || (nameTranslationCode == null && loreTranslationCode == null))) {
                throw new IllegalArgumentException("Invalid item : an item is either translated (nameTranslationCode or/and loreTranslationCode) " +
                        "or untranslated (name or/and lore).");
            }

            // Reconstruction de l'item
            String itemName = null;
            String itemLore = null;

            // Because of the check above, a non-null translation code means both plain fields are
            // null, so no plain text is lost here.
            if (nameTranslationCode != null) { // Si nameTranslationCode n'est pas null, on est dans le cadre d'un item traduit.
                itemName = translationManager.getTranslation(language, nameTranslationCode);
            } else { // Sinon, on utilise le nom non traduit.
                itemName = name;
            }

            if (loreTranslationCode != null) { // Idem
                itemLore = translationManager.getTranslation(language, loreTranslationCode);
            } else {
                itemLore = lore;
            }

            // Any failure is rethrown with the item's technical name; stacks already put for
            // earlier languages stay in the map and initialized is not set.
            try {
                ItemStack builtItemStack = this.buildItemStack(itemName, itemLore);
                itemStackPerLanguage.put(language, builtItemStack);
            } catch (Exception e) {
                throw new RuntimeException(String.format("Unable to build item '%s'", item.getTechnicalName()), e);
            }
        }

        // With no languages at all, the loop never runs and the data is marked initialized with an
        // empty map.
        initialized = true;
    }

    /**
     * Build an ItemStack from a block of data
     *
     * @param translatedName Name (after translation)
     * @param translatedLore lore (after translation)
     * @return ItemStack built
     */
    private ItemStack buildItemStack(String translatedName, String translatedLore) {
        ItemStackWrapper itemStackWrapper;

        // The type picks the base stack: HEAD needs a texture URL, MATERIAL needs a material name
        // plus its data value; any other type is rejected.
        switch (item.getType()) {
            case HEAD:
                if (item.getHeadTextureUrl() == null) {
                    throw new IllegalArgumentException(errorMessage("headTextureURL should be defined"));
                }
                itemStackWrapper = ItemStackWrapper.fromCustomHeadTexture(item.getHeadTextureUrl());
                break;
            case MATERIAL:
                if (item.getMaterialName() == null) {
                    throw new IllegalArgumentException(errorMessage("materialName should be defined"));
                }
                itemStackWrapper = ItemStackWrapper.fromMaterialName(item.getMaterialName(), item.getDataValue());
                break;
            default:
                throw new IllegalArgumentException(errorMessage("type has an invalid value"));
        }

        // Each optional property is applied only when set, so a null leaves the base stack's own
        // value in place.
        if(item.getCustomModelData() != null) {
            itemStackWrapper.setCustomModelData(item.getCustomModelData());
        }

        if(item.isUnbreakable() != null) {
            itemStackWrapper.setUnbreakable(item.isUnbreakable());
        }

        if(item.getDurability() != null) {
            itemStackWrapper.setDurability(item.getDurability());
        }

        if (translatedName != null) {
            itemStackWrapper.setName(translatedName);
        }

        if (translatedLore != null) {
            // The pattern splits on a literal backslash followed by n, on a newline, or on a
            // carriage return; "a\r\nb" therefore yields three lines, "a", an empty one and "b".
            itemStackWrapper.setLore(translatedLore.split("\\\\n|\\n|\\r")); // Allow user to input translation in 1 line with "\n" instead of "\\n"
        }

        if (item.getEnchantments() != null && !item.getEnchantments().isEmpty()) {
            for (ItemEnchantment itemEnchantment : item.getEnchantments()) {
                itemStackWrapper.addUnsafeEnchant(itemEnchantment.getEnchantment(), itemEnchantment.getLevel());
            }
        }

        if (item.getFlags() != null && !item.getFlags().isEmpty()) {
            for (ItemFlag flag : item.getFlags()) {
                itemStackWrapper.addItemFlags(flag);
            }
        }

        if (item.getAttributes() != null && !item.getAttributes().isEmpty()) {
            for (ItemAttribute attribute : item.getAttributes()) {
                itemStackWrapper.addAttribute(attribute.getAttribute(), attribute.getAttributeModifier());
            }
        }

        if(item.getPersistentDataTags() != null && !item.getPersistentDataTags().isEmpty()) {
            itemStackWrapper.setItemLibCustomTagsFromJson(item.getPersistentDataTags());
        }

        if(item.getItemTrim() != null) {
            itemStackWrapper.setItemTrim(item.getItemTrim());
        }

        // Always stamped last; compare(ItemStack) reads this tag back to recognise stacks built
        // from this item.
        itemStackWrapper.setItemLibTechnicalName(item.getTechnicalName());

        // Returned as an ItemStack directly, so the wrapper is itself the stack stored per
        // language.
        return itemStackWrapper;
    }

    private String errorMessage(String message) {
        // Appends the item's full toString so the faulty definition shows in the exception text.
        return ITEM_BUILD_ERROR_PREFIX + message + ".\n" + this.item.toString() + "\n";
    }

    /*
        Comparaisons
     */

    public boolean compare(ItemStack other) {
        // Matches on the stored technical name alone, ignoring language, name, lore and every
        // other property.
        return ItemStackUtils.getItemLibTechnicalName(other).equals(item.getTechnicalName());
    }

    public boolean compare(LanguageEntity language, ItemStack other, ItemStackTrait[] comparisonCriteria) {
        // Checks the other stack against this language's stored stack using only the given traits;
        // throws IllegalStateException before buildItemStacks has run.
        return ItemStackUtils.compare(getItemStackNoClone(language), other, comparisonCriteria);
    }

    @Override
    public String toString() {
        return "ItemData{" +
                "fileName=" + fileName +
                ", item=" + item +
                ", itemStackPerLanguage=" + itemStackPerLanguage +
                ", initialized=" + initialized +
                '}';
    }
}
