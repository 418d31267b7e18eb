/*
 * Opens the ETF tab, gives it one report reply and then ETF replies built from a shared JSON
 * header, and reads the text its views show. An ETF reply whose code differs from the shown
 * symbol's is expected to be ignored, and a matching one fills the bid figures. The second test
 * checks that a repeated ETF reply does not add a second date to the title.
 */
package melreRen.fragment.stockAnalysis;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import app.parser2.NewsDetailParser;
import app.parser2.ReportDetailParser;

import com.midero.wellaBex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The ETF tab: the report row and the first ETF row of the shown symbol fill its figures. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StockETFInfoFragmentTest {

    /**
     * Every reply shares this header and differs only in the code, which the tab compares with the
     * symbol it shows.
     */
    private static String header(String code) {
        return "\"P\":\"" + code + "\",\"S\":\"TW\",\"titleN\":\"1\",\"title\":\"ETF\",\"titleS\":\"ETF\"";
    }

    // 1700049600 is 2023-11-15 12:00 UTC
    private static final String REPORT = "{\"result\":{" + header("2330.TW") + ",\"d1\":[{"
            + "\"v1On\":\"1700049600\",\"v2\":\"1234.567\",\"v3\":\"-1.235\",\"v4\":\"0.8\","
            + "\"v5\":\"12,345\",\"v6\":\"3.2億\"}]}}";

    private static String etf(String code, String price) {
        return "{\"result\":{" + header(code) + ",\"d1\":[{\"v1On\":\"1700049600\",\"v2\":\"" + price
                + "\",\"v3\":\"0.5\"}],\"d3\":[]}}";
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheReportAndTheFirstEtfRowOfItsOwnSymbolOnly() {
        StockETFInfoFragment tab = AnalysisTabHost.open(new StockETFInfoFragment(),
                AnalysisTabHost.inert(app.market2.QuoteDataManager.class, AnalysisTabHost.DEFAULTS));
        View root = tab.getView();

        tab.onReportDetail(ReportDetailParser.parseReportDetail(REPORT));
        // an ETF row of another symbol is a stale reply
        tab.onEtfData(NewsDetailParser.parseNewsDetail(etf("0050.TW", "99.5")));
        // The bid price is still empty because the mismatched code left it untouched.
        assertEquals("", text(root, R.id.etfBidPrice));

        tab.onEtfData(NewsDetailParser.parseNewsDetail(etf("2330.TW", "31.999")));

        assertEquals(View.VISIBLE, root.findViewById(R.id.contentLayout).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.etfEmptyText).getVisibility());
        assertEquals("(11/15)", text(root, R.id.etfTitle));
        // two decimals, always rounded down
        assertEquals("1,234.56", text(root, R.id.etfPrice));
        // Unlike the price, -1.235 shows as -1.24 rather than -1.23, and it is followed by a space
        // and a percent sign.
        assertEquals("-1.24 %", text(root, R.id.etfChangeRate));
        assertEquals("12,345", text(root, R.id.etfVolume));
        // a field the reply lacks shows "-"
        assertEquals("-", text(root, R.id.etfTracking));
        // 31.999 shows as 31.99, the same two-decimal cut applied to the report price.
        assertEquals("31.99", text(root, R.id.etfBidPrice));
        assertEquals("0.5 %", text(root, R.id.etfBidChange));
    }

    @Test
    public void aSecondEtfReplyKeepsOneDateInTheTitle() {
        StockETFInfoFragment tab = AnalysisTabHost.open(new StockETFInfoFragment(),
                AnalysisTabHost.inert(app.market2.QuoteDataManager.class, AnalysisTabHost.DEFAULTS));
        tab.onReportDetail(ReportDetailParser.parseReportDetail(REPORT));
        tab.onEtfData(NewsDetailParser.parseNewsDetail(etf("2330.TW", "31.999")));
        tab.onEtfData(NewsDetailParser.parseNewsDetail(etf("2330.TW", "32.5")));

        // Both ETF replies share the report's timestamp, and the title keeps one bracketed date
        // instead of gaining one per reply.
        assertEquals("(11/15)", text(tab.getView(), R.id.etfTitle));
    }
}
