/*
 * Holds one headline's time and title strings for the news ticker.
 */
package melreRen.ui.component.NewsTicker;

public class NewsTickerItem {
    public String time = "";
    public String title = "";

    NewsTickerItem(String time, String title) {
        this.time = time;
        this.title = title;
    }
}
