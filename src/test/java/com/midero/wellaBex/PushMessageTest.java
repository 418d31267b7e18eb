package com.midero.wellaBex;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

import melreRen.ui.component.NotifyItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A push as FCMMessagingService takes it: its data is read into a NotifyItem, which goes to the
 * running app's notify callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PushMessageTest {
    private final List<NotifyItem> delivered = new ArrayList<>();

    private NotifyItem receive(String alert, String ext) {
        FCMMessagingService service = Robolectric.setupService(FCMMessagingService.class);
        PushManager manager = PushManager.getInstance(service);
        manager.setEnabled(true);
        manager.setNotifyCallback((Bundle bundle, NotifyItem item) -> delivered.add(item));
        service.onMessageReceived(new RemoteMessage.Builder("app")
                .addData("alert", alert).addData("ext", ext).addData("badge", "3").build());
        assertEquals(1, delivered.size());
        return delivered.get(0);
    }

    @After
    public void tearDown() {
        PushManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).setNotifyCallback(null);
        PushManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).setEnabled(false);
    }

    @Test
    public void chatPushBecomesTypeTenWithTitleAndText() {
        // The sender quotes the nested UD object as it is; the service takes the quotes off.
        NotifyItem item = receive("Lin\nHello there", "{\"GT\":\"0\",\"ID\":\"buddy-7\",\"MI\":\"42\",\"UD\":\"{\"cmd\":\"100\"}\"}");

        assertEquals(10, item.m_nNotifyType);
        assertEquals("Lin", item.m_strTitle);
        assertEquals("Hello there", item.m_strContent);
        assertEquals("buddy-7", item.getID());
    }

    @Test
    public void priceAlertPushIsTypeSeven() {
        NotifyItem item = receive("2330 TSMC\nprice above 600", "{\"ID\":\"_robot_stock\",\"UD\":{\"cmd\":\"1000\",\"ServiceId\":1,\"SymbolId\":\"2330\",\"count\":2}}");

        assertEquals(7, item.m_nNotifyType);
        assertEquals("2330 TSMC", item.m_strTitle);
        assertEquals("price above 600", item.m_strContent);
    }
}
