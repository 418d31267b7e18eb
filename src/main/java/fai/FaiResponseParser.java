/*
 * Turns the assistant's JSON reply into a FaiResponse using only the lenient opt lookups, so a
 * missing or mistyped field becomes its default instead of throwing. parse copies error and
 * horizontal, then walks results and builds one FaiResponseItem per object, with its buttons and
 * appData. readSubjects fills both the buttons and each appData's actions, since they share one
 * subject shape. Items are added in array order, and FaiResponse groups them by type.
 */
package fai;

import org.json.JSONArray;
import org.json.JSONObject;

import wellaBex.faiservice.analysis.FAISubjectsResData;

/**
 * Reads the assistant's JSON reply:
 * {"error": "", "horizontal": false, "results": [{"type": "TEXT" | "APP_DATA" | "MEDIA", "message",
 * "imageUrl", "title", "subtitle", "buttons": [subject], "appData": [{"symbolData", "date", "time",
 * "price", "name", "net", "netPercent", "actions": [subject]}]}]}, a subject being {"text", "btype",
 * "appactions", "move", "Entrance", "content", "goto"}. Returns null for a null reply.
 */
public class FaiResponseParser {

    public static FaiResponse parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        FaiResponse response = new FaiResponse();
        // The empty default makes hasError false when the reply has no error field.
        response.setError(json.optString("error", ""));
        response.setHorizontal(json.optBoolean("horizontal", false));
        JSONArray results = json.optJSONArray("results");
        // The null check in the loop condition means a missing or non-array results field gives a
        // response with no items rather than an exception.
        for (int i = 0; results != null && i < results.length(); i++) {
            JSONObject obj = results.optJSONObject(i);
            // Entries that are not objects, such as a bare string, are skipped without being
            // treated as an error.
            if (obj == null) {
                continue;
            }
            FaiResponseItem item = new FaiResponseItem();
            item.type = obj.optString("type", "");
            item.message = obj.optString("message", "");
            item.imageUrl = obj.optString("imageUrl", "");
            item.title = obj.optString("title", "");
            item.subtitle = obj.optString("subtitle", "");
            readSubjects(obj.optJSONArray("buttons"), item.getButtons());
            JSONArray appData = obj.optJSONArray("appData");
            // Same rules as for results: a missing appData leaves the item's list empty, and
            // non-object entries are ignored.
            for (int j = 0; appData != null && j < appData.length(); j++) {
                JSONObject a = appData.optJSONObject(j);
                if (a == null) {
                    continue;
                }
                FaiResponseItem.AppData data = new FaiResponseItem.AppData();
                data.symbolData = a.optString("symbolData", "");
                data.date = a.optString("date", "");
                data.time = a.optString("time", "");
                // optString turns a non-string value into text, so a numeric price such as 12.5
                // arrives as "12.5".
                data.price = a.optString("price", "");
                data.name = a.optString("name", "");
                data.net = a.optString("net", "");
                data.netPercent = a.optString("netPercent", "");
                readSubjects(a.optJSONArray("actions"), data.getActions());
                item.getAppData().add(data);
            }
            response.addItem(item);
        }
        return response;
    }

    /**
     * Appends one FAISubjectsResData per object entry, with every field defaulting to empty; a
     * null array appends nothing. It takes a List so that it can write into both an item's buttons
     * and an AppData's actions.
     */
    private static void readSubjects(JSONArray array, java.util.List<FAISubjectsResData> into) {
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null) {
                continue;
            }
            FAISubjectsResData s = new FAISubjectsResData();
            s.m_text = o.optString("text", "");
            s.m_btype = o.optString("btype", "");
            s.m_appactions = o.optString("appactions", "");
            s.m_move = o.optString("move", "");
            s.m_Entrance = o.optString("Entrance", "");
            s.m_content = o.optString("content", "");
            s.m_goto = o.optString("goto", "");
            into.add(s);
        }
    }
}
