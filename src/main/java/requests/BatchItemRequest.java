/*
 * Fetches one ETF region feed through FdcRequest and passes the whole IndexParser result to the
 * listener; request returns prev unchanged while it is pending or running, otherwise starts and
 * returns a new task, and cancel stops a live one.
 */
package requests;

import app.parser2.IndexParser;
import httpRequester.FDC.FDCRequestManager.ResultListener;

/** ETFs of one region (IndexResult). */
public class BatchItemRequest extends FdcRequest {
    private BatchItemRequest(int success, int failure, ResultListener listener) {
        super(success, failure, listener);
    }

    public static BatchItemRequest request(BatchItemRequest prev, String url, int success, int failure, ResultListener listener) {
        if (!isIdle(prev)) return prev;
        return start(new BatchItemRequest(success, failure, listener), url);
    }

    public static BatchItemRequest cancel(BatchItemRequest task) {
        return stop(task);
    }

    @Override
    protected Object parse(String text) {
        return IndexParser.parseIndex(text);
    }
}
