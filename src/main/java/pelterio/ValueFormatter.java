/*
 * Base class for chart value formatters: each entry-specific method picks one number from its
 * entry and passes it to formatValue, so a subclass only has to implement formatValue. Subclasses
 * can still override single hooks, as PercentValueFormatter does for pie entries.
 */
package pelterio;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.BubbleEntry;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.data.RadarEntry;

/**
 * 資料格式化器
 */
public abstract class ValueFormatter {

    public abstract String formatValue(float value);

    public String formatAxisValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
        return formatValue(value);
    }

    public String formatEntry(Entry entry) {
        return formatValue(entry.getY());
    }

    public String formatBarEntry(BarEntry entry) {
        return formatValue(entry.getY());
    }

    public String formatBarValue(float value, BarEntry entry) {
        return formatValue(value);
    }

    /**
     * Bubbles are formatted by their size, not their Y value.
     */
    public String formatBubbleEntry(BubbleEntry entry) {
        return formatValue(entry.getSize());
    }

    /**
     * Candles are formatted by their high value only.
     */
    public String formatCandleEntry(CandleEntry entry) {
        return formatValue(entry.getHigh());
    }

    public String formatRadarEntry(RadarEntry entry) {
        return formatValue(entry.getY());
    }

    public String formatPieEntry(float value, PieEntry pieEntry) {
        return formatValue(value);
    }
}
