/*
 * Mutable settings row for one chart line. value stays text while its default and bounds are ints,
 * so callers convert it before comparing.
 */
package app.ta.chart;

/**
 * One line of a technical chart as the settings show it: its parameter value (text) with default
 * and allowed range, title, whether it is shown (null: the line has no switch) and colour (null:
 * none).
 */
public class ChartLine {
    public String value = "";
    public int defaultValue = 0;
    public int minValue = 0;
    public int maxValue = 0;
    public String title = "";
    public Boolean checked = null;
    public Integer color = null;

    public String getTitle() {
        return title;
    }
}
