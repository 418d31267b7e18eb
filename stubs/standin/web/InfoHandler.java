/*
 * Stands in for the info service the app's httptask classes call: /ipad/GetInfo.aspx (company basics,
 * ratios, related stocks, foreign investors: JSON read by app.parser.StockDataParser), the numbers
 * news of /service/AinewsServiceS.aspx (app.parser.NumbersNewsParser), and the download service's
 * public lists: a download of type "content", logged in or not, as the hot-news and search-rank
 * lists are asked for (app.parser.HotNewsParser, SymbolListParser) and the content lists of
 * ContentLists; every other download is the member's cloud file, handed on. Part of the web stand-in (see WebServer). Every answer is
 * computed from the data directory:
 *   info.txt  [GetInfo U P1]   items: X_...= | ...   the items of GetInfo's u=U&p1=P1 (counts is their number)
 *             [AinewsServiceS]  List: T= | I= | U= | L= | H= | S= | SN=   numbers news, answered by SN, highest first
 *             [SearchRank]      symbol: product_type= | product_id= | product_name= | clicks=
 *                               answered as the ten most clicked
 *   news.txt  the hot news: the ten stories with the most views (see FeedHandler)
 * The download lists carry the time of the answer (UTC) and their items as URL-encoded JSON.
 */
package standin.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InfoHandler implements HttpHandler {
    private final Path data;
    private final HttpHandler cloud;

    public InfoHandler(Path data) {
        this(data, null);
    }

    /** For the download service: the downloads that are no public list go to cloud. */
    public InfoHandler(Path data, HttpHandler cloud) {
        this.data = data;
        this.cloud = cloud;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        exchange.setStreams(new ByteArrayInputStream(body), null);
        Map<String, String> q = Replies.form(exchange);
        if (cloud != null && !"content".equals(q.get("type"))) {
            exchange.setStreams(new ByteArrayInputStream(body), null);
            cloud.handle(exchange);
            return;
        }
        List<DataSections.Section> info = DataSections.read(data.resolve("info.txt"));
        Map<String, Object> answer = new LinkedHashMap<>();
        if (path.contains("/GetInfo.")) {
            String u = q.getOrDefault("u", "");
            DataSections.Section s = DataSections.find(info, "GetInfo", u, q.getOrDefault("p1", ""));
            List<Map<String, String>> items = s == null ? new ArrayList<>() : s.list("items");
            answer.put("GT", s == null || s.field("GT").isEmpty() ? u : s.field("GT"));
            answer.put("counts", String.valueOf(items.size()));
            answer.put("items", items);
        } else if (path.contains("/AinewsServiceS.")) {
            DataSections.Section s = DataSections.find(info, "AinewsServiceS");
            List<Map<String, String>> list = s == null ? new ArrayList<>() : new ArrayList<>(s.list("List"));
            list.sort(Comparator.comparingLong((Map<String, String> r) -> number(r.get("SN"))).reversed());
            answer.put("List", list);
        } else {
            String fn = q.getOrDefault("fn", "");
            Map<String, Object> ranked = new LinkedHashMap<>();
            if (fn.contains("BrowseNews")) {
                List<FeedHandler.News> news = FeedHandler.News.read(data.resolve("news.txt"));
                news.sort(Comparator.comparingInt((FeedHandler.News n) -> n.views).reversed());
                for (FeedHandler.News n : news.subList(0, Math.min(10, news.size()))) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("news_title", n.headline);
                    item.put("news_id", String.valueOf(n.sn));
                    item.put("related_product_id", n.stocks.isEmpty() ? "" : n.stocks.get(0).split("\\.")[0]);
                    item.put("visit_date", n.ymd);
                    item.put("visit_time", n.time);
                    item.put("news_src", n.src);
                    ranked.put(String.valueOf(ranked.size() + 1), item);
                }
            } else if (fn.contains("SearchResult")) {
                DataSections.Section s = DataSections.find(info, "SearchRank");
                List<Map<String, String>> symbols = s == null ? new ArrayList<>() : new ArrayList<>(s.list("symbol"));
                symbols.sort(Comparator.comparingLong((Map<String, String> r) -> number(r.get("clicks"))).reversed());
                for (Map<String, String> r : symbols.subList(0, Math.min(10, symbols.size()))) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("product_type", number(r.get("product_type")));
                    item.put("product_id", r.getOrDefault("product_id", ""));
                    item.put("product_name", r.getOrDefault("product_name", ""));
                    ranked.put(String.valueOf(ranked.size() + 1), item);
                }
            } else {
                String content = ContentLists.answer(data, fn);
                if (content != null)
                    Replies.sendJson(exchange, content);
                else
                    Replies.send(exchange, 404, "text/plain; charset=utf-8", "no list " + fn);
                return;
            }
            answer.put("time", ZonedDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
            answer.put("data", URLEncoder.encode(JsonData.write(ranked), StandardCharsets.UTF_8));
        }
        Replies.sendJson(exchange, JsonData.write(answer));
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
