/*
 * Stands in for the push message service (/CustMsgService/NAME) that the app's ImClient posts JSON to
 * (app.constants.ImClient, app.request.RequestBuilder): the bulletin lists (DeviceGetMsgList), the
 * personal messages (GetBroadcastList), one message's content (DeviceGetMsgContent,
 * GetBroadcastContent), the stock robot's messages of the day (GetMsg), the senders' names
 * (GetUsersInfo), the device's registration (ValidByAdapter, UpdateTokenY, Logout) and SendMsgOnly,
 * which keeps what it is sent. Part of the web stand-in (see WebServer). Every answer is computed
 * from messages.txt in the data directory:
 *   [bulletin MESSAGE_ID]  ViaAccount= (its category, e.g. IWOW_EC001) Title= Content= DataTime= ExtraData= ExtraMsg= LinkApp=
 *   [personal MESSAGE_ID]  ToPhone= (the user key the app sends, "*" for every user) ChatID= ViaAccount= Title= ...
 *   [daily MESSAGE_ID]     ToPhone= Title= Content= DataTime= ExtraData=   (the stock robot's; ChatID is
 *                          the MESSAGE_ID; a DataTime without a date is of the day asked for)
 *   [user ACCOUNT]         Nickname= ImgBase64= ProfileVer=
 * What SendMsgOnly is sent is kept while the stand-in runs and added to sent-messages.txt in its work
 * folder, one JSON object a line.
 */
package standin.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PushHandler implements HttpHandler {
    private final Path data;
    private final Path work;
    private final List<Map<String, Object>> sent = new ArrayList<>();

    public PushHandler(Path data, Path work) {
        this.data = data;
        this.work = work;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, Object> req = JsonData.object(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        List<DataSections.Section> messages = DataSections.read(data.resolve("messages.txt"));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("errCode", "");
        switch (name) {
            case "DeviceGetMsgList":
                answer.put("CustPhone", JsonData.text(req, "MachineNo"));
                answer.put("Chats", bulletins(messages, req));
                break;
            case "GetBroadcastList":
                answer.put("CustPhone", JsonData.text(req, "ToPhone"));
                answer.put("Chats", personal(messages, JsonData.text(req, "ToPhone")));
                break;
            case "DeviceGetMsgContent":
            case "GetBroadcastContent": {
                // The app sends a personal message's chat id, or a bulletin's message id, under either name.
                String id = name.equals("GetBroadcastContent") ? JsonData.text(req, "ChatID") : JsonData.text(req, "MessageID");
                Map<String, Object> chat = content(messages, id);
                if (chat == null) {
                    answer.put("errCode", "0002");
                    answer.put("errMsg", "no message " + id);
                } else {
                    answer.putAll(chat);
                }
                break;
            }
            case "GetMsg":
                daily(messages, req, answer);
                break;
            case "GetUsersInfo":
                answer.put("Users", users(messages, JsonData.list(req, "Users")));
                break;
            case "ValidByAdapter":
                answer.put("Guid", guid(JsonData.text(req, "Phone")));
                answer.put("Phone", JsonData.text(req, "Phone"));
                answer.put("AccessAccount", JsonData.text(req, "Phone"));
                break;
            case "UpdateTokenY":
                answer.put("Guid", JsonData.text(req, "Guid").isEmpty() ? guid(JsonData.text(req, "Account")) : JsonData.text(req, "Guid"));
                break;
            case "SendMsgOnly":
                keep(req);
                answer.put("UniqueId", JsonData.text(req, "UniqueId"));
                break;
            case "Logout":
                break;
            default:
                Replies.send(exchange, 404, "text/plain; charset=utf-8", "no service " + name);
                return;
        }
        Replies.sendJson(exchange, JsonData.write(answer));
    }

    /** The guid of a user key: the same for the same key, so later requests carry what login gave. */
    static String guid(String key) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 16; i++) b.append(String.format("%02x", d[i]));
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized void keep(Map<String, Object> req) throws IOException {
        sent.add(req);
        Files.createDirectories(work);
        Files.write(work.resolve("sent-messages.txt"), (JsonData.write(req) + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static long id(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** A message as a chat of the answers: its fields, its ids, and the kind's sender. */
    private static Map<String, Object> chat(DataSections.Section s, String user) {
        Map<String, Object> chat = new LinkedHashMap<>();
        chat.put("MessageID", s.key(0));
        if (s.kind.equals("daily")) {
            chat.put("ChatID", s.key(0));
            chat.put("SayPhone", "_robot_stock");
        }
        chat.put("ContentType", "1");
        chat.putAll(s.fields);
        if ("*".equals(chat.get("ToPhone"))) chat.put("ToPhone", user);
        return chat;
    }

    /**
     * The bulletins of the categories asked for (ViaAccount, comma-separated): the MaxCount nearest to
     * message MessageID, newer ones for Dir 0 (all, from the newest, for MessageID 0 or -1), older ones for
     * Dir -1; oldest first, as the app turns the list round.
     */
    private static List<Object> bulletins(List<DataSections.Section> messages, Map<String, Object> req) {
        List<String> categories = Arrays.asList(JsonData.text(req, "ViaAccount").split(","));
        long anchor = id(JsonData.text(req, "MessageID"));
        int dir = JsonData.number(req, "Dir", 0);
        int max = JsonData.number(req, "MaxCount", 20);
        List<DataSections.Section> found = new ArrayList<>();
        for (DataSections.Section s : DataSections.ofKind(messages, "bulletin")) {
            if (!categories.contains(s.field("ViaAccount"))) continue;
            long id = id(s.key(0));
            if (anchor <= 0 || (dir < 0 ? id < anchor : id > anchor)) found.add(s);
        }
        found.sort((a, b) -> Long.compare(id(a.key(0)), id(b.key(0))));
        boolean fromNewest = anchor <= 0 || dir < 0;
        List<DataSections.Section> page = fromNewest
                ? found.subList(Math.max(0, found.size() - max), found.size())
                : found.subList(0, Math.min(max, found.size()));
        List<Object> chats = new ArrayList<>();
        for (DataSections.Section s : page) chats.add(chat(s, ""));
        return chats;
    }

    /** The personal messages to the user, oldest first. */
    private static List<Object> personal(List<DataSections.Section> messages, String user) {
        List<DataSections.Section> found = new ArrayList<>();
        for (DataSections.Section s : DataSections.ofKind(messages, "personal")) {
            if (s.field("ToPhone").equals(user) || s.field("ToPhone").equals("*")) found.add(s);
        }
        found.sort((a, b) -> Long.compare(id(a.key(0)), id(b.key(0))));
        List<Object> chats = new ArrayList<>();
        for (DataSections.Section s : found) chats.add(chat(s, user));
        return chats;
    }

    /** The message whose ChatID or message id is the id asked for. */
    private static Map<String, Object> content(List<DataSections.Section> messages, String id) {
        for (DataSections.Section s : messages) {
            if (s.kind.equals("user")) continue;
            if (s.key(0).equals(id) || s.field("ChatID").equals(id)) return chat(s, "");
        }
        return null;
    }

    /**
     * The robot's messages to the user (ToPhone) dated within BeginTime and EndTime, after chat ChatID,
     * oldest first, at most MaxCount; ChatID is then the last chat's.
     */
    private static void daily(List<DataSections.Section> messages, Map<String, Object> req, Map<String, Object> answer) {
        String user = JsonData.text(req, "ToPhone");
        String begin = JsonData.text(req, "BeginTime").replace('/', '-');
        String end = JsonData.text(req, "EndTime").replace('/', '-');
        String day = begin.length() >= 10 ? begin.substring(0, 10) : "";
        long after = id(JsonData.text(req, "ChatID"));
        int max = JsonData.number(req, "MaxCount", 1000);
        List<DataSections.Section> found = new ArrayList<>();
        for (DataSections.Section s : DataSections.ofKind(messages, "daily")) {
            if (!s.field("ToPhone").equals(user) && !s.field("ToPhone").equals("*")) continue;
            String time = s.field("DataTime").replace('/', '-');
            if (!time.contains("-")) time = day + " " + time;
            if (time.compareTo(begin) >= 0 && time.compareTo(end) <= 0 && id(s.key(0)) > after) found.add(s);
        }
        found.sort((a, b) -> Long.compare(id(a.key(0)), id(b.key(0))));
        List<Object> chats = new ArrayList<>();
        String last = JsonData.text(req, "ChatID");
        for (DataSections.Section s : found.subList(0, Math.min(max, found.size()))) {
            Map<String, Object> chat = chat(s, user);
            String time = s.field("DataTime");
            if (!time.contains("-") && !time.contains("/")) chat.put("DataTime", day + " " + time);
            chats.add(chat);
            last = s.key(0);
        }
        answer.put("ChatID", last);
        answer.put("CustPhone", user);
        answer.put("Chats", chats);
    }

    /** The senders asked for, with their names from the file (an unknown one under its account). */
    private static List<Object> users(List<DataSections.Section> messages, List<Object> asked) {
        List<Object> users = new ArrayList<>();
        for (Object o : asked) {
            if (!(o instanceof Map)) continue;
            @SuppressWarnings("unchecked")
            String account = JsonData.text((Map<String, Object>) o, "Account");
            DataSections.Section s = DataSections.find(messages, "user", account);
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("Account", account);
            user.put("Nickname", s == null ? account : s.field("Nickname"));
            if (s != null && !s.field("ImgBase64").isEmpty()) user.put("ImgBase64", s.field("ImgBase64"));
            user.put("ProfileVer", s == null ? 0 : s.number("ProfileVer", 1));
            users.add(user);
        }
        return users;
    }
}
