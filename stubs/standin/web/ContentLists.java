/*
 * Part of the web stand-in (see WebServer, InfoHandler): the site's stock lists that the download
 * service hands out as content (/api/download with type=content and fn=NAME, asked for through
 * MLinkCloudUtils.uploadContent, logged in or not): 得獎股's FocusStock, WatchStockTop30_Last7_NoTw50
 * and WatchStockTop30_NoTw50. Each is a section of info.txt:
 *   [content NAME]
 *   item: Type=SERVICE | Code=ID | Name=NAME | Level=N | Ratio=X
 * a row per stock in list order, answered as the JSON array order.OrderItemParser reads
 * ({"Type":16,"Code":"2330","Name":"台積電","Level":1,"Ratio":0.85}), URL-encoded in data, with
 * ret_code 0 and the time of the answer (UTC).
 */
package standin.web;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ContentLists {

    private ContentLists() { }

    /** The answer to a download of the content list fn, null when info.txt has no such list. */
    static String answer(Path data, String fn) throws IOException {
        DataSections.Section s = DataSections.find(DataSections.read(data.resolve("info.txt")), "content", fn);
        if (s == null || fn.isEmpty())
            return null;
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> r : s.list("item")) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("Type", number(r.get("Type")));
            row.put("Code", r.getOrDefault("Code", ""));
            row.put("Name", r.getOrDefault("Name", ""));
            row.put("Level", number(r.get("Level")));
            row.put("Ratio", number(r.get("Ratio")));
            rows.add(row);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("ret_code", "0");
        answer.put("ret_msg", "");
        answer.put("type", "content");
        answer.put("filename", fn);
        answer.put("time", ZonedDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        answer.put("data", URLEncoder.encode(JsonData.write(rows), StandardCharsets.UTF_8));
        return JsonData.write(answer);
    }

    private static Number number(String s) {
        try {
            double d = Double.parseDouble(s == null ? "" : s.trim());
            return d == Math.rint(d) ? (Number) (long) d : (Number) d;
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
