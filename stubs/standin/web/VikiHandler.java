/*
 * Stands in for the AI assistant's search service (/api_viki/?Q=QUESTION&user=...) that the app's
 * viki.VikiRequester asks, answering as fai.FaiResponseParser reads it ({"error", "horizontal",
 * "results": [{"type": "TEXT", "message"}, {"type": "APP_DATA", "appData"}, {"type": "MEDIA", "buttons"}]}). Part of the
 * web stand-in (see WebServer). Every answer is computed from viki.txt in the data directory:
 *   [answer KEYWORD ...]   text= (the reply), title=; button: text= | btype= | ... (reply buttons);
 *                          appData: symbolData= | name= | price= | net= | netPercent= | date= | time=
 * The answer whose keyword is the longest one found in the question is given; [answer *] is the answer
 * to any other question. Without one, the reply carries an error, which the app shows as its own.
 */
package standin.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class VikiHandler implements HttpHandler {
    private final Path data;

    public VikiHandler(Path data) {
        this.data = data;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String question = Replies.form(exchange).getOrDefault("Q", "").toLowerCase(Locale.ROOT);
        DataSections.Section best = null, fallback = null;
        int bestLength = 0;
        for (DataSections.Section s : DataSections.ofKind(DataSections.read(data.resolve("viki.txt")), "answer")) {
            for (String keyword : s.keys) {
                if (keyword.equals("*")) {
                    if (fallback == null) fallback = s;
                } else if (!keyword.isEmpty() && question.contains(keyword.toLowerCase(Locale.ROOT)) && keyword.length() > bestLength) {
                    best = s;
                    bestLength = keyword.length();
                }
            }
        }
        if (best == null) best = fallback;
        Map<String, Object> answer = new LinkedHashMap<>();
        List<Object> results = new ArrayList<>();
        if (best == null) {
            answer.put("error", "no answer");
        } else {
            answer.put("error", "");
            Map<String, Object> text = new LinkedHashMap<>();
            text.put("type", "TEXT");
            text.put("message", best.field("text"));
            text.put("title", best.field("title"));
            results.add(text);
            if (!best.list("appData").isEmpty()) {
                Map<String, Object> app = new LinkedHashMap<>();
                app.put("type", "APP_DATA");
                app.put("message", best.field("appText"));
                app.put("appData", best.list("appData"));
                results.add(app);
            }
            if (!best.list("button").isEmpty()) {   // reply buttons come in a MEDIA result (the app reads them there)
                Map<String, Object> media = new LinkedHashMap<>();
                media.put("type", "MEDIA");
                media.put("title", best.field("title"));
                media.put("buttons", best.list("button"));
                results.add(media);
            }
        }
        answer.put("horizontal", false);
        answer.put("results", results);
        Replies.sendJson(exchange, JsonData.write(answer));
    }
}
