/*
 * Runs PsReceiveThread over a ConnectionManager whose input stream is set to fixed bytes. A stream
 * that is not a frame and a stream that ends at once must both move state 5 to 3 and call
 * onResultEnd exactly once.
 */
package net.ixvevel;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import define.IPAddressData;
import netutil.DataListener;

public class PsReceiveThreadTest {

    /** Bytes that are no frame, or the server closing the socket, end the PS connection and tell the listener. */
    @Test
    public void aBrokenOrClosedStreamEndsTheConnection() throws InterruptedException {
        for (byte[] received : new byte[][] {{0x42, 0, 0, 0, 0, 0, 0, 0}, {}}) {
            List<Integer> ended = new ArrayList<>();
            ConnectionManager connection = new ConnectionManager(new DataListener() {
                public void onResultError(int status, int flag) { }
                public void onDataReceived(int status, int flag, IPAddressData data) { }
                public void onResultEnd(int status, int flag) { ended.add(status); }
            });
            connection.psIn = new DataInputStream(new ByteArrayInputStream(received));
            connection.state = 5;
            PsReceiveThread receiver = new PsReceiveThread(connection);
            // A daemon thread and a 3-second join keep a receiver that never ends from holding up
            // the run; the assertions then fail instead.
            receiver.setDaemon(true);
            receiver.start();
            receiver.join(3000);
            assertEquals(3, connection.state);
            assertEquals(1, ended.size());
        }
    }
}
