/*
 * Public mutable int fields holding chart colours, some as literal ints and some as resource ids.
 * The value -1 means not set, which isSet tests.
 */
package chart.data;

import com.midero.wellaBex.R;

public class ChartColors {
    public int backgroundColor = -3947581;
    public int borderColor = -3947581;
    public int axisColor = -3947581;
    public int upColor = R.color.UP_COLOR;
    public int downColor = R.drawable.DOWN_COLOR;
    public int labelColor = -1;
    public int selectedColor = -1;
    public int crossLineColor = -13449729;
    public int textColor = -1;
    public int volumeColor = R.color.VOLUME_COLOR;
    public int fillColor = -1;
    public int highlightColor = -10234881;
    public int gridLineColor = -1118482;
    public int tickColor = -1118482;
    public int hiddenColor = -1;

    /**
     * Because opaque white is also -1 as an ARGB int, a field holding opaque white reads as unset.
     */
    public static boolean isSet(int color) {
        return color != -1;
    }
}
