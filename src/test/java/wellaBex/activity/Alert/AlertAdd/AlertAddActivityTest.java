package wellaBex.activity.Alert.AlertAdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.midero.wellaBex.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.AppSettings;
import app.alert.AlertCondition;
import app.alert.AlertConditionGroup;
import app.alert.AlertRepository;
import app.messages.MessagesParser;
import message.MessageItem;
import org.json.JSONObject;
import melreRen.fragment.Alert.alertAdd.AlertAddPriceFragment;
import host.AppHost;

/** Price/volume alerts: what alert.data keeps when read back, and what the price tab stores or refuses. */
@RunWith(RobolectricTestRunner.class)
public class AlertAddActivityTest {

    private Context app;
    private AlertRepository store;
    private ActivityController<AlertAddActivity> screen;

    @Before
    public void setUp() {
        AppHost.bindQuoteService();
        app = RuntimeEnvironment.getApplication();
        store = AppSettings.getInstance2(app).getQuoteServer();
        store.saveConditions(new ArrayList<AlertCondition>());
    }

    @After
    public void tearDown() {
        // The push manager's listeners are static: the screen leaves them (onPause) once the cloud
        // upload's answer, if any, has come.
        if (screen != null) {
            shadowOf(Looper.getMainLooper()).idle();
            screen.pause().stop().destroy();
        }
    }

    private static AlertCondition alert(String symbolId, String items, int operator, double number) {
        return new AlertCondition((byte) 16, symbolId, "name " + symbolId, items, operator, number);
    }

    private AlertAddPriceFragment openPriceTab(String symbolId) {
        Intent intent = new Intent(app, AlertAddActivity.class).putExtra("ServiceID", (byte) 16)
                .putExtra("SymbolID", symbolId).putExtra("SymbolName", "name " + symbolId);
        screen = Robolectric.buildActivity(AlertAddActivity.class, intent).setup();
        AlertAddActivity activity = screen.get();
        // The quote service's hand-over: the screen loads the stored group, the tab fills in from it.
        activity.onDataChanged();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof AlertAddPriceFragment) {
                f.getView();
                ((AlertAddPriceFragment) f).onConnected();
                return (AlertAddPriceFragment) f;
            }
        }
        throw new AssertionError("price tab not shown");
    }

    @Test
    public void storedAlertsAreReadBackUnderTheGroupRules() {
        ArrayList<AlertCondition> list = new ArrayList<>();
        list.add(alert("2330", "PRICE", 1, 600));
        list.add(alert("2330", "PRICE", 1, 650));        // same symbol, item and operator: a duplicate
        list.add(alert("2330", "UPDOWNPRICE", 2, 3));    // a fall kept as a positive number
        list.add(new AlertCondition((byte) 1, "CL", "oil", "PRICE", 1, 80)); // a market alerts are not kept for
        assertTrue(store.saveConditions(list));

        AlertConditionGroup group = store.getConditionGroup();
        ArrayList<AlertCondition> read = group.getConditions();
        assertEquals(2, read.size());
        assertEquals("PRICE", read.get(0).getItems());
        assertEquals("600", read.get(0).formatNumber(2));
        assertEquals("UPDOWNPRICE", read.get(1).getItems());
        assertEquals("-3", read.get(1).formatSignedNumber(2));

        // The group holds at most 100 alerts: a 101st is not read back, and a full group takes no more.
        list = new ArrayList<>();
        for (int i = 0; i < 101; i++) {
            list.add(alert(String.valueOf(1000 + i), "PRICE", 1, i + 1));
        }
        store.saveConditions(list);
        group = store.getConditionGroup();
        assertEquals(100, group.getConditions().size());
        assertTrue(group.isFull());
        assertFalse(group.add(alert("9999", "UPLIMIT", 0, 0)));
        // A symbol's own alerts count as free slots, since saving replaces them.
        assertEquals(1, group.availableSlots((byte) 16, "1000"));
    }

    @Test
    public void aLegacyServiceIdIsReadBackAsItsStandardOne() {
        ArrayList<AlertCondition> list = new ArrayList<>();
        // 0x82, the older code of the listed stocks' service 16.
        list.add(new AlertCondition((byte) 0x82, "2330", "name 2330", "PRICE", 1, 600));
        store.saveConditions(list);

        AlertConditionGroup group = store.getConditionGroup();
        assertEquals(1, group.findConditions((byte) 16, "2330").size());
    }

    @Test
    public void priceTabStoresWhatIsEntered() {
        ArrayList<AlertCondition> list = new ArrayList<>();
        list.add(alert("2330", "PRICE", 1, 600));
        list.add(alert("2317", "UPLIMIT", 0, 0));
        store.saveConditions(list);

        AlertAddPriceFragment price = openPriceTab("2330");
        EditText above = price.getView().findViewById(R.id.price_alert_input_price_above);
        // This screen gives no decimal places (-1), so the stored value shows in full.
        assertEquals("600.0", above.getText().toString());
        assertTrue(price.getView().findViewById(R.id.price_alert_icon_price_above).isSelected());

        // A fall of 1.5 is entered as a positive amount; a ratio ticked with no value is left out.
        price.getView().findViewById(R.id.price_alert_icon_updown_price_below).performClick();
        ((EditText) price.getView().findViewById(R.id.price_alert_input_updown_price_below)).setText("1.5");
        price.getView().findViewById(R.id.price_alert_icon_ratio_above).performClick();
        assertEquals(3, price.getSelectionCallback().getCount());
        ((AlertAddActivity) price.getActivity()).onBackPressed();

        AlertConditionGroup group = store.getConditionGroup();
        ArrayList<AlertCondition> mine = group.findConditions((byte) 16, "2330");
        assertEquals(2, mine.size());
        assertEquals("PRICE", mine.get(0).getItems());
        assertEquals(1, mine.get(0).getOperator());
        assertEquals("600", mine.get(0).formatNumber(2));
        assertEquals("UPDOWNPRICE", mine.get(1).getItems());
        assertEquals(2, mine.get(1).getOperator());
        assertEquals("-1.5", mine.get(1).formatSignedNumber(2));
        // Another symbol's alert stays as it was.
        assertEquals(1, group.findConditions((byte) 16, "2317").size());
    }

    @Test
    public void aFullStoreRefusesANewSelection() {
        ArrayList<AlertCondition> list = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            list.add(alert(String.valueOf(1000 + i), "PRICE", 1, i + 1));
        }
        store.saveConditions(list);

        AlertAddPriceFragment price = openPriceTab("2330");
        price.getView().findViewById(R.id.price_alert_uplimit).performClick();
        assertFalse(price.getView().findViewById(R.id.price_alert_uplimit).isSelected());
        assertEquals(0, price.getSelectionCallback().getCount());
        assertEquals("價量警示條件已達上限100組", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theRobotsAlertsOfTheSymbolAreItsMessages() throws Exception {
        AlertAddActivity activity = (AlertAddActivity) openPriceTab("2603").getActivity();
        // A GetMsg page as the push service answers it: an alert of 2603, one of 2330, a summary.
        activity.onNotification(MessagesParser.parse(new JSONObject("{\"errCode\":\"\",\"Chats\":["
                + "{\"ChatID\":\"813\",\"Title\":\"2603 above 200\",\"ExtraData\":\"{\\\"cmd\\\":\\\"1000\\\",\\\"ServiceId\\\":16,\\\"SymbolId\\\":\\\"2603\\\"}\"},"
                + "{\"ChatID\":\"814\",\"Title\":\"2330 above 600\",\"ExtraData\":\"{\\\"cmd\\\":\\\"1000\\\",\\\"ServiceId\\\":16,\\\"SymbolId\\\":\\\"2330\\\"}\"},"
                + "{\"ChatID\":\"815\",\"Title\":\"Market summary\",\"ExtraData\":\"{\\\"cmd\\\":\\\"2000\\\"}\"}]}"), app, "0"));
        ArrayList<MessageItem> mine = activity.getMessages("0");
        assertEquals(1, mine.size());
        assertEquals("2603 above 200", mine.get(0).getTitle());
    }
}
