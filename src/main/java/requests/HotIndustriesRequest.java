/*
 * Fetches the hot-industries feed through FdcRequest and, on the background thread, saves each
 * parsed HotTopIndustriesResult to the FdcCache before the listener gets that same object. request
 * reuses prev while it is live.
 */
package requests;

import app.fdc.data.HotTopIndustriesResult;
import app.parser2.HotTopIndustriesParser;
import cache.FdcCache;
import httpRequester.FDC.FDCRequestManager.ResultListener;

/** The hot industries list; a loaded list is kept in the cache for later loads. */
public class HotIndustriesRequest extends FdcRequest {
    /**
     * May be null; then nothing is cached and the task behaves like its siblings.
     */
    private final FdcCache cache;

    private HotIndustriesRequest(int success, int failure, ResultListener listener, FdcCache cache) {
        super(success, failure, listener);
        this.cache = cache;
    }

    public static HotIndustriesRequest request(HotIndustriesRequest prev, String url, int success, int failure,
                                               ResultListener listener, FdcCache cache) {
        if (!isIdle(prev)) return prev;
        return start(new HotIndustriesRequest(success, failure, listener, cache), url);
    }

    public static HotIndustriesRequest cancel(HotIndustriesRequest task) {
        return stop(task);
    }

    @Override
    protected Object parse(String text) {
        return HotTopIndustriesParser.parseHotTopIndustries(text);
    }

    @Override
    protected void onParsed(Object result) {
        // The cast holds because onParsed receives only parse's non-null return from
        // parseHotTopIndustries; a save that throws is caught in doInBackground and reports
        // failure.
        if (null != cache) cache.saveTopHotIndustry((HotTopIndustriesResult) result);
    }
}
