/*
 * Tests push handling and the push message screens. receive builds FCMMessagingService and enables
 * the PushManager instance. It sets a callback that collects NotifyItems, then feeds in a
 * RemoteMessage with alert, ext and badge data. The other tests parse JSON answers with
 * PushMessageParser or MessagesParser and hand the results to AlertDailyMsgActivity. They then
 * find the tab fragments inside its fragments' child managers and read the list rows. tearDown
 * clears the callback and disables the manager after each test.
 */
package com.midero.wellaBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

import app.messages.MessagesParser;
import app.push.PushMessage;
import app.push.PushMessageParser;
import message.MessageData;
import melreRen.fragment.Alert.AlertBulletin.AlertBulletinListFragment;
import melreRen.ui.component.NotifyItem;
import host.AppHost;
import wellaBex.activity.Alert.AlertDailyMsg.AlertDailyMsgActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A push as FCMMessagingService takes it: its data is read into a NotifyItem, which goes to the
 * running app's notify callback. The push message list: the service's bulletin list read by
 * PushMessageParser onto the bulletin tab, and the paging of the robot's messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PushMessageTest {
    /**
     * Items the notify callback received; receive expects exactly one per push.
     */
    private final List<NotifyItem> delivered = new ArrayList<>();

    /**
     * The alert's first line becomes the title and the rest the content: "Lin\nHello there" gives
     * "Lin" and "Hello there".
     */
    private NotifyItem receive(String alert, String ext) {
        FCMMessagingService service = Robolectric.setupService(FCMMessagingService.class);
        PushManager manager = PushManager.getInstance(service);
        // Enabled here and disabled again in tearDown.
        manager.setEnabled(true);
        // The callback gets a Bundle and the item; only the item is kept.
        manager.setNotifyCallback((Bundle bundle, NotifyItem item) -> delivered.add(item));
        service.onMessageReceived(new RemoteMessage.Builder("app")
                .addData("alert", alert).addData("ext", ext).addData("badge", "3").build());
        assertEquals(1, delivered.size());
        return delivered.get(0);
    }

    @After
    public void tearDown() {
        // Clears the callback so later tests do not add to a list from this test.
        PushManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).setNotifyCallback(null);
        PushManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).setEnabled(false);
    }

    @Test
    public void chatPushBecomesTypeTenWithTitleAndText() {
        // The sender quotes the nested UD object as it is; the service takes the quotes off.
        NotifyItem item = receive("Lin\nHello there", "{\"GT\":\"0\",\"ID\":\"buddy-7\",\"MI\":\"42\",\"UD\":\"{\"cmd\":\"100\"}\"}");

        // An ext with GT "0" and UD cmd "100" yields type 10, and its ID becomes the item's ID.
        assertEquals(10, item.m_nNotifyType);
        assertEquals("Lin", item.m_strTitle);
        assertEquals("Hello there", item.m_strContent);
        assertEquals("buddy-7", item.getID());
    }

    @Test
    public void priceAlertPushIsTypeSeven() {
        // Here UD is a JSON object rather than a quoted string; ID "_robot_stock" with cmd "1000"
        // yields type 7.
        NotifyItem item = receive("2330 TSMC\nprice above 600", "{\"ID\":\"_robot_stock\",\"UD\":{\"cmd\":\"1000\",\"ServiceId\":1,\"SymbolId\":\"2330\",\"count\":2}}");

        assertEquals(7, item.m_nNotifyType);
        assertEquals("2330 TSMC", item.m_strTitle);
        assertEquals("price above 600", item.m_strContent);
    }

    @Test
    public void aBulletinListFillsTheBulletinTab() throws Exception {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        AppHost.bindQuoteService();
        AlertDailyMsgActivity activity = Robolectric.buildActivity(AlertDailyMsgActivity.class).setup().get();
        // Running the looper lets the activity attach its tabs before results arrive.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        // As DeviceGetMsgList answers: oldest first; the second bulletin carries no ExtraData.
        PushMessage list = PushMessageParser.parse(new JSONObject("{\"errCode\":\"\",\"Chats\":["
                + "{\"MessageID\":\"501\",\"Title\":\"Trading hours\",\"DataTime\":\"2024/01/04 17:00:00\","
                + "\"ExtraData\":\"{\\\"cmd\\\":\\\"201\\\"}\"},"
                + "{\"MessageID\":\"503\",\"Title\":\"New alerts\",\"DataTime\":\"2024/01/05 12:00:00\"}]}"), context, "-1", 0);
        // The parser reverses the answer: the newest, 503, comes first and has no cmd, while the
        // older one's ExtraData string is parsed to cmd "201".
        assertEquals("503", list.chats.get(0).messageId);
        assertNull(list.chats.get(0).cmd);
        assertEquals("201", list.chats.get(1).cmd);
        // PushManager toasts the server-error text for an error answer only
        org.junit.Assert.assertFalse(list.isShowMessage());
        org.junit.Assert.assertTrue(PushMessageParser.parse(new JSONObject("{\"errCode\":\"9\"}"), context, "-1", 0).isShowMessage());

        // Tabs live in the child managers of the activity's fragments, so both levels are
        // searched.
        activity.onGroupResult(list);
        AlertBulletinListFragment tab = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            for (Fragment page : f.getChildFragmentManager().getFragments())
                if (page instanceof AlertBulletinListFragment) tab = (AlertBulletinListFragment) page;
        ListView rows = tab.getView().findViewById(com.midero.wellaBex.R.id.list_view);
        // Header and footer rows are subtracted to count only the two bulletins.
        assertEquals(2, rows.getAdapter().getCount() - rows.getFooterViewsCount() - rows.getHeaderViewsCount());
        // The first data row sits after the headers and shows the newest bulletin.
        TextView newest = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows)
                .findViewById(com.midero.wellaBex.R.id.item_bulletin_content);
        assertEquals("New alerts", newest.getText().toString());
    }

    @Test
    public void aBulletinWithoutATimeShowsADash() throws Exception {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        AppHost.bindQuoteService();
        AlertDailyMsgActivity activity = Robolectric.buildActivity(AlertDailyMsgActivity.class).setup().get();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        // This bulletin has no DataTime.
        activity.onGroupResult(PushMessageParser.parse(new JSONObject("{\"errCode\":\"\",\"Chats\":["
                + "{\"MessageID\":\"504\",\"Title\":\"Holiday notice\"}]}"), context, "-1", 0));
        AlertBulletinListFragment tab = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            for (Fragment page : f.getChildFragmentManager().getFragments())
                if (page instanceof AlertBulletinListFragment) tab = (AlertBulletinListFragment) page;
        ListView rows = tab.getView().findViewById(com.midero.wellaBex.R.id.list_view);
        android.view.View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        // A missing time is shown as "-".
        assertEquals("-", ((TextView) row.findViewById(com.midero.wellaBex.R.id.item_bulletin_time)).getText().toString());
        assertEquals("Holiday notice", ((TextView) row.findViewById(com.midero.wellaBex.R.id.item_bulletin_content)).getText().toString());
    }

    @Test
    public void aFailedRefreshKeepsThePersonalMessages() throws Exception {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        AppHost.bindQuoteService();
        AlertDailyMsgActivity activity = Robolectric.buildActivity(AlertDailyMsgActivity.class).setup().get();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        // GetBroadcastList answers with all of the user's messages
        activity.onGroupInfoResult(PushMessageParser.parse(new JSONObject("{\"errCode\":\"\",\"Chats\":["
                + "{\"ChatID\":\"31\",\"Title\":\"Welcome\"},{\"ChatID\":\"32\",\"Title\":\"2330 above 600\"}]}"), context, "0", -1));
        // a pull to refresh whose request fails (no answer from the push service)
        activity.onGroupInfoResult(PushMessageParser.createDefault(context, "0", 0));
        // The default result from createDefault stands for the failed refresh.
        melreRen.fragment.Alert.AlertPersonalMessage.AlertPersonalMessageListFragment tab = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            for (Fragment page : f.getChildFragmentManager().getFragments())
                if (page instanceof melreRen.fragment.Alert.AlertPersonalMessage.AlertPersonalMessageListFragment)
                    tab = (melreRen.fragment.Alert.AlertPersonalMessage.AlertPersonalMessageListFragment) page;
        ListView rows = tab.getView().findViewById(com.midero.wellaBex.R.id.list_view);
        // Both messages from the first answer are still listed after the failed refresh.
        assertEquals(2, rows.getAdapter().getCount() - rows.getFooterViewsCount() - rows.getHeaderViewsCount());
    }

    @Test
    public void theRobotsMessagesPageOnOnlyAfterAFullPage() throws Exception {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        String chat = "{\"ChatID\":\"701\",\"Title\":\"2330 above 600\",\"ExtraData\":\"{\\\"cmd\\\":\\\"1000\\\"}\"}";
        // One chat is less than a full page, so there is no next page.
        MessageData page = MessagesParser.parse(new JSONObject("{\"errCode\":\"\",\"ChatID\":\"701\",\"Chats\":[" + chat + "]}"), context, "0");
        assertEquals(1, page.getPrimaryMessages().size());
        assertFalse(page.hasMore());

        StringBuilder full = new StringBuilder();
        // A thousand chats make a full page; hasMore turns true, and the next token is the
        // answer's ChatID "1700".
        for (int i = 0; i < 1000; i++) full.append(i == 0 ? "" : ",").append(chat);
        page = MessagesParser.parse(new JSONObject("{\"errCode\":\"\",\"ChatID\":\"1700\",\"Chats\":[" + full + "]}"), context, "0");
        assertTrue(page.hasMore());
        assertEquals("1700", page.getNextToken());

        // An error answer is flagged as one and keeps the token passed in, "0".
        page = MessagesParser.parse(new JSONObject("{\"errCode\":\"0002\",\"errMsg\":\"busy\"}"), context, "0");
        assertTrue(page.hasError());
        assertEquals("0", page.getNextToken());
    }

    @Test
    public void aLaterPageOfTheRobotsMessagesJoinsTheFirst() throws Exception {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        AppHost.bindQuoteService();
        AlertDailyMsgActivity activity = Robolectric.buildActivity(AlertDailyMsgActivity.class).setup().get();
        String chat = "{\"ChatID\":\"701\",\"Title\":\"2330 above 600\",\"ExtraData\":\"{\\\"cmd\\\":\\\"1000\\\"}\"}";
        StringBuilder full = new StringBuilder();
        for (int i = 0; i < 1000; i++) full.append(i == 0 ? "" : ",").append(chat);
        // The first full page, then a later page fetched with token "1700"; 1000 + 1 items show
        // the second page is appended.
        activity.onNotification(MessagesParser.parse(new JSONObject("{\"errCode\":\"\",\"ChatID\":\"1700\",\"Chats\":[" + full + "]}"), context, "0"));
        activity.onNotification(MessagesParser.parse(new JSONObject("{\"errCode\":\"\",\"ChatID\":\"1700\",\"Chats\":[" + chat + "]}"), context, "1700"));
        assertEquals(1001, activity.getMessageData().getItems().size());
    }

    @Test
    public void onlyAGuestIsAskedToLogInForTheRobotsMessages() {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        AppHost.bindQuoteService();
        AlertDailyMsgActivity activity = Robolectric.buildActivity(AlertDailyMsgActivity.class).setup().get();
        ((androidx.viewpager.widget.ViewPager) activity.findViewById(com.midero.wellaBex.R.id.alertViewPager)).setCurrentItem(2);
        // the guest first: a member's check asks the push service for the messages, whose answer (or
        // failure) may come at any time and fills the group, after which the login is not checked again
        app.AppSettings.getInstance2(context).setIsLogin(false);
        activity.getMessageData();   // no message group yet: the login is checked
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The latest dialog is the login prompt for the guest.
        android.app.Dialog asked = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(asked.isShowing());
        asked.dismiss();

        app.AppSettings.getInstance2(context).setIsLogin(true);
        activity.getMessageData();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // For a member the latest dialog is still the dismissed prompt, so no new one was shown.
        assertSame(asked, org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }
}
