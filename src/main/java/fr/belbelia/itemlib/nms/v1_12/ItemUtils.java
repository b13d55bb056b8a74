package fr.belbelia.itemlib.nms.v1_12;

import java.util.Objects;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Item helpers for Minecraft 1.12 servers, called by this package's {@link NmsApi}: the same as on
 * 1.13 but for the heads.
 */
public class ItemUtils extends fr.belbelia.itemlib.nms.v1_13.ItemUtils {
    /**
     * This is the pre-flattening material name. It is resolved by getItemMaterial at run time
     * rather than through a Material constant.
     */
    private static final String SKULL_MATERIAL_NAME = "SKULL_ITEM";
    /**
     * This data value makes the skull item a player head rather than another kind of skull.
     */
    private static final short PLAYER_SKULL_DATA_VALUE = 3;

    private ItemUtils() {}

    /**
     * Makes a head owned by the player with the given UUID.
     *
     * @param playerUUID the player's UUID
     * @return the head
     */
    public static ItemStack getPlayerSkull(UUID playerUUID) {
        // The head is created with its type and data value already set, so the meta read next is a
        // SkullMeta and the cast holds.
        ItemStack item = newPlayerHead();
        SkullMeta skull = (SkullMeta) item.getItemMeta();
        // A null meta fails here at once instead of later on use.
        Objects.requireNonNull(skull).setOwningPlayer(Bukkit.getOfflinePlayer(playerUUID));
        item.setItemMeta(skull);
        return item;
    }

    /**
     * Makes a head with the given skin; see {@link #setCustomHead(ItemStack, String)}.
     *
     * @param skullTextureURL URL of the skin, or only its texture id
     * @return the head
     */
    public static ItemStack getCustomHead(String skullTextureURL) {
        return setCustomHead(newPlayerHead(), skullTextureURL);
    }

    /**
     * Turns the item into a head with the given skin.
     *
     * @param itemStack       the item to change
     * @param skullTextureURL URL of the skin, or only its texture id
     * @return the same item
     */
    @SuppressWarnings("deprecation")
    public static ItemStack setCustomHead(ItemStack itemStack, String skullTextureURL) {
        // The type is set first so that the meta read next is a head's.
        itemStack.setType(getItemMaterial(SKULL_MATERIAL_NAME));
        // Data value 3 selects the player head among the skulls, and the texture below is only
        // applied once the item is one.
        itemStack.setDurability(PLAYER_SKULL_DATA_VALUE);
        // The texture goes in the game-profile way, because 1.12 comes before the player profile
        // API too.
        fr.belbelia.itemlib.nms.v1_17.ItemUtils.applySkullTexture(itemStack, skullTextureURL);
        return itemStack;
    }

    /**
     * Before 1.13 a player head is the skull item with data value 3; the name is looked up at run
     * time, as the API compiled against only knows the flattened materials.
     */
    @SuppressWarnings("deprecation")
    private static ItemStack newPlayerHead() {
        return new ItemStack(getItemMaterial(SKULL_MATERIAL_NAME), 1, PLAYER_SKULL_DATA_VALUE);
    }
}
