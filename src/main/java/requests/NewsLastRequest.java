/*
 * Fetches a stock's latest news titles through FdcRequest with the same parser as NewsListRequest,
 * so both lists arrive in one form. Being a separate task with its own prev reference, it can run
 * alongside a NewsListRequest, while request keeps one live task of its own by returning prev
 * while it is pending or running.
 */
package requests;

import android.content.Context;

import app.parser2.StockNewsParser;
import httpRequester.FDC.FDCRequestManager.ResultListener;

/** Latest news titles of one stock (flag=R): the same form as its news list, shown first and marked new. */
public class NewsLastRequest extends FdcRequest {
    private final String symbol;

    private NewsLastRequest(String symbol, int success, int failure, ResultListener listener) {
        super(success, failure, listener);
        this.symbol = symbol;
    }

    public static NewsLastRequest request(Context ctx, NewsLastRequest prev, String symbol, String url, int success, int failure, ResultListener listener) {
        if (!isIdle(prev)) return prev;
        return start(new NewsLastRequest(symbol, success, failure, listener), url);
    }

    public static NewsLastRequest cancel(NewsLastRequest task) {
        return stop(task);
    }

    @Override
    protected Object parse(String text) {
        return StockNewsParser.parseNewsTitles(text);
    }
}
