package app.fdc.data;

/** Labels and values of one stock's basic data (StockAnalysisParser.parseStockAnalysis); Hong Kong stocks have 16 of each, others 11. */
public class QuoteDetailData {
    public boolean isHongKong = false;
    public String label1 = "";
    public String label2 = "";
    public String label3 = "";
    public String label4 = "";
    public String label5 = "";
    public String label6 = "";
    public String label7 = "";
    public String label8 = "";
    public String label9 = "";
    public String label10 = "";
    public String label11 = "";
    public String label12 = "";
    public String label13 = "";
    public String label14 = "";
    public String label15 = "";
    public String label16 = "";
    public String value1 = "";
    public String value2 = "";
    public String value3 = "";
    public String value4 = "";
    public String value5 = "";
    public String value6 = "";
    public String value7 = "";
    public String value8 = "";
    public String value9 = "";
    public String value10 = "";
    public String value11 = "";
    public String value12 = "";
    public String value13 = "";
    public String value14 = "";
    public String value15 = "";
    public String value16 = "";
}
