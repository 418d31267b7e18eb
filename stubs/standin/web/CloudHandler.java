/*
 * Part of the web stand-in (see WebServer): the member's cloud files (/api/upload, /api/download) and
 * the deletion of the member (/api/delete), as MLinkCloudUtils, CloudUploadTask, MLinkCloudDownload and
 * DeleteAccountTask send them. Each request carries the login's token in MLAUTH; one without a valid
 * token gets ret_code -2. Files are kept per user id, type and file name (form fields type, fn) in the
 * work folder as cloud/USER_ID/TYPE/FILE_NAME; a download not found there is looked up in the data
 * directory under the same path (the files a member starts with). A kept file's first line is its time
 * (yyyyMMddHHmmss, the upload's time field, or the time of the upload when it has none), the rest its
 * content. An upload with m=Y merges: a JSON array is appended to the kept array, anything else
 * replaces it. A download of a file never kept gets ret_code 0 with no time and no data (and the code's "no file"
 * message), which MLinkCloudUtils answers by uploading its own copy.
 * Deleting the member removes its kept files and ends its sessions; its logins are then refused.
 */
package standin.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;
import java.util.stream.Stream;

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
        Map<String, String> form = Replies.form(exchange);
        String user = sessions.accountOf(exchange);
        if (user == null) {
            Replies.sendJson(exchange, Replies.json("ret_code", "-2", "ret_msg", "登入驗證失敗，請重新登入"));
            return;
        }
        if (kind == DELETE) {
            delete(work.resolve("cloud").resolve(fileName(user)));
            Path deleted = work.resolve("deleted").resolve(fileName(user));
            Files.createDirectories(deleted.getParent());
            Files.write(deleted, new byte[0]);
            sessions.close(user);
            Replies.sendJson(exchange, Replies.json("ret_code", "0", "ret_msg", "帳號已刪除"));
            return;
        }
        String type = form.getOrDefault("type", ""), name = form.getOrDefault("fn", "");
        if (type.isEmpty() || name.isEmpty()) {
            Replies.sendJson(exchange, Replies.json("ret_code", "-3", "ret_msg", "參數錯誤"));
            return;
        }
        Path kept = work.resolve(path(user, type, name));
        if (kind == UPLOAD) {
            String time = form.getOrDefault("time", "");
            if (!time.matches("\\d{14}")) time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            String content = form.getOrDefault("d", "");
            String[] old = read(kept);
            if ("Y".equalsIgnoreCase(form.get("m")) && old != null && isArray(old[1]) && isArray(content)) {
                String a = old[1].trim(), b = content.trim();
                String first = a.substring(1, a.length() - 1).trim(), second = b.substring(1, b.length() - 1).trim();
                content = "[" + first + (first.isEmpty() || second.isEmpty() ? "" : ",") + second + "]";
            }
            Files.createDirectories(kept.getParent());
            Files.write(kept, (time + "\n" + content).getBytes(StandardCharsets.UTF_8));
            Replies.sendJson(exchange, Replies.json("ret_code", "0", "ret_msg", "上傳成功"));
            return;
        }
        String[] file = read(kept);
        if (file == null) file = read(data.resolve(path(user, type, name)));
        if (file == null) file = new String[]{"", null};
        Replies.sendJson(exchange, Replies.json("ret_code", "0", "ret_msg", file[1] == null ? "沒找到檔案" : "", "type", type,
                "filename", name, "data", file[1] == null ? "" : URLEncoder.encode(file[1], "UTF-8"), "time", file[0]));
    }

    private static Path path(String user, String type, String name) {
        return Path.of("cloud", fileName(user), fileName(type), fileName(name));
    }

    /** A name as one file name: separators, reserved and control characters and a leading dot escaped as %XX. */
    static String fileName(String name) {
        StringBuilder b = new StringBuilder();
        for (char c : name.toCharArray()) {
            if (c < 0x20 || "/\\:*?\"<>|%".indexOf(c) >= 0 || (c == '.' && b.length() == 0)) b.append(String.format("%%%02X", (int) c));
            else b.append(c);
        }
        return b.toString();
    }

    /** A kept file as {time, content}, or null. */
    private static String[] read(Path file) throws IOException {
        if (!Files.isRegularFile(file)) return null;
        String s = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        int nl = s.indexOf('\n');
        return nl < 0 ? new String[]{s.trim(), ""} : new String[]{s.substring(0, nl).trim(), s.substring(nl + 1)};
    }

    private static boolean isArray(String s) {
        String t = s.trim();
        return t.startsWith("[") && t.endsWith("]");
    }

    private static void delete(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> all = Files.walk(dir)) {
            for (Path p : (Iterable<Path>) all.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
        }
    }
}
