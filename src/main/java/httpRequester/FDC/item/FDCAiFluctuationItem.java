/*
 * Plain holder; numbers start at 0 and text starts empty, so a row whose v3 is never set is not a
 * main row.
 */
package httpRequester.FDC.item;

/** One row of the AI fluctuation list (FluctuationParser): v3 == 1 marks a main row; v7 is the symbol name the screen looks up. */
public class FDCAiFluctuationItem {
    public String v1 = "";
    public String v2 = "";
    public int v3 = 0;
    public String v4 = "";
    public String v5 = "";
    public double v6 = 0;
    public String v7 = "";
}
