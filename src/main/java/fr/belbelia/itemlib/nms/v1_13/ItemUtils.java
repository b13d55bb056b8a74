package fr.belbelia.itemlib.nms.v1_13;

import de.tr7zw.nbtapi.NBT;

import org.bukkit.inventory.ItemStack;

/**
 * Item helpers for Minecraft 1.13 servers, called by this package's {@link NmsApi}: the same as on
 * 1.17 but for the custom model data.
 */
public class ItemUtils extends fr.belbelia.itemlib.nms.v1_17.ItemUtils {
    private static final String CUSTOM_MODEL_DATA_TAG = "CustomModelData";

    /**
     * Not instantiated; the 1.12 item helpers extend this class.
     */
    protected ItemUtils() {}

    /**
     * Stores the custom model data in the item's "CustomModelData" tag, where 1.14 keeps it; the
     * item meta has no accessor for it before 1.14.
     *
     * @param itemstack       the item to change
     * @param customModelData the custom model data
     */
    public static void setItemStackCustomModelData(ItemStack itemstack, int customModelData) {
        // The tag is written into the given stack itself, so nothing is returned. Any value
        // already in the tag is replaced.
        NBT.modify(itemstack, nbt -> {
            nbt.setInteger(CUSTOM_MODEL_DATA_TAG, customModelData);
        });
    }
}
