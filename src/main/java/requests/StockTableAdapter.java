/*
 * Fetches a broker rank feed through FdcRequest and passes page to
 * BrokerRankParser.parseBrokerRank along with the body, so the parse depends on the requested
 * period. page is also the failure value, so the listener learns which page's data is missing.
 */
package requests;

import android.content.Context;

import app.parser2.BrokerRankParser;
import httpRequester.FDC.FDCRequestManager.ResultListener;

/** Broker buy/sell-over rank of one stock for a period of page days; a failure reports the page. */
public class StockTableAdapter extends FdcRequest {
    private final int page;

    private StockTableAdapter(int page, int success, int failure, ResultListener listener) {
        super(success, failure, listener);
        this.page = page;
        this.failureValue = page;
    }

    public static StockTableAdapter request(Context ctx, StockTableAdapter prev, String url, int page, int success, int failure, ResultListener listener) {
        if (!isIdle(prev)) return prev;
        return start(new StockTableAdapter(page, success, failure, listener), url);
    }

    public static StockTableAdapter cancel(StockTableAdapter task) {
        return stop(task);
    }

    @Override
    protected Object parse(String text) {
        // page is read here on the background thread; it is final and set in the constructor,
        // before execute.
        return BrokerRankParser.parseBrokerRank(text, page);
    }
}
