/*
 * Requests margin and short amounts: ReportRequest downloads the url and reports, and parse hands
 * the stream to CapitalAmountParser.
 */
package stockdata;

import java.io.InputStream;

import app.report.CapitalAmountParser;
import app.stockapi.StockRequester.ResultListener;

/** Margin and short amounts (Vector of CapitalAmountInfo). */
public class LoginRequest extends ReportRequest {

    private LoginRequest(int success, int failure, ResultListener listener) {
        super(success, failure, listener);
    }

    public static LoginRequest request(LoginRequest prev, String url, int success, int failure, ResultListener listener) {
        // While prev is pending or running it is returned unchanged and no new request starts;
        // otherwise a fresh task runs, since an AsyncTask executes only once.
        if (!isIdle(prev)) return prev;
        return start(new LoginRequest(success, failure, listener), url);
    }

    public static LoginRequest cancel(LoginRequest task) {
        return stop(task);
    }

    @Override
    protected Object parse(InputStream in) {
        return CapitalAmountParser.parseCapitalAmounts(in);
    }
}
