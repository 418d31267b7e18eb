/*
 * Plain mutable holder of chart drawing defaults: precision, grid, line style and width.
 */
package app.chart;

public class ChartSettings {
	public int precision = 3;
	public boolean showGrid = false;
	public int lineStyle = 1;
	public int lineWidth = 2;
}
