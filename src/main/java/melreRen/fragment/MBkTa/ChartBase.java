/*
 * Supplies chart indicators with numeric access to the rows of a QuoteSeries and with range
 * statistics over those rows. getValue reads a row's field as a rate when adjusted is set and as a
 * plain value otherwise, and the averages, extremes and up/down sums all build on it, so
 * setDataSources must run before any of them. sumUp, sumDown and both alignment methods
 * dereference symbolData without a null check. getTickValues and getSeriesValues merge per-item
 * history from tickProvider or periodData onto the rows by comparing each row's field 32 with each
 * record's index, giving one value per row. The date helpers pick decimal digit groups out of a
 * long.
 */
package melreRen.fragment.MBkTa;

import android.content.Context;

import app.chart.DoubleSeries;
import layout.ScreenAdapter;

import com.midero.aBkManager.symbol.DetailDataCache;
import com.midero.aBkManager.symbol.IndexedItem;
import com.midero.aBkManager.symbol.QuoteHistory;
import com.midero.aBkManager.symbol.QuoteSeries;
import com.midero.aBkManager.symbol.Subscription;
import com.midero.aBkManager.symbol.SymbolQuote;
import com.midero.aBkManager.symbol.TimedRecord;

import java.util.ArrayList;

public abstract class ChartBase {
    public SymbolQuote quoteHistory = null;
    /**
     * The row source for every statistic. While it is null, getValue returns 0.0, formatItem
     * returns "-", and averageOver, maxOver and minOver return their empty results.
     */
    public QuoteSeries symbolData = null;
    public QuoteHistory tickProvider = null;
    public Subscription marketInfo = null;
    public DetailDataCache periodData = null;

    /**
     * Chooses rates over plain values in getValue and formatItem; it is set through setAdjusted.
     */
    public boolean adjusted = false;
    public boolean cached = false;
    public boolean visible = false;

    public Context context;

    public ChartBase(Context context) {
        this.context = context;
    }

    /**
     * Scales the value through ScreenAdapter when an instance exists; otherwise returns
     * IndicatorConfig.defaultFontSize.
     */
    public int scaleFontSize(double size) {
        ScreenAdapter screenAdapter = ScreenAdapter.getInstance(this.context);
        if (screenAdapter != null) {
            return screenAdapter.scaleFontSize(size);
        }

        return IndicatorConfig.defaultFontSize;
    }

    // MA Functions
    public double averageOver(int field, int from, int to) {
        double sum = 0.0;

        if ((this.symbolData != null) && (from <= this.symbolData.getCount()) && (from <= to)) {
            for (int i = from; i <= to; i++) {
                sum += getValue(i, field);
            }
            sum /= to - from + 1;
        }

        return sum;
    }

    /**
     * Text for one cell, following the same adjusted switch as getValue so that text and number
     * come from the same source.
     */
    public String formatItem(int index, int field) {
        if (this.symbolData != null) {
            if (this.adjusted) {
                return this.symbolData.formatRate(index, field);
            }
            return this.symbolData.formatValue(index, field);
        }
        return "-";
    }

    public double averageSeries(DoubleSeries series, int from, int to) {
        double extremum = 0;
        // Needs both indices inside the series and from no greater than to; otherwise returns 0. For
        // values 2, 4 and 6 over 0 to 2, the mean is 4.
        if (series != null && from < series.size() && to < series.size() && from <= to && from >= 0 && to >= 0) {
            extremum = series.get(from);
            for (int i = from + 1; i <= to; i++)
                extremum += series.get(i);
            extremum = extremum / (to - from + 1);
        }
        return extremum;
    }

    /**
     * Largest value in the series over from to to, after clamping the range to the series bounds,
     * so -3 to 10 on a 5-element series scans 0 to 4. Returns -1.0 when the series is null or the
     * range misses it entirely.
     */
    public double maxSeries(DoubleSeries series, int from, int to) {
        double extremum = -1.0;
        if (series != null && from < series.size() && to >= 0 && from <= to) {
            int index = Math.max(0, from);
            int end = Math.min(series.size() - 1, to);
            extremum = series.get(index);
            while (++index <= end) {
                double value = series.get(index);
                if (value > extremum)
                    extremum = value;
            }
        }
        return extremum;
    }

    /**
     * Smallest value over the clamped range, passing over Double.MIN_VALUE, the marker
     * getSeriesValues puts in rows before any record. Only the first element of the range is taken
     * as is. For 4, MIN_VALUE and 2 the result is 2.
     */
    public double minSeries(DoubleSeries series, int from, int to) {
        double extremum = -1.0;
        if (series != null && from < series.size() && to >= 0 && from <= to) {
            int index = Math.max(0, from);
            int end = Math.min(series.size() - 1, to);
            extremum = series.get(index);
            while (++index <= end) {
                double value = series.get(index);
                if (value < extremum && value != Double.MIN_VALUE)
                    extremum = value;
            }
        }
        return extremum;
    }

    /**
     * Every statistic and drawing path reads cells through here; it returns 0.0 when no data is
     * set.
     */
    public double getValue(int index, int field) {
        if (this.symbolData != null) {
            if (this.adjusted) {
                return this.symbolData.getNumericRate(index, field);
            }
            return this.symbolData.getNumericValue(index, field);
        }
        return 0.0;
    }

    /**
     * Total of falls in field 3 between each row and the row before it, over rows from to to; row
     * 0 has no predecessor and adds nothing. For field 3 values 10, 8 and 9 over 0 to 2 the falls
     * are 2 and 0, giving 2. symbolData must be set.
     */
    public double sumDown(int from, int to) {
        int count = this.symbolData.getCount();

        double sum = 0.0;
        if ((from < count) && (to < count) && (from <= to)) {
            while (from <= to) {
                if ((from >= 1) && (getValue(from, 3) < getValue(from - 1, 3))) {
                    sum += getValue(from - 1, 3) - getValue(from, 3);
                }
                from++;
            }
        }
        return sum;
    }

    /**
     * Exponential smoothing with factor 2/(period+1), seeded with 0 rather than the first input.
     * For period 9 the factor is 0.2, so 0 then input 10 gives 2.
     */
    public DoubleSeries exponentialMovingAverage(DoubleSeries input, int period) {
        // An empty input gives an empty result. Each output at j depends only on output j-1, so
        // the series is built strictly in order.
        int count = input.size();
        DoubleSeries result = new DoubleSeries();

        for (int j = 0; j < count; j++) {
            double value = input.get(j);
            if (j == 0) {
                result.add(0.0);
            } else {
                double previous = result.get(j - 1);
                double factor = 2.0 / (period + 1);
                double smoothed = previous + factor * (value - previous);
                result.add(smoothed);
            }
        }

        return result;
    }

    /**
     * Largest field value over the rows, with from and to clamped to 0 and the last row. Returns
     * -1.0 when there is no data or the range lies outside the rows.
     */
    public double maxOver(int field, int from, int to) {
        int lastIndex = this.symbolData == null ? 0 : this.symbolData.getCount() - 1;
        double extremum = -1.0;
        if ((this.symbolData != null) && (from <= lastIndex) && (to >= 0) && (from <= to)) {
            int index = Math.max(0, from);
            int end = Math.min(lastIndex, to);
            extremum = getValue(index, field);
            while (++index <= end) {
                if ((index >= 0) && (index <= lastIndex)) {
                    double value = getValue(index, field);
                    if (value > extremum)
                        extremum = value;
                }
            }
        }
        return extremum;
    }

    /**
     * Largest element of arr from from to to inclusive. Returns -1 when arr is null, either index
     * is past the end, or from exceeds to. Unlike maxSeries, the range is not clamped, so from
     * must not be negative.
     */
    public int maxOfArray(int[] arr, int from, int to) {
        int extremum = -1;
        if (arr != null && from < arr.length && to < arr.length && from <= to) {
            extremum = arr[from];
            while (++from <= to) {
                if (arr[from] > extremum)
                    extremum = arr[from];
            }
        }
        return extremum;
    }

    /**
     * Smallest field value over the clamped rows, mirroring maxOver; unlike minSeries, it does not
     * pass over Double.MIN_VALUE.
     */
    public double minOver(int field, int from, int to) {
        int lastIndex = this.symbolData == null ? 0 : this.symbolData.getCount() - 1;
        double extremum = -1.0;
        if ((this.symbolData != null) && (from <= lastIndex) && (to >= 0) && (from <= to)) {
            int index = Math.max(0, from);
            int end = Math.min(lastIndex, to);
            extremum = getValue(index, field);
            while (++index <= end) {
                if ((index >= 0) && (index <= lastIndex)) {
                    double value = getValue(index, field);
                    if (value < extremum)
                        extremum = value;
                }
            }
        }
        return extremum;
    }

    /**
     * Total of rises in field 3 over the rows, the counterpart of sumDown. For 10, 8 and 9 over 0
     * to 2 the only rise is 1.
     */
    public double sumUp(int from, int to) {
        int count = this.symbolData.getCount();

        double sum = 0.0;
        if ((from < count) && (to < count) && (from <= to)) {
            for (; from <= to; from++) {
                if ((from >= 1) && (getValue(from, 3) > getValue(from - 1, 3))) {
                    sum += getValue(from, 3) - getValue(from - 1, 3);
                }
            }
        }

        return sum;
    }

    /**
     * The date helpers slice out decimal digit groups. For 2403151030, getMonth gives 3 (digits
     * 7-8 from the right), getDay gives 10 (digits 3-4), getYear gives 24 (digits 9-10) and
     * getYearMonth gives 240315.
     */
    public int getMonth(long date) {
        return (int) (date / 1000000L % 100L);
    }

    public int getDay(long date) {
        return (int) (date % 10000L) / 100;
    }

    public int getYear(long date) {
        return (int) (date / 100000000L % 100L);
    }

    public int getYearMonth(long date) {
        return (int) (date / 10000L);
    }

    /**
     * Installs the sources the other methods read from. It must be called before the statistics,
     * alignment or drawing methods, since several of them use symbolData, tickProvider or
     * periodData without a null check.
     */
    public void setDataSources(QuoteSeries symbolData, QuoteHistory tickProvider, Subscription marketInfo, DetailDataCache periodData, boolean cached) {
        this.symbolData = symbolData;
        this.tickProvider = tickProvider;
        this.marketInfo = marketInfo;
        this.periodData = periodData;
        this.cached = cached;
    }

    public void setAdjusted(boolean adjusted) {
        this.adjusted = adjusted;
    }

    /**
     * Aligns tick history with rows by matching field 32 to the record index, producing one value
     * per row. A row with no record gets the last value when carryLast is set, otherwise 0.
     * After the records run out, the remaining rows get 0 when zeroTail is set, otherwise the
     * last value. Returns null when there is no history.
     */
    protected ArrayList<Double> getTickValues(int itemId, boolean zeroTail, boolean carryLast) {
        ArrayList<Double> values = null;
        ArrayList<TimedRecord> timedRecords = this.tickProvider.getHistory(itemId);
        if (timedRecords != null) {
            values = new ArrayList<>();
            int rowCount = this.symbolData.getCount();
            int recordCount = timedRecords.size();
            // Either side being empty leaves the returned list empty rather than null.
            if ((rowCount != 0) && (recordCount != 0)) {
                int recordIndex = 0;
                int row = 0;
                double lastValue = 0.0;

                // A two-pointer merge that expects both the row keys and the record indexes to
                // ascend. Rows keyed 1, 2, 3 and 4 against records 2 (value 5) and 3 (value 6)
                // give 0, 5 and 6, then a tail value of 6, or 0 with zeroTail. Row 1 gets the last
                // value or 0 depending on carryLast, and both are 0 there.
                do {
                    int rowKey = (int) getValue(row, 32);
                    int recordKey = timedRecords.get(recordIndex).index;
                    if (rowKey == recordKey) {
                        lastValue = timedRecords.get(recordIndex).slot.value;
                        values.add(Double.valueOf(lastValue));
                        row++;
                        recordIndex++;
                    } else if (rowKey > recordKey) {
                        // A record with no matching row is dropped without producing output or
                        // updating lastValue.
                        recordIndex++;
                    } else {
                        row++;
                        if (carryLast) {
                            values.add(Double.valueOf(lastValue));
                        } else {
                            values.add(Double.valueOf(0.0));
                        }
                    }

                    // Once the records are used up, the rest of the rows are filled at once, so
                    // with both sides non-empty the list ends with one entry per row.
                    if (recordIndex >= recordCount) {
                        int remaining = rowCount - values.size();
                        for (int n = 0; n < remaining; n++) {
                            if (zeroTail) {
                                values.add(Double.valueOf(0.0));
                            } else {
                                values.add(Double.valueOf(lastValue));
                            }
                        }
                        break;
                    }
                }
                while (row < rowCount);
            }
        }

        return values;
    }

    /**
     * Works like getTickValues but returns an empty list instead of null when periodData has no
     * items. It reads field 32 as a plain value regardless of adjusted and carries the last value
     * forward in every case. lastValue starts at Double.MIN_VALUE, so rows before the first record
     * get that marker, which drawLines treats as a gap and minSeries skips.
     */
    protected ArrayList<Double> getSeriesValues(int itemId) {
        ArrayList<IndexedItem> timedRecords = this.periodData.getItems(itemId);
        ArrayList<Double> values = new ArrayList<>();

        if (timedRecords != null) {
            int rowCount = this.symbolData.getCount();
            int recordCount = timedRecords.size();

            if ((rowCount > 0) && (recordCount > 0)) {
                int row = 0;
                int recordIndex = 0;

                double lastValue = Double.MIN_VALUE;
                do {
                    int rowKey = (int) this.symbolData.getNumericValue(row, 32);
                    int recordKey = timedRecords.get(recordIndex).index;

                    // For item 458, each record index is shifted by 100 before comparing. When the
                    // next two digits then exceed 12, a further 8800 is added, turning 21200 into
                    // 21300 and then 30100, which rolls those digits from 13 to 01 and carries
                    // into the digits above.
                    if (itemId == 458) {
                        recordKey += 100;

                        if (recordKey / 100 % 100 > 12) {
                            recordKey += 8800;
                        }
                    }

                    if (rowKey == recordKey) {
                        lastValue = timedRecords.get(recordIndex).item.value;
                        values.add(Double.valueOf(lastValue));

                        row++;
                        recordIndex++;
                    } else if (rowKey > recordKey) {
                        // A skipped record still updates lastValue, so the rows that follow carry
                        // the most recent record at or before their key.
                        if (lastValue != timedRecords.get(recordIndex).item.value) {
                            lastValue = timedRecords.get(recordIndex).item.value;
                        }
                        recordIndex++;
                    } else {
                        row++;
                        values.add(Double.valueOf(lastValue));
                    }

                    if (recordIndex >= recordCount) {
                        int remaining = rowCount - values.size();
                        for (int n = 0; n < remaining; n++) {
                            values.add(Double.valueOf(lastValue));
                        }
                        break;
                    }
                }
                while (row < rowCount);
            }
        }

        return values;
    }

}
