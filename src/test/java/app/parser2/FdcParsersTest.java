/*
 * Each test feeds an FDC parser a hand-built JSON or XML string and checks the fields mapped onto
 * the returned data object. It then feeds a truncated or malformed input and expects null, or an
 * empty list, rather than an exception. The parsers are static and share no state, so the tests
 * can run in any order.
 */
package app.parser2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import app.fdc.data.AiFluctuationResult;
import app.fdc.data.BrokerOverBsRankResult;
import app.fdc.data.DailyNewsResult;
import app.fdc.data.DividendResult;
import app.fdc.data.QuoteDetailData;
import groups.EtfData;
import groups.IndexResult;
import httpRequester.FDC.item.FDCNewsItem;
import httpRequester.FDC.item.StockNewsContentItem;

/** The parsers of the FDC feeds, each on a small response and on a broken one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FdcParsersTest {

    @Test
    public void dailyNewsTakesFirstStockOfListAndMarksTaiwanService() {
        // mainstock lists two codes, and only the first is kept, without its market suffix, so
        // 2330.TW,2317.TW gives 2330. sn becomes nSeqId, tv becomes categoryId, and the item is
        // marked with service id 16.
        DailyNewsResult r = DailyNewsParser.parseDailyNews("{\"result\":{\"d1\":[{\"ymd\":\"20240105\",\"src\":\"001\","
                + "\"sn\":7,\"datetime\":1704430000,\"headline\":\"h\",\"story\":\"s\",\"mainstock\":\"2330.TW,2317.TW\","
                + "\"ver\":3,\"tv\":9}]}}");
        assertEquals(1, r.items.size());
        assertEquals("2330", r.items.get(0).strSymbol);
        assertEquals(16, r.items.get(0).byServId);
        assertEquals(7, r.items.get(0).nSeqId);
        assertEquals(9, r.categoryId);
        // An item with only ymd lacks the fields the parser requires, so the whole result is null
        // rather than a partial list.
        assertNull(DailyNewsParser.parseDailyNews("{\"result\":{\"d1\":[{\"ymd\":\"20240105\"}]}}"));
    }

    @Test
    public void newsListsNeedTheirKeys() {
        // sn stays a string here; a result object without d1 makes the whole list null.
        List<FDCNewsItem> ids = NewsListParser.parseNewsList("{\"result\":{\"d1\":[{\"symbol\":\"2330\",\"src\":\"001\",\"sn\":\"5\"}]}}");
        assertEquals("5", ids.get(0).sn);
        assertNull(NewsListParser.parseNewsList("{\"result\":{}}"));
        List<FDCNewsItem> titles = StockNewsParser.parseNewsTitles("{\"result\":{\"titles\":[{\"title\":\"t\",\"sn\":\"1\","
                + "\"src\":\"002\",\"ymd\":\"20240105\",\"time\":\"09:30\"}]}}");
        // The eight-digit ymd is reformatted with slashes between year, month and day, while time
        // passes through unchanged.
        assertEquals("2024/01/05", titles.get(0).date);
        assertEquals("09:30", titles.get(0).strTime);
        assertNull(StockNewsParser.parseNewsTitles("not json"));
    }

    @Test
    public void newsContentReadsTheOneArticle() {
        String xml = "<news><article id_org=\"A1\"><datetime>0930</datetime><headline>H</headline>"
                + "<stockcode>2330</stockcode><story>S</story></article></news>";
        StockNewsContentItem item = StockNewsParser.parseNewsContent(xml);
        assertEquals("A1", item.sSn);
        assertEquals("H", item.sHeadline);
        assertEquals("S", item.sStory);
        // parseNewsId joins the article's id_org and story with a comma; a document without an
        // article gives null from parseNewsContent.
        assertEquals("A1,S", StockNewsParser.parseNewsId(xml));
        assertNull(StockNewsParser.parseNewsContent("<news></news>"));
    }

    @Test
    public void fluctuationSplitsMainAndExtraRows() {
        // The two d1 rows land one in items and one in extraItems, and the first row's v6 survives
        // as a double; an object without result gives null.
        AiFluctuationResult r = FluctuationParser.parseFluctuation("{\"result\":{\"P\":\"t\",\"S\":\"s\",\"V\":\"v\",\"d1\":["
                + "{\"v1\":\"2330\",\"v3\":1,\"v6\":1.5},{\"v1\":\"2317\",\"v3\":2}]}}");
        assertEquals(1, r.items.size());
        assertEquals(1, r.extraItems.size());
        assertEquals(1.5, r.items.get(0).v6, 0);
        assertNull(FluctuationParser.parseFluctuation("{\"x\":1}"));
    }

    @Test
    public void brokerRankReadsTheTablesOfItsPeriod() {
        String json = "{\"result\":{\"P\":\"p\",\"S\":\"s\",\"ymdOn\":\"d1day\",\"ymd5On\":\"d5day\","
                + "\"d1\":[],\"d2\":[],\"d3\":[{\"v1\":\"a\",\"v2\":\"b\",\"v3\":\"c\",\"v4\":\"d\"}],\"d4\":[]}}";
        // The period picks the tables and the description. With 5 the parser reads d3 and ymd5On;
        // with 1 it reads a table that is empty here, so there are zero items. 20 is not a
        // supported period, so the result is null.
        BrokerOverBsRankResult five = BrokerRankParser.parseBrokerRank(json, 5);
        assertEquals("d5day", five.description);
        assertEquals("a", five.items.get(0).v1);
        assertEquals(0, BrokerRankParser.parseBrokerRank(json, 1).items.size());
        assertNull(BrokerRankParser.parseBrokerRank(json, 20));
    }

    @Test
    public void tablesOfOneStock() {
        DividendResult d = DividendParser.parseDividend("{\"result\":{\"P\":\"2330\",\"S\":\"TW\",\"titleN\":\"1\",\"title\":\"t\","
                + "\"titleS\":\"ts\",\"d1\":[{\"v1On\":\"2023\",\"v2On\":\"a\",\"v3On\":\"b\",\"v4\":\"c\",\"v5\":\"d\",\"v6\":\"e\","
                + "\"v7On\":\"f\",\"v8\":\"g\",\"v9\":\"h\",\"v10\":\"i\",\"v11\":\"j\",\"v12\":\"k\"}]}}");
        assertEquals("2023", d.items.get(0).v1On);
        assertNull(DividendParser.parseDividend("{\"result\":{\"P\":\"2330\"}}"));

        IndexResult idx = IndexParser.parseIndex("{\"result\":{\"P\":\"p\",\"S\":\"s\",\"name\":\"n\","
                + "\"d1\":[{\"v1\":\"1\",\"v2\":\"2\",\"v3\":\"3\"}],\"f1\":[{\"v1\":\"x\",\"v2\":\"y\",\"v3\":\"z\"}]}}");
        // d1 rows become items with three positional fields, and the first f1 row fills the footer
        // fields.
        assertEquals("3", idx.items.get(0).third);
        assertEquals("z", idx.footerThird);

        EtfData etf = NewsDetailParser.parseNewsDetail("{\"result\":{\"P\":\"p\",\"S\":\"s\",\"titleN\":\"\",\"title\":\"\","
                + "\"titleS\":\"\",\"d1\":[{\"v1On\":\"d\",\"v2\":null}],\"d3\":[{\"v1On\":\"e\"}]}}");
        assertEquals("d", etf.items.get(0).field1);
        // A JSON null in v2 becomes an empty string, and d3 rows become extraItems.
        assertEquals("", etf.items.get(0).field2);
        assertEquals("e", etf.extraItems.get(0).extraField1);

        StringBuilder row = new StringBuilder();
        // Builds a row of v1 to v11 with v5On in place of v5, an empty v1 and every other value x.
        for (int i = 1; i <= 11; i++) row.append(",\"v").append(i).append(i == 5 ? "On" : "").append("\":\"").append(i == 1 ? "" : "x").append("\"");
        // v5On is set to 172800 seconds, two days past the epoch, and v11 to a bare host so that
        // the prefix the parser adds is visible; the same row serves both f1 and d1.
        String r = row.substring(1).replace("\"v5On\":\"x\"", "\"v5On\":\"172800\"").replace("\"v11\":\"x\"", "\"v11\":\"a.tw\"");
        QuoteDetailData q = StockAnalysisParser.parseStockAnalysis("{\"result\":{\"S\":\"2330.TW\",\"f1\":[{" + r + "}],\"d1\":[{" + r + "}]}}");
        assertFalse(q.isHongKong);
        // An empty v1 is shown as a dash, the epoch seconds as a slashed date, and a .TW symbol
        // leaves isHongKong false; a .HK result without tables is null.
        assertEquals("-", q.value1);
        assertEquals("1970/01/03", q.value5);
        assertEquals("http://a.tw", q.value11);
        assertNull(StockAnalysisParser.parseStockAnalysis("{\"result\":{\"S\":\"0700.HK\"}}"));
    }

    @Test
    public void latestFiguresKeepAPeriodWithoutItsDate() {
        String v = "\"v1\":\"1700000000\",\"v2\":\"\",\"v3\":\"1\",\"v4\":\"1\",\"v5\":\"1\",\"v6\":\"1\","
                + "\"v8\":\"1\",\"v9\":\"1\",\"v10\":\"1\",\"v11\":\"1\"";
        app.fdc.data.QuoteData q = StockAnalysisParser.parseStockAnalysisSsrq("{\"result\":{\"S\":\"2330.TW\",\"f1\":[],"
                + "\"f2\":[],\"f3\":[],\"d1\":[{" + v + "}],\"d2\":[{" + v + "}],\"d3\":[{" + v + "}]}}");
        // With no short date to show, shortDate is a dash, yet the figures still parse: a 1
        // becomes 1.00.
        assertEquals("-", q.shortDate);
        assertEquals("1.00", q.value1);
    }
}
