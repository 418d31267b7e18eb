/*
 * Plain holder for one ETF detail; the strings start empty, and both row lists stay null until the
 * parser assigns them.
 */
package groups;

import java.util.ArrayList;

/** ETF detail (NewsDetailParser): the d1 rows in items, the d3 rows in extraItems. */
public class EtfData {
    public String code = "";
    public String market = "";
    public String titleNumber = "";
    public String title = "";
    public String titleShort = "";
    public ArrayList<EtfRecord> items = null;
    public ArrayList<EtfRecord> extraItems = null;
}
