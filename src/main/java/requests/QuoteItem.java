/*
 * Fetches the AI fluctuation feed through FdcRequest and, on the background thread, saves each
 * parsed AiFluctuationResult to the FdcCache before the listener gets that same object. request
 * reuses prev while it is live.
 */
package requests;

import app.fdc.data.AiFluctuationResult;
import app.parser2.FluctuationParser;
import cache.FdcCache;
import httpRequester.FDC.FDCRequestManager.ResultListener;

/** The AI fluctuation list; a loaded list is kept in the cache for later loads. */
public class QuoteItem extends FdcRequest {
    /**
     * May be null; then nothing is cached and only the listener sees the result.
     */
    private final FdcCache cache;

    private QuoteItem(int success, int failure, ResultListener listener, FdcCache cache) {
        super(success, failure, listener);
        this.cache = cache;
    }

    public static QuoteItem request(QuoteItem prev, String url, int success, int failure,
                                    ResultListener listener, FdcCache cache) {
        if (!isIdle(prev)) return prev;
        return start(new QuoteItem(success, failure, listener, cache), url);
    }

    public static QuoteItem cancel(QuoteItem task) {
        return stop(task);
    }

    @Override
    protected Object parse(String text) {
        return FluctuationParser.parseFluctuation(text);
    }

    @Override
    protected void onParsed(Object result) {
        // The cast holds because onParsed receives only parse's non-null return from
        // parseFluctuation; a save that throws is caught in doInBackground and reports failure.
        if (null != cache) cache.saveAiFluctuation((AiFluctuationResult) result);
    }
}
