package eu.jaltano.updatenotifier;

import eu.jaltano.JaltaNoPlugin;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import org.bukkit.Bukkit;

/**
 * Finds out whether a newer version of the plugin is out. On creation, it reads the newest version
 * off the main thread from the URL set in config.yml (update_check_url), which answers with the
 * version as plain text, for example 8.31.0. An empty URL turns the check off.
 */
public class UpdateNotifier {

    private static final String UPDATE_CHECK_URL_CONFIG_PATH = "update_check_url";
    private static final Duration TIMEOUT = Duration.ofSeconds(10);

    /**
     * Created lazily, without synchronization.
     */
    private static UpdateNotifier instance;

    private final Version currentVersion;

    /**
     * Written by the checking thread, read by the main thread.
     */
    private volatile Version latestVersion;

    private UpdateNotifier() {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        this.currentVersion = new Version(plugin.getDescription().getVersion());
        String url = plugin.getConfig().getString(UPDATE_CHECK_URL_CONFIG_PATH, "");
        if (url != null && !url.isBlank()) {
            // The request runs off the main thread, so a slow or unreachable server never stalls
            // the game. Blank URLs were refused above, and the rest is trimmed here.
            Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> check(url.trim()));
        }
    }

    /**
     * @return the notifier; the first call starts the check
     */
    public static UpdateNotifier getInstance() {
        if (instance == null) {
            instance = new UpdateNotifier();
        }
        return instance;
    }

    /**
     * @return the running version
     */
    public Version getCurrentVersion() {
        return currentVersion;
    }

    /**
     * @return the newest version read, or null before the check has answered or when it failed
     */
    public Version getLatestVersion() {
        return latestVersion;
    }

    /**
     * @return true if the newest version read is newer than the running one
     */
    public boolean isUpdateAvailable() {
        // The value is read once into a local so that the null test and the comparison see the
        // same value, even if the checking thread writes in between.
        Version latest = latestVersion;
        return latest != null && latest.isGreater(currentVersion);
    }

    /**
     * Reads the first non-blank line of the answer as the newest version. A failure is only
     * logged.
     */
    private void check(String url) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        try {
            HttpClient client = HttpClient.newBuilder()
                    .connectTimeout(TIMEOUT)
                    .followRedirects(HttpClient.Redirect.NORMAL)
                    .build();
            // URI.create throws IllegalArgumentException for a malformed configured URL, which the
            // same catch as a bad version text handles.
            HttpRequest request = HttpRequest.newBuilder(URI.create(url)).timeout(TIMEOUT).GET().build();
            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
            // Any other status leaves latestVersion null, so no admin is told.
            if (response.statusCode() != 200) {
                plugin.getJaltaNoLogger().warning("Update check failed: {0} answered HTTP {1}.", url, response.statusCode());
                return;
            }
            String body = response.body().strip();
            // Only the first line counts. An empty body gives "", on which Version throws
            // NumberFormatException, an IllegalArgumentException caught below.
            Version latest = new Version(body.lines().findFirst().orElse(""));
            latestVersion = latest;
            if (latest.isGreater(currentVersion)) {
                plugin.getJaltaNoLogger().info("A new version of the plugin is available: {0} (running {1}).", latest, currentVersion);
            }
        } catch (IOException | IllegalArgumentException e) {
            plugin.getJaltaNoLogger().warning("Update check failed: " + e.getMessage(), e);
        } catch (InterruptedException e) {
            // This restores the interrupt flag for the thread running the task, and latestVersion
            // stays null.
            Thread.currentThread().interrupt();
        }
    }
}
