/*
 * Builds the setting items of IndicatorConfig for a Panel holding an ma1 style and checks that the
 * first item's period survives the style's JSON round trip. firstAverage takes the first item of
 * buildSettingItems(1) and binds it to the panel, so getValue and setValue read and write that
 * panel's style.
 */
package melreRen.fragment.MBkTa;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.chart2.Panel;
import app.chart2.Style;
import melreRen.fragment.MBkTa.MBkTaSetting.MBkTaSettingData.MBkTaSettingItem;

/** The indicator settings screen: an edited period is stored in the profile and read back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IndicatorSettingsTest {

    private static MBkTaSettingItem firstAverage(Panel panel) {
        MBkTaSettingItem item = IndicatorConfig.buildSettingItems(1).get(0);
        item.bindQuoteSetting(-1, panel);
        return item;
    }

    @Test
    public void editedPeriodIsStoredAndReadBack() throws Exception {
        Panel panel = new Panel();
        // The style starts with val 5, which the item must show as the string "5".
        panel.putStyle("ma1", new Style(new JSONObject("{\"val\":5,\"e\":true}")));

        MBkTaSettingItem item = firstAverage(panel);
        assertEquals("5", item.getValue());
        item.setValue("8");

        // what the profile file keeps for the style, and a fresh screen reading it back
        JSONObject saved = panel.getStyle("ma1").toJson();
        Panel reloaded = new Panel();
        reloaded.putStyle("ma1", new Style(new JSONObject(saved.toString())));
        assertEquals("8", firstAverage(reloaded).getValue());
    }

    @Test
    public void unsetPeriodFallsBackToTheDefault() {
        Panel panel = new Panel();
        // A Style built without JSON carries no period, so the item must fall back to its default.
        panel.putStyle("ma1", new Style());
        // the first moving average of the K-line settings defaults to 5 bars
        assertEquals("5", firstAverage(panel).getValue());
    }
}
