package eu.jaltano.area.schematic;

import eu.jaltano.JaltaNoPlugin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Builds the addresses of the online schematic index from the base URL set in config.yml
 * ({@value #BASE_URL_CONFIG_PATH}): a schematic {@code name} is downloaded from
 * {@code <base>/name.leschem} and the list of names is read from {@code <base>/api.php}. An empty
 * base URL (the default) means there is no index.
 */
public final class SchematicUrlUtils {

    /**
     * Config key of the base URL.
     */
    public static final String BASE_URL_CONFIG_PATH = "schematic_download_base_url";

    private SchematicUrlUtils() {
    }

    /**
     * @param fileName a schematic name, without the .leschem extension
     * @return the address to download it from, the name URL-encoded (a space becomes %20); without
     * an index, the bare encoded file name, which is no valid address
     */
    public static String buildDownloadUrl(String fileName) {
        // URLEncoder encodes for HTML forms and turns a space into "+", which a URL path does not
        // read as a space, so each "+" becomes %20. A literal "+" in the name is already %2B by
        // then, so only spaces change: "my map" gives "my%20map.leschem".
        String encoded = URLEncoder.encode(fileName + ".leschem", StandardCharsets.UTF_8).replace("+", "%20");
        return getBaseUrl() + encoded;
    }

    /**
     * @return the address of the list of online schematics
     */
    public static String buildListUrl() {
        return getBaseUrl() + "api.php";
    }

    /**
     * @return whether config.yml names an index
     */
    public static boolean isIndexConfigured() {
        return !getBaseUrl().isEmpty();
    }

    /**
     * @return the configured base URL ending with a slash, or an empty string when none is set
     */
    private static String getBaseUrl() {
        // The config is read on every call, so the base URL is never cached here.
        String base = JaltaNoPlugin.getInstance().getConfig().getString(BASE_URL_CONFIG_PATH, "");
        if (base == null || base.isBlank()) {
            return "";
        }
        base = base.trim();
        return base.endsWith("/") ? base : base + "/";
    }
}
