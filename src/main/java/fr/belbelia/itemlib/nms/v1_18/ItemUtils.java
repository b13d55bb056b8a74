package fr.belbelia.itemlib.nms.v1_18;

/**
 * Item helpers for Minecraft 1.18 servers, called by this package's {@link NmsApi}: the same as on
 * 1.17. 1.18.0 has no player profile API yet, so heads are made the game profile way on all of
 * 1.18.
 */
public class ItemUtils extends fr.belbelia.itemlib.nms.v1_17.ItemUtils {
    /**
     * Private, since every helper, head making included, is inherited from the 1.17 class.
     */
    private ItemUtils() {}
}
