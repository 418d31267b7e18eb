// Stand-in for MPAndroidChart's data.PieData (MPAndroidChart is served by no registry reachable here).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** The data of a pie chart: one data set, and how its values are written. */
public class PieData {
    private PieDataSet dataSet;
    private boolean drawValues = true;
    private ValueFormatter valueFormatter;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    public int getEntryCount() {
        return dataSet == null ? 0 : dataSet.getEntryCount();
    }

    public float getYValueSum() {
        return dataSet == null ? 0f : dataSet.getYValueSum();
    }

    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setValueTextSize(float size) {
        if (dataSet != null) {
            dataSet.setValueTextSize(size);
        }
    }

    public void setValueFormatter(ValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
