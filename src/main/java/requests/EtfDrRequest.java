/*
 * Fetches ETF detail through FdcRequest and parses it with NewsDetailParser.parseNewsDetail; the
 * request and cancel pair keeps at most one live task per caller-held reference, returning prev
 * untouched while it is still pending or running.
 */
package requests;

import app.parser2.NewsDetailParser;
import httpRequester.FDC.FDCRequestManager.ResultListener;

/** ETF detail (EtfData). */
public class EtfDrRequest extends FdcRequest {
    private EtfDrRequest(int success, int failure, ResultListener listener) {
        super(success, failure, listener);
    }

    public static EtfDrRequest request(EtfDrRequest prev, String url, int success, int failure, ResultListener listener) {
        if (!isIdle(prev)) return prev;
        return start(new EtfDrRequest(success, failure, listener), url);
    }

    public static EtfDrRequest cancel(EtfDrRequest task) {
        return stop(task);
    }

    @Override
    protected Object parse(String text) {
        return NewsDetailParser.parseNewsDetail(text);
    }
}
