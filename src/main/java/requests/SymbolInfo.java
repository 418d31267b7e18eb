/*
 * Fetches one stock's focus ingredients. request starts a new instance with the url only when
 * isIdle(prev) holds, parse turns the response text into the StockFocusParser result, and cancel
 * goes through stop.
 */
package requests;

import app.parser2.StockFocusParser;
import httpRequester.FDC.FDCRequestManager.ResultListener;

/** Focus ingredients of one stock. */
public class SymbolInfo extends FdcRequest {
    private SymbolInfo(int success, int failure, ResultListener listener) {
        super(success, failure, listener);
    }

    public static SymbolInfo request(SymbolInfo prev, String url, int success, int failure, ResultListener listener) {
        // When isIdle(prev) is false, prev comes back unchanged, so callers keep storing the
        // returned value as their handle.
        if (!isIdle(prev)) return prev;
        return start(new SymbolInfo(success, failure, listener), url);
    }

    public static SymbolInfo cancel(SymbolInfo task) {
        return stop(task);
    }

    @Override
    protected Object parse(String text) {
        return StockFocusParser.parseFocusIngredient(text);
    }
}
