/*
 * Fetches a dividend feed through FdcRequest and reports what DividendParser returns, or the
 * failure code with null when nothing parses. Passing the last returned task back as prev keeps
 * one request live at a time, and cancel returns that same task.
 */
package requests;

import android.content.Context;

import app.parser2.DividendParser;
import httpRequester.FDC.FDCRequestManager.ResultListener;

/** Dividend table of one stock. */
public class DividendRequest extends FdcRequest {
    private DividendRequest(int success, int failure, ResultListener listener) {
        super(success, failure, listener);
    }

    public static DividendRequest request(Context ctx, DividendRequest prev, String url, int success, int failure, ResultListener listener) {
        if (!isIdle(prev)) return prev;
        return start(new DividendRequest(success, failure, listener), url);
    }

    public static DividendRequest cancel(DividendRequest task) {
        return stop(task);
    }

    @Override
    protected Object parse(String text) {
        return DividendParser.parseDividend(text);
    }
}
