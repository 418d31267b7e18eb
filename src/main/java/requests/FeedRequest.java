/*
 * Fetches a stock's analysis feed through FdcRequest and parses it with
 * StockAnalysisParser.parseStockAnalysisSsrq; request reuses prev while it is pending or running,
 * otherwise starts a new task, and cancel interrupts a live task and returns it.
 */
package requests;

import app.parser2.StockAnalysisParser;
import httpRequester.FDC.FDCRequestManager.ResultListener;

/** Latest and last-year figures of one stock (QuoteData). */
public class FeedRequest extends FdcRequest {
    private FeedRequest(int success, int failure, ResultListener listener) {
        super(success, failure, listener);
    }

    public static FeedRequest request(FeedRequest prev, String url, int success, int failure, ResultListener listener) {
        if (!isIdle(prev)) return prev;
        return start(new FeedRequest(success, failure, listener), url);
    }

    public static FeedRequest cancel(FeedRequest task) {
        return stop(task);
    }

    @Override
    protected Object parse(String text) {
        return StockAnalysisParser.parseStockAnalysisSsrq(text);
    }
}
