/*
 * Stores sixteen label/value pairs as separate fields and offers them as lists. The alternate pair
 * of methods returns all sixteen and the default pair only the first eleven, with labels and
 * values at matching positions. Every call builds fresh lists from the current field values.
 */
package app.fdc.data;

import java.util.ArrayList;
import java.util.Arrays;

/** Labels and values of one stock's basic data (StockAnalysisParser.parseStockAnalysis); Hong Kong stocks have 16 of each, others 11. */
public class QuoteDetailData {
    /**
     * Not read by any method here; the caller decides which pair of list methods to use.
     */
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

    /** Hong Kong rows (service 22): labels 1..16. */
    public ArrayList<String> alternateLabels() {
        return list(label1, label2, label3, label4, label5, label6, label7, label8, label9, label10, label11, label12, label13, label14, label15, label16);
    }

    /** Hong Kong rows (service 22): values 1..16, in the order of alternateLabels. */
    public ArrayList<String> alternateValues() {
        return list(value1, value2, value3, value4, value5, value6, value7, value8, value9, value10, value11, value12, value13, value14, value15, value16);
    }

    /** Rows of the other markets: labels 1..11. */
    public ArrayList<String> defaultLabels() {
        return list(label1, label2, label3, label4, label5, label6, label7, label8, label9, label10, label11);
    }

    /** Rows of the other markets: values 1..11, in the order of defaultLabels. */
    public ArrayList<String> defaultValues() {
        return list(value1, value2, value3, value4, value5, value6, value7, value8, value9, value10, value11);
    }

    /**
     * Arrays.asList gives a fixed-size view, and copying it into a new ArrayList lets callers add
     * or remove items. The copy also means edits to a returned list never reach the fields, and
     * later field changes never reach an earlier list.
     */
    private static ArrayList<String> list(String... items) {
        return new ArrayList<String>(Arrays.asList(items));
    }
}
