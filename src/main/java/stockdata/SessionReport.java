/*
 * Requests the US ADR quotes: ReportRequest handles the download, cancelling and reporting, and
 * parse hands the stream to QuoteParser.
 */
package stockdata;

import java.io.InputStream;

import app.report.QuoteParser;
import app.stockapi.StockRequester.ResultListener;

/** Quotes of the US ADRs (Vector of QuoteInfo). */
public class SessionReport extends ReportRequest {

    private SessionReport(int success, int failure, ResultListener listener) {
        super(success, failure, listener);
    }

    public static SessionReport request(SessionReport prev, String url, int success, int failure, ResultListener listener) {
        if (!isIdle(prev)) return prev;
        return start(new SessionReport(success, failure, listener), url);
    }

    public static SessionReport cancel(SessionReport task) {
        return stop(task);
    }

    @Override
    protected Object parse(InputStream in) {
        // Runs on the worker thread inside doInBackground; an exception here is logged there and
        // reported as a failure.
        return QuoteParser.parseQuotes(in);
    }
}
