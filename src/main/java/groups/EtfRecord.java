/*
 * Plain holder for one ETF row; all twelve fields start empty, so a d1 row leaves extraField1..3
 * empty and a d3 row leaves field1..9 empty.
 */
package groups;

/** One ETF row (NewsDetailParser): field1..9 for a d1 row, extraField1..3 for a d3 row. */
public class EtfRecord {
    public String field1 = "";
    public String field2 = "";
    public String field3 = "";
    public String field4 = "";
    public String field5 = "";
    public String field6 = "";
    public String field7 = "";
    public String field8 = "";
    public String field9 = "";
    public String extraField1 = "";
    public String extraField2 = "";
    public String extraField3 = "";
}
