/*
 * Tests the message web client against an HttpServer on the loopback address. Each test sets the
 * reply text, then calls STRINGUtilityManager, a model or a screen, and runs the main looper until
 * a listener, the recorded request or a view shows a result. The server decrypts the request's
 * Header with the shared key and derives the Body key from that header. It records both decoded
 * objects and answers with a reply encrypted the same way. The test thread and the server thread
 * share header, body, replyBody and replies. setUp points the client at the new server before any
 * request, and tearDown restores the key property.
 */
package com.midero.imessageutility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import com.midero.imessageutility.define.ImCommonData;
import com.midero.imessageutility.define.ImLibConfig;
import com.midero.imessageutility.util.Encryption;
import com.midero.imessageutility.util.GsonUtil;
import com.midero.imessageutility.ws.manager.STRINGUtilityManager;
import com.midero.imessageutility.ws.model.ImSendMultiMsgModel;
import com.midero.imessageutility.ws.model.entities.ImGetBuddyResp;
import com.midero.imessageutility.ws.model.entities.ImLinkResponseEntity;
import com.midero.imessageutility.ws.model.entities.ImMsgEntity;
import com.midero.imessageutility.ws.model.entities.ImUsersInfoEntity;
import com.midero.imessageutility.ws.presenter.listener.GetProfileListener;
import com.midero.imessageutility.ws.presenter.listener.ValidByAdapterListener;
import com.midero.wellaBex.R;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.AppHost;
import wellaBex.activity.FlowerIntelligent.FlowerIntelligentActivity;
import wellaBex.activity.IM.BuddyListActivity;
import wellaBex.activity.IM.ImMessageTalk.ImMessageTalkActivity;

/**
 * The message web service: the encrypted Header/Body envelope a request goes out in, and the
 * reading of an encrypted reply, against a server on this machine; a chat's messages reaching its
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImWebServiceTest {
    /**
     * The shared key, 32 characters, which setUp also puts in the imessageutility.aesKey property
     * so the client encrypts with it. Its characters 16 to 23 end every body key, in both
     * directions.
     */
    private static final String KEY = "0123456789abcdefghijklmnopqrstuv";
    /**
     * One IV serves header and body, request and reply.
     */
    private static final String IV = "0000000000000000";

    private HttpServer server;
    /**
     * Written by the server thread and read by the polling test thread, so they are atomic. They
     * keep only the latest request, so after several requests a test sees the last one.
     */
    private final AtomicReference<JSONObject> header = new AtomicReference<>();
    private final AtomicReference<JSONObject> body = new AtomicReference<>();
    /**
     * The fallback reply body; volatile because the test sets it and the server thread reads it.
     */
    private volatile String replyBody;
    /** Replies by method (and the body's Dir, if any, after it); a method not in it gets replyBody. */
    private final Map<String, String> replies = new ConcurrentHashMap<>();

    /**
     * The property's value before setUp, or null if it had none; tearDown puts it back.
     */
    private String oldKey;

    @Before
    public void setUp() throws Exception {
        oldKey = System.setProperty("imessageutility.aesKey", KEY);
        // Port 0 lets the system pick a free port, read back later through getAddress().getPort();
        // backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // The whole request is read before parsing, since the JSON needs all of it.
                in.transferTo(bytes);
                JSONObject request = new JSONObject(bytes.toString(StandardCharsets.UTF_8));
                JSONObject h = new JSONObject(Encryption.aesDecrypt(KEY, IV, request.getString("Header")));
                header.set(h);
                String date = h.getString("DateTime");
                // Body key = RandomNo + DateTime characters 6 to 13 + key characters 16 to 23; a
                // DateTime of "20260102030405 UTC" gives "02030405" for the middle part, the same
                // string the reply key below is built with.
                String bodyKey = h.getString("RandomNo") + date.substring(6, 14) + KEY.substring(16, 24);
                body.set(new JSONObject(Encryption.aesDecrypt(bodyKey, IV, request.getString("Body"))));

                // A fixed RandomNo and DateTime make the reply key computable here, and the client
                // must derive the same key from this header to read the body.
                JSONObject replyHeader = new JSONObject().put("RandomNo", "fedcba9876543210").put("DateTime", "20260102030405 UTC");
                String replyKey = "fedcba9876543210" + "02030405" + KEY.substring(16, 24);
                // The body is the first match of method plus Dir, then method alone, then
                // replyBody; GetMsg with Dir "-1" looks up "GetMsg-1", and a body without Dir
                // gives "" so the key is the bare method.
                byte[] reply = new JSONObject()
                        .put("Header", Encryption.aesEncrypt(KEY, IV, replyHeader.toString()))
                        .put("Body", Encryption.aesEncrypt(replyKey, IV, replies.getOrDefault(h.getString("Method") + body.get().optString("Dir"),
                                replies.getOrDefault(h.getString("Method"), replyBody))))
                        .toString().getBytes(StandardCharsets.UTF_8);
                // The length is given in bytes, so the client reads exactly the reply.
                exchange.sendResponseHeaders(200, reply.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply);
                }
            } catch (Exception e) {
                // Any failure to read, decrypt or parse the request answers 500 with no body,
                // which the client sees as a failed request.
                exchange.sendResponseHeaders(500, -1);
            }
        });
        server.start();
        Context context = RuntimeEnvironment.getApplication();
        // Runs after start, so the port is bound; "app-1" comes back as the body's AppId.
        STRINGUtilityManager.initial(context, "http://localhost:" + server.getAddress().getPort() + "/",
                "app-1", "1.0", false, "device-1");
    }

    @After
    public void tearDown() {
        server.stop(0);
        if (oldKey == null)   // the key is the JVM's: the tests after this one run without it
            System.clearProperty("imessageutility.aesKey");
        else
            System.setProperty("imessageutility.aesKey", oldKey);
    }

    /**
     * Sends GetProfile for buddy-7 and returns [result, account or error code, nickname]; the
     * result is "ok" or "error", or null if neither callback came within the wait.
     */
    private String[] requestProfile() throws InterruptedException {
        final String[] outcome = new String[3];
        STRINGUtilityManager.GetProfile("buddy-7", new GetProfileListener() {
            @Override
            public void onSuccess(String code, String message, ImUsersInfoEntity user) {
                outcome[0] = "ok";
                outcome[1] = user.Account;
                outcome[2] = user.Nickname;
            }

            @Override
            public void onError(String code, String message) {
                outcome[0] = "error";
                outcome[1] = code;
            }
        });
        // Up to 500 passes of 10 ms, about five seconds; each pass runs the main looper so
        // callbacks posted to it fire, and the loop stops at the first outcome.
        for (int i = 0; i < 500 && outcome[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return outcome;
    }

    @Test
    public void requestGoesOutEncryptedAndTheReplyIsRead() throws Exception {
        // An empty errCode counts as success; the reply's Phone becomes the user's Account, as the
        // asserts show.
        replyBody = "{\"errCode\":\"\",\"Phone\":\"buddy-7\",\"Nickname\":\"Lin\",\"ProfileVer\":3}";

        String[] outcome = requestProfile();

        assertEquals("GetProfile", header.get().getString("Method"));
        // The client stamps its DateTime with a trailing " UTC".
        assertTrue(header.get().getString("DateTime").endsWith(" UTC"));
        assertEquals("app-1", body.get().getString("AppId"));
        assertEquals("buddy-7", body.get().getString("ProfileAccount"));
        assertEquals("ok", outcome[0]);
        assertEquals("buddy-7", outcome[1]);
        assertEquals("Lin", outcome[2]);
    }

    @Test
    public void anErrorCodeInTheReplyReachesOnError() throws Exception {
        // A non-empty errCode turns a parsed reply into onError carrying that code.
        replyBody = "{\"errCode\":\"0004\",\"errMsg\":\"expired\"}";

        String[] outcome = requestProfile();

        assertEquals("error", outcome[0]);
        assertEquals("0004", outcome[1]);
    }

    @Test
    public void anErrorCodeWithoutAMessageReachesOnErrorOnce() throws Exception {
        // No errMsg here; the counter checks onError fires once rather than not at all or twice.
        replyBody = "{\"errCode\":\"0009\"}";
        final int[] errors = new int[1];
        STRINGUtilityManager.GetProfile("buddy-7", new GetProfileListener() {
            @Override
            public void onSuccess(String code, String message, ImUsersInfoEntity user) {
            }

            @Override
            public void onError(String code, String message) {
                errors[0]++;
            }
        });
        for (int i = 0; i < 500 && errors[0] == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, errors[0]);
    }

    @Test
    public void theLoginsPasswordAndTokenStayOutOfTheLog() throws Exception {
        // Turns on the client's logging on the shared ImCommonData instance; it is turned off
        // again below so later tests do not log.
        ImCommonData.getInstance().setCommonData(ImCommonData.IM_ENABLE_LOGGING_TAG, true);
        replyBody = "{\"errCode\":\"\"}";
        final String[] outcome = new String[1];
        STRINGUtilityManager.validByAdapter("0912345678", "pass-1", "token-1", new ValidByAdapterListener() {
            @Override
            public void onSuccess(String code, String message, String adapterData) {
                outcome[0] = "ok";
            }

            @Override
            public void onError(String code, String message) {
                outcome[0] = "error";
            }
        });
        for (int i = 0; i < 500 && outcome[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        ImCommonData.getInstance().setCommonData(ImCommonData.IM_ENABLE_LOGGING_TAG, false);
        // ShadowLog keeps every log call; the phone number must appear, which proves the request
        // was logged, while the password and token must not.
        String log = ShadowLog.getLogsForTag("ImLibWS").toString();
        assertTrue(log.contains("0912345678"));
        assertFalse(log.contains("pass-1") || log.contains("token-1"));
    }

    @Test
    public void aServerErrorWithoutABodyReachesOnError() throws Exception {
        // HttpServer picks the longest matching context, so requests under /down/ reach this
        // handler instead of the decrypting one.
        server.createContext("/down/", exchange -> {
            exchange.sendResponseHeaders(500, -1);   // a failure without a body
            exchange.close();
        });
        // Reinitialising points the client at the failing path for this test only; setUp sets it
        // back before the next.
        STRINGUtilityManager.initial(RuntimeEnvironment.getApplication(),
                "http://localhost:" + server.getAddress().getPort() + "/down/", "app-1", "1.0", false, "device-1");

        String[] outcome = requestProfile();

        assertEquals("error", outcome[0]);
    }

    @Test
    public void aMultiSendCarriesItsMessages() throws Exception {
        // Login data is set first, as the multi-send takes the sender from it.
        STRINGUtilityManager.setLoginData("MBiWow_ann", "guid-1");
        replyBody = "{\"errCode\":\"\"}";
        ImMsgEntity message = new ImMsgEntity();
        message.ToPhone = "buddy-7";
        message.Content = "Hello";
        new ImSendMultiMsgModel(null).sendMultiMsg(new ArrayList<>(List.of(message)), null);
        // No listener is given, so the wait ends when the server has recorded a body.
        for (int i = 0; i < 500 && body.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The request body carries the messages in a List array, in the given order.
        assertEquals("Hello", body.get().getJSONArray("List").getJSONObject(0).getString("Content"));
    }

    @Test
    public void entityFieldsMapToTheirJsonNames() {
        // The JSON names CustPhone and Customers fill the fields CustPhone and alBuddyList, and
        // writing back produces Customers again.
        ImGetBuddyResp resp = GsonUtil.toObject(
                "{\"CustPhone\":\"me\",\"Customers\":[{\"Account\":\"a1\"},{\"Account\":\"a2\"}]}", ImGetBuddyResp.class);

        assertEquals("me", resp.CustPhone);
        assertNotNull(resp.alBuddyList);
        assertEquals("a2", resp.alBuddyList.get(1).Account);
        assertTrue(GsonUtil.toJson(resp).contains("\"Customers\":[{\"Account\":\"a1\""));
    }

    @Test
    public void aLinkResponseWithStatisticsCanBeSerialized() throws Exception {
        ImLinkResponseEntity response = GsonUtil.toObject(
                "{\"CaseId\":\"c1\",\"LinkStatistics\":[{\"Label\":\"Yes\",\"Count\":3}]}", ImLinkResponseEntity.class);

        // Passes only if the entity and its statistics entries are Serializable; otherwise
        // writeObject throws and the test fails.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(response);
    }

    @Test
    public void aChatShowsTheMessagesTheServiceReturns() throws Exception {
        // The quote service is bound before the screen is built, as in each screen test here.
        AppHost.bindQuoteService();
        STRINGUtilityManager.setLoginData("MBiWow_ann", "guid-1");
        replyBody = "{\"errCode\":\"\"}";
        // GetUsersInfo answers the chat partner's profile while the screen opens.
        replies.put("GetUsersInfo", "{\"errCode\":\"\",\"Users\":[{\"Account\":\"iwow_news\",\"Nickname\":\"iWow News\",\"ProfileVer\":1}]}");
        // Older messages (Dir -1) are the chat's two; newer ones (Dir 0, the screen's polling) none.
        replies.put("GetMsg0", "{\"errCode\":\"\",\"Chats\":[]}");
        replies.put("GetMsg-1", "{\"errCode\":\"\",\"CustPhone\":\"MBiWow_ann\",\"Chats\":["
                + "{\"ChatID\":\"1\",\"MessageID\":\"1\",\"SayPhone\":\"iwow_news\",\"ToPhone\":\"MBiWow_ann\",\"Content\":\"Futures opened higher.\","
                + "\"DataTime\":\"2024/01/05 08:46:00\",\"ContentType\":\"1\"},"
                + "{\"ChatID\":\"2\",\"MessageID\":\"2\",\"SayPhone\":\"iwow_news\",\"ToPhone\":\"MBiWow_ann\",\"Content\":\"Sales on Wednesday.\","
                + "\"DataTime\":\"2024/01/05 09:15:00\",\"ContentType\":\"1\"}]}");
        Context context = RuntimeEnvironment.getApplication();
        // The Target extra names the chat partner; setup runs the activity through create, start
        // and resume.
        ImMessageTalkActivity activity = Robolectric.buildActivity(ImMessageTalkActivity.class,
                new Intent(context, ImMessageTalkActivity.class).putExtra("Target", "iwow_news")).setup().get();
        RecyclerView chat = activity.findViewById(R.id.rvChatList);
        // Waits until the adapter holds both older messages.
        for (int i = 0; i < 500 && chat.getAdapter().getItemCount() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(2, chat.getAdapter().getItemCount());
        // The holder is created and bound directly, so the check does not depend on layout;
        // position 1 is the second message.
        RecyclerView.ViewHolder row = chat.getAdapter().createViewHolder(chat, chat.getAdapter().getItemViewType(1));
        chat.getAdapter().bindViewHolder(row, 1);
        assertEquals("Sales on Wednesday.", ((TextView) row.itemView.findViewById(R.id.tvMessage)).getText().toString());
    }

    @Test
    public void anEmptyChatWhoseMessagesFailStopsWaitingAndPolls() throws Exception {
        AppHost.bindQuoteService();
        STRINGUtilityManager.setLoginData("MBiWow_ann", "guid-1");
        replyBody = "{\"errCode\":\"\"}";
        // The request for older messages fails with an error code; the polling request (Dir 0)
        // succeeds with no chats.
        replies.put("GetMsg-1", "{\"errCode\":\"0009\",\"errMsg\":\"busy\"}");
        replies.put("GetMsg0", "{\"errCode\":\"\",\"Chats\":[]}");
        Context context = RuntimeEnvironment.getApplication();
        ImMessageTalkActivity activity = Robolectric.buildActivity(ImMessageTalkActivity.class,
                new Intent(context, ImMessageTalkActivity.class).putExtra("Target", "iwow_news")).setup().get();
        // The failed first request ends the wait; the screen then asks for new messages (Dir 0).
        for (int i = 0; i < 500 && !(header.get() != null && "GetMsg".equals(header.get().optString("Method"))
                && "0".equals(body.get().optString("Dir"))); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // A hidden progress bar shows the failure ended the wait, and Dir "0" in the last body
        // shows the polling request followed.
        assertEquals(View.GONE, activity.findViewById(R.id.pbChatProgressBar).getVisibility());
        assertEquals("0", body.get().optString("Dir"));
    }

    @Test
    public void withoutBuddiesTheAssistantRowStillOpensTheAssistant() throws Exception {
        AppHost.bindQuoteService();
        STRINGUtilityManager.setLoginData("MBiWow_ann", "guid-1");
        replyBody = "{\"errCode\":\"\"}";
        // An empty Customers list: the user has no buddies.
        replies.put("GetBuddy", "{\"errCode\":\"\",\"CustPhone\":\"MBiWow_ann\",\"Customers\":[]}");
        BuddyListActivity activity = Robolectric.buildActivity(BuddyListActivity.class).setup().get();
        // First wait until the GetBuddy request has reached the server.
        for (int i = 0; i < 500 && (header.get() == null || !"GetBuddy".equals(header.get().optString("Method"))); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; i < 50; i++) {   // the reply, an empty list, reaches the screen
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        RecyclerView list = activity.findViewById(R.id.rvBuddyList);
        View row = null;
        // Scans the laid-out rows for the one whose name is the assistant's text.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
            if (name != null && "AI 小幫手".contentEquals(name.getText())) row = list.getChildAt(i);
        }
        assertNotNull(row);
        // The row's centre in the list's coordinates; a down and an up there, 50 ms apart,
        // dispatched to the list, make a tap that the list's touch handling turns into a click.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        // Robolectric records the started intent, which must open FlowerIntelligentActivity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(FlowerIntelligentActivity.class.getName(), next.getComponent().getClassName());
    }
}
