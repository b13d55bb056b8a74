/*
 * Keeps the registry of library items keyed by technical name and hands out their translated
 * ItemStacks. The constructor runs the load in a fixed order: developer item files first, then
 * user item files that overwrite entries with the same name, then developer items forced over
 * older user copies. After that every item is rewritten to its file with the running plugin
 * version, and finally stacks are built and events registered. ItemStack lookups either read the
 * technical name stored on the stack or compare the stack with each item in each known language.
 * Dynamic registration adds to the same map and to the event manager after construction.
 */
package fr.belbelia.itemlib.item;

import fr.belbelia.itemlib.ItemLib;
import fr.belbelia.itemlib.item.data.ItemData;
import fr.belbelia.itemlib.item.data.ItemLookupResult;
import fr.belbelia.itemlib.item.event.ItemEventManager;
import fr.belbelia.itemlib.item.event.ItemSlotManager;
import fr.belbelia.itemlib.item.event.transformer.handler.ItemEventTransformerHandler;
import fr.belbelia.itemlib.item.json.ItemFileManager;
import fr.belbelia.itemlib.item.json.data.DevItems;
import fr.belbelia.itemlib.item.json.data.Item;
import fr.belbelia.itemlib.item.json.data.UserItems;
import fr.belbelia.itemlib.item.utils.ItemStackTrait;
import fr.belbelia.itemlib.item.utils.ItemStackUtils;
import fr.belbelia.itemlib.item.utils.ItemStackWrapper;
import fr.belbelia.translationlib.translation.entity.LanguageEntity;
import fr.belbelia.translationlib.utils.VersionComparator;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ItemManager {
    /**
     * Each technical name maps to one ItemData, which also records the file the item belongs to. A
     * later put replaces an earlier one, which is how user files and forced updates take
     * precedence.
     */
    private final Map<String, ItemData> itemsDataPerTechnicalName = new HashMap<>();
    private final ItemLib itemLib;

    private final ItemFileManager itemFileManager;
    private final ItemEventManager itemEventManager;

    public ItemManager(final ItemLib itemLib, final ItemEventTransformerHandler itemEventTransformerHandler, final ItemSlotManager itemSlotManager) {
        this.itemLib = itemLib;
        this.itemFileManager = new ItemFileManager(itemLib);

        //Load all items
        final Map<String, DevItems> devItemsMap = loadDevItems();
        // This first check sees only developer items; the second check, after saving, covers the
        // merged set. Both only log warnings.
        checkItemsTranslations(false);
        final Map<String, UserItems> userItemsMap = loadUserItems();
        // Must run after both loads, because it overwrites entries that loadUserItems placed in
        // the map.
        applyForceUpdates(devItemsMap, userItemsMap);
        // Items are grouped by their recorded file name, which can be a developer item file name,
        // and each group is written with the running plugin version. That stored version is what
        // the force-update comparison reads on the next start.
        saveUpdatedItems();
        checkItemsTranslations(false);
        // Stacks are built from the final registry. The event manager is created last because it
        // takes the final item set.
        itemsDataPerTechnicalName.values().forEach(itemData -> itemData.buildItemStacks(itemLib.getTranslationManager()));
        itemEventManager = new ItemEventManager(itemLib, itemEventTransformerHandler, itemSlotManager, itemsDataPerTechnicalName.values().stream().map(ItemData::getItem).collect(Collectors.toSet()));
    }

    /**
     * Wraps the given stack without any registry lookup.
     */
    public static ItemStackWrapper getItemWrapper(final ItemStack itemStack) {
        return new ItemStackWrapper(itemStack);
    }

    public void registerItemDynamically(final Item item) {
        registerItemDynamically(item, false);
    }

    /**
     * A random UUID file name keeps the new file from clashing with existing ones.
     */
    public Path registerItemDynamically(final Item item, final boolean saveJson) {
        final String fileName = String.format("%s.json", UUID.randomUUID());
        return registerItemDynamically(item, fileName, saveJson);
    }

    /**
     * Registering an existing technical name replaces its entry. When saveJson is false nothing is
     * written, and the returned path only points to where the file would be.
     */
    public Path registerItemDynamically(final Item item, final String fileName, final boolean saveJson) {
        final String currentPluginVersion = itemLib.getPlugin().getDescription().getVersion();

        final ItemData itemData = new ItemData(fileName, item);
        itemsDataPerTechnicalName.put(item.getTechnicalName(), itemData);
        itemData.buildItemStacks(itemLib.getTranslationManager());
        // Logs missing translations for the whole registry, not just the new item.
        checkItemsTranslations(false);

        // Only the new item is passed, so items registered earlier are not registered with the
        // event manager again.
        this.itemEventManager.strictlyRegisterItemToListen(Collections.singleton(item));

        if (saveJson) {
            // The saved file holds only this item, stamped with the running plugin version.
            final UserItems userItems = new UserItems(currentPluginVersion, Collections.singleton(item));
            return itemFileManager.saveUserItems(userItems, fileName);
        } else {
            return itemFileManager.getUserItemsFile(fileName).toPath();
        }
    }

    public ItemEventManager getItemEventManager() {
        return itemEventManager;
    }

    public Item getItem(final String technicalName) {
        final ItemData itemData = itemsDataPerTechnicalName.get(technicalName);
        if (itemData != null) {
            return itemData.getItem();
        } else {
            return null;
        }
    }

    /**
     * Returns null when the stack carries no technical name or the name is not registered.
     */
    public Item getItem(final ItemStack itemStack) {
        final String technicalName = ItemStackUtils.getItemLibTechnicalName(itemStack);
        if (technicalName == null) {
            return null;
        }
        return getItem(technicalName);
    }

    public Item getItemAmong(final ItemStack itemStack, final Collection<Item> expectedItems) {
        final String technicalName = ItemStackUtils.getItemLibTechnicalName(itemStack);
        return getItemAmong(technicalName, expectedItems);
    }

    /**
     * Unlike getItem, this searches only the given collection, so a registered item that is absent
     * from it is not found.
     */
    public Item getItemAmong(final String technicalName, final Collection<Item> expectedItems) {
        if (technicalName == null) {
            return null;
        }
        return expectedItems.stream()
                .filter(item -> technicalName.equals(item.getTechnicalName()))
                .findAny()
                .orElse(null);
    }

    /**
     * Each item appears at most once in the result, paired with the first language that matches.
     * Languages come from a Set, so when several languages match, which one is reported is not
     * fixed.
     */
    public Collection<ItemLookupResult> getItems(final ItemStack itemStack, final ItemStackTrait... itemStackTraits) {
        final Collection<ItemLookupResult> itemLookupResults = new ArrayList<>();
        final Set<LanguageEntity> languages = itemLib.getTranslationManager().getAllLang();
        itemsDataPerTechnicalName.values().forEach(itemData -> {
            for (final LanguageEntity language : languages) {
                if (itemData.compare(language, itemStack, itemStackTraits)) {
                    itemLookupResults.add(new ItemLookupResult(itemData.getItem(), language));
                    break;
                }
            }
        });
        return itemLookupResults;
    }

    /**
     * Uses the same matching as getItems, restricted to expectedItems, whose ItemData is looked up
     * by technical name.
     */
    public Collection<ItemLookupResult> getItemsAmong(final ItemStack itemStack, final Collection<Item> expectedItems, final ItemStackTrait... itemStackTraits) {
        final Collection<ItemLookupResult> itemLookupResults = new ArrayList<>();
        final Set<LanguageEntity> languages = itemLib.getTranslationManager().getAllLang();
        expectedItems
                .forEach(expectedItem -> {
                    final ItemData itemData = this.itemsDataPerTechnicalName.get(expectedItem.getTechnicalName());
                    for (final LanguageEntity language : languages) {
                        if (itemData.compare(language, itemStack, itemStackTraits)) {
                            itemLookupResults.add(new ItemLookupResult(itemData.getItem(), language));
                            break;
                        }
                    }
                });
        return itemLookupResults;
    }

    public ItemStackWrapper getItemStack(final Player player, final Item item) {
        return getItemStack(player.getUniqueId(), item);
    }

    public ItemStackWrapper getItemStack(final Player player, final String technicalName) {
        return getItemStack(player.getUniqueId(), technicalName);
    }

    /**
     * Resolves the player's language and delegates. Every getItemStack overload ends in the
     * variant that takes a language and a technical name.
     */
    public ItemStackWrapper getItemStack(final UUID playerUUID, final Item item) {
        return getItemStack(itemLib.getPlayerLangManager().getPlayerLang(playerUUID), item.getTechnicalName());
    }

    public ItemStackWrapper getItemStack(final UUID playerUUID, final String technicalName) {
        return getItemStack(itemLib.getPlayerLangManager().getPlayerLang(playerUUID), technicalName);
    }

    public ItemStackWrapper getItemStack(final LanguageEntity language, final Item item) {
        return getItemStack(language, item.getTechnicalName());
    }

    /**
     * Each call returns a new wrapper, or null when the name is not registered.
     */
    public ItemStackWrapper getItemStack(final LanguageEntity language, final String technicalName) {
        final ItemData itemData = itemsDataPerTechnicalName.get(technicalName);
        if (itemData != null) {
            return new ItemStackWrapper(itemData.getItemStack(language));
        } else {
            return null;
        }
    }

    /**
     * Files are visited in map order, so if two developer files share a technical name, the file
     * visited last wins.
     */
    private Map<String, DevItems> loadDevItems() {
        final Map<String, DevItems> devItemsMap = itemFileManager.getDevItems();
        final Set<Map.Entry<String, DevItems>> entries = devItemsMap.entrySet();
        for (final Map.Entry<String, DevItems> entry : entries) {
            final String fileName = entry.getKey();
            final DevItems devItems = entry.getValue();
            devItems.getItems()
                    .forEach(devItem -> itemsDataPerTechnicalName.put(devItem.getTechnicalName(), new ItemData(fileName, devItem)));
        }
        return devItemsMap;
    }

    private Map<String, UserItems> loadUserItems() {
        final Map<String, UserItems> userItemsMap = itemFileManager.getUserItems();
        final Set<Map.Entry<String, UserItems>> entries = userItemsMap.entrySet();
        for (final Map.Entry<String, UserItems> entry : entries) {
            final String fileName = entry.getKey();
            final UserItems userItems = entry.getValue();
            userItems.getItems()
                    .forEach(userItem -> itemsDataPerTechnicalName.put(userItem.getTechnicalName(), new ItemData(fileName, userItem)));
        }
        return userItemsMap;
    }

    private void applyForceUpdates(final Map<String, DevItems> devItemsMap, final Map<String, UserItems> userItemsMap) {
        final Set<Map.Entry<String, DevItems>> devItemsEntries = devItemsMap.entrySet();
        final Set<Map.Entry<String, UserItems>> userItemsEntries = userItemsMap.entrySet();
        final Collection<DevItems> devItemsValues = devItemsMap.values();
        for (final Map.Entry<String, UserItems> userItemsEntry : userItemsEntries) {
            final String userItemsFileName = userItemsEntry.getKey();
            final UserItems userItems = userItemsEntry.getValue();
            forceUpdateOnUserItems(devItemsValues, userItemsFileName, userItems);
        }
    }

    /**
     * Example: a user file stamped 1.2.0 holds an item whose developer copy has
     * forceUpdatePluginVersion 1.3.0. The comparison is below zero, so the developer item replaces
     * the user item and keeps the user file name, which makes it save back there. An item the user
     * file lacks, or a developer item with no force version, is left alone.
     */
    private void forceUpdateOnUserItems(final Collection<DevItems> devItemsCollection, final String userItemsFileName, final UserItems userItems) {
        final VersionComparator versionComparator = new VersionComparator();
        final String userCurrentPluginVersion = userItems.getCurrentPluginVersion();
        for (final DevItems devItems : devItemsCollection) {
            devItems.getItems().forEach(devItem -> {
                final String devForceUpdatePluginVersion = devItem.getForceUpdatePluginVersion();
                if (devForceUpdatePluginVersion != null) {
                    final int compResult = versionComparator.compare(userCurrentPluginVersion, devForceUpdatePluginVersion);
                    final boolean userFileHasItem = userItems.getItems().stream()
                            .anyMatch(userItem -> devItem.getTechnicalName().equals(userItem.getTechnicalName()));
                    if (compResult < 0 && userFileHasItem) { //Version d'UserItem < devItem
                        //Need update
                        itemsDataPerTechnicalName.put(devItem.getTechnicalName(), new ItemData(userItemsFileName, devItem));
                    }
                }
            });
        }
    }

    /**
     * Rebuilds file contents from the registry, so each file receives exactly the items whose
     * ItemData names it, forced updates included.
     */
    private void saveUpdatedItems() {
        final String pluginVersion = itemLib.getPlugin().getDescription().getVersion();

        final Map<String, Set<Item>> itemsPerFileName = new HashMap<>();
        itemsDataPerTechnicalName.values().stream().forEach(itemData -> {
            final String itemFileName = itemData.getFileName();
            final Item item = itemData.getItem();
            Set<Item> itemsOfFile = itemsPerFileName.get(itemFileName);
            if (itemsOfFile == null) {
                itemsOfFile = new HashSet<>();
                itemsPerFileName.put(itemFileName, itemsOfFile);
            }
            itemsOfFile.add(item);
        });

        final Set<Map.Entry<String, Set<Item>>> entries = itemsPerFileName.entrySet();
        for (final Map.Entry<String, Set<Item>> entry : entries) {
            final String fileName = entry.getKey();
            final Set<Item> items = entry.getValue();
            final UserItems userItems = new UserItems(pluginVersion, items);
            itemFileManager.saveUserItems(userItems, fileName);
        }

    }

    /**
     * With throwIfError false, missing translations are only logged as a warning. True turns them
     * into an IllegalStateException.
     */
    private void checkItemsTranslations(final boolean throwIfError) {
        final String errorMessage = getMissingItemsTranslationError();
        if (errorMessage != null) {
            if (throwIfError) {
                throw new IllegalStateException(errorMessage);
            } else {
                itemLib.getLogger().warning(errorMessage);
            }
        }
    }

    /**
     * Returns null when nothing is missing, otherwise a message listing the missing codes grouped
     * by language code.
     */
    private String getMissingItemsTranslationError() {
        //Get all codes
        final Set<String> codes = itemsDataPerTechnicalName.values().stream()
                .flatMap(itemData -> {
                    final Item item = itemData.getItem();
                    final Set<String> codesToAdd = new HashSet<>();
                    if (item.getNameTranslationCode() != null) {
                        codesToAdd.add(item.getNameTranslationCode());
                    }
                    if (item.getLoreTranslationCode() != null) {
                        codesToAdd.add(item.getLoreTranslationCode());
                    }
                    return codesToAdd.stream();
                })
                .distinct()
                .collect(Collectors.toSet());

        //Search missing translations
        final Map<String, Set<String>> missingCodesPerLangCode = new HashMap<>();
        codes.forEach(code -> itemLib.getTranslationManager().getAllTranslations(code).forEach(translation -> {
            if (translation == null) {
                final Set<String> missingCodesForThisLang = missingCodesPerLangCode.computeIfAbsent(translation.getLanguage().getLanguageCode(), k -> new HashSet<>());
                missingCodesForThisLang.add(code);
            }
        }));

        if (missingCodesPerLangCode.isEmpty()) {
            return null;
        } else {
            final StringBuilder errorMessage = new StringBuilder("Translations are missing :");

            // Each language adds a block such as "\n --- Language : en ---\n" followed by its
            // codes joined with ", ".
            missingCodesPerLangCode.forEach((langCode, missingCodes) -> errorMessage.append("\n --- Language : ")
                    .append(langCode)
                    .append(" ---\n")
                    .append(String.join(", ", missingCodes)));
            return errorMessage.toString();
        }
    }

    /**
     * Returns a copy, so callers can change it without touching the registry.
     */
    public Set<String> getItemsTechnicalName() {
        return new HashSet<>(itemsDataPerTechnicalName.keySet());
    }

    public Set<Item> getItems() {
        return itemsDataPerTechnicalName.values().stream().map(ItemData::getItem).collect(Collectors.toSet());
    }

    /**
     * Logs at warning level, one technical name per line.
     */
    public void logItems() {
        final Set<String> items = itemsDataPerTechnicalName.values()
                .stream()
                .map(ItemData::getItem)
                .map(Item::getTechnicalName)
                .collect(Collectors.toSet());

        itemLib.getLogger().warning(String.join("\n", items));
    }
}
