/*
 * Builds login replies byte by byte, runs them through PacketDecoder and checks the login state in
 * AuthDataManager, the login kept by LoginInfoHolder, the requests queued in RetryQueue and the
 * packet handed to the listener. setUp clears the auth data, the retry queue and the stored login
 * and sets login state 1, so each test begins with a login pending; a handled reply, granted or
 * refused, moves the state to 2. Tests that start a RequestDispatcher release it before asserting
 * or in a finally block, because it sends from its own thread.
 */
package app.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.midero.aBkManager.dataobj.SymbolObj;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import request.LoginAuthInfo;
import request.Packet;
import request.RequestDispatcher;
import request.RetryQueue;

/** The login reply (type 26) and the login failure (type 28) as PacketDecoder hands them on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoginReplyTest {

    /**
     * Every packet the decoder hands on, in order; the tests read element 0.
     */
    private final ArrayList<Packet> received = new ArrayList<Packet>();
    private final SymbolListener listener = new SymbolListener() {
        public void onSymbols(SymbolObj[] symbols) {}
        public void onResult(Packet packet) { received.add(packet); }
    };

    @Before
    public void setUp() {
        AuthDataManager.reset();
        RetryQueue.releaseInstance();
        LoginInfoHolder.getInstance().setLoginInfo(null);
        AuthDataManager.getInstance().setLoginState(1);
    }

    /**
     * Writes the fields in the order the decoder reads them; status2 and planCode choose the
     * outcome, and authXml, when not empty, becomes the auth data.
     */
    private static byte[] loginReply(int status2, int planCode, String authXml) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(26);
        b.write(0);                 // service
        b.write(0);                 // key: empty
        b.write(status2);
        b.write(7); b.write(0);     // serverFlag 7
        b.write(0);                 // accountKind
        b.write(planCode);
        // A flag byte that is 1 only when auth XML follows.
        b.write(authXml.isEmpty() ? 0 : 1);
        b.write(new byte[] {127, 0, 0, 1});
        b.write(0);                 // planName: empty
        byte[] xml = authXml.getBytes("UTF-8");
        // The XML length as four bytes, low byte first, with the upper three bytes 0.
        b.write(xml.length); b.write(0); b.write(0); b.write(0);
        b.write(xml);
        return b.toByteArray();
    }

    @Test
    public void grantedLoginStoresTheReplyAndSendsTheActivation() throws Exception {
        String xml = "<Auth><Market_Block_List><Market_Block><Service_ID>16</Service_ID>"
                + "<Data_Block_Setting>10</Data_Block_Setting></Market_Block></Market_Block_List></Auth>";
        // Status 1 with auth XML that lists service 16 is the granted case.
        byte[] reply = loginReply(1, 0, xml);
        new PacketDecoder(listener, false).processPacket(reply, reply.length);

        assertEquals(2, AuthDataManager.getInstance().getLoginState());
        LoginAuthInfo info = LoginInfoHolder.getInstance().getLoginInfo();
        assertNotNull(info);
        assertEquals(7, info.serverFlag);
        assertNotNull(info.getAuthData());
        assertTrue(RetryQueue.getInstance().entries.containsKey("270")); // activation, code = serverFlag
        assertTrue(RetryQueue.getInstance().entries.containsKey("290")); // keep-alive
        assertEquals(26, received.get(0).packetType);
    }

    @Test
    public void trialLoginWithoutAuthDataStopsBeforeStoringTheLogin() throws Exception {
        // Status 3, plan 1 and no XML: the decoder stops before storing the login, yet the state
        // still becomes 2.
        byte[] reply = loginReply(3, 1, "");
        new PacketDecoder(listener, false).processPacket(reply, reply.length);

        assertEquals(2, AuthDataManager.getInstance().getLoginState());
        assertNull(LoginInfoHolder.getInstance().getLoginInfo());
        assertEquals("DEMO客戶", ((LoginAuthInfo) received.get(0)).getPlanDescription());
    }

    @Test
    public void trialLoginWithTheShippedRightsStoresTheLoginAndRequestsTheSymbols() throws Exception {
        // With init.data loaded, the same trial reply carries rights that include service 16.
        AuthDataManager.init(RuntimeEnvironment.getApplication(), "", "init.data");   // as MBkService: no user folder yet
        RequestDispatcher.init("u", "c", "e");
        try {
            RequestDispatcher.getInstance().setEnabled(true);
            byte[] reply = loginReply(3, 1, "");
            new PacketDecoder(listener, false).processPacket(reply, reply.length);

            LoginAuthInfo info = LoginInfoHolder.getInstance().getLoginInfo();
            assertNotNull(info);
            assertTrue(info.getAuthBytes().contains((byte) 16));   // the services whose symbol files are fetched
            // Polls up to 100 times, 50 ms apart, about 5 seconds in all, because the request is
            // queued from the dispatcher's thread, not this one.
            for (int i = 0; i < 100 && !RetryQueue.getInstance().entries.containsKey("83016"); i++)
                Thread.sleep(50);                                  // the dispatcher's thread sends it
            assertTrue(RetryQueue.getInstance().entries.containsKey("83016"));   // the symbol files' dates asked for
        } finally {
            RequestDispatcher.release();
            SymbolFetchManager.clearInstance();
            AuthDataManager.reset();
        }
    }

    @Test
    public void aDispatcherReleasedBeforeItsLoginReplyStopsAndLeavesTheNextLoginToTheNextSession() throws Exception {
        RequestDispatcher.init("u", "c", "e");
        // The sleeps give the dispatcher's thread time to act both before and after the release.
        RequestDispatcher.getInstance().setEnabled(true);   // its login is pending (state 1)
        Thread.sleep(100);
        RequestDispatcher.release();                         // the session ends before the reply
        Thread.sleep(100);
        AuthDataManager.reset();
        // After the reset the state must still be 0 once this wait ends, so nothing from the
        // released dispatcher may raise it.
        Thread.sleep(300);
        assertEquals(0, AuthDataManager.getInstance().getLoginState());   // no login of the old session taken up
    }

    @Test
    public void refusedLoginSendsNothing() throws Exception {
        // Status 2 with plan 13 is a refusal, so no activation request may be queued.
        byte[] reply = loginReply(2, 13, "");
        new PacketDecoder(listener, false).processPacket(reply, reply.length);

        assertEquals(2, AuthDataManager.getInstance().getLoginState());
        assertFalse(RetryQueue.getInstance().entries.containsKey("270"));
        assertTrue(((LoginAuthInfo) received.get(0)).isAuthError());
        assertEquals("帳號過期", ((LoginAuthInfo) received.get(0)).getPlanDescription());

        AuthDataManager.getInstance().setLoginState(1);
        // A type 28 failure frame; the state is set back to 1 just before, so the move to 2 shows
        // this frame was handled.
        byte[] failure = {28, 0, 0, 0, 0, 0, 'R'};
        new PacketDecoder(listener, false).processPacket(failure, failure.length);
        assertEquals(2, AuthDataManager.getInstance().getLoginState());
    }
}
