/*
 * Part of the web stand-in (see WebServer).
 */
package standin.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.file.Path;

class CloudHandler implements HttpHandler {
    static final int UPLOAD = 0, DOWNLOAD = 1, DELETE = 2;
    private final Path data;
    private final Path work;
    private final Sessions sessions;
    private final int kind;

    CloudHandler(Path data, Path work, Sessions sessions, int kind) {
        this.data = data;
        this.work = work;
        this.sessions = sessions;
        this.kind = kind;
    }

    @Override public void handle(HttpExchange exchange) throws IOException {
        ((StandinExchange) exchange).answer(501, "not yet");
    }
}
