package fr.belbelia.itemlib.nms.v1_19;

import org.bukkit.inventory.meta.ItemMeta;

/**
 * Item helpers for Minecraft 1.19 servers, called by this package's {@link NmsApi}: the same as on
 * 1.20 but for the reading of heads. The player profile API the 1.20 heads are made with exists
 * from 1.18.1.
 */
public class ItemUtils extends fr.belbelia.itemlib.nms.v1_20.ItemUtils {
    /**
     * Private, since the class holds only static helpers. Heads are made the 1.20 way; only the
     * reading is overridden, sharing the 1.17 reading.
     */
    private ItemUtils() {}

    /**
     * Reads the texture value of a head.
     *
     * @param itemMeta the meta to read
     * @return the texture value, or "" when the meta is not a head or has no texture
     */
    public static String getSkullMetaStr(ItemMeta itemMeta) {
        // The profile field and the getValue accessor of this reading exist on every server up to
        // 1.20.1.
        return getSkullMetaStr20_1(itemMeta);
    }
}
