// Stand-in for MPAndroidChart's components.AxisBase (MPAndroidChart is served by no registry reachable here); the app only names the type.
package com.github.mikephil.charting.components;

/** The base of a chart's axes (the pie chart has none). */
public abstract class AxisBase extends ComponentBase {
}
