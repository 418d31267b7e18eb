/*
 * Fetches one stock news article through FdcRequest and reports what StockNewsParser.parseNewsId
 * returns. Unlike CloudSettingLoader, it keeps one live request: request returns prev while that
 * task is pending or running, and cancel interrupts a live one.
 */
package requests;

import android.content.Context;

import app.parser2.StockNewsParser;
import httpRequester.FDC.FDCRequestManager.ResultListener;

/** One stock news article as "id_org,story". */
public class NewsContentRequest extends FdcRequest {
    private NewsContentRequest(int success, int failure, ResultListener listener) {
        super(success, failure, listener);
    }

    public static NewsContentRequest request(Context ctx, NewsContentRequest prev, String url, int success, int failure, ResultListener listener) {
        if (!isIdle(prev)) return prev;
        return start(new NewsContentRequest(success, failure, listener), url);
    }

    public static NewsContentRequest cancel(NewsContentRequest task) {
        return stop(task);
    }

    @Override
    protected Object parse(String text) {
        return StockNewsParser.parseNewsId(text);
    }
}
