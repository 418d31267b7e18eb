/*
 * Part of the web stand-in (see WebServer): the member login (/api/Login, form fields acc and pw, as
 * MLinkLoginController sends them), answered with the JSON LoginResponseParser reads. The accounts come
 * from the data directory's accounts.txt, one line an account, columns split by blanks:
 *   ACCOUNT USER_ID SALT HASH NAME...
 * HASH is the lower-case hex SHA-256 of SALT followed by the pw field the app sends for the password.
 * A right password gets ret_code 0, the session token in ret_msg (what later requests carry in
 * MLAUTH), the user id as account, the name, and firstlogin Y when the account has not logged in
 * before (logins are kept in the work folder; a user id with cloud files in the data directory, the
 * files a member starts with, has: they were uploaded at earlier logins); an unknown (or deleted) account gets ret_code 1, a
 * wrong password ret_code 2, each with its reason in ret_msg.
 */
package standin.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

class LoginHandler implements HttpHandler {
    private final Path data;
    private final Path work;
    private final Sessions sessions;

    LoginHandler(Path data, Path work, Sessions sessions) {
        this.data = data;
        this.work = work;
        this.sessions = sessions;
    }

    @Override public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = Replies.form(exchange);
        String account = form.getOrDefault("acc", "").trim();
        String[] entry = null;
        for (String line : Replies.lines(data.resolve("accounts.txt"))) {
            String[] columns = line.split("\\s+", 5);
            if (columns.length >= 4 && columns[0].equalsIgnoreCase(account)) entry = columns;
        }
        if (entry == null || Files.exists(marker("deleted", entry[1]))) {
            Replies.sendJson(exchange, Replies.json("ret_code", "1", "ret_msg", "帳號不存在"));
            return;
        }
        if (!sha256(entry[2] + form.getOrDefault("pw", "")).equalsIgnoreCase(entry[3])) {
            Replies.sendJson(exchange, Replies.json("ret_code", "2", "ret_msg", "密碼錯誤"));
            return;
        }
        Path logins = marker("logins", entry[1]);
        boolean first = !Files.exists(logins) && !Files.isDirectory(data.resolve("cloud").resolve(CloudHandler.fileName(entry[1])));
        Files.createDirectories(logins.getParent());
        Files.write(logins, account.getBytes(StandardCharsets.UTF_8));
        Replies.sendJson(exchange, Replies.json("ret_code", "0", "ret_msg", sessions.open(entry[1]),
                "account", entry[1], "username", entry.length > 4 ? entry[4] : "", "avatar", "",
                "firstlogin", first ? "Y" : "N"));
    }

    /** The work folder's record of what happened to a user id (logins, deleted). */
    Path marker(String kind, String userId) {
        return work.resolve(kind).resolve(CloudHandler.fileName(userId));
    }

    static String sha256(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
