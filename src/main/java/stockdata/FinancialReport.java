/*
 * Requests financial ratios. The market and symbol id given to request are kept in the task and
 * handed to RatioParser with the response stream, while ReportRequest does the download and the
 * reporting.
 */
package stockdata;

import java.io.InputStream;

import app.report.RatioParser;
import app.stockapi.StockRequester.ResultListener;

/** Financial ratios of one symbol (RatioInfo). */
public class FinancialReport extends ReportRequest {
    private final byte market;
    private final String symbolId;

    private FinancialReport(byte market, String symbolId, int success, int failure, ResultListener listener) {
        super(success, failure, listener);
        this.market = market;
        this.symbolId = symbolId;
    }

    public static FinancialReport request(FinancialReport prev, byte market, String symbolId, String url,
                                          int success, int failure, ResultListener listener) {
        // A task still pending or running is returned as it is, so callers write task =
        // FinancialReport.request(task, ...) and keep a single request in flight.
        if (!isIdle(prev)) return prev;
        return start(new FinancialReport(market, symbolId, success, failure, listener), url);
    }

    public static FinancialReport cancel(FinancialReport task) {
        return stop(task);
    }

    @Override
    protected Object parse(InputStream in) {
        return RatioParser.parseRatios(in, market, symbolId);
    }
}
