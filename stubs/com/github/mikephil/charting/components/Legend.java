// Stand-in for MPAndroidChart's components.Legend (MPAndroidChart is served by no registry reachable here).
package com.github.mikephil.charting.components;

/** A chart's legend (the stand-in chart draws none, whether enabled or not). */
public class Legend extends ComponentBase {
}
