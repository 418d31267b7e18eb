package app.ta.chart;

/**
 * One line of a technical chart as the settings show it: its parameter value (text) with default
 * and allowed range, title, whether it is shown (null: no switch) and colour (null: none).
 */
public class ChartLine {
    public String value = "";
    public int defaultValue = 0;
    public int min = 0;
    public int max = 0;
    public String title = "";
    public Boolean visible = null;
    public Integer color = null;
}
