/*
 * Runs the XML parsers on UTF-8 byte streams and the JSON parsers on strings. Each test checks the
 * mapped fields, the two-decimal formatting several parsers apply, and what each returns on
 * malformed or incomplete input. UpdateInfo is also checked as a rule object whose version
 * comparisons decide between an optional update, a forced one and a bulletin.
 */
package app.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import app.dataset.ApiResponse;
import app.dataset.DetailResponse;
import app.dataset.HotNewsList;
import app.dataset.NumbersNewsList;
import app.parser.HotNewsParser;
import app.parser.NumbersNewsParser;
import app.parser.StockDataParser;
import app.update.BuySellInfo;
import app.update.NetAmountInfo;
import app.update.QuoteInfo;
import app.update.RatioInfo;
import app.update.UpdateInfo;

/** The version check's parser and rules, the report (XML) parsers and the money-link (JSON) parsers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReportParsersTest {

    /**
     * Wraps a literal as a UTF-8 stream for the parsers that read an InputStream rather than a
     * String.
     */
    private static InputStream xml(String s) {
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void versionCheckDecidesForcedOptionalOrBulletin() {
        UpdateInfo info = AppVersionParser.parseAppVersion("<App><AppID>id</AppID><AppName>name</AppName>"
                + "<ReleaseNotes>notes</ReleaseNotes><TradesVersion>Y</TradesVersion><Version>3.2.1</Version>"
                + "<NewVersion>Y</NewVersion><LargeImage>N</LargeImage></App>");
        assertEquals("id", info.appId);
        assertEquals("name", info.title);
        assertEquals("notes", info.content);
        // The installed 3.2 is older than the offered 3.2.1, so with NewVersion Y an optional
        // update is offered; the same version gets none.
        assertTrue(info.hasOptionalUpdate("3.2"));
        assertFalse(info.hasOptionalUpdate("3.2.1"));
        // Before forceFlag is set to Y, even the older 3.2 is not forced. Once it is set, an older
        // install (3.1.9) is forced and a newer one (4.0) is not.
        assertFalse(info.needsForceUpdate("3.2"));
        assertTrue(info.hasBulletin());
        info.forceFlag = "Y";
        assertTrue(info.needsForceUpdate("3.1.9"));
        assertFalse(info.needsForceUpdate("4.0"));

        // A truncated document still yields an UpdateInfo with empty strings, and every check on
        // it answers false.
        UpdateInfo broken = AppVersionParser.parseAppVersion("<App><AppID>");
        assertEquals("", broken.appId);
        assertFalse(broken.hasOptionalUpdate("1.0"));
        assertFalse(broken.hasBulletin());
    }

    @Test
    public void dayQuotesRoundCloseAndChangeToTwoPlaces() {
        Vector<QuoteInfo> v = QuoteParser.parseQuotes(xml("<Symbols><Symbol><symbolId>AAPL</symbolId>"
                + "<symbolName>Apple</symbolName><symbol>AAPL.O</symbol><close>12.345</close><change>-1.5</change>"
                + "<date>20240105</date></Symbol><Symbol><symbolId>X</symbolId><close>n/a</close>"
                + "<change>1.234</change></Symbol></Symbols>"));
        assertEquals(2, v.size());
        assertEquals("Apple", v.get(0).name);
        assertEquals("AAPL.O", v.get(0).symbol);
        // 12.345 rounds to 12.35 and -1.5 is padded to -1.50; symbolName becomes name, and symbol
        // keeps its exchange suffix.
        assertEquals("12.35", v.get(0).closePrice);
        assertEquals("-1.50", v.get(0).change);
        assertEquals("20240105", v.get(0).date);
        // A close that is no number stops the rounding: both values stay as sent.
        assertEquals("n/a", v.get(1).closePrice);
        assertEquals("1.234", v.get(1).change);
        // A document without Symbol elements yields an empty vector, not null.
        assertEquals(0, QuoteParser.parseQuotes(xml("<Other/>")).size());
    }

    @Test
    public void buySellPairsEachSellRowWithTheBuyRowOfItsRank() {
        Vector<BuySellInfo> v = BuySellParser.parseBuySellList(xml("<Symbols>"
                + "<Symbol><name>A</name><netAmount>10</netAmount><bsType>B</bsType></Symbol>"
                + "<Symbol><name>B</name><netAmount>8</netAmount><bsType>B</bsType></Symbol>"
                + "<Symbol><name>C</name><netAmount>-5</netAmount><bsType>S</bsType></Symbol></Symbols>"));
        // Buy rows are paired by rank with sell rows. Rank 1 pairs A with C; rank 2 has no sell
        // row, so B's partner fields stay empty. The two buy rows give two entries.
        assertEquals(2, v.size());
        assertEquals("A", v.get(0).firstName);
        assertEquals("C", v.get(0).secondName);
        assertEquals("-5", v.get(0).secondValue);
        assertEquals("", v.get(1).secondName);
        // Malformed XML gives an empty vector.
        assertEquals(0, BuySellParser.parseBuySellList(xml("<broken")).size());
    }

    @Test
    public void netAmountsAreRoundedAndTotalled() {
        Vector<NetAmountInfo> v = NetAmountParser.parseNetAmounts(xml("<Symbols><Symbol><qfiiNetAmount>1.005</qfiiNetAmount>"
                + "<itNetAmount>2</itNetAmount><brkNetAmount>-0.5</brkNetAmount><date>0105</date></Symbol></Symbols>"));
        // qfiiNetAmount lands in price, itNetAmount in change, brkNetAmount in volume and date in
        // name, and each figure is rounded to two places, so 1.005 becomes 1.01.
        assertEquals("1.01", v.get(0).price);
        assertEquals("2.00", v.get(0).change);
        assertEquals("-0.50", v.get(0).volume);
        // amount is the sum of the three, 1.005 + 2 - 0.5 = 2.505, rounded to 2.51.
        assertEquals("2.51", v.get(0).amount);
        assertEquals("0105", v.get(0).name);
    }

    @Test
    public void ratiosAreReadFromTheFirstRecord() {
        RatioInfo r = RatioParser.parseRatios(xml("<R><Ratio><eps> 1.2 </eps><date>2024</date></Ratio></R>"), (byte) 16, "2330");
        // eps is trimmed of the spaces around it, and symbolId comes from the argument, not from
        // the document; input that is not XML leaves eps empty.
        assertEquals("1.2", r.eps);
        assertEquals("2330", r.symbolId);
        assertEquals("", RatioParser.parseRatios(xml("x"), (byte) 16, "2330").eps);
    }

    @Test
    public void moneyLinkNewsLists() {
        // data holds percent-encoded JSON. The parser decodes it, pads news_src to three digits
        // and takes visit_time as the time; without data the result is null.
        HotNewsList hot = HotNewsParser.parseHotNews("{\"time\":\"20240105013000\",\"data\":\"%7B%221%22%3A%7B%22news_title%22%3A%22t%22%2C"
                + "%22news_src%22%3A%227%22%2C%22visit_date%22%3A%2220240105%22%2C%22visit_time%22%3A%2209%3A30%22%7D%7D\"}");
        assertEquals("t", hot.items.get(0).strTitle);
        assertEquals("007", hot.items.get(0).strSrc);
        assertEquals("09:30", hot.items.get(0).strTime);
        assertNull(HotNewsParser.parseHotNews("{}"));

        NumbersNewsList numbers = NumbersNewsParser.parseNumbersNews("{\"List\":[{\"T\":\"t\",\"I\":\"i\",\"U\":\"u\",\"L\":\"l\","
                + "\"H\":\"h\",\"S\":\"2330\",\"SN\":\"1\"}]}");
        assertEquals("2330", numbers.items.get(0).strSymbolID);
        // A list item missing its other keys makes the whole result null.
        assertNull(NumbersNewsParser.parseNumbersNews("{\"List\":[{\"T\":\"t\"}]}"));
    }

    @Test
    public void stockDataRatiosAndInvestorStats() {
        // counts of 0 gives null.
        assertNull(StockDataParser.parseRatios("{\"GT\":\"g\",\"counts\":\"0\",\"items\":[]}"));
        DetailResponse d = StockDataParser.parseForeignStats("{\"items\":[{\"X_LIST_CODE\":\"2330\",\"X_YMD\":\"20240105\","
                + "\"X_FRN_BUY\":\"\",\"X_TOT_SELL\":\"12\"}]}");
        // An empty X_FRN_BUY reads as 0, and an object without items gives null.
        assertEquals("0", d.frnBuy);
        assertEquals("12", d.totSell);
        assertNull(StockDataParser.parseForeignStats("{}"));
        // A single quarter's row with code YLD001 is enough to fill yld001.
        ApiResponse missingSecondQuarter = StockDataParser.parseRatios("{\"GT\":\"g\",\"counts\":\"1\",\"items\":"
                + "[{\"X_YQ\":\"2023Q4\",\"X_RATIO_CODE\":\"YLD001\",\"X_RATIO_VALUE\":\"15\"}]}");
        assertEquals("15", missingSecondQuarter.yld001);
    }
}
