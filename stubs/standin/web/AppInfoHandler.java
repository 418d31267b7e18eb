/*
 * Part of the web stand-in (see WebServer).
 */
package standin.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.file.Path;

class AppInfoHandler implements HttpHandler {
    private final Path data;

    AppInfoHandler(Path data) { this.data = data; }

    @Override public void handle(HttpExchange exchange) throws IOException {
        ((StandinExchange) exchange).answer(501, "not yet");
    }
}
