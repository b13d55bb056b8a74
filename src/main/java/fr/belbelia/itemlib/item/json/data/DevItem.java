/*
 * Pairs a copy of an Item with an extra version string that is only stored and returned; equality
 * and hashing stay Item's, by technical name.
 */
package fr.belbelia.itemlib.item.json.data;

public class DevItem extends Item {
    private final String forceUpdatePluginVersion;

    public DevItem(Item item, String forceUpdatePluginVersion) {
        super(item);
        this.forceUpdatePluginVersion = forceUpdatePluginVersion;
    }

    public String getForceUpdatePluginVersion() {
        return this.forceUpdatePluginVersion;
    }
}
