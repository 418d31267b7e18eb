/*
 * Requests the institutional net buy/sell amounts: ReportRequest does the download and the
 * reporting, and parse hands the stream to NetAmountParser.
 */
package stockdata;

import java.io.InputStream;

import app.report.NetAmountParser;
import app.stockapi.StockRequester.ResultListener;

/** Net buy/sell of the three institutional investors (Vector of NetAmountInfo). */
public class QuoteItem extends ReportRequest {

    private QuoteItem(int success, int failure, ResultListener listener) {
        super(success, failure, listener);
    }

    public static QuoteItem request(QuoteItem prev, String url, int success, int failure, ResultListener listener) {
        if (!isIdle(prev)) return prev;
        return start(new QuoteItem(success, failure, listener), url);
    }

    public static QuoteItem cancel(QuoteItem task) {
        // stop cancels only a task still pending or running and returns the same reference, null
        // included, so the caller may keep or drop it.
        return stop(task);
    }

    @Override
    protected Object parse(InputStream in) {
        return NetAmountParser.parseNetAmounts(in);
    }
}
