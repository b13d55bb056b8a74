package fr.belbelia.itemlib;

import com.google.gson.FieldNamingPolicy;

import fr.belbelia.eventwrapperlib.EventManager;
import fr.belbelia.eventwrapperlib.EventWrapperLib;
import fr.belbelia.eventwrapperlib.transformer.EventTransformerManager;
import fr.belbelia.itemlib.inventory.InventoryManager;
import fr.belbelia.itemlib.inventory.json.data.InventoryRecoverConfig;
import fr.belbelia.itemlib.inventory.json.data.PlayerInventorySaveData;
import fr.belbelia.itemlib.inventory.json.serializers.InventoryRecoverConfigSerializer;
import fr.belbelia.itemlib.inventory.json.serializers.PlayerInventorySaveDataSerializer;
import fr.belbelia.itemlib.item.ItemManager;
import fr.belbelia.itemlib.item.event.ItemSlotManager;
import fr.belbelia.itemlib.item.event.filter.parent.IItemEventFilter;
import fr.belbelia.itemlib.item.event.transformer.handler.ItemEventTransformerHandler;
import fr.belbelia.itemlib.item.json.data.DevItem;
import fr.belbelia.itemlib.item.json.data.DevItems;
import fr.belbelia.itemlib.item.json.data.Item;
import fr.belbelia.itemlib.item.json.data.UserItems;
import fr.belbelia.itemlib.item.json.data.attr.ItemAttribute;
import fr.belbelia.itemlib.item.json.data.attr.ItemEnchantment;
import fr.belbelia.itemlib.item.json.data.attr.ItemSlotsEvents;
import fr.belbelia.itemlib.item.json.data.attr.durability.IItemDurability;
import fr.belbelia.itemlib.item.json.data.attr.guard.control.ISerializableEventGuardControl;
import fr.belbelia.itemlib.item.json.data.attr.guard.strategy.ISerializableEventGuardStrategy;
import fr.belbelia.itemlib.item.json.serializers.DevItemSerializer;
import fr.belbelia.itemlib.item.json.serializers.DevItemsSerializer;
import fr.belbelia.itemlib.item.json.serializers.ItemAttributeSerializer;
import fr.belbelia.itemlib.item.json.serializers.ItemDurabilitySerializer;
import fr.belbelia.itemlib.item.json.serializers.ItemEnchantmentSerializer;
import fr.belbelia.itemlib.item.json.serializers.ItemSerializer;
import fr.belbelia.itemlib.item.json.serializers.ItemSlotsEventsSerializer;
import fr.belbelia.itemlib.item.json.serializers.UserItemsSerializer;
import fr.belbelia.jsonlib.JsonManager;
import fr.belbelia.jsonlib.serializers.RuntimeTypeAdapterFactory;
import fr.belbelia.translationlib.TranslationLib;
import fr.belbelia.translationlib.TranslationLibOptions;
import fr.belbelia.translationlib.player.PlayerLangManager;
import fr.belbelia.translationlib.translation.TranslationManager;

import java.util.HashMap;
import java.util.function.Consumer;
import java.util.logging.Logger;

import org.bukkit.plugin.java.JavaPlugin;

public class ItemLib {

    /**
     * We will instantiate a new {@link ItemLib} instance per plugin used in.
     * And we will keep it in this {@link HashMap} associated with the plugin name.
     */
    private static final HashMap<String, ItemLib> libsPerPlugin = new HashMap<>();

    private final JavaPlugin plugin;

    private TranslationManager translationManager;
    private PlayerLangManager playerLangManager;
    private EventWrapperLib eventWrapperLib;
    private ItemManager itemManager;
    private InventoryManager inventoryManager;
    private JsonManager jsonManager;
    private EventTransformerManager eventTransformerManager;
    private ItemSlotManager itemSlotManager;
    private ItemLibConfiguration configuration;
    private final ItemLibOptions options;
    private boolean initialized = false;
    private boolean transformersDebugMode = false;

    private ItemLib(JavaPlugin plugin, ItemLibOptions options) {
        this.plugin = plugin;
        this.options = options;
        this.configuration = new ItemLibConfiguration();
    }

    /**
     * Retrieve the instance of {@link ItemLib} for the specified plugin, whatever options it was created with.
     * If non-existing, creates a new one with the default options.
     * @param plugin the plugin who wants its {@link ItemLib} instance
     * @return the ItemLib instance
     */
    public static ItemLib getInstance(JavaPlugin plugin) {
        // Instances are keyed by plugin name, so two plugins sharing a name share one ItemLib; the
        // first caller's options win and later no-arg calls never compare options.
        ItemLib existing = libsPerPlugin.get(plugin.getName());
        if (existing != null) return existing;
        return create(plugin, ItemLibOptions.defaults());
    }

    /**
     * Retrieve the instance of {@link ItemLib} for the specified plugin with the specified options.
     * If non-existing, creates a new one. If the instance already exists, the provided options MUST equal the options
     * it was created with, otherwise an {@link IllegalStateException} is thrown (FAIL FAST): an ItemLib instance is
     * unique per plugin and cannot be reconfigured afterwards. Pass the exact same options to every call, or use the
     * {@link #getInstance(JavaPlugin)} accessor to fetch an already initialized instance.
     * @param plugin the plugin who wants its {@link ItemLib} instance
     * @param options the {@link ItemLibOptions} to apply (must not be null)
     * @return the ItemLib instance
     */
    public static ItemLib getInstance(JavaPlugin plugin, ItemLibOptions options) {
        // Null is rejected up front because the existing-instance check below calls equals on the
        // stored options, and a null would otherwise pass silently into create.
        if (options == null) {
            throw new IllegalArgumentException(String.format(
                    "[ItemLib] [%s] ItemLibOptions must not be null. Use ItemLibOptions.defaults() instead.",
                    plugin.getName()));
        }
        ItemLib existing = libsPerPlugin.get(plugin.getName());
        if (existing != null) {
            // Fail fast on any inconsistency: an ItemLib instance is unique per plugin
            // and cannot be (re)configured after it has been created.
            if (!existing.options.equals(options)) {
                throw new IllegalStateException(String.format(
                        "[ItemLib] [%s] ItemLib was already initialized with %s but getInstance was called again with %s. " +
                        "The library must be configured consistently for a given plugin: pass the same ItemLibOptions " +
                        "everywhere, or use the no-arg getInstance(plugin) accessor to fetch the existing instance.",
                        plugin.getName(), existing.options, options));
            }
            return existing;
        }
        return create(plugin, options);
    }

    private static ItemLib create(JavaPlugin plugin, ItemLibOptions options) {
        ItemLib pluginItemLib = new ItemLib(plugin, options);
        // A later create for the same plugin name would replace the map entry, which is why both
        // accessors look up an existing instance first.
        libsPerPlugin.put(plugin.getName(), pluginItemLib);
        return pluginItemLib;
    }

    /**
     * Builds the TranslationLibOptions corresponding to this ItemLib instance options.
     */
    private TranslationLibOptions translationLibOptions() {
        // Only deleteObsoleteUserTranslations is forwarded; any new ItemLibOptions field has to be
        // mapped here as well to reach TranslationLib.
        return TranslationLibOptions.builder()
                .deleteObsoleteUserTranslations(options.isDeleteObsoleteUserTranslations())
                .build();
    }
    
    /**
     * This method should be called by the plugin onEnable() method.
     * This method creates the refs to all libraries used by the lib and initializes the managers.
     */
    public void onEnable() {
        // Instantiate other libs
        TranslationLib translationLib = TranslationLib.getInstance(plugin, translationLibOptions());
        // The rest of onEnable depends on this order: the transformer handler needs
        // eventWrapperLib and configuration, the json adapters need itemSlotManager, and
        // ItemManager needs the handler and slot manager built here.
        translationManager = translationLib.getTranslationManager();
        playerLangManager = translationLib.getPlayerLangManager();

        eventWrapperLib = EventWrapperLib.getInstance(plugin);
        eventTransformerManager = eventWrapperLib.getEventTransformerManager();

        // Load transformers
        ItemEventTransformerHandler itemEventTransformerHandler = new ItemEventTransformerHandler(eventWrapperLib, configuration);
        eventTransformerManager.registerHandlerAndLoadAvailableTransformers(itemEventTransformerHandler);

        // Must exist before initJsonManager, because addAdapters hands it to
        // ItemSlotsEventsSerializer; built later, that serializer would receive null.
        itemSlotManager = new ItemSlotManager(this);

        // Initialize json manager
        jsonManager = initJsonManager();

        // Init other managers
        this.itemManager = new ItemManager(this, itemEventTransformerHandler, itemSlotManager);
        this.inventoryManager = new InventoryManager(this);

        // From here on setConfiguration throws, so a custom configuration has to be set before
        // onEnable.
        initialized = true;
    }

    private JsonManager initJsonManager() {
        JsonManager jsonManager = new JsonManager(false);
        jsonManager.getGsonBuilder().setPrettyPrinting();
        jsonManager.getGsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        // With this policy only fields marked with Gson's Expose annotation are written or read,
        // and Java field names are mapped to lower case with underscores, so renaming a field
        // changes its JSON key.
        jsonManager.getGsonBuilder().excludeFieldsWithoutExposeAnnotation();

        addAdapters(jsonManager);

        // All adapters and factories are added before enable so they are part of the Gson instance
        // it builds.
        jsonManager.enable();

        return jsonManager;
    }

    /**
     * Public so another JsonManager can be given the same adapters, but it reads itemSlotManager
     * and configuration, so it gives complete results only after onEnable has set them.
     */
    public void addAdapters(JsonManager jsonMngr) {
        jsonMngr.addAdapter(Item.class, new ItemSerializer());
        jsonMngr.addAdapter(ItemEnchantment.class, new ItemEnchantmentSerializer());
        jsonMngr.addAdapter(ItemAttribute.class, new ItemAttributeSerializer());
        jsonMngr.addAdapter(IItemDurability.class, new ItemDurabilitySerializer());
        jsonMngr.addAdapter(DevItem.class, new DevItemSerializer());
        jsonMngr.addAdapter(UserItems.class, new UserItemsSerializer());
        jsonMngr.addAdapter(DevItems.class, new DevItemsSerializer());
        jsonMngr.addAdapter(PlayerInventorySaveData.class, new PlayerInventorySaveDataSerializer());
        jsonMngr.addAdapter(InventoryRecoverConfig.class, new InventoryRecoverConfigSerializer());
        jsonMngr.addAdapter(ItemSlotsEvents.class, new ItemSlotsEventsSerializer(itemSlotManager));

        // Register configuration-defined subtypes here
        registerNewAdapterFactory(jsonMngr, ISerializableEventGuardControl.class, adapterFactory -> configuration.registerSerializableEventGuardControl(jsonMngr, adapterFactory));
        registerNewAdapterFactory(jsonMngr, ISerializableEventGuardStrategy.class, adapterFactory -> configuration.registerSerializableEventGuardStrategy(jsonMngr, adapterFactory));
        registerNewAdapterFactory(jsonMngr, IItemEventFilter.class, adapterFactory -> configuration.registerItemEventFilter(jsonMngr, adapterFactory));

        // Add other lib adapters
        EventWrapperLib.getInstance(plugin).addAdapters(jsonMngr);
        // Passing translationLibOptions here keeps this call consistent with the options used in
        // onEnable.
        TranslationLib.getInstance(plugin, translationLibOptions()).addAdapters(jsonMngr);
    }

    /**
     * This method should be called by the plugin disable() method. It will trigger the used libs onDisable() functions.
     * This method also removes this instance from the per-plugin instances.
     */
    public void onDisable() {
        // Removing the map entry means the next getInstance for this plugin builds a fresh ItemLib
        // with new managers, which may use different options.
        TranslationLib.getInstance(plugin).onDisable();
        EventWrapperLib.getInstance(plugin).onDisable();
        libsPerPlugin.remove(plugin.getName());
        initialized = false;
    }

    /**
     * Reloads all dependable libraries.
     */
    public void reload() {
        // onEnable rebuilds every manager and the JsonManager, so references taken from the old
        // getters are stale afterwards; the instance stays in the map and initialized stays true.
        TranslationLib.getInstance(plugin).onDisable();
        EventWrapperLib.getInstance(plugin).onDisable();
        onEnable();
    }

    public TranslationManager getTranslationManager() {
        return translationManager;
    }

    public PlayerLangManager getPlayerLangManager() {
        return playerLangManager;
    }

    public ItemManager getItemManager() {
        return itemManager;
    }

    public InventoryManager getInventoryManager() {
        return inventoryManager;
    }

    public ItemSlotManager getItemSlotManager() {
        return itemSlotManager;
    }

    public void setConfiguration(ItemLibConfiguration configuration) {
        // Rejected after onEnable because the transformer handler and the json adapter factories
        // have already read the previous configuration.
        if (initialized) throw new IllegalStateException("Configuration can not be modified after the call of ItemLib#onEnable()");
        this.configuration = configuration;
    }

    public ItemLibConfiguration getConfiguration() {
        return configuration;
    }

    public boolean isTransformersDebugMode() {
        return transformersDebugMode;
    }

    public void setTransformersDebugMode(boolean transformersDebugMode) {
        this.transformersDebugMode = transformersDebugMode;
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    public Logger getLogger() {
        return plugin.getLogger();
    }

    public JsonManager getJsonManager() {
        return jsonManager;
    }

    /**
     * Throws NullPointerException if called before onEnable, since eventWrapperLib is set there.
     */
    public EventManager getEventManager() {
        return eventWrapperLib.getEventManager();
    }

    public EventTransformerManager getEventTransformerManager() {
        return eventTransformerManager;
    }

    private static <T> void registerNewAdapterFactory(JsonManager jsonManager, Class<T> clazz, Consumer<RuntimeTypeAdapterFactory<T>> consumer) {
        // Every polymorphic hierarchy uses "type" as its JSON discriminator field, so subtypes
        // must not declare their own "type" field.
        RuntimeTypeAdapterFactory<T> adapterFactory = JsonManager.getRuntimeTypeAdapterFactory(clazz, "type");
        consumer.accept(adapterFactory);
        // The consumer runs first so the factory already holds all its subtypes when it is
        // registered.
        jsonManager.registerTypeAdapterFactory(adapterFactory);
    }
}
