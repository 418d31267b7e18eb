/*
 * Part of the web stand-in (see WebServer): the version check the start screen posts
 * (/webService/getAppInfo.ashx, form appId and version), answered with the XML that
 * app.report.AppVersionParser reads, from the data directory's appinfo.txt ("key=value" lines):
 *   title         the update dialog's title                 (element AppName)
 *   notes         the update text, or the bulletin's text   (ReleaseNotes; "\n" starts a new line)
 *   min_version   versions below it are offered the update  (Version)
 *   update        Y: offer the update (optional)            (TradesVersion)
 *   force         Y: the update is forced                   (LargeImage)
 *   bulletin      Y: show the notes as a bulletin           (NewVersion)
 *   download_url  where the update is had                   (Authorize)
 *   remark        a remark                                  (IconImage)
 * The file is read at each request, so an edit shows at the next start. AppID is the appId asked for.
 */
package standin.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;

class AppInfoHandler implements HttpHandler {
    private static final String[][] ELEMENTS = {
            {"title", "AppName"}, {"notes", "ReleaseNotes"}, {"update", "TradesVersion"}, {"min_version", "Version"},
            {"bulletin", "NewVersion"}, {"download_url", "Authorize"}, {"remark", "IconImage"}, {"force", "LargeImage"}};
    private final Path data;

    AppInfoHandler(Path data) { this.data = data; }

    @Override public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> request = Replies.form(exchange);
        Map<String, String> info = Replies.keyValues(data.resolve("appinfo.txt"));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<AppInfo>");
        xml.append("<AppID>").append(Replies.xml(request.getOrDefault("appId", ""))).append("</AppID>");
        for (String[] e : ELEMENTS) {
            String value = info.getOrDefault(e[0], "");
            if (e[0].equals("update") || e[0].equals("force") || e[0].equals("bulletin")) value = value.isEmpty() ? "N" : value;
            xml.append('<').append(e[1]).append('>').append(Replies.xml(value)).append("</").append(e[1]).append('>');
        }
        Replies.send(exchange, 200, "text/xml; charset=utf-8", xml.append("</AppInfo>").toString());
    }
}
