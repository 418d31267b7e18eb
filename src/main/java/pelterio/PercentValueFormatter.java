package pelterio;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;

import java.text.DecimalFormat;

/**
 * 資料格式化器，包含固定百分比文字
 */
public class PercentValueFormatter extends ValueFormatter {

    public DecimalFormat format;

    private PieChart pieChart;

    public PercentValueFormatter() {
        super();
        // Always one decimal place with grouping, so 1234.56 becomes "1,234.6".
        format = new DecimalFormat("###,###,##0.0");
    }

    public PercentValueFormatter(PieChart pieChart) {
        this();
        this.pieChart = pieChart;
    }

    @Override
    public String formatValue(float value) {
        return format.format(value) + " %";
    }

    @Override
    public String formatPieEntry(float value, PieEntry pieEntry) {
        // The " %" suffix is added only when a chart is set and shows percent values. Otherwise
        // the bare number is returned.
        if (pieChart != null && pieChart.isUsePercentValuesEnabled()) {
            return formatValue(value);
        } else {
            return format.format(value);
        }
    }
}
