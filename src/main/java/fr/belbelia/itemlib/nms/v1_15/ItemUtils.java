package fr.belbelia.itemlib.nms.v1_15;

/**
 * Item helpers for Minecraft 1.15 servers, called by this package's {@link NmsApi}: the same as on
 * 1.17.
 */
public class ItemUtils extends fr.belbelia.itemlib.nms.v1_17.ItemUtils {
    /**
     * Private, since the class only inherits the static helpers of the 1.17 class.
     */
    private ItemUtils() {}
}
