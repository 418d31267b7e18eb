package request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import net.ixvevel.ConnectionFacade;
import net.ixvevel.PacketBuffer;
import netutil.EngineFacade;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The NM query, the PS connection and the login request, against servers on this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoginRequestTest {

    @After
    public void tearDown() {
        EngineFacade.stop();
        EngineFacade.release();
        ConnectionFacade.setHostOverride("");
    }

    /** Reads frames from the socket until one whole packet has been parsed. */
    private static PacketBuffer readPacket(Socket s) throws Exception {
        net.ixvevel.PacketParser parser = new net.ixvevel.PacketParser();
        InputStream in = s.getInputStream();
        byte[] buf = new byte[4096];
        PacketBuffer p = new PacketBuffer();
        net.ixvevel.ByteChunk chunk = new net.ixvevel.ByteChunk();
        while (true) {
            int n = in.read(buf);
            assertTrue("connection closed", n > 0);
            java.lang.reflect.Method feed = parser.getClass().getDeclaredMethod("feed", byte[].class, int.class);
            feed.setAccessible(true);
            feed.invoke(parser, buf, n);
            java.lang.reflect.Method poll = parser.getClass().getDeclaredMethod("pollChunk", net.ixvevel.ByteChunk.class, long.class);
            poll.setAccessible(true);
            if ((Integer) poll.invoke(parser, chunk, 0L) > 0) {
                parser.parsePacket(chunk, p);
                return p;
            }
        }
    }

    @Test
    public void asksTheNmServerThenSendsTheLoginToThePsServer() throws Exception {
        InetAddress local = InetAddress.getLoopbackAddress();
        ServerSocket nm = new ServerSocket(0, 1, local);
        ServerSocket ps = new ServerSocket(0, 1, local);
        Thread nmServer = new Thread(() -> {
            try (Socket s = nm.accept()) {
                PacketBuffer ask = readPacket(s);
                if ("PS".equals(ask.label)) // an empty label answers: the PS runs on the NM host
                    s.getOutputStream().write(ConnectionFacade.encodeFrames(10000, (byte) 0x4E, (byte) 0, "", null, 0, false));
                Thread.sleep(200);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        nmServer.start();

        EngineFacade.init();
        ConnectionFacade.setHostOverride(local.getHostAddress());   // the quote host of the settings
        EngineFacade.connect("node", "", nm.getLocalPort(), "PS", ps.getLocalPort(), 0);
        assertEquals(0, EngineFacade.checkStatus());
        Socket psSide = ps.accept();

        PacketBuilder.sendLoginRequest("AS", "F03000user", "1.0.0R01");
        PacketBuffer login = readPacket(psSide);
        assertEquals(0xE0, login.typeCode);
        byte[] expected = ("\u00eb\u00e0\u0013\u0000\u0001AS\u0000\u0002F03000user\u0000"
                + "0000\u00001.0.0R01\u0000\u0000\u0000\u0000\u0000\u0000\u0000").getBytes("ISO-8859-1");
        assertArrayEquals(expected, Arrays.copyOf(login.data, login.payloadLength));
        psSide.close();
        nm.close();
        ps.close();
    }

    @Test
    public void failsQuietlyWhenNoServerAnswers() throws Exception {
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int port = closed.getLocalPort();
        closed.close();
        EngineFacade.init();
        ConnectionFacade.setHostOverride("127.0.0.1");
        EngineFacade.connect("node", "", port, "PS", port, 0);
        assertEquals(3, EngineFacade.checkStatus());
        assertEquals(0, EngineFacade.getState());
    }
}
