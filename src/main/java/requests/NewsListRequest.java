/*
 * Fetches a stock's news titles through FdcRequest and parses them with
 * StockNewsParser.parseNewsTitles; request returns prev while that task is pending or running,
 * otherwise starts a new one, and cancel interrupts a live task and returns it.
 */
package requests;

import android.content.Context;

import app.parser2.StockNewsParser;
import httpRequester.FDC.FDCRequestManager.ResultListener;

/** News titles of one stock. */
public class NewsListRequest extends FdcRequest {
    private NewsListRequest(int success, int failure, ResultListener listener) {
        super(success, failure, listener);
    }

    public static NewsListRequest request(Context ctx, NewsListRequest prev, String url, int success, int failure, ResultListener listener) {
        if (!isIdle(prev)) return prev;
        return start(new NewsListRequest(success, failure, listener), url);
    }

    public static NewsListRequest cancel(NewsListRequest task) {
        return stop(task);
    }

    @Override
    protected Object parse(String text) {
        return StockNewsParser.parseNewsTitles(text);
    }
}
