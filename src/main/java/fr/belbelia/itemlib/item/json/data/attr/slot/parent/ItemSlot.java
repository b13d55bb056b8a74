/*
 * Defines a slot as a value object identified only by its label, along with the fixed set of known
 * slots. The first group of constants are FetchableItemSlot instances, which can also pull stacks
 * from an inventory; the second group are plain labelled ItemSlot instances. Three static parsers
 * turn a raw player-inventory index, a text label, or a Bukkit EquipmentSlot into one of these
 * shared constants. The parsers return the constants rather than new objects, so callers may
 * compare results by identity as well as with equals.
 */
package fr.belbelia.itemlib.item.json.data.attr.slot.parent;

import fr.belbelia.itemlib.item.json.data.attr.slot.PlayerAllContentSlot;
import fr.belbelia.itemlib.item.json.data.attr.slot.PlayerAllStorageSlot;
import fr.belbelia.itemlib.item.json.data.attr.slot.PlayerArmorContentSlot;
import fr.belbelia.itemlib.item.json.data.attr.slot.PlayerBootsSlot;
import fr.belbelia.itemlib.item.json.data.attr.slot.PlayerChestplateSlot;
import fr.belbelia.itemlib.item.json.data.attr.slot.PlayerExtraContentSlot;
import fr.belbelia.itemlib.item.json.data.attr.slot.PlayerHelmetSlot;
import fr.belbelia.itemlib.item.json.data.attr.slot.PlayerLeggingsSlot;
import fr.belbelia.itemlib.item.json.data.attr.slot.PlayerMainHandSlot;
import fr.belbelia.itemlib.item.json.data.attr.slot.PlayerOffHandSlot;

import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.PlayerInventory;

public class ItemSlot {
    public static final FetchableItemSlot MAIN_HAND = new PlayerMainHandSlot();
    public static final FetchableItemSlot OFF_HAND = new PlayerOffHandSlot();
    public static final FetchableItemSlot HELMET = new PlayerHelmetSlot();
    public static final FetchableItemSlot CHESTPLATE = new PlayerChestplateSlot();
    public static final FetchableItemSlot BOOTS = new PlayerBootsSlot();
    public static final FetchableItemSlot LEGGINGS = new PlayerLeggingsSlot();
    public static final FetchableItemSlot ALL_CONTENT = new PlayerAllContentSlot();
    public static final FetchableItemSlot ALL_STORAGE = new PlayerAllStorageSlot();
    public static final FetchableItemSlot ARMOR_CONTENT = new PlayerArmorContentSlot();
    public static final FetchableItemSlot EXTRA_CONTENT = new PlayerExtraContentSlot();

    /**
     * Plain slots carry only the label given here. For each of them, parseFromSlotLabel accepts
     * exactly this string and returns this same instance.
     */
    public static final ItemSlot BROKEN = new ItemSlot("BROKEN");
    public static final ItemSlot DROPPED = new ItemSlot("DROPPED");
    public static final ItemSlot ENCHANTED = new ItemSlot("ENCHANTED");
    public static final ItemSlot HELD_TAKE_IN = new ItemSlot("HELD_TAKE_IN");
    public static final ItemSlot HELD_TAKE_OUT = new ItemSlot("HELD_TAKE_OUT");
    public static final ItemSlot INVENTORY_CLICKED = new ItemSlot("INVENTORY_CLICKED");
    public static final ItemSlot IN_OPENED_INVENTORY = new ItemSlot("IN_OPENED_INVENTORY");
    public static final ItemSlot PICKED_UP = new ItemSlot("PICKED_UP");
    public static final ItemSlot ANVIL_LEFT = new ItemSlot("ANVIL_LEFT");
    public static final ItemSlot ANVIL_RIGHT = new ItemSlot("ANVIL_RIGHT");
    public static final ItemSlot ANVIL_RESULT = new ItemSlot("ANVIL_RESULT");
    public static final ItemSlot ENCHANTING = new ItemSlot("ENCHANTING");
    public static final ItemSlot HAND_SWAPPED = new ItemSlot("HAND_SWAPPED");

    /**
     * The label is the slot's whole identity: toString, equals and hashCode all derive from it.
     */
    private String label;

    public ItemSlot(final String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return label;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing runtime classes means an ItemSlot and a subclass instance with the same label
        // are not equal. Objects.equals below also tolerates a null label.
        if (o == null || getClass() != o.getClass()) return false;
        ItemSlot itemSlot = (ItemSlot) o;
        return Objects.equals(label, itemSlot.label);
    }

    @Override
    public int hashCode() {
        return Objects.hash(label);
    }

    /**
     * Maps a raw index of the player's inventory view to a slot constant. Fixed armor and off-hand
     * indexes are checked first, then the held hotbar slot, then the storage range; anything else
     * falls back to ALL_CONTENT. For example, with held slot 2, raw 38 gives MAIN_HAND, raw 40
     * gives ALL_STORAGE and raw 0 gives ALL_CONTENT. The player must be non-null because
     * getInventory is called before any check.
     */
    public static ItemSlot parseFromPlayerInventory(final Player player, final int slot) {
        PlayerInventory playerInventory = player.getInventory();

        switch (slot) {
            case 5:
                return HELMET;
            case 6:
                return CHESTPLATE;
            case 7:
                return LEGGINGS;
            case 8:
                return BOOTS;
            case 45:
                return OFF_HAND;
        }

        // getHeldItemSlot() returns a hotbar index from 0 to 8. The hotbar sits at raw indexes
        // 36 to 44, so the held index is offset by 36 before comparing with the raw slot.
        if (36 + playerInventory.getHeldItemSlot() == slot) return MAIN_HAND;

        // This range test must come after the held-slot test, because the hotbar indexes 36 to 44
        // also fall inside 9 to 44 and would otherwise never reach MAIN_HAND.
        if (slot >= 9 && slot <= 44) return ALL_STORAGE;

        return ALL_CONTENT;
    }

    /**
     * Matches the label exactly and case-sensitively. An unknown label throws
     * IllegalArgumentException, and a null label throws NullPointerException from the string
     * switch.
     */
    public static ItemSlot parseFromSlotLabel(final String slotLabel) {
        switch (slotLabel) {
            case "HELMET":
                return HELMET;
            case "CHESTPLATE":
                return CHESTPLATE;
            case "LEGGINGS":
                return LEGGINGS;
            case "BOOTS":
                return BOOTS;
            case "MAIN_HAND":
                return MAIN_HAND;
            case "OFF_HAND":
                return OFF_HAND;
            case "ALL_CONTENT":
                return ALL_CONTENT;
            case "ALL_STORAGE":
                return ALL_STORAGE;
            case "ARMOR_CONTENT":
                return ARMOR_CONTENT;
            case "EXTRA_CONTENT":
                return EXTRA_CONTENT;
            case "BROKEN":
                return BROKEN;
            case "DROPPED":
                return DROPPED;
            case "ENCHANTED":
                return ENCHANTED;
            case "HELD_TAKE_IN":
                return HELD_TAKE_IN;
            case "HELD_TAKE_OUT":
                return HELD_TAKE_OUT;
            case "INVENTORY_CLICKED":
                return INVENTORY_CLICKED;
            case "IN_OPENED_INVENTORY":
                return IN_OPENED_INVENTORY;
            case "PICKED_UP":
                return PICKED_UP;
            case "ANVIL_LEFT":
                return ANVIL_LEFT;
            case "ANVIL_RIGHT":
                return ANVIL_RIGHT;
            case "ANVIL_RESULT":
                return ANVIL_RESULT;
            case "ENCHANTING":
                return ENCHANTING;
            case "HAND_SWAPPED":
                return HAND_SWAPPED;
            default:
                throw new IllegalArgumentException(String.format("Unable to parse ItemSlot from slot label: Unknown label %s", slotLabel));
        }
    }

    /**
     * Only the six hand and body-part constants are mapped; any other EquipmentSlot value reaches
     * the default branch and throws. A null argument throws NullPointerException from the enum
     * switch.
     */
    public static FetchableItemSlot parseFrom(final EquipmentSlot equipmentSlot) {
        switch (equipmentSlot) {
            case HEAD:
                return HELMET;
            case CHEST:
                return CHESTPLATE;
            case LEGS:
                return LEGGINGS;
            case FEET:
                return BOOTS;
            case HAND:
                return MAIN_HAND;
            case OFF_HAND:
                return OFF_HAND;
            default:
                throw new IllegalArgumentException(String.format("Unable to parse ItemSlot from EquipmentSlot: Unknown equipment slot %s", equipmentSlot));
        }
    }

    /**
     * Wraps the varargs array in a list view and delegates to the collection overload.
     */
    public static Collection<FetchableItemSlot> parseMultipleFrom(final EquipmentSlot... equipmentSlots) {
        return parseMultipleFrom(Arrays.asList(equipmentSlots));
    }

    public static Collection<FetchableItemSlot> parseMultipleFrom(final Collection<EquipmentSlot> equipmentSlots) {
        // Results are collected into a Set, so duplicates collapse and input order is lost; for
        // example, HAND, HAND, HEAD yields two slots. If any element cannot be mapped, parseFrom
        // throws and the whole conversion stops.
        return equipmentSlots.stream().map(ItemSlot::parseFrom).collect(Collectors.toSet());
    }
}
