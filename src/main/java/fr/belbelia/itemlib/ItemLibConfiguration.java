/*
 * Supplies the library's default setup: how item event transformers are found, which item slots
 * exist, extra event guard control providers (none by default), and the subtype labels used to
 * read and write polymorphic JSON. ItemLib holds one instance and passes it to
 * ItemEventTransformerHandler during onEnable. In ItemLib#addAdapters, registerNewAdapterFactory
 * creates a runtime type adapter factory keyed on a "type" field, hands it to one of the three
 * register methods here, and then adds it to the JsonManager. A subclass set through
 * ItemLib#setConfiguration before onEnable can override any of these methods, since
 * setConfiguration throws once onEnable has run.
 */
package fr.belbelia.itemlib;

import fr.belbelia.eventwrapperlib.transformer.strategy.ATransformerLoadStrategy;
import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;
import fr.belbelia.itemlib.item.event.filter.bukkit.ClassBukkitItemEventFilter;
import fr.belbelia.itemlib.item.event.filter.parent.AllMatchTrueItemEventFilter;
import fr.belbelia.itemlib.item.event.filter.parent.AlwaysFalseItemEventFilter;
import fr.belbelia.itemlib.item.event.filter.parent.AlwaysTrueItemEventFilter;
import fr.belbelia.itemlib.item.event.filter.parent.AnyMatchTrueItemEventFilter;
import fr.belbelia.itemlib.item.event.filter.parent.IItemEventFilter;
import fr.belbelia.itemlib.item.event.filter.parent.NegateItemEventFilter;
import fr.belbelia.itemlib.item.event.filter.player.PlayerHasPermissionItemEventFilter;
import fr.belbelia.itemlib.item.event.filter.player.PlayerIsOPItemEventFilter;
import fr.belbelia.itemlib.item.event.filter.player.PlayerNameItemEventFilter;
import fr.belbelia.itemlib.item.event.filter.player.PlayerSneakingItemEventFilter;
import fr.belbelia.itemlib.item.event.filter.player.PlayerUUIDItemEventFilter;
import fr.belbelia.itemlib.item.event.filter.specific.ItemClickEventFilter;
import fr.belbelia.itemlib.item.event.guard.provider.AEventGuardControlProvider;
import fr.belbelia.itemlib.item.event.transformer.attr.ItemEventTransformer;
import fr.belbelia.itemlib.item.json.data.attr.guard.control.DefaultItemEventGuardControl;
import fr.belbelia.itemlib.item.json.data.attr.guard.control.FieldItemEventGuardControl;
import fr.belbelia.itemlib.item.json.data.attr.guard.control.ISerializableEventGuardControl;
import fr.belbelia.itemlib.item.json.data.attr.guard.control.MultipleFieldItemEventGuardControl;
import fr.belbelia.itemlib.item.json.data.attr.guard.strategy.ISerializableEventGuardStrategy;
import fr.belbelia.itemlib.item.json.data.attr.guard.strategy.SimpleSerializableEventGuardStrategy;
import fr.belbelia.itemlib.item.json.data.attr.slot.parent.ItemSlot;
import fr.belbelia.jsonlib.JsonManager;
import fr.belbelia.jsonlib.serializers.RuntimeTypeAdapterFactory;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ItemLibConfiguration {

    /**
     * Builds a new strategy on each call from the ItemEventTransformer type and the package name
     * below.
     */
    public ATransformerLoadStrategy<ItemEventTransformer> getTransformersLoadStrategy() {
        return ATransformerLoadStrategy.findAllTransformerListsProviding(
                ItemEventTransformer.class,
                "fr.belbelia.itemlib.item.event.transformer");
    }

    /**
     * Returns a new mutable HashSet on every call, so a caller that adds or removes slots does not
     * change what later calls return.
     */
    public Set<ItemSlot> getItemSlots() {
        return new HashSet<>(Arrays.asList(
                ItemSlot.ALL_CONTENT,
                ItemSlot.ALL_STORAGE,
                ItemSlot.ARMOR_CONTENT,
                ItemSlot.EXTRA_CONTENT,
                ItemSlot.MAIN_HAND,
                ItemSlot.OFF_HAND,
                ItemSlot.HELMET,
                ItemSlot.CHESTPLATE,
                ItemSlot.LEGGINGS,
                ItemSlot.BOOTS,
                ItemSlot.BROKEN,
                ItemSlot.DROPPED,
                ItemSlot.ENCHANTED,
                ItemSlot.HELD_TAKE_IN,
                ItemSlot.HELD_TAKE_OUT,
                ItemSlot.INVENTORY_CLICKED,
                ItemSlot.IN_OPENED_INVENTORY,
                ItemSlot.PICKED_UP,
                ItemSlot.ANVIL_LEFT,
                ItemSlot.ANVIL_RIGHT,
                ItemSlot.ANVIL_RESULT,
                ItemSlot.ENCHANTING,
                ItemSlot.HAND_SWAPPED
        ));
    }

    /**
     * Empty by default, and a new set on each call; a subclass overrides this to supply more
     * providers.
     */
    public Set<? extends AEventGuardControlProvider<? extends AItemEvent>> getMoreEventGuardControlProviders() {
        return new HashSet<>();
    }

    /**
     * Each label becomes the value of the "type" JSON field for its class, so renaming one, for
     * example "fields", stops saved JSON that uses the old label from mapping to that class.
     */
    public void registerSerializableEventGuardControl(JsonManager jsonManager, RuntimeTypeAdapterFactory<ISerializableEventGuardControl> adapterFactory) {
        adapterFactory.registerSubtype(DefaultItemEventGuardControl.class, "default");
        adapterFactory.registerSubtype(FieldItemEventGuardControl.class, "field");
        adapterFactory.registerSubtype(MultipleFieldItemEventGuardControl.class, "fields");
    }

    /**
     * This factory is registered with "simple" as its only subtype label.
     */
    public void registerSerializableEventGuardStrategy(JsonManager jsonManager, RuntimeTypeAdapterFactory<ISerializableEventGuardStrategy> adapterFactory) {
        adapterFactory.registerSubtype(SimpleSerializableEventGuardStrategy.class, "simple");
    }

    /**
     * An override can call this method through super and then register its own filter classes
     * under new labels on the same factory, which keeps these built-in labels available in JSON.
     */
    public void registerItemEventFilter(JsonManager jsonManager, RuntimeTypeAdapterFactory<IItemEventFilter> adapterFactory) {
        // Constant filter
        adapterFactory.registerSubtype(AlwaysTrueItemEventFilter.class, "alwaysTrue");
        adapterFactory.registerSubtype(AlwaysFalseItemEventFilter.class, "alwaysFalse");

        // Parent filters
        adapterFactory.registerSubtype(AllMatchTrueItemEventFilter.class, "allMatch");
        adapterFactory.registerSubtype(AnyMatchTrueItemEventFilter.class, "anyMatch");
        adapterFactory.registerSubtype(NegateItemEventFilter.class, "negate");

        // Player filters
        adapterFactory.registerSubtype(PlayerHasPermissionItemEventFilter.class, "player_hasPermission");
        adapterFactory.registerSubtype(PlayerIsOPItemEventFilter.class, "player_isOp");
        adapterFactory.registerSubtype(PlayerNameItemEventFilter.class, "player_name");
        adapterFactory.registerSubtype(PlayerUUIDItemEventFilter.class, "player_uuid");
        adapterFactory.registerSubtype(PlayerSneakingItemEventFilter.class, "player_sneaking");

        // Event filters
        adapterFactory.registerSubtype(ClassBukkitItemEventFilter.class, "bukkitEventClass");
        adapterFactory.registerSubtype(ItemClickEventFilter.class, "ItemClickEvent");
    }
}
