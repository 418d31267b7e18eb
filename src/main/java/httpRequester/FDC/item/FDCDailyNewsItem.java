/*
 * Plain holder for one news headline whose identity is its service id, sequence id and source.
 * equals and hashCode use only those three fields, so two items with different headlines or dates
 * but the same key are equal, and a HashSet keeps just one of them.
 */
package httpRequester.FDC.item;

import java.util.ArrayList;

import com.midero.aBkManager.symbol.SymbolItem;

/** One daily news headline (DailyNewsParser); the weekly investment news also fills author, abstract, bookmarks and symbols. */
public class FDCDailyNewsItem {
    public String strDate = "";
    public String strSrc = "";
    public int nSeqId = 0;
    public long lDatetime = 0;
    public String strHeadLine = "";
    public String strStory = "";
    public String strSymbol = "";
    public byte byServId = 0;
    public int nVersion = 0;
    public int nCateId = 0;
    public String strSymbolName = "";
    public String strAuthor = "";
    public String strAbstract = "";
    public ArrayList<Integer> alBookmarkID = new ArrayList<Integer>();
    public ArrayList<SymbolItem> alSymbolInfo = new ArrayList<SymbolItem>();

    /** The same story (service, source, number), as the weekly list's duplicate removal (a HashSet) reads it. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FDCDailyNewsItem)) return false;
        FDCDailyNewsItem other = (FDCDailyNewsItem) o;
        return byServId == other.byServId && nSeqId == other.nSeqId && strSrc.equals(other.strSrc);
    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals, so equal items share a bucket; e.g. byServId
        // 2, nSeqId 5, strSrc "A" gives (2*31+5)*31 + 65 = 2142.
        return (byServId * 31 + nSeqId) * 31 + strSrc.hashCode();
    }
}
