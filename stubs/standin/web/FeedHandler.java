/*
 * Stands in for the news and data feed (/p/?G=...) that the app's FDC requests read (requests.*,
 * app.parser2.*): the daily news lists and their versions, a story's XML, a stock's news titles, and
 * the analysis, ETF, dividend, broker-rank and industry tables. Part of the web stand-in (see
 * WebServer). Every answer is computed from the data directory:
 *   news.txt    [news SN] src= ymd=YYYYMMDD time=HH:MM ver= cat=CATEGORIES stock=CODES views= headline= story=
 *   tables.txt  [TABLE KEY] fields and row lists of one table (TABLE: the request's P, pg or act;
 *               KEY: its S, id or ymd)
 * A table that the file does not hold is answered 404, which the app takes as a failed request; so
 * is a stock's news list when no story names the stock (the 個股新聞 tab's no-data case).
 */
package standin.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FeedHandler implements HttpHandler {
    private final Path data;

    public FeedHandler(Path data) {
        this.data = data;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = Replies.form(exchange);
        String act = q.getOrDefault("act", "");
        if (q.getOrDefault("G", "").startsWith("news") && !act.isEmpty()) {
            List<News> news = News.read(data.resolve("news.txt"));
            switch (act) {
                case "srclist":
                    Replies.sendJson(exchange, dailyList(page(news, q), parse(q.get("tv"), 0)));
                    return;
                case "srclistver":
                    Replies.sendJson(exchange, dailyList(newerThan(news, q), parse(q.get("tv"), 0)));
                    return;
                case "content":
                    content(exchange, news, q);
                    return;
                case "twnewslist":
                    String symbol = q.getOrDefault("symbol", "");
                    if (news.stream().noneMatch(n -> n.names(symbol)))
                        Replies.send(exchange, 404, "text/plain; charset=utf-8", "no news of " + symbol);
                    else
                        Replies.sendJson(exchange, stockNews(news, symbol, "R".equals(q.get("flag"))));
                    return;
                default:
                    break; // a table named by its act, below
            }
        }
        table(exchange, q, act);
    }

    /** One news story of news.txt. */
    static final class News {
        int sn;
        String src, ymd, time, headline, story;
        int ver, views;
        List<Integer> categories = new ArrayList<>();
        List<String> stocks = new ArrayList<>();

        static List<News> read(Path file) throws IOException {
            List<News> all = new ArrayList<>();
            for (DataSections.Section s : DataSections.ofKind(DataSections.read(file), "news")) {
                News n = new News();
                n.sn = Integer.parseInt(s.key(0));
                n.src = s.field("src");
                n.ymd = s.field("ymd");
                n.time = s.field("time").isEmpty() ? "00:00" : s.field("time");
                n.ver = s.number("ver", 0);
                n.views = s.number("views", 0);
                n.headline = s.field("headline");
                n.story = s.field("story");
                for (String c : s.field("cat").split("[\\s,]+")) if (!c.isEmpty()) n.categories.add(Integer.parseInt(c));
                for (String c : s.field("stock").split("[\\s,]+")) if (!c.isEmpty()) n.stocks.add(c);
                all.add(n);
            }
            all.sort(Comparator.comparingInt((News n) -> n.sn).reversed());
            return all;
        }

        LocalDateTime when() {
            return LocalDateTime.parse(ymd + " " + time, DateTimeFormatter.ofPattern("yyyyMMdd HH:mm"));
        }

        /** The code before the dot of each stock ("2330.TW" gives "2330"). */
        boolean names(String symbol) {
            for (String s : stocks) if (s.split("\\.")[0].equals(symbol)) return true;
            return false;
        }
    }

    /** The stories of the list's source and category, newest first. */
    private static List<News> ofList(List<News> news, Map<String, String> q) {
        int category = parse(q.get("tv"), 0);
        List<News> found = new ArrayList<>();
        for (News n : news) {
            if (n.src.equals(q.getOrDefault("src", "")) && n.categories.contains(category)) found.add(n);
        }
        return found;
    }

    /**
     * One page of a list: from serial sn (0: the newest) |dir| stories, older ones for a negative dir,
     * newer ones for a positive dir; newest first.
     */
    private static List<News> page(List<News> news, Map<String, String> q) {
        int sn = parse(q.get("sn"), 0);
        int dir = parse(q.get("dir"), -20);
        int count = dir == 0 ? 20 : Math.abs(dir);
        List<News> list = ofList(news, q);
        List<News> found = new ArrayList<>();
        if (dir <= 0) {
            for (News n : list) if ((sn == 0 || n.sn < sn) && found.size() < count) found.add(n);
        } else {
            for (int i = list.size() - 1; i >= 0; i--) if (list.get(i).sn > sn && found.size() < count) found.add(0, list.get(i));
        }
        return found;
    }

    /** The stories of a list whose version is above maxver, newest first. */
    private static List<News> newerThan(List<News> news, Map<String, String> q) {
        int maxver = parse(q.get("maxver"), 0);
        List<News> found = new ArrayList<>();
        for (News n : ofList(news, q)) if (n.ver > maxver) found.add(n);
        return found;
    }

    private static String dailyList(List<News> news, int category) {
        List<Object> rows = new ArrayList<>();
        for (News n : news) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("ymd", n.ymd);
            row.put("src", n.src);
            row.put("sn", n.sn);
            // The lists show this as HH:mm in UTC: the Taipei wall-clock time counted as if it were UTC.
            row.put("datetime", n.when().toEpochSecond(ZoneOffset.UTC));
            row.put("headline", n.headline);
            row.put("story", n.story);
            row.put("mainstock", String.join(",", n.stocks));
            row.put("stockcode", String.join(",", n.stocks));
            row.put("ver", n.ver);
            row.put("tv", category);
            rows.add(row);
        }
        return result("d1", rows);
    }

    /** The story of (ymd, src, sn) as XML, one article; an unknown story gives a news element without one. */
    private static void content(HttpExchange exchange, List<News> news, Map<String, String> q) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><news>");
        for (News n : news) {
            if (String.valueOf(n.sn).equals(q.get("sn")) && sameSource(n.src, q.get("src")) && n.ymd.equals(q.get("ymd"))) {
                xml.append("<article id_org=\"").append(n.sn).append("\">")
                        .append("<datetime>").append(n.when().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))).append("</datetime>")
                        .append("<headline>").append(Replies.xml(n.headline)).append("</headline>")
                        .append("<stockcode>").append(Replies.xml(String.join(",", n.stocks))).append("</stockcode>")
                        .append("<story>").append(Replies.xml(n.story)).append("</story></article>");
                break;
            }
        }
        Replies.send(exchange, 200, "text/xml; charset=utf-8", xml.append("</news>").toString());
    }

    /** Source codes are the same with or without leading zeros (the hot-news list pads them to three digits). */
    private static boolean sameSource(String a, String b) {
        return a.equals(b) || (b != null && parse(a, -1) >= 0 && parse(a, -1) == parse(b, -2));
    }

    /**
     * The stories naming the stock, newest first, as titles (time HHmmss, as the stock's news page
     * reads it); flag R (the page's latest news, marked new) gives those of the stock's newest day.
     */
    private static String stockNews(List<News> news, String symbol, boolean recent) {
        String newest = "";
        for (News n : news)
            if (n.names(symbol) && n.ymd.compareTo(newest) > 0) newest = n.ymd;
        List<Object> rows = new ArrayList<>();
        for (News n : news) {
            if (!n.names(symbol) || (recent && !n.ymd.equals(newest))) continue;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("title", n.headline);
            row.put("sn", String.valueOf(n.sn));
            row.put("src", n.src);
            row.put("ymd", n.ymd);
            row.put("time", n.when().format(DateTimeFormatter.ofPattern("HHmmss")));
            rows.add(row);
        }
        return result("titles", rows);
    }

    /** A table of tables.txt: its name and key are echoed as P and S, then its fields and its lists. */
    private void table(HttpExchange exchange, Map<String, String> q, String act) throws IOException {
        String name = first(q, "P", "pg");
        if (name == null) name = act;
        String key = first(q, "S", "id", "ymd");
        DataSections.Section table = DataSections.find(DataSections.read(data.resolve("tables.txt")), name, key == null ? "" : key);
        if (table == null) {
            Replies.send(exchange, 404, "text/plain; charset=utf-8", "no table " + name + " " + key);
            return;
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("P", name);
        result.put("S", key == null ? "" : key);
        result.putAll(table.fields);
        result.putAll(table.lists);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", result);
        Replies.sendJson(exchange, JsonData.write(answer));
    }

    private static String result(String listName, List<Object> rows) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put(listName, rows);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", result);
        return JsonData.write(answer);
    }

    private static String first(Map<String, String> q, String... names) {
        for (String n : names) if (q.containsKey(n)) return q.get(n);
        return null;
    }

    private static int parse(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
