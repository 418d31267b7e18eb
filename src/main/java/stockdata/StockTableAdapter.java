/*
 * Requests one investor kind's top buy/sell list: ReportRequest downloads and reports, and parse
 * passes the stream to BuySellParser.
 */
package stockdata;

import java.io.InputStream;

import app.report.BuySellParser;
import app.stockapi.StockRequester.ResultListener;

/** Top thirty buy/sell of one investor kind (Vector of BuySellInfo). */
public class StockTableAdapter extends ReportRequest {

    private StockTableAdapter(int success, int failure, ResultListener listener) {
        super(success, failure, listener);
    }

    public static StockTableAdapter request(StockTableAdapter prev, String url, int success, int failure, ResultListener listener) {
        // A prev still pending or running is handed back unchanged; only an absent, cancelled or
        // finished one is replaced by a new task.
        if (!isIdle(prev)) return prev;
        return start(new StockTableAdapter(success, failure, listener), url);
    }

    public static StockTableAdapter cancel(StockTableAdapter task) {
        return stop(task);
    }

    @Override
    protected Object parse(InputStream in) {
        return BuySellParser.parseBuySellList(in);
    }
}
