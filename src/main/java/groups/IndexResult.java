/*
 * Plain holder for an index table; the strings start empty, and items stays null until the parser
 * assigns a list of TripleInfo rows.
 */
package groups;

import java.util.ArrayList;

/** An index table (IndexParser): rows of three values and one footer row. */
public class IndexResult {
    public String code = "";
    public String market = "";
    public String name = "";
    public ArrayList<TripleInfo> items = null;
    public String footerFirst = "";
    public String footerSecond = "";
    public String footerThird = "";
}
