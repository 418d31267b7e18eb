/*
 * Holds one request object per stock feed and refreshes each one on demand through that type's
 * static request or cancel factory. Every refresh passes the field's current value back into the
 * factory and stores whatever comes back, so each field keeps the latest object for its feed. Each
 * request gets a URL from StockUrls, its own pair of consecutive codes between 5101 and 5118, and
 * the listener given at construction.
 */
package app.stockapi;

import stockdata.LoginRequest;
import stockdata.FinancialReport;
import stockdata.SessionReport;
import stockdata.QuoteItem;
import stockdata.StockTableAdapter;

public class StockRequester {

    private FinancialReport financialReport;
    private StockTableAdapter tseReport;
    private StockTableAdapter tseCreditReport;
    private StockTableAdapter topThirtyItReport;
    private QuoteItem tradeReportA;
    private QuoteItem tradeReportB;
    private LoginRequest creditReportA;
    private LoginRequest creditReportB;
    private SessionReport sessionState;
    private ResultListener listener;

    /**
     * This is static and shared, so it changes the host choice for every URL that StockUrls builds
     * afterwards, for all requesters.
     */
    public static void setTestMode(boolean enabled){
        StockUrls.setTestMode(enabled);
    }

    public StockRequester(ResultListener listener){
        this.listener = listener;
    }

    /**
     * This only cancels: financialReport is replaced by whatever cancel returns, and
     * refreshFinancialData reuses the same field.
     */
    public void refreshQuoteFeed() {
        financialReport = FinancialReport.cancel(financialReport);
    }

    public void refreshSession() {
        sessionState = SessionReport.cancel(sessionState);
    }

    public void refreshTopThirtyQfii() {
        tseReport = StockTableAdapter.request(tseReport, StockUrls.getTopThirtyQfiiUrl(), 5111, 5112, listener);
    }

    public void refreshOtcThreeComm() {
        tradeReportB = QuoteItem.request(tradeReportB, StockUrls.getOtcThreeCommUrl(), 5105, 5106, listener);
    }

    public void refreshOtcCredit() {
        creditReportB = LoginRequest.request(creditReportB, StockUrls.getOtcCreditRemainUrl(), 5109, 5110, listener);
    }

    public void refreshTopThirtyBrk() {
        topThirtyItReport = StockTableAdapter.request(topThirtyItReport, StockUrls.getTopThirtyBrkUrl(), 5115, 5116, listener);
    }

    public void refreshTseThreeComm() {
        tradeReportA = QuoteItem.request(tradeReportA, StockUrls.getTseThreeCommUrl(), 5103, 5104, listener);
    }

    public void refreshTseCredit() {
        creditReportA = LoginRequest.request(creditReportA, StockUrls.getTseCreditRemainUrl(), 5107, 5108, listener);
    }

    public void refreshTopThirtyIt() {
        tseCreditReport = StockTableAdapter.request(tseCreditReport, StockUrls.getTopThirtyItUrl(), 5113, 5114, listener);
    }

    /**
     * symbolId goes into both the factory call and the URL, so the single financialReport field
     * serves whichever symbol was requested last.
     */
    public void refreshFinancialData(byte responseCode, String symbolId) {
        financialReport = FinancialReport.request(financialReport, responseCode, symbolId, StockUrls.getStockFinancialUrl(symbolId), 5117, 5118, listener);
    }

    public void refreshAdr() {
        this.sessionState = SessionReport.request(sessionState, StockUrls.getUsAdrUrl(), 5101, 5102, listener);
    }

    public interface ResultListener {
        void onResult(int responseCode, Object data);
    }
}
