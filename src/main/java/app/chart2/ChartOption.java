/*
 * Holds one chart choice: visibility, period and width, fixed at construction, plus a public
 * selected flag that callers can change freely.
 */
package app.chart2;

public class ChartOption {
    public boolean selected = false;
    private int period, width;
    private boolean visible;

    public ChartOption(boolean visible, int period, int width) {
        this.period = period;
        this.width = width;
        this.visible = visible;
    }

    public boolean isVisible() { return this.visible; }
    public int getPeriod() { return this.period; }
    public int getWidth() { return this.width; }
}
