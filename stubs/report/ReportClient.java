// Stand-in for the report client library the code names under package "report" (not served by any
// registry reachable here): it hands out reporters that keep what they are sent and deliver nothing.
package report;

import android.content.Context;

public class ReportClient {
    private static ReportClient instance;

    public static synchronized ReportClient getInstance(Context context) {
        if (instance == null) {
            instance = new ReportClient();
        }
        return instance;
    }

    public Reporter getReporter(String server) {
        return new Reporter(server);
    }
}
