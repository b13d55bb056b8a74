/*
 * Lists the names of schematics offered by an online index, using a short cache.
 * getAvailableSchematicNames returns the cached list at once. When an index is configured and the
 * cache is at least 30 seconds old, it also schedules a Bukkit async task that downloads the JSON,
 * strips the .leschem suffix from each name and swaps in the new list. lastFetchTime is stamped
 * before the task runs, so further calls within 30 seconds start no second fetch, even if that
 * fetch fails. On an IOException the old list is kept and a warning is logged. The very first call
 * returns an empty list.
 */
package eu.jaltano.area.schematic.service;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.schematic.SchematicUrlUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;

public class SchematicDownloadListService {

    private static final long CACHE_TTL_SECONDS = 30;

    private static SchematicDownloadListService INSTANCE;

    /**
     * Replaced as a whole reference by the background task, never modified in place.
     */
    private List<String> cachedSchematicNames = Collections.emptyList();
    /**
     * Starting at EPOCH makes the first check count as expired.
     */
    private Instant lastFetchTime = Instant.EPOCH;

    private SchematicDownloadListService() {
    }

    public static SchematicDownloadListService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SchematicDownloadListService();
        }
        return INSTANCE;
    }

    /**
     * Returns the cached list of available schematic names from the online API.
     * If the cache has expired, triggers an asynchronous refresh in the
     * background
     * and returns the stale data immediately.
     *
     * @return unmodifiable list of schematic names (without .leschem extension)
     */
    public List<String> getAvailableSchematicNames() {
        // Without an index in config.yml nothing is fetched and the list stays empty.
        if (SchematicUrlUtils.isIndexConfigured() && isCacheExpired()) {
            refreshCacheAsync();
        }
        return cachedSchematicNames;
    }

    private boolean isCacheExpired() {
        // getSeconds truncates, so 29.9 seconds counts as 29 and the cache is not yet expired.
        return Duration.between(lastFetchTime, Instant.now()).getSeconds() >= CACHE_TTL_SECONDS;
    }

    private void refreshCacheAsync() {
        // Stamped before scheduling, so calls made while the download runs see a fresh time and do
        // not queue duplicate fetches.
        lastFetchTime = Instant.now();
        Bukkit.getScheduler().runTaskAsynchronously(
                JaltaNoPlugin.getInstance(),
                this::fetchAndUpdateCache);
    }

    private void fetchAndUpdateCache() {
        try {
            String json = fetchJsonFromApi();
            List<String> names = parseSchematicNames(json);
            cachedSchematicNames = names;
        } catch (IOException e) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().warning(
                    "Failed to fetch online schematics list from {0}: {1}",
                    SchematicUrlUtils.buildListUrl(),
                    e.getMessage());
        }
    }

    private String fetchJsonFromApi() throws IOException {
        // The address comes from config.yml, so a run can point it at a local server.
        URL url = new URL(SchematicUrlUtils.buildListUrl());
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()))) {
            StringBuilder jsonResponse = new StringBuilder();
            String line;
            // readLine strips line breaks and the lines are joined with no separator, which still
            // leaves valid JSON.
            while ((line = reader.readLine()) != null) {
                jsonResponse.append(line);
            }
            return jsonResponse.toString();
        }
    }

    private List<String> parseSchematicNames(String json) {
        List<String> names = new ArrayList<>();
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        // Expects a root object holding a "schematics" array of objects, each with a "name"
        // string.
        JsonArray schematics = root.getAsJsonArray("schematics");
        for (JsonElement element : schematics) {
            JsonObject schematic = element.getAsJsonObject();
            String name = schematic.get("name").getAsString();
            // Example: "tower.leschem" becomes "tower". A name without the suffix is kept as it
            // is.
            if (name.endsWith(".leschem")) {
                name = name.substring(0, name.length() - ".leschem".length());
            }
            names.add(name);
        }
        return Collections.unmodifiableList(names);
    }
}
