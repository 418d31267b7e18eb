/*
 * Stands in for the IM web service (/AppService/PacketTransfer) of the app's message library
 * (com.midero.imessageutility.ws.model.*): every request comes in the envelope ImWSApiBase writes
 * ({"UniqueId": METHOD, "Mode", "Header", "Body"}, the header AES-encrypted with the key of the system
 * property imessageutility.aesKey, the body with the key made of the header's RandomNo and DateTime
 * and that key), and is answered in the same envelope. Part of the web stand-in (see WebServer).
 * Answers are computed from im.txt in the data directory and from what the app sends while the
 * stand-in runs (messages, buddies, blocks, read marks, settings):
 *   [official ACCOUNT]   Nickname= Emotion= IconUrlEx= ProfileVer= and the profile page: Title= Url=
 *                        ImgUrl= CompName= MenuTitle= MenuHtml= Layout=; menu: Title= | ImgUrl= | Url=
 *   [user ACCOUNT]       Nickname= Emotion= CellPhone= Email= ProfileVer=
 *   [buddy ACCOUNT BUDDY]    BUDDY is a buddy of ACCOUNT
 *   [message CHAT_ID FROM TO]   Content= DataTime= ContentType= (0 text, 3 HTML; TO "*": to every user)
 */
package standin.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImHandler implements HttpHandler {
    private static final String IV = "0000000000000000";

    private final Path data;
    /** Messages sent while running, as the file's message sections would hold them. */
    private final List<Map<String, String>> sentMessages = new ArrayList<>();
    private final Set<String> addedBuddies = new HashSet<>();
    private final Set<String> deletedBuddies = new HashSet<>();
    private final Set<String> deletedMessages = new HashSet<>();
    /** "account target" -> block type. */
    private final Map<String, Integer> blocks = new LinkedHashMap<>();
    /** "account partner" -> the last chat id read. */
    private final Map<String, Integer> readMarks = new HashMap<>();
    private final Map<String, Map<String, Object>> settings = new HashMap<>();
    private final Map<String, Map<String, Object>> profiles = new HashMap<>();

    public ImHandler(Path data) {
        this.data = data;
    }

    private static String key() {
        return System.getProperty("imessageutility.aesKey", "");
    }

    static String encrypt(String key, String text) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    static String decrypt(String key, String text) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        return new String(c.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    /** The key of a body: the header's RandomNo, characters 6 to 14 of its DateTime, characters 16 to 24 of the key. */
    static String bodyKey(String randomNo, String dateTime) {
        return randomNo + dateTime.substring(6, 14) + key().substring(16, 24);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, Object> envelope = JsonData.object(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Map<String, Object> answer;
        String method;
        Map<String, Object> body;
        try {
            Map<String, Object> header = JsonData.object(decrypt(key(), JsonData.text(envelope, "Header")));
            method = JsonData.text(header, "Method");
            body = JsonData.object(decrypt(bodyKey(JsonData.text(header, "RandomNo"), JsonData.text(header, "DateTime")),
                    JsonData.text(envelope, "Body")));
        } catch (Exception e) {
            Replies.sendJson(exchange, Replies.json("errCode", "0001", "errMsg", "the envelope can't be read: " + e.getMessage()));
            return;
        }
        synchronized (this) {
            answer = answer(method, body);
        }
        try {
            byte[] random = new byte[16];
            new SecureRandom().nextBytes(random);
            StringBuilder randomNo = new StringBuilder();
            for (byte b : random) randomNo.append((char) ('A' + (b & 0xff) % 26));
            String dateTime = ZonedDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
            Map<String, Object> header = new LinkedHashMap<>();
            header.put("RandomNo", randomNo.toString());
            header.put("DateTime", dateTime + " UTC");
            header.put("Method", method);
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("errCode", "");
            reply.put("UniqueId", method);
            reply.put("Header", encrypt(key(), JsonData.write(header)));
            reply.put("Body", encrypt(bodyKey(randomNo.toString(), dateTime), JsonData.write(answer)));
            Replies.sendJson(exchange, JsonData.write(reply));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private Map<String, Object> answer(String method, Map<String, Object> req) throws IOException {
        List<DataSections.Section> im = DataSections.read(data.resolve("im.txt"));
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("errCode", "");
        a.put("UniqueId", JsonData.text(req, "UniqueId").isEmpty() ? method : JsonData.text(req, "UniqueId"));
        switch (method) {
            case "ValidByAdapter":
                a.put("Phone", JsonData.text(req, "Phone"));
                a.put("Guid", PushHandler.guid(JsonData.text(req, "Phone")));
                break;
            case "UpdateToken":
            case "UpdateTokenY":
            case "IsRead":
                if (method.equals("IsRead")) markRead(req);
                break;
            case "GetOfficialAccount":
                a.put("List", officials(im, ""));
                break;
            case "SearchOfficialAccount":
                a.put("Keyword", JsonData.text(req, "Keyword"));
                a.put("List", officials(im, JsonData.text(req, "Keyword")));
                break;
            case "GetEnterpriceAccountList": {
                List<Object> users = new ArrayList<>();
                for (DataSections.Section s : DataSections.ofKind(im, "official")) users.add(userInfo(im, s.key(0), ""));
                a.put("Users", users);
                break;
            }
            case "GetNewMsgOfficial":
                a.put("ChatBuddys", latest(im, JsonData.text(req, "Phone"), true));
                break;
            case "GetNewMsgBuddy":
                a.put("ChatBuddys", latest(im, JsonData.text(req, "Phone"), false));
                break;
            case "GetBuddy":
                a.put("CustPhone", JsonData.text(req, "Phone"));
                a.put("Customers", buddies(im, JsonData.text(req, "Phone")));
                break;
            case "AddBuddy":
            case "DeleteBuddies": {
                String account = JsonData.text(req, method.equals("AddBuddy") ? "CustPhone" : "Account");
                List<Object> changed = new ArrayList<>();
                for (Object o : JsonData.list(req, method.equals("AddBuddy") ? "Buddys" : "Buddies")) {
                    if (!(o instanceof Map)) continue;
                    @SuppressWarnings("unchecked") Map<String, Object> b = (Map<String, Object>) o;
                    String buddy = JsonData.text(b, "Account").isEmpty() ? JsonData.text(b, "Phone") : JsonData.text(b, "Account");
                    if (method.equals("AddBuddy")) {
                        addedBuddies.add(account + " " + buddy);
                        deletedBuddies.remove(account + " " + buddy);
                    } else {
                        deletedBuddies.add(account + " " + buddy);
                        addedBuddies.remove(account + " " + buddy);
                    }
                    changed.add(buddy(im, buddy));
                }
                a.put("CustPhone", account);
                a.put("Buddys", changed);
                break;
            }
            case "GetProfile":
                a.putAll(profile(im, JsonData.text(req, "ProfileAccount")));
                break;
            case "SetProfile": {
                String account = JsonData.text(req, "ProfileAccount").isEmpty() ? JsonData.text(req, "Phone") : JsonData.text(req, "ProfileAccount");
                Map<String, Object> changed = profiles.computeIfAbsent(account, k -> new LinkedHashMap<>());
                for (String f : new String[] {"Nickname", "Emotion", "Img", "ImgFileId"}) {
                    if (req.get(f) != null) changed.put(f, JsonData.text(req, f));
                }
                changed.put("ProfileVer", JsonData.number(profile(im, account), "ProfileVer", 0) + 1);
                a.putAll(profile(im, account));
                break;
            }
            case "GetProfileEx":
                a.put("Data", profileEx(im, JsonData.text(req, "ProfileAccount")));
                break;
            case "GetUsersInfo": {
                List<Object> users = new ArrayList<>();
                for (Object o : JsonData.list(req, "Users")) {
                    if (o instanceof Map) {
                        @SuppressWarnings("unchecked") Map<String, Object> u = (Map<String, Object>) o;
                        users.add(userInfo(im, JsonData.text(u, "Account"), JsonData.text(req, "Account")));
                    }
                }
                a.put("Users", users);
                break;
            }
            case "GetMsg":
                a.put("CustPhone", JsonData.text(req, "ToPhone"));
                a.put("Chats", messages(im, JsonData.text(req, "ToPhone"), JsonData.text(req, "SayPhone"),
                        JsonData.number(req, "ChatID", 0), JsonData.number(req, "Dir", 0), JsonData.number(req, "MaxCount", 60)));
                break;
            case "SendMsg":
                a.putAll(send(im, req));
                break;
            case "DeleteMsg":
                deletedMessages.add(JsonData.text(req, "Phone") + " " + JsonData.text(req, "ChatId"));
                break;
            case "GetBlockList": {
                List<Object> list = new ArrayList<>();
                for (Map.Entry<String, Integer> b : blocks.entrySet()) {
                    String[] at = b.getKey().split(" ", 2);
                    if (!at[0].equals(JsonData.text(req, "Account")) || b.getValue() == 0) continue;
                    Map<String, Object> e = new LinkedHashMap<>();
                    e.put("Account", at[0]);
                    e.put("Target", at[1]);
                    e.put("TargetName", nickname(im, at[1]));
                    e.put("BlockType", b.getValue());
                    list.add(e);
                }
                a.put("List", list);
                break;
            }
            case "SetBlock":
                for (Object o : JsonData.list(req, "List")) {
                    if (!(o instanceof Map)) continue;
                    @SuppressWarnings("unchecked") Map<String, Object> b = (Map<String, Object>) o;
                    blocks.put(JsonData.text(req, "Account") + " " + JsonData.text(b, "Target"), JsonData.number(b, "BlockType", 0));
                }
                break;
            case "GetNightSilent":
            case "GetNotifyType": {
                Map<String, Object> s = settings.getOrDefault(JsonData.text(req, "Account"), new HashMap<>());
                if (method.equals("GetNightSilent")) {
                    a.put("NightSilent", s.getOrDefault("NightSilent", 0));
                    a.put("BeginTime", s.getOrDefault("BeginTime", ""));
                    a.put("EndTime", s.getOrDefault("EndTime", ""));
                } else {
                    a.put("NotifyType", s.getOrDefault("NotifyType", 0));
                }
                break;
            }
            case "SetNightSilent":
            case "SetNotifyType": {
                Map<String, Object> s = settings.computeIfAbsent(JsonData.text(req, "Account"), k -> new HashMap<>());
                for (String f : new String[] {"NightSilent", "BeginTime", "EndTime", "NotifyType"}) {
                    if (req.containsKey(f)) s.put(f, req.get(f));
                }
                break;
            }
            default:
                a.put("errCode", "0003");
                a.put("errMsg", "no method " + method + " here");
        }
        return a;
    }

    private Map<String, Object> profile(List<DataSections.Section> im, String account) {
        DataSections.Section s = person(im, account);
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("Phone", account);
        p.put("ProfileAccount", account);
        p.put("Nickname", s == null ? account : s.field("Nickname"));
        p.put("Emotion", s == null ? "" : s.field("Emotion"));
        p.put("CellPhone", s == null ? "" : s.field("CellPhone"));
        p.put("Email", s == null ? "" : s.field("Email"));
        p.put("IconUrlEx", s == null ? "" : s.field("IconUrlEx"));
        p.put("CompName", s == null ? "" : s.field("CompName"));
        p.put("ProfileVer", s == null ? 0 : s.number("ProfileVer", 1));
        p.put("Install", 1);
        p.putAll(profiles.getOrDefault(account, new HashMap<>()));
        return p;
    }

    private static DataSections.Section person(List<DataSections.Section> im, String account) {
        DataSections.Section s = DataSections.find(im, "official", account);
        return s != null ? s : DataSections.find(im, "user", account);
    }

    private String nickname(List<DataSections.Section> im, String account) {
        return JsonData.text(profile(im, account), "Nickname");
    }

    private Map<String, Object> profileEx(List<DataSections.Section> im, String account) {
        DataSections.Section s = DataSections.find(im, "official", account);
        Map<String, Object> p = new LinkedHashMap<>();
        if (s == null) return p;
        p.put("Layout", s.number("Layout", 0));
        p.put("MenuTitle", s.field("MenuTitle"));
        p.put("MenuHtml", s.field("MenuHtml"));
        p.put("MenuItems", s.list("menu"));
        p.put("Title", s.field("Title"));
        p.put("ImgUrl", s.field("ImgUrl"));
        p.put("Url", s.field("Url"));
        p.put("CompName", s.field("CompName"));
        return p;
    }

    private Map<String, Object> userInfo(List<DataSections.Section> im, String account, String asking) {
        Map<String, Object> p = profile(im, account);
        Map<String, Object> u = new LinkedHashMap<>();
        for (String f : new String[] {"Nickname", "IconUrlEx", "Emotion", "CellPhone", "Email", "ProfileAccount", "ProfileVer"}) {
            u.put(f, p.get(f));
        }
        u.put("Account", account);
        u.put("BlockType", blocks.getOrDefault(asking + " " + account, 0));
        return u;
    }

    private List<Object> officials(List<DataSections.Section> im, String keyword) {
        List<Object> list = new ArrayList<>();
        for (DataSections.Section s : DataSections.ofKind(im, "official")) {
            String k = keyword.toLowerCase();
            if (!k.isEmpty() && !s.key(0).toLowerCase().contains(k) && !s.field("Nickname").toLowerCase().contains(k)
                    && !s.field("Emotion").toLowerCase().contains(k)) continue;
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("Account", s.key(0));
            o.put("ProfileVer", s.number("ProfileVer", 1));
            o.put("Nickname", s.field("Nickname"));
            o.put("IconUrlEx", s.field("IconUrlEx"));
            o.put("Emotion", s.field("Emotion"));
            o.put("ImgVersion", s.number("ImgVersion", 0));
            o.put("UpdateTime", s.field("UpdateTime"));
            list.add(o);
        }
        return list;
    }

    private Map<String, Object> buddy(List<DataSections.Section> im, String account) {
        Map<String, Object> p = profile(im, account);
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("Phone", account);
        b.put("Account", account);
        b.put("Nickname", p.get("Nickname"));
        b.put("CompName", p.get("CompName"));
        b.put("ProfileVer", p.get("ProfileVer"));
        b.put("IconUrlEx", p.get("IconUrlEx"));
        b.put("Install", 1);
        return b;
    }

    private List<Object> buddies(List<DataSections.Section> im, String account) {
        Set<String> found = new java.util.LinkedHashSet<>();
        for (DataSections.Section s : DataSections.ofKind(im, "buddy")) if (s.key(0).equals(account)) found.add(s.key(1));
        for (String b : addedBuddies) if (b.startsWith(account + " ")) found.add(b.substring(account.length() + 1));
        List<Object> list = new ArrayList<>();
        for (String b : found) if (!deletedBuddies.contains(account + " " + b)) list.add(buddy(im, b));
        return list;
    }

    /** Every message of the file and of this run, as message sections' fields with From, To and ChatID. */
    private List<Map<String, String>> allMessages(List<DataSections.Section> im) {
        List<Map<String, String>> all = new ArrayList<>();
        for (DataSections.Section s : DataSections.ofKind(im, "message")) {
            Map<String, String> m = new LinkedHashMap<>(s.fields);
            m.put("ChatID", s.key(0));
            m.put("From", s.key(1));
            m.put("To", s.key(2));
            all.add(m);
        }
        all.addAll(sentMessages);
        return all;
    }

    private static int chatId(Map<String, String> m) {
        try {
            return Integer.parseInt(m.get("ChatID"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The messages between the user and the partner, in chat id order. */
    private List<Map<String, String>> conversation(List<DataSections.Section> im, String user, String partner) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> m : allMessages(im)) {
            boolean toUser = m.get("From").equals(partner) && (m.get("To").equals(user) || m.get("To").equals("*"));
            boolean fromUser = m.get("From").equals(user) && m.get("To").equals(partner);
            if ((toUser || fromUser) && !deletedMessages.contains(user + " " + m.get("ChatID"))) found.add(m);
        }
        found.sort((x, y) -> Integer.compare(chatId(x), chatId(y)));
        return found;
    }

    private static Map<String, Object> chat(Map<String, String> m) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("ChatID", m.get("ChatID"));
        c.put("MessageID", m.get("ChatID"));
        c.put("SayPhone", m.get("From"));
        c.put("ToPhone", m.get("To"));
        c.put("Content", m.getOrDefault("Content", ""));
        c.put("DataTime", m.getOrDefault("DataTime", ""));
        c.put("ContentType", m.getOrDefault("ContentType", "0").isEmpty() ? "0" : m.getOrDefault("ContentType", "0"));
        c.put("Title", m.getOrDefault("Title", ""));
        c.put("ExtraMsg", m.getOrDefault("ExtraMsg", ""));
        c.put("ReadCount", 0);
        return c;
    }

    /**
     * A page of the conversation: for Dir -1 the count messages up to chat id ChatID (0: the newest),
     * for Dir 0 those after it; in chat id order.
     */
    private List<Object> messages(List<DataSections.Section> im, String user, String partner, int from, int dir, int count) {
        List<Map<String, String>> conversation = conversation(im, user, partner);
        List<Map<String, String>> page = new ArrayList<>();
        if (dir < 0) {
            for (Map<String, String> m : conversation) if (from <= 0 || chatId(m) <= from) page.add(m);
            page = page.subList(Math.max(0, page.size() - count), page.size());
        } else {
            for (Map<String, String> m : conversation) if (chatId(m) > from && page.size() < count) page.add(m);
        }
        List<Object> chats = new ArrayList<>();
        for (Map<String, String> m : page) {
            Map<String, Object> c = chat(m);
            if ("*".equals(c.get("ToPhone"))) c.put("ToPhone", user);
            chats.add(c);
        }
        return chats;
    }

    /** The latest message of each conversation of the user, with officials or with others, and its unread count. */
    private List<Object> latest(List<DataSections.Section> im, String user, boolean officials) {
        Set<String> partners = new java.util.LinkedHashSet<>();
        for (Map<String, String> m : allMessages(im)) {
            if (m.get("To").equals(user) || m.get("To").equals("*")) partners.add(m.get("From"));
            if (m.get("From").equals(user)) partners.add(m.get("To"));
        }
        List<Object> list = new ArrayList<>();
        for (String partner : partners) {
            if (partner.equals("*") || partner.equals(user)) continue;
            if ((DataSections.find(im, "official", partner) != null) != officials) continue;
            List<Map<String, String>> conversation = conversation(im, user, partner);
            if (conversation.isEmpty()) continue;
            Map<String, String> last = conversation.get(conversation.size() - 1);
            int read = readMarks.getOrDefault(user + " " + partner, 0);
            int unread = 0;
            for (Map<String, String> m : conversation) if (chatId(m) > read && !m.get("From").equals(user)) unread++;
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("SayPhone", partner);
            e.put("SayNickname", nickname(im, partner));
            e.put("Title", nickname(im, partner));
            e.put("LatestChatId", chatId(last));
            e.put("LatestMsg", last.getOrDefault("Content", ""));
            e.put("LatestContentType", Integer.parseInt(chat(last).get("ContentType").toString()));
            e.put("SendTime", last.getOrDefault("DataTime", ""));
            e.put("UnreadCount", unread);
            e.put("ProfileVer", JsonData.number(profile(im, partner), "ProfileVer", 0));
            e.put("Block", blocks.getOrDefault(user + " " + partner, 0));
            list.add(e);
        }
        return list;
    }

    /** Marks a conversation read up to the chats named (IsRead: Phone / SayPhone, ChatID or a List of them). */
    private void markRead(Map<String, Object> req) {
        String user = JsonData.text(req, "Phone").isEmpty() ? JsonData.text(req, "Account") : JsonData.text(req, "Phone");
        String partner = JsonData.text(req, "SayPhone").isEmpty() ? JsonData.text(req, "ViaAccount") : JsonData.text(req, "SayPhone");
        int chat = JsonData.number(req, "ChatID", JsonData.number(req, "ChatId", 0));
        for (Object o : JsonData.list(req, "List")) {
            if (o instanceof Map) {
                @SuppressWarnings("unchecked") Map<String, Object> e = (Map<String, Object>) o;
                chat = Math.max(chat, JsonData.number(e, "ChatId", JsonData.number(e, "ChatID", 0)));
            }
        }
        readMarks.merge(user + " " + partner, chat, Math::max);
    }

    /** Keeps a sent message under the next chat id and answers it as the conversation's newest. */
    private Map<String, Object> send(List<DataSections.Section> im, Map<String, Object> req) {
        int next = 0;
        for (Map<String, String> m : allMessages(im)) next = Math.max(next, chatId(m));
        Map<String, String> m = new LinkedHashMap<>();
        m.put("ChatID", String.valueOf(next + 1));
        m.put("From", JsonData.text(req, "SayPhone"));
        m.put("To", JsonData.text(req, "ToPhone"));
        m.put("Content", JsonData.text(req, "Content"));
        m.put("ContentType", JsonData.text(req, "ContentType").isEmpty() ? "0" : JsonData.text(req, "ContentType"));
        m.put("Title", JsonData.text(req, "Title"));
        m.put("ExtraMsg", JsonData.text(req, "ExtraMsg"));
        m.put("DataTime", JsonData.text(req, "DataTime").isEmpty()
                ? ZonedDateTime.now(ZoneId.of("Asia/Taipei")).format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss"))
                : JsonData.text(req, "DataTime"));
        sentMessages.add(m);
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("ChatID", m.get("ChatID"));
        a.put("MessageID", m.get("ChatID"));
        a.put("CustPhone", m.get("From"));
        a.put("MemberCount", "2");
        List<Object> chats = new ArrayList<>();
        chats.add(chat(m));
        a.put("Chats", chats);
        return a;
    }
}
