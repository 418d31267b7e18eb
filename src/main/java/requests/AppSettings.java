/*
 * Fetches the hot-industries feed through FdcRequest but reports only the parsed item list, not
 * the whole HotTopIndustriesResult. Callers keep the returned task and pass it back as prev, so a
 * request in flight is reused.
 */
package requests;

import android.content.Context;

import app.fdc.data.HotTopIndustriesResult;
import app.parser2.HotTopIndustriesParser;
import httpRequester.FDC.FDCRequestManager.ResultListener;

/** Top hot industries of a day (the list of FDCHotTopIndustriesItem). */
public class AppSettings extends FdcRequest {
    private AppSettings(int success, int failure, ResultListener listener) {
        super(success, failure, listener);
    }

    public static AppSettings request(Context ctx, AppSettings prev, String url, int success, int failure, ResultListener listener) {
        if (!isIdle(prev)) return prev;
        return start(new AppSettings(success, failure, listener), url);
    }

    public static AppSettings cancel(AppSettings task) {
        return stop(task);
    }

    @Override
    protected Object parse(String text) {
        HotTopIndustriesResult r = HotTopIndustriesParser.parseHotTopIndustries(text);
        // A null parse result or a null items list both reach onPostExecute as null and report
        // failure.
        return null == r ? null : r.items;
    }
}
