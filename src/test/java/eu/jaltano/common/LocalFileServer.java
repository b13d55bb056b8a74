package eu.jaltano.common;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

/**
 * Test helper: an HTTP server on 127.0.0.1 (a free port) answering a few named files, read when asked for, and 404
 * for any other name. Close it at the end of the test.
 */
public final class LocalFileServer implements AutoCloseable {

    private final HttpServer server;

    /**
     * @param files the files by the path asked for, without the leading slash (e.g. {@code "api.php"})
     */
    public LocalFileServer(Map<String, Path> files) throws IOException {
        // Port 0 lets the system pick a free port; a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Drop the leading slash, so "/latest.txt" looks up "latest.txt". The query string is
            // not part of getPath.
            Path file = files.get(exchange.getRequestURI().getPath().substring(1));
            // The file is read on each request, so a file changed between requests is served as it
            // now is. Missing files and directories give 404.
            byte[] body = file != null && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            // Length -1 means no body. An empty file gives 0, which HttpServer takes as a chunked
            // body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            // Closing the exchange ends the response; without it the client keeps waiting.
            exchange.close();
        });
        server.start();
    }

    /**
     * @return the base address, ending with a slash
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
