/*
 * Holds a start and end index pair and a list of TendencyItem marks: HistoryTendencyView2 seeds
 * buildPoints from the start index and draws labels and marker lines from the list.
 */
package melreRen.fragment.HistoryTendencyView;

import java.util.ArrayList;

public class TendencyMarks {
    private int startIndex;
    private int endIndex;
    private ArrayList<TendencyItem> markList;

    public TendencyMarks() {
        this.startIndex = 0;
        this.endIndex = 0;
        this.markList = new ArrayList();
        this.clear();
    }

    public int getEndIndex() {
        return this.endIndex;
    }

    public int getStartIndex() {
        return this.startIndex;
    }

    public ArrayList<TendencyItem> getMarks() {
        return this.markList;
    }

    /**
     * Null marks are ignored, so the list never holds null.
     */
    public void addMark(TendencyItem mark) {
        if (mark != null) {
            this.markList.add(mark);
        }

    }

    /**
     * Resets both indices to 0 and empties the list under this object's lock; setRange and addMark
     * take no lock.
     */
    public void clear() {
        synchronized (this) {
            this.startIndex = 0;
            this.endIndex = 0;
            this.markList.clear();
        }

    }

    public void setRange(int start, int end) {
        this.startIndex = start;
        this.endIndex = end;
    }
}
