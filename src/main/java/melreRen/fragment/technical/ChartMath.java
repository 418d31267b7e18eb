/*
 * Static helpers for the technical indicator charts: averages, maxima and minima over an inclusive
 * index range start..end of a QuoteSeries field or a ValueSeries, sums of falls and rises between
 * consecutive close prices, and linear mapping between data values and pixel positions. Each range
 * helper checks the range against the series size before reading and returns a fallback value
 * instead: 0 for averages and sums, -1 for max and min. The adjust flag picks getNumericRate
 * instead of getNumericValue for quote readings. The indicator charts use maxOf and minOf to
 * derive their bounds and interpolateX to place a value between them.
 */
package melreRen.fragment.technical;

import com.midero.aBkManager.symbol.QuoteSeries;

public class ChartMath {
    /**
     * Averages the field quoteType over start..end inclusive. Example: values 10, 12 and 14 at
     * indexes 2..4 sum to 36, which divided by 3 gives 12.
     */
    static public double averageOf(int quoteType,QuoteSeries quote,int start,int end,boolean adjust){
        double result =0;
        // A null quote, an index past the last point or a reversed range returns 0, so callers get
        // 0 for unusable input.
        if(quote==null||start>=quote.getCount()||end>=quote.getCount()||start>end) return result;
        if(adjust) {
            for (int i = start; i <= end; ++i) result += quote.getNumericRate(i, quoteType);
        }
        else
            for (int i = start; i <= end; ++i) result += quote.getNumericValue(i, quoteType);
        // Both ends are counted, so start == end divides by 1 and returns that single value.
        return result/(end - start +1);
    }

    /**
     * Same average over a ValueSeries.
     */
    static public double averageOf(ValueSeries series,int start,int end){
        double result =0;
        if(series==null || start >= series.size() || end >= series.size() || start > end ) return result;
        // Negative indexes also return 0 here instead of reaching series.get.
        if(start < 0 || end < 0) return result;
        // Seeding with the first element and looping from start+1 gives the same sum as adding
        // every element.
        result = series.get(start);
        for(int i= start+1;i<=end;++i) result+=series.get(i);
        return result/(end - start +1);
    }

    /**
     * Largest value in start..end inclusive; a null series or an invalid range returns -1.
     */
    static public double maxOf(ValueSeries series,int start,int end){
        double maxValue = -1;
        if(series==null || start >= series.size() || end >= series.size() || start > end ) return maxValue;
        // Seeding with series.get(start) instead of keeping the -1 fallback lets an all-negative
        // range report its real maximum, e.g. -5, -3, -8 gives -3.
        maxValue = series.get(start);
        for(int i= start+1;i<=end;++i) {
            double v = series.get(i);
            if(v>maxValue)
                maxValue = v;
        }
        return maxValue;
    }

    /**
     * Smallest value in start..end inclusive; a null series or an invalid range returns -1.
     */
    static public double minOf(ValueSeries series,int start,int end){
        double minValue = -1;
        if(series==null || start >= series.size() || end >= series.size() || start > end ) return minValue;
        // Seeding with the first element means a range of values all above -1 still finds its true
        // minimum, e.g. 4, 2, 7 gives 2.
        minValue = series.get(start);
        for(int i= start+1;i<=end;++i) {
            double v = series.get(i);
            if(v<minValue)
                minValue = v;
        }
        return minValue;
    }

    // sums the falls of the close price (field 3) between consecutive points
    static public double sumDrops(QuoteSeries quote,int start,int end,boolean adjust){
        // Each step from i-1 to i that goes down adds its size and rises add nothing. Example:
        // closes 10, 8, 9, 6 over 1..3 add 2 and 3 for a total of 5.
        double result =0;
        int limit = quote.getCount();
        // An index past the last point or a reversed range returns 0.
        if(start >= limit || end >= limit || start > end) return result;
        if(adjust) {
            for(int i= start;i <= end;++i ) {
                // Index 0 has no previous point, so a range starting at 0 begins comparing at
                // index 1.
                if(i<1) continue;
                if(quote.getNumericRate(i, 3) < quote.getNumericRate(i-1, 3))
                    result += quote.getNumericRate(i-1, 3) - quote.getNumericRate(i, 3);
            }
        }
        else {
            for(int i= start;i <= end;++i) {
                if(i<1) continue;
                if(quote.getNumericValue(i, 3) < quote.getNumericValue(i-1, 3))
                    result += quote.getNumericValue(i-1, 3) - quote.getNumericValue(i, 3);
            }
        }
        return result;
    }

    /**
     * Same scan as the ValueSeries maxOf, reading the field quoteType through getNumericRate when
     * adjust is set and getNumericValue otherwise.
     */
    static public double maxOf(int quoteType,QuoteSeries quote,int start,int end,boolean adjust){
        double maxValue =-1;
        if(quote==null||start>=quote.getCount()||end>=quote.getCount()||start>end) return maxValue;
        if(adjust) {
            maxValue = quote.getNumericRate(start, quoteType);
            for (int i = start+1; i <= end; ++i){
                double v = quote.getNumericRate(i, quoteType);
                if(v>maxValue) maxValue =v;
            }
        }
        else {
            maxValue = quote.getNumericValue(start, quoteType);
            for (int i = start+1; i <= end; ++i){
                double v = quote.getNumericValue(i, quoteType);
                if(v>maxValue) maxValue =v;
            }
        }

        return maxValue;
    }

    /**
     * Integer version of maxOf over values[start..end]; a null array or an invalid range returns
     * -1.
     */
    static public int maxOfInts(final int[] values, int start, int end){
        int maxValue = -1;
        if(values == null || start >= values.length || end >= values.length || start > end) return maxValue;
        maxValue = values[start];
        for(int i=start+1;i<=end;++i){
            if(values[i]>maxValue) maxValue = values[i];
        }
        return maxValue;
    }

    /**
     * Same scan as the ValueSeries minOf, reading the field quoteType through getNumericRate or
     * getNumericValue depending on adjust.
     */
    static public double minOf(int quoteType,QuoteSeries quote,int start,int end,boolean adjust) {
        double minValue =-1;
        if(quote==null||start>=quote.getCount()||end>=quote.getCount()||start>end) return minValue;
        if (adjust) {
            minValue = quote.getNumericRate(start, quoteType);
            for (int i = start + 1; i <= end; ++i) {
                double v = quote.getNumericRate(i, quoteType);
                if (v < minValue) minValue = v;
            }
        } else {
            minValue = quote.getNumericValue(start, quoteType);
            for (int i = start + 1; i <= end; ++i) {
                double v = quote.getNumericValue(i, quoteType);
                if (v < minValue) minValue = v;
            }
        }
        return minValue;
    }

    /**
     * Maps dataValue linearly from the data range dataTop..dataBottom onto the pixel range
     * intervalTop..intervalBottom; the charts pass their upper bound as dataTop so larger values
     * land nearer the top. Example: pixels 0..100, data 10..-10, value 5 gives 0 +
     * (5-10)*(100/-20) = 25.
     */
    static public int interpolateX(int intervalTop, int intervalBottom,double dataTop,double dataBottom, double dataValue){
        // A flat data range would divide by zero, so the bottom pixel is returned instead.
        if(dataTop==dataBottom) return intervalBottom;
        double intervalRange = (intervalBottom  - intervalTop)/(dataBottom - dataTop);
        // The cast truncates toward zero instead of rounding.
        return (int) (intervalTop + (dataValue-dataTop)*intervalRange);
    }

    /**
     * Inverse of interpolateX: turns a pixel index back into a data value. Example: pixels 0..100,
     * data 10..-10, index 25 gives 10 + 25*(-20/100) = 5.
     */
    static public double interpolateY(int intervalTop, int intervalBottom,double dataTop,double dataBottom, int index){
        // A flat data range returns 0, not dataTop.
        if(dataTop==dataBottom) return 0;
        double intervalRange = (dataBottom  - dataTop)/(intervalBottom - intervalTop);
        return dataTop + (index-intervalTop)*intervalRange;
    }

    // sums the rises of the close price (field 3) between consecutive points
    static public double sumRises(QuoteSeries quote,int start,int end,boolean adjust){

        // Mirror of sumDrops: each upward step adds its size. Example: closes 10, 8, 9, 12 over
        // 1..3 add 1 and 3 for a total of 4.
        double result =0;
        int limit = quote.getCount();
        if(start >= limit || end >= limit || start > end) return result;

        if(adjust) {
            for(int i= start;i <= end;++i ) {
                // Index 0 is skipped because it has no previous close to compare with.
                if(i<1) continue;
                if(quote.getNumericRate(i, 3) > quote.getNumericRate(i-1, 3))
                    result += quote.getNumericRate(i, 3) - quote.getNumericRate(i-1, 3);
            }
        }
        else {
            for(int i= start;i <= end;++i) {
                if(i<1) continue;
                if(quote.getNumericValue(i, 3) > quote.getNumericValue(i-1, 3))
                    result += quote.getNumericValue(i, 3) - quote.getNumericValue(i-1, 3);
            }
        }
        return result;

    }
}
