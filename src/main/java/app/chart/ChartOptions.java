/*
 * Holds the selected chart type and period as one shared instance; each setter always calls
 * notifyObservers, which under Observable reaches observers only when the value actually changed.
 */
package app.chart;

import java.util.Observable;

public class ChartOptions extends Observable {
	public int chartType = 0;
	public int periodType = 0;

	private static final ChartOptions instance = new ChartOptions();

	public ChartOptions() {
	}

	public static ChartOptions getInstance() {
		return instance;
	}

	public void setChartType(int type) {
		if (this.chartType != type) {
			this.chartType = type;
			this.setChanged();
		}
		notifyObservers();
	}

	public void setPeriodType(int type) {
		if (this.periodType != type) {
			this.periodType = type;
			this.setChanged();
		}
		notifyObservers();
	}
}
