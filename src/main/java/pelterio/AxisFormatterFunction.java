/*
 * Callback that computes a float for a line data set from its chart's data provider.
 */
package pelterio;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;

public interface AxisFormatterFunction {
    float format(ILineDataSet dataSet, LineDataProvider provider);
}
