/*
 * Stands in for the big-data service's login events (bigdata.BigDataTracker posts one at every login):
 * each is taken and answered 204, as the app reads no reply. Part of the web stand-in (see WebServer).
 */
package standin.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.file.Path;

public class BigDataHandler implements HttpHandler {
    public BigDataHandler(Path data) {
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        exchange.sendResponseHeaders(204, -1);
    }
}
