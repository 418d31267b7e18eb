// Stand-in for MPAndroidChart's interfaces.datasets.ILineDataSet (MPAndroidChart is served by no registry reachable here); the app only names the type.
package com.github.mikephil.charting.interfaces.datasets;

/** A line chart's data set (the app draws no MPAndroidChart line chart). */
public interface ILineDataSet {
}
