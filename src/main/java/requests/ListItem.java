/*
 * Fetches one stock's basic data through FdcRequest and parses it with
 * StockAnalysisParser.parseStockAnalysis; request keeps at most one live task by returning prev
 * while it is pending or running, and cancel interrupts a live one.
 */
package requests;

import app.parser2.StockAnalysisParser;
import httpRequester.FDC.FDCRequestManager.ResultListener;

/** Basic data of one stock (QuoteDetailData). */
public class ListItem extends FdcRequest {
    private ListItem(int success, int failure, ResultListener listener) {
        super(success, failure, listener);
    }

    public static ListItem request(ListItem prev, String url, int success, int failure, ResultListener listener) {
        if (!isIdle(prev)) return prev;
        return start(new ListItem(success, failure, listener), url);
    }

    public static ListItem cancel(ListItem task) {
        return stop(task);
    }

    @Override
    protected Object parse(String text) {
        return StockAnalysisParser.parseStockAnalysis(text);
    }
}
