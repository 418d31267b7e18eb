/*
 * Part of the web stand-in (see WebServer): the tokens the member login hands out, each naming its
 * account; later requests carry one in their MLAUTH header.
 */
package standin.web;

import com.sun.net.httpserver.HttpExchange;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class Sessions {
    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    String open(String account) {
        StringBuilder token = new StringBuilder();
        for (byte b : random.generateSeed(16)) token.append(String.format("%02x", b));
        accounts.put(token.toString(), account);
        return token.toString();
    }

    /** Ends every session of an account. */
    void close(String account) {
        accounts.values().removeIf(account::equals);
    }

    /** The account whose token the request carries in MLAUTH, or null. */
    String accountOf(HttpExchange exchange) {
        String token = exchange.getRequestHeaders().getFirst("MLAUTH");
        return token == null ? null : accounts.get(token.trim());
    }
}
