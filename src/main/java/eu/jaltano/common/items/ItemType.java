package eu.jaltano.common.items;

/**
 * Enumerates the kinds of items.
 */
public enum ItemType {

    /**
     * Represent the heads of players.
     */
    HEAD,
    /**
     * Represent blocks.
     */
    BLOCK;
}
