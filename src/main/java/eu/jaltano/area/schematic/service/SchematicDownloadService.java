package eu.jaltano.area.schematic.service;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.schematic.exception.SchematicDownloadException;
import eu.jaltano.area.schematic.exception.SchematicInvalidUrlException;
import eu.jaltano.area.schematic.exception.SchematicNotExistsException;
import eu.jaltano.area.schematic.manager.AreaSchematicManager;
import eu.jaltano.common.exception.AbstractLasersException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.function.Consumer;

import org.bukkit.Bukkit;

/**
 * Downloads schematic files over HTTP(S) off the main thread and stores them with
 * {@link AreaSchematicManager}, replacing a file of the same name.
 */
public class SchematicDownloadService {

    private static final Duration CONNECT_TIMEOUT = Duration.ofSeconds(10);
    /**
     * Limits how long the request waits for the server's answer.
     */
    private static final Duration REQUEST_TIMEOUT = Duration.ofSeconds(60);
    /**
     * Largest file accepted, in bytes.
     */
    private static final int MAX_FILE_SIZE = 32 * 1024 * 1024;
    private static final int HTTP_OK = 200;
    private static final int HTTP_NOT_FOUND = 404;

    private static SchematicDownloadService INSTANCE;

    /**
     * NORMAL follows redirects, except from https to http.
     */
    private final HttpClient httpClient = HttpClient.newBuilder()
            .connectTimeout(CONNECT_TIMEOUT)
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();

    private SchematicDownloadService() {
    }

    public static SchematicDownloadService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SchematicDownloadService();
        }
        return INSTANCE;
    }

    /**
     * Downloads a schematic and saves it under a name. The download runs on another thread; the
     * callbacks run on the main thread afterwards, except for an invalid URL, which is reported at
     * once.
     *
     * @param url       the http or https address of the file
     * @param fileName  the schematic name to save it under, without extension
     * @param onSuccess run once the file is saved
     * @param onFailure given why it failed: an invalid URL, a file missing online (HTTP 404), a
     *                  failed download, content that is not a schematic, or a file that cannot be
     *                  written
     */
    public void downloadAndSaveToFileAsync(String url, String fileName, Runnable onSuccess, Consumer<AbstractLasersException> onFailure) {
        URI uri;
        try {
            uri = toHttpUri(url);
        } catch (SchematicInvalidUrlException e) {
            // An invalid URL is reported on the calling thread, and nothing is scheduled.
            onFailure.accept(e);
            return;
        }
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            AbstractLasersException failure = null;
            try {
                // Both the download and the file write run on the async thread; only the callbacks
                // go back to the main thread.
                AreaSchematicManager.getInstance().saveSchematicFile(fileName, download(uri));
            } catch (AbstractLasersException e) {
                failure = e;
            }
            // failure is reassigned above, so the lambda below needs this final copy.
            AbstractLasersException result = failure;
            // The callbacks run on the main thread, so they may call the Bukkit API.
            Bukkit.getScheduler().runTask(plugin, () -> {
                if (result == null) {
                    onSuccess.run();
                } else {
                    onFailure.accept(result);
                }
            });
        });
    }

    private static URI toHttpUri(String url) throws SchematicInvalidUrlException {
        if (url == null) {
            throw new SchematicInvalidUrlException(null);
        }
        URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            throw new SchematicInvalidUrlException(url);
        }
        // URIs without a host, such as "http:foo" or a relative path, are refused along with every
        // scheme other than http and https, in any letter case.
        if (uri.getHost() == null || !("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))) {
            throw new SchematicInvalidUrlException(url);
        }
        return uri;
    }

    private byte[] download(URI uri) throws SchematicDownloadException, SchematicNotExistsException {
        HttpRequest request = HttpRequest.newBuilder(uri).timeout(REQUEST_TIMEOUT).GET().build();
        try {
            HttpResponse<InputStream> response = httpClient.send(request, HttpResponse.BodyHandlers.ofInputStream());
            // The body is closed on every path, including the 404 and other error answers that
            // never read it.
            try (InputStream body = response.body()) {
                // 404 is tested before the general non-200 check so that a missing file gives
                // SchematicNotExistsException rather than a plain download failure.
                if (response.statusCode() == HTTP_NOT_FOUND) {
                    throw new SchematicNotExistsException();
                }
                if (response.statusCode() != HTTP_OK) {
                    JaltaNoPlugin.getInstance().getJaltaNoLogger().warning("Schematic download from {0} answered HTTP {1}", uri, response.statusCode());
                    throw new SchematicDownloadException();
                }
                // Reading one byte past the limit tells a file of exactly MAX_FILE_SIZE bytes
                // (33,554,432) apart from a larger one without reading the rest of the body: at
                // most 33,554,433 bytes are read.
                byte[] content = body.readNBytes(MAX_FILE_SIZE + 1);
                if (content.length > MAX_FILE_SIZE) {
                    JaltaNoPlugin.getInstance().getJaltaNoLogger().warning("Schematic download from {0} is larger than {1} bytes", uri, MAX_FILE_SIZE);
                    throw new SchematicDownloadException();
                }
                return content;
            }
        } catch (IOException e) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().warning("Schematic download from {0} failed: {1}", uri, e.getMessage());
            throw new SchematicDownloadException();
        } catch (InterruptedException e) {
            // Restores the interrupt flag before the failure is reported.
            Thread.currentThread().interrupt();
            throw new SchematicDownloadException();
        }
    }
}
