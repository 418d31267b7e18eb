/*
 * Opens the financial tab and feeds it ratios parsed from one XML reply, first tagged with market
 * byte 21 and then with 16, the byte the shared symbol was built with. The first reply is expected
 * to be ignored and the second to fill the table. Most figures are copied as they are. Rows whose
 * text starts with a period have that period moved into a bracketed suffix view.
 */
package melreRen.fragment.stockAnalysis;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import app.report.RatioParser;
import app.update.RatioInfo;

import com.midero.wellaBex.R;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The financial-ratio tab: a ratio reply for the shown symbol fills the table. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StockFinancialFragmentTest {

    /**
     * In period-prefixed values a space separates the period from the figure. The yearIncomeRatio
     * value has no period, and the date has three space-separated parts.
     */
    private static final String REPLY = "<r><d>"
            + "<priceEarningRatio>15.20</priceEarningRatio>"
            + "<sameTrendPriceEarningRatio>18.40</sameTrendPriceEarningRatio>"
            + "<netValue>120.50</netValue>"
            + "<priceBookRatio>4.90</priceBookRatio>"
            + "<eps>2023.3Q 8.14</eps>"
            + "<quarterlyProfitMargin>2023.3Q 54.3%</quarterlyProfitMargin>"
            + "<quarterlyProfitability>2023.3Q 41.7%</quarterlyProfitability>"
            + "<quarterlyProfitMarginRatio>2023.3Q 38.6%</quarterlyProfitMarginRatio>"
            + "<quarterlyIncomeRatio>2023.3Q -10.8%</quarterlyIncomeRatio>"
            + "<monthIncomeRatio>2023/10月 15.7%</monthIncomeRatio>"
            + "<yearIncomeRatio>-4.5%</yearIncomeRatio>"
            + "<returnOnEquity>6.64%</returnOnEquity>"
            + "<date>2023/11/20 14:30 更新</date>"
            + "</d></r>";

    private static String text(View root, int id) {
        CharSequence t = ((TextView) root.findViewById(id)).getText();
        // A null text stays null instead of becoming the string "null".
        return t == null ? null : t.toString();
    }

    @Test
    public void aReplyFillsTheTableAndSplitsThePeriodOffEachFigure() {
        StockFinancialFragment tab = AnalysisTabHost.open(new StockFinancialFragment(),
                AnalysisTabHost.inert(app.market2.QuoteDataManager.class, AnalysisTabHost.DEFAULTS));
        // Both parses use this id, so only the market byte separates the ignored reply from the
        // accepted one.
        String symbolId = AnalysisTabHost.symbol.getSymbolId();
        View root = tab.getView();

        // a reply for another market is not this tab's
        tab.onRatioInfo(RatioParser.parseRatios(stream(REPLY), (byte) 21, symbolId));
        // An empty financialCode shows that nothing from the first reply reached the table.
        assertEquals("", text(root, R.id.financialCode));

        RatioInfo reply = RatioParser.parseRatios(stream(REPLY), (byte) 16, symbolId);
        tab.onRatioInfo(reply);

        assertEquals(View.VISIBLE, root.findViewById(R.id.contentLayout).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.financialEmptyText).getVisibility());
        // the date's first word only, when it has three or more parts
        assertEquals("2023/11/20", text(root, R.id.financialName));
        assertEquals("15.20", text(root, R.id.financialCode));
        assertEquals("4.90", text(root, R.id.financialListing));
        // the quarter before the value goes to the row's suffix
        assertEquals("(2023.3Q)", text(root, R.id.financialNameSuffix));
        // The figure keeps the space left after the period is cut off, so "2023.3Q 8.14" gives "
        // 8.14".
        assertEquals(" 8.14", text(root, R.id.financialCapital));
        assertEquals("(2023.3Q)", text(root, R.id.financialListingSuffix));
        assertEquals(" -10.8%", text(root, R.id.financialAsset));
        // the month row splits at 月; a year row without 年 keeps its whole text and no suffix
        assertEquals("(2023/10月)", text(root, R.id.financialMonthSuffix));
        assertEquals(" 15.7%", text(root, R.id.financialLiability));
        assertEquals("-4.5%", text(root, R.id.financialEquity));
        assertEquals("", text(root, R.id.financialYearSuffix));
        // returnOnEquity has no period prefix and is copied unchanged.
        assertEquals("6.64%", text(root, R.id.financialEmployee));
    }

    /**
     * Encodes the reply as UTF-8 so that 月 and 更新 reach the parser as the same characters.
     */
    private static ByteArrayInputStream stream(String xml) {
        return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
    }
}
