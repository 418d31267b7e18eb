// Stand-in for the report client library the code names under package "report": a reporter for
// one server; send keeps the last report and delivers nothing.
package report;

public class Reporter {
    private final String server;
    private boolean async = false;
    private ReportBuilder.Report last;

    Reporter(String server) {
        this.server = server;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    public void send(ReportBuilder.Report report) {
        this.last = report;
    }
}
