/*
 * Plain holder for one stock's financial report: identifying strings followed by thirty-five
 * positional values. Every field starts as an empty string, so a value the parser does not set
 * reads as empty rather than null. Readers have to use the same positions the parser writes.
 */
package groups;

/** A financial report of one stock (ReportDetailParser): the last d1 row in field1..35. */
public class ReportDetail {
    public String code = "";
    public String market = "";
    public String titleNumber = "";
    public String title = "";
    public String titleShort = "";
    /**
     * field1 is the first value of that row and field35 the thirty-fifth; any that the parser does
     * not set stays empty.
     */
    public String field1 = "";
    public String field2 = "";
    public String field3 = "";
    public String field4 = "";
    public String field5 = "";
    public String field6 = "";
    public String field7 = "";
    public String field8 = "";
    public String field9 = "";
    public String field10 = "";
    public String field11 = "";
    public String field12 = "";
    public String field13 = "";
    public String field14 = "";
    public String field15 = "";
    public String field16 = "";
    public String field17 = "";
    public String field18 = "";
    public String field19 = "";
    public String field20 = "";
    public String field21 = "";
    public String field22 = "";
    public String field23 = "";
    public String field24 = "";
    public String field25 = "";
    public String field26 = "";
    public String field27 = "";
    public String field28 = "";
    public String field29 = "";
    public String field30 = "";
    public String field31 = "";
    public String field32 = "";
    public String field33 = "";
    public String field34 = "";
    public String field35 = "";
}
