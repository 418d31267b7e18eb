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

/**
 * Holds the quote data sources and the shared numeric helpers used by the chart renderers.
 */
public abstract class ChartBase {
    public SymbolQuote quoteHistory = null;
    public QuoteSeries symbolData = null;
    public QuoteHistory tickProvider = null;
    public Subscription marketInfo = null;
    public DetailDataCache periodData = null;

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
    public double averageOver(int paramInt1, int paramInt2, int paramInt3) {
        double d = 0.0;

        if ((this.symbolData != null) && (paramInt2 <= this.symbolData.getCount()) && (paramInt2 <= paramInt3)) {
            for (int i = paramInt2; i <= paramInt3; i++) {
                d += getValue(i, paramInt1);
            }
            d /= paramInt3 - paramInt2 + 1;
        }

        return d;
    }

    public String formatItem(int paramInt1, int paramInt2) {
        if (this.symbolData != null) {
            if (this.adjusted) {
                return this.symbolData.formatRate(paramInt1, paramInt2);
            }
            return this.symbolData.formatValue(paramInt1, paramInt2);
        }
        return "-";
    }

    public double averageSeries(DoubleSeries series, int n, int n2) {
        double extremum = 0;
        // Needs both indices inside the series and n no greater than n2; otherwise returns 0. For
        // values 2, 4 and 6 over 0 to 2, the mean is 4.
        if (series != null && n < series.size() && n2 < series.size() && n <= n2 && n >= 0 && n2 >= 0) {
            extremum = series.get(n);
            for (int i = n + 1; i <= n2; i++)
                extremum += series.get(i);
            extremum = extremum / (n2 - n + 1);
        }
        return extremum;
    }

    /**
     * The range is clipped to the series, and -1 is returned when no range applies.
     */
    public double maxSeries(DoubleSeries series, int n, int n2) {
        double extremum = -1.0;
        if (series != null && n < series.size() && n2 >= 0 && n <= n2) {
            int n4 = Math.max(0, n);
            int n5 = Math.min(series.size() - 1, n2);
            extremum = series.get(n4);
            while (++n4 <= n5) {
                double d2 = series.get(n4);
                if (d2 > extremum)
                    extremum = d2;
            }
        }
        return extremum;
    }

    public double minSeries(DoubleSeries series, int n, int n2) {
        double extremum = -1.0;
        if (series != null && n < series.size() && n2 >= 0 && n <= n2) {
            int n4 = Math.max(0, n);
            int n5 = Math.min(series.size() - 1, n2);
            extremum = series.get(n4);
            while (++n4 <= n5) {
                double d2 = series.get(n4);
                // Skips Double.MIN_VALUE so missing points never become the minimum, although the
                // first element is still taken as the starting value.
                if (d2 < extremum && d2 != Double.MIN_VALUE)
                    extremum = d2;
            }
        }
        return extremum;
    }

    /**
     * Reads the rate form of a value when adjusted is set; returns 0 without data.
     */
    public double getValue(int paramInt1, int paramInt2) {
        if (this.symbolData != null) {
            if (this.adjusted) {
                return this.symbolData.getNumericRate(paramInt1, paramInt2);
            }
            return this.symbolData.getNumericValue(paramInt1, paramInt2);
        }
        return 0.0;
    }

    /**
     * Adds up the drops in field 3 between consecutive rows over the range; index 0 has no earlier
     * row and adds nothing. For 10, 8, 9, 5 the result is 2 + 4 = 6.
     */
    public double sumDown(int paramInt1, int paramInt2) {
        int i = this.symbolData.getCount();

        double d = 0.0;
        if ((paramInt1 < i) && (paramInt2 < i) && (paramInt1 <= paramInt2)) {
            while (paramInt1 <= paramInt2) {
                if ((paramInt1 >= 1) && (getValue(paramInt1, 3) < getValue(paramInt1 - 1, 3))) {
                    d += getValue(paramInt1 - 1, 3) - getValue(paramInt1, 3);
                }
                paramInt1++;
            }
        }
        return d;
    }

    /**
     * Exponential smoothing with factor 2/(paramInt+1), seeded with 0 rather than the first input.
     * For paramInt 9 the factor is 0.2, so 0 then input 10 gives 2.
     */
    public DoubleSeries exponentialMovingAverage(DoubleSeries paramtaDoubleSeries, int paramInt) {
        int i = paramtaDoubleSeries.size();
        DoubleSeries localtaDoubleSeries = new DoubleSeries();

        for (int j = 0; j < i; j++) {
            double d1 = paramtaDoubleSeries.get(j);
            if (j == 0) {
                localtaDoubleSeries.add(0.0);
            } else {
                double d2 = localtaDoubleSeries.get(j - 1);
                double d3 = 2.0 / (paramInt + 1);
                double d4 = d2 + d3 * (d1 - d2);
                localtaDoubleSeries.add(d4);
            }
        }

        return localtaDoubleSeries;
    }

    public double maxOver(int paramInt1, int paramInt2, int paramInt3) {
        int i = this.symbolData == null ? 0 : this.symbolData.getCount() - 1;
        double extremum = -1.0;
        if ((this.symbolData != null) && (paramInt2 <= i) && (paramInt3 >= 0) && (paramInt2 <= paramInt3)) {
            int n3 = Math.max(0, paramInt2);
            int n4 = Math.min(i, paramInt3);
            extremum = getValue(n3, paramInt1);
            while (++n3 <= n4) {
                if ((n3 >= 0) && (n3 <= i)) {
                    double d2 = getValue(n3, paramInt1);
                    if (d2 > extremum)
                        extremum = d2;
                }
            }
        }
        return extremum;
    }

    public int maxOfArray(int[] arr, int n, int n2) {
        int extremum = -1;
        if (arr != null && n < arr.length && n2 < arr.length && n <= n2) {
            extremum = arr[n];
            while (++n <= n2) {
                if (arr[n] > extremum)
                    extremum = arr[n];
            }
        }
        return extremum;
    }

    public double minOver(int paramInt1, int paramInt2, int paramInt3) {
        int i = this.symbolData == null ? 0 : this.symbolData.getCount() - 1;
        double extremum = -1.0;
        if ((this.symbolData != null) && (paramInt2 <= i) && (paramInt3 >= 0) && (paramInt2 <= paramInt3)) {
            int n3 = Math.max(0, paramInt2);
            int n4 = Math.min(i, paramInt3);
            extremum = getValue(n3, paramInt1);
            while (++n3 <= n4) {
                if ((n3 >= 0) && (n3 <= i)) {
                    double d2 = getValue(n3, paramInt1);
                    if (d2 < extremum)
                        extremum = d2;
                }
            }
        }
        return extremum;
    }

    /**
     * Adds up the rises in field 3 between consecutive rows over the range. For 10, 8, 9, 5 the
     * result is 1.
     */
    public double sumUp(int paramInt1, int paramInt2) {
        int i = this.symbolData.getCount();

        double d = 0.0;
        if ((paramInt1 < i) && (paramInt2 < i) && (paramInt1 <= paramInt2)) {
            for (; paramInt1 <= paramInt2; paramInt1++) {
                if ((paramInt1 >= 1) && (getValue(paramInt1, 3) > getValue(paramInt1 - 1, 3))) {
                    d += getValue(paramInt1, 3) - getValue(paramInt1 - 1, 3);
                }
            }
        }

        return d;
    }

    /**
     * Dates are packed decimal digits. getYearMonth drops the last four digits, getDay takes the
     * third and fourth digits from the right, and getMonth and getYear take two-digit groups above
     * those.
     */
    public int getMonth(long paramLong) {
        return (int) (paramLong / 1000000L % 100L);
    }

    public int getDay(long paramLong) {
        return (int) (paramLong % 10000L) / 100;
    }

    public int getYear(long paramLong) {
        return (int) (paramLong / 100000000L % 100L);
    }

    public int getYearMonth(long paramLong) {
        return (int) (paramLong / 10000L);
    }

    public void setDataSources(QuoteSeries DataArray, QuoteHistory TickProvider, Subscription MarketInfo, DetailDataCache PeriodData, boolean bIntraday) {
        this.symbolData = DataArray;
        this.tickProvider = TickProvider;
        this.marketInfo = MarketInfo;
        this.periodData = PeriodData;
        this.cached = bIntraday;
    }

    public void setAdjusted(boolean paramBoolean) {
        this.adjusted = paramBoolean;
    }

    /**
     * Aligns tick history with rows by matching field 32 to the record index, producing one value
     * per row. A row with no record gets the last value when paramBoolean2 is set, otherwise 0.
     * After the records run out, the remaining rows get 0 when paramBoolean1 is set, otherwise the
     * last value. Returns null when there is no history.
     */
    protected ArrayList<Double> getTickValues(int paramInt, boolean paramBoolean1, boolean paramBoolean2) {
        ArrayList<Double> arrayOfDouble = null;
        ArrayList<TimedRecord> timedRecords = this.tickProvider.getHistory(paramInt);
        if (timedRecords != null) {
            arrayOfDouble = new ArrayList<>();
            int i = this.symbolData.getCount();
            int j = timedRecords.size();
            if ((i != 0) && (j != 0)) {
                int k = 0;
                int i1 = 0;
                double d = 0.0;

                do {
                    int i2 = (int) getValue(i1, 32);
                    int i3 = timedRecords.get(k).index;
                    if (i2 == i3) {
                        d = timedRecords.get(k).slot.value;
                        arrayOfDouble.add(Double.valueOf(d));
                        i1++;
                        k++;
                    } else if (i2 > i3) {
                        k++;
                    } else {
                        i1++;
                        if (paramBoolean2) {
                            arrayOfDouble.add(Double.valueOf(d));
                        } else {
                            arrayOfDouble.add(Double.valueOf(0.0));
                        }
                    }

                    if (k >= j) {
                        int m = i - arrayOfDouble.size();
                        for (int n = 0; n < m; n++) {
                            if (paramBoolean1) {
                                arrayOfDouble.add(Double.valueOf(0.0));
                            } else {
                                arrayOfDouble.add(Double.valueOf(d));
                            }
                        }
                        break;
                    }
                }
                while (i1 < i);
            }
        }

        return arrayOfDouble;
    }

    /**
     * Aligns period items with rows the same way as getTickValues, filling unmatched rows with the
     * last seen value, which starts as Double.MIN_VALUE (the missing-value marker used by
     * drawLines).
     */
    protected ArrayList<Double> getSeriesValues(int paramInt) {
        ArrayList<IndexedItem> timedRecords = this.periodData.getItems(paramInt);
        ArrayList<Double> arrayOfDouble = new ArrayList<>();

        if (timedRecords != null) {
            int i = this.symbolData.getCount();
            int j = timedRecords.size();

            if ((i > 0) && (j > 0)) {
                int i1 = 0;
                int i2 = 0;

                double d = Double.MIN_VALUE;
                do {
                    int i3 = (int) this.symbolData.getNumericValue(i1, 32);
                    int i4 = timedRecords.get(i2).index;

                    // For item 458 the index is moved one step in its second digit pair; a result
                    // above 12 adds 8800 to roll into the next group.
                    if (paramInt == 458) {
                        i4 += 100;

                        if (i4 / 100 % 100 > 12) {
                            i4 += 8800;
                        }
                    }

                    if (i3 == i4) {
                        d = timedRecords.get(i2).item.value;
                        arrayOfDouble.add(Double.valueOf(d));

                        i1++;
                        i2++;
                    } else if (i3 > i4) {
                        // Records that fall before the current row still update the carried value,
                        // so later fills use the latest one.
                        if (d != timedRecords.get(i2).item.value) {
                            d = timedRecords.get(i2).item.value;
                        }
                        i2++;
                    } else {
                        i1++;
                        arrayOfDouble.add(Double.valueOf(d));
                    }

                    if (i2 >= j) {
                        int k = i - arrayOfDouble.size();
                        for (int i5 = 0; i5 < k; i5++) {
                            arrayOfDouble.add(Double.valueOf(d));
                        }
                        break;
                    }
                }
                while (i1 < i);
            }
        }

        return arrayOfDouble;
    }

}
