/*
 * Stands in for the after-market report tables (/eStock/NAME.aspx: the three institutional investors'
 * net amounts, margin and short balances, the top thirty buys and sells of each investor kind,
 * GetStockFinancialData's ratios of one stock) and the US ADR quotes (/webService/USStockADR.aspx),
 * as XML that the app.report parsers read (<Symbols><Symbol>...</Symbol></Symbols>). Part of the web
 * stand-in (see WebServer). Every answer is computed from reports.txt in the data directory:
 *   [ThreeCommOverBS_TSE] / [ThreeCommOverBS_OTC]   Symbol: date= | qfiiNetAmount= | itNetAmount= | brkNetAmount=
 *       one row a day; answered newest day first
 *   [CreditStockRemain_TSE] / [CreditStockRemain_OTC]   Symbol: date= | cap= | stk=
 *       one row a day (margin and short balance); each day is answered with the day before's balances
 *       as yesterday's, newest day first (the oldest day only serves as the one before)
 *   [ThreeCommOverBSTopThirty_QFII] / _IT / _BRK   Symbol: name= | financialInstrument= | netAmount=
 *       the investor kind's net amount per stock; answered as the thirty largest buys (bsType B, largest
 *       first) followed by the thirty largest sells (bsType S)
 *   [GetStockFinancialData SYMBOL]   fields, answered as one Symbol
 *   [USStockADR]   Symbol: rows, answered as they stand
 * A report the file does not hold is answered 404, which the app takes as a failed request.
 */
package standin.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReportHandler implements HttpHandler {
    private final Path data;

    public ReportHandler(Path data) {
        this.data = data;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.contains(".")) name = name.substring(0, name.indexOf('.'));
        Map<String, String> q = Replies.form(exchange);
        List<DataSections.Section> sections = DataSections.read(data.resolve("reports.txt"));
        DataSections.Section report = q.containsKey("symbolid")
                ? DataSections.find(sections, name, q.get("symbolid"))
                : DataSections.find(sections, name);
        if (report == null) {
            Replies.send(exchange, 404, "text/plain; charset=utf-8", "no report " + name);
            return;
        }
        List<Map<String, String>> rows;
        if (name.startsWith("ThreeCommOverBSTopThirty")) {
            rows = topThirty(report.list("Symbol"));
        } else if (name.startsWith("CreditStockRemain")) {
            rows = balances(report.list("Symbol"));
        } else if (name.startsWith("ThreeCommOverBS")) {
            rows = new ArrayList<>(report.list("Symbol"));
            rows.sort(Comparator.comparing((Map<String, String> r) -> r.getOrDefault("date", "")).reversed());
        } else if (report.lists.containsKey("Symbol")) {
            rows = report.list("Symbol");
        } else {
            rows = new ArrayList<>();
            rows.add(report.fields);
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><Symbols>");
        for (Map<String, String> row : rows) {
            xml.append("<Symbol>");
            for (Map.Entry<String, String> e : row.entrySet()) {
                xml.append('<').append(e.getKey()).append('>').append(Replies.xml(e.getValue())).append("</").append(e.getKey()).append('>');
            }
            xml.append("</Symbol>");
        }
        Replies.send(exchange, 200, "text/xml; charset=utf-8", xml.append("</Symbols>").toString());
    }

    private static double amount(Map<String, String> row, String name) {
        try {
            return Double.parseDouble(row.getOrDefault(name, "").replace(",", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The thirty largest net buys, then the thirty largest net sells, each with its bsType. */
    private static List<Map<String, String>> topThirty(List<Map<String, String>> stocks) {
        List<Map<String, String>> buys = new ArrayList<>();
        List<Map<String, String>> sells = new ArrayList<>();
        for (Map<String, String> s : stocks) {
            double net = amount(s, "netAmount");
            if (net > 0) buys.add(s);
            else if (net < 0) sells.add(s);
        }
        buys.sort(Comparator.comparingDouble((Map<String, String> r) -> amount(r, "netAmount")).reversed());
        sells.sort(Comparator.comparingDouble((Map<String, String> r) -> amount(r, "netAmount")));
        List<Map<String, String>> rows = new ArrayList<>();
        for (int i = 0; i < Math.min(30, buys.size()); i++) rows.add(ranked(buys.get(i), "B"));
        for (int i = 0; i < Math.min(30, sells.size()); i++) rows.add(ranked(sells.get(i), "S"));
        return rows;
    }

    private static Map<String, String> ranked(Map<String, String> stock, String bsType) {
        Map<String, String> row = new LinkedHashMap<>();
        row.put("name", stock.getOrDefault("name", ""));
        row.put("financialInstrument", stock.getOrDefault("financialInstrument", ""));
        row.put("netAmount", stock.getOrDefault("netAmount", ""));
        row.put("bsType", bsType);
        return row;
    }

    /** Each day's balances with the day before's as yesterday's, newest day first. */
    private static List<Map<String, String>> balances(List<Map<String, String>> days) {
        List<Map<String, String>> sorted = new ArrayList<>(days);
        sorted.sort(Comparator.comparing((Map<String, String> r) -> r.getOrDefault("date", "")).reversed());
        List<Map<String, String>> rows = new ArrayList<>();
        for (int i = 0; i + 1 < sorted.size(); i++) {
            Map<String, String> today = sorted.get(i), before = sorted.get(i + 1);
            Map<String, String> row = new LinkedHashMap<>();
            row.put("date", today.getOrDefault("date", ""));
            row.put("capTodayAmount", today.getOrDefault("cap", ""));
            row.put("capYestAmount", before.getOrDefault("cap", ""));
            row.put("stkTodayAmount", today.getOrDefault("stk", ""));
            row.put("stkYestAmount", before.getOrDefault("stk", ""));
            rows.add(row);
        }
        return rows;
    }
}
