/*
 * Walks from the chart screen to an indicator's parameter page, building each screen with
 * Robolectric from the intent the previous one started. It then taps the first parameter's plus
 * and reads the saved value back from the ProfileStore singleton. next idles the main looper so a
 * click's startActivity has happened before its intent is taken. shownList finds the list to tap
 * without knowing its id, and the static store is reset first so state left by earlier tests has
 * no effect.
 */
package wellaBex.activity.MBkTa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.midero.wellaBex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.chart2.ProfileStore;
import host.AppHost;
import melreRen.fragment.MBkTa.IndicatorConfig;
import wellaBex.activity.MBkTa.MBkTaSetting.MBkTaSettingIndexActivity;
import wellaBex.activity.MBkTa.MBkTaSetting.MBkTaSettingIndexTypeActivity;
import wellaBex.activity.MBkTa.MBkTaSetting.MBkTaSettingParamActivity;
import melreRen.fragment.MBkTa.MBkTaSetting.MBkTaSettingData.MBkTaSettingDataKeyRecorder;
import melreRen.object.symbolGroupFile.SymbolGroup;
import melreRen.object.symbolGroupFile.SymbolGroupItem;

/**
 * The chart's indicator settings as a user reaches them: the chart's settings button, the profile
 * (the only one: its indicator list opens at once with the profile's key), the main chart's BBAND,
 * its period's plus: the profile keeps the new period.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IndicatorSettingsPathTest {

    /**
     * getNextStartedActivity consumes the intent it returns, so each call yields the next started
     * activity, or null when none is left.
     */
    private static Intent next(Activity from) {
        ShadowLooper.idleMainLooper();
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Searches depth first and returns the first visible ListView; isShown skips lists inside
     * hidden containers.
     */
    private static ListView shownList(View v) {
        if (v instanceof ListView && v.isShown())
            return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = shownList(((ViewGroup) v).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void periodRaisedOnTheSettingsPageIsKeptInTheProfile() {
        Context context = RuntimeEnvironment.getApplication();
        AppHost.bindQuoteService();
        ProfileStore.getInstance().deleteObservers();   // a static store: earlier tests' charts leave their observers
        ProfileStore.getInstance().setReady(false);   // and the chart loads the profile afresh
        // A one-symbol group with no item limit, opened at index 0.
        SymbolGroup group = new SymbolGroup(0, "自選1", SymbolGroup.NO_LIMIT_ITEM_SIZE);
        group.uiAddSymbolGroupItemToLast(new SymbolGroupItem((byte) 16, "6214", "精誠"));
        Activity chart = Robolectric.buildActivity(MBkTaActivity.class, new Intent(context, MBkTaActivity.class)
                .putExtra("SymbolGroup", group).putExtra("SymbolGroupIdx", 0)).setup().get();
        // The settings button starts the indicator-type page, and next(chart) returns that intent.
        chart.findViewById(R.id.btn_ta_idct).performClick();

        Activity type = Robolectric.buildActivity(MBkTaSettingIndexTypeActivity.class, next(chart)).setup().get();
        Activity index = Robolectric.buildActivity(MBkTaSettingIndexActivity.class, next(type)).setup().get();
        ListView indicators = shownList(index.getWindow().getDecorView());
        // performItemClick takes the child view, position and id; child 1 is position 1 only
        // because the list has not scrolled.
        indicators.performItemClick(indicators.getChildAt(1), 1, 1);   // BBAND, the main chart's second
        Intent toParam = next(index);
        // BarTitle confirms the tap reached BBAND before its parameter page is built.
        assertEquals("BBAND", toParam.getStringExtra("BarTitle"));

        Activity param = Robolectric.buildActivity(MBkTaSettingParamActivity.class, toParam).setup().get();
        ShadowLooper.idleMainLooper();
        // Row 0 holds BBAND's period, and its starting value of 20 is checked before the plus is
        // tapped.
        View row = ((ListView) param.findViewById(R.id.paramList)).getChildAt(0);
        EditText period = row.findViewById(R.id.itemValue);
        assertEquals("20", period.getText().toString());
        row.findViewById(R.id.itemPlus).performClick();
        assertEquals("21", period.getText().toString());
        // The key recorder carried in the intent picks the profile panel that holds BBAND. The
        // first item of buildSettingItems(2) gives the style key the period is stored under.
        MBkTaSettingDataKeyRecorder key = toParam.getParcelableExtra("BUNDLE_KEY_OBJ_MBkTaSettingDataKeyRecorder");
        // The value is read from the store rather than the field, so it proves the plus click
        // saved 21 at once, without leaving the page.
        assertEquals(Integer.valueOf(21), ProfileStore.getInstance().getPanel(key)
                .getStyle(IndicatorConfig.buildSettingItems(2).get(0).key).getValue());
    }
}
