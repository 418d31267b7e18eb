// Stand-in for MPAndroidChart's interfaces.dataprovider.LineDataProvider (MPAndroidChart is served by no registry reachable here); the app only names the type.
package com.github.mikephil.charting.interfaces.dataprovider;

/** What a line chart offers its renderers (the app draws no MPAndroidChart line chart). */
public interface LineDataProvider {
}
