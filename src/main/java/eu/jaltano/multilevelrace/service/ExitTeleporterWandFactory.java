package eu.jaltano.multilevelrace.service;

import eu.jaltano.common.items.Item;
import eu.jaltano.common.items.ItemsFactory;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.multilevelrace.Build;

import java.util.Arrays;
import java.util.List;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Builds the race wand {@link ItemStack} and exposes the PDC helpers used to recognize a
 * wand-bound item.
 *
 * <p>The wand's PDC stores the build name and, when available, the build id.</p>
 */
public final class ExitTeleporterWandFactory {

    /**
     * PDC key holding the build name the wand is bound to.
     */
    public static final NamespacedKey WAND_BUILD_NAME_KEY = new NamespacedKey("jaltano",
            "race_wand_build_name");

    /**
     * PDC key holding the build id the wand is bound to.
     */
    public static final NamespacedKey WAND_BUILD_ID_KEY = new NamespacedKey("jaltano",
            "race_wand_build_id");

    private ExitTeleporterWandFactory() {
    }

    /**
     * Creates a wand bound to the given build, localized for the given admin.
     *
     * @param build The build the wand operates on.
     * @param admin The admin who will hold the wand (drives localization).
     * @return The new wand {@link ItemStack}.
     */
    public static ItemStack create(Build build, Player admin) {
        ItemStack wand = ItemsFactory.getInstance().getItemStack(Item.RACE_GET_WAND, admin);
        ItemMeta meta = wand.getItemMeta();
        // Without item meta there is nowhere to write the PDC marker, so the returned item is a
        // plain item that isWand will reject.
        if (meta == null) {
            return wand;
        }
        String displayName = TranslationUtils.getTranslation(admin, "race.wand.display_name",
                build.getName());
        String loreRaw = TranslationUtils.getTranslation(admin, "race.wand.lore", build.getName());
        meta.setDisplayName(displayName);
        meta.setLore(splitLore(loreRaw));
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        // The name key alone is the wand marker that isWand checks. The id is optional and is
        // written only for builds that have been persisted.
        pdc.set(WAND_BUILD_NAME_KEY, PersistentDataType.STRING, build.getName());
        if (build.getId() != null) {
            pdc.set(WAND_BUILD_ID_KEY, PersistentDataType.INTEGER, build.getId());
        }
        wand.setItemMeta(meta);
        return wand;
    }

    /**
     * Tests whether the given item carries the race wand PDC marker.
     *
     * @param item The candidate item; may be {@code null}.
     * @return {@code true} when the item is a wand handed out by this factory.
     */
    public static boolean isWand(ItemStack item) {
        if (item == null) {
            return false;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return false;
        }
        // Only the name key is checked, so a wand created before its build had an id still counts
        // as a wand.
        return meta.getPersistentDataContainer().has(WAND_BUILD_NAME_KEY, PersistentDataType.STRING);
    }

    /**
     * Reads the PDC {@code build_name} marker of the given wand.
     *
     * @param item The wand item; may be {@code null}.
     * @return The bound build name, or {@code null} when the item is not a wand.
     */
    public static String readBoundBuildName(ItemStack item) {
        if (item == null) {
            return null;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return null;
        }
        return meta.getPersistentDataContainer().get(WAND_BUILD_NAME_KEY, PersistentDataType.STRING);
    }

    /**
     * Reads the PDC {@code build_id} marker of the given wand.
     *
     * @param item The wand item; may be {@code null}.
     * @return The bound build id, or {@code null} when the item is not a wand.
     */
    public static Integer readBoundBuildId(ItemStack item) {
        if (item == null) {
            return null;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return null;
        }
        return meta.getPersistentDataContainer().get(WAND_BUILD_ID_KEY, PersistentDataType.INTEGER);
    }

    /**
     * Splits on both a literal backslash-n sequence and a real newline, so either form in the
     * translation gives separate lore lines. Empty or null text gives no lore.
     */
    private static List<String> splitLore(String raw) {
        if (raw == null || raw.isEmpty()) {
            return List.of();
        }
        // Arrays.asList returns a fixed-size list backed by the split array.
        return Arrays.asList(raw.split("\\\\n|\n"));
    }
}
