/*
 * Part of the web stand-in (see WebServer): the legacy portfolio sync that CloudSyncManager runs
 * (/iwowGetFile.ashx and /iwowGetFile_demo.ashx, a multipart form with packetID and deviceID), and the
 * files it lists. The files of a device are those in the data directory's legacy/DEVICE_ID/ folder;
 * the answer lists them comma-separated as paths under /iwowGetFile/DEVICE_ID/, which a GET fetches.
 * A device with no files, and a file not there, get 404 (the code's "no file").
 */
package standin.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class LegacySyncHandler implements HttpHandler {
    private static final String FILES = "/iwowGetFile/";
    private static final Pattern DEVICE = Pattern.compile("name=\"deviceID\"\\r?\\n\\r?\\n([^\\r\\n]*)");
    private final Path data;

    LegacySyncHandler(Path data) { this.data = data; }

    @Override public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int at = path.indexOf(FILES);
        if (at >= 0) {
            String[] parts = path.substring(at + FILES.length()).split("/");
            Path file = parts.length == 2 ? folder(parts[0]).resolve(CloudHandler.fileName(parts[1])) : null;
            if (file == null || !Files.isRegularFile(file)) {
                Replies.send(exchange, 404, "text/plain; charset=utf-8", "no such file");
                return;
            }
            byte[] bytes = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
            return;
        }
        Matcher m = DEVICE.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String device = m.find() ? m.group(1).trim() : "";
        Path folder = folder(device);
        List<String> names;
        try (Stream<Path> files = Files.isDirectory(folder) && !device.isEmpty() ? Files.list(folder) : Stream.empty()) {
            names = files.filter(Files::isRegularFile).map(p -> p.getFileName().toString()).sorted().collect(Collectors.toList());
        }
        if (names.isEmpty()) {
            Replies.send(exchange, 404, "text/plain; charset=utf-8", "no files for this device");
            return;
        }
        StringBuilder list = new StringBuilder();
        for (String name : names) {
            if (list.length() > 0) list.append(',');
            list.append(FILES.substring(1)).append(encode(device)).append('/').append(encode(name));
        }
        Replies.send(exchange, 200, "text/plain; charset=utf-8", list.toString());
    }

    private Path folder(String device) {
        return data.resolve("legacy").resolve(CloudHandler.fileName(device));
    }

    private static String encode(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
    }
}
