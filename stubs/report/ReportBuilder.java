// Stand-in for the report client library the code names under package "report": builds a report of
// a title, a content and a URL.
package report;

public class ReportBuilder {
    private String title;
    private String content;
    private String url;

    public ReportBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ReportBuilder setContent(String content) {
        this.content = content;
        return this;
    }

    public ReportBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public Report build() {
        return new Report(title, content, url);
    }

    public static class Report {
        public final String title;
        public final String content;
        public final String url;

        Report(String title, String content, String url) {
            this.title = title;
            this.content = content;
            this.url = url;
        }
    }
}
