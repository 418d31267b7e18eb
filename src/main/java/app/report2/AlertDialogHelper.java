/*
 * Sends a report asynchronously through the reporter for test_server, returning silently when it
 * is null and swallowing any exception from send. doc becomes the title, title the content and
 * content the URL.
 */
package app.report2;

import android.content.Context;

import report.ReportBuilder;
import report.ReportClient;
import report.Reporter;

public class AlertDialogHelper {
    public static void send(Context context, String test_server, String doc, String title, String content) {
        if (test_server == null) {
            return;
        }

        Reporter cat = ReportClient.getInstance(context).getReporter(test_server);
        cat.setAsync(true);
        try {
            cat.send(new ReportBuilder()
                            .setTitle(doc)
                            .setContent(title)
                            .setUrl(content)
                            .build()
            );
        } catch (Exception err) {

        }
    }
}
