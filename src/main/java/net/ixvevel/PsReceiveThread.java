package net.ixvevel;

import app.log.DebugLog;

import java.io.DataInputStream;

/*
 * DataReceiver
 * thread for receive data from PS server
 *
 */
class PsReceiveThread extends Thread {
    ConnectionManager connection;
    boolean running = false;
    byte[] buffer;
    DataInputStream input = null;
    int lastRead = 0;

    PsReceiveThread(ConnectionManager con) {
        connection = con;
        buffer = new byte[0x11800];
        // psIn must already be set when this thread is built, because the reference is copied here
        // once.
        input = connection.psIn;
    }

    private void abort() {
        running = false;
        connection.stopAndReconnect();
    }

    public void run() {
        DebugLog.debug("RDLog", "PS Data Receiver thread started");
        running = true;
        int numRead = 0;

        while (running) {
            if (connection.state == 3) {
                DebugLog.debug("RDLog", "ps data receiver break bcuz ps status is disconnected");
                break;
            }
            try {
                lastRead = input.read(buffer, 0, buffer.length);
                if (lastRead > 0) {
                    if (connection.responder
                            .feed(buffer, lastRead) < 0) {
                        DebugLog.debug("RDLog", "ps receiver set data error");
                        abort();
                        break;
                    }
                    numRead++;
                    // After every 200 successful reads the thread sleeps 100 ms and then counts
                    // again; an interrupt here ends the loop without abort.
                    if (numRead == 200) {
                        try {
                            sleep(100);
                            numRead = 0;
                        } catch (Exception e) {
                            DebugLog.logException("RDLog", e);
                            break;
                        }
                    }
                    connection.lastActivity += lastRead;
                } else if (lastRead == 0) {
                    try {
                        sleep(150);
                    } catch (Exception e) {
                        DebugLog.logException("RDLog", e);
                        break;
                    }
                } else {
                    DebugLog.debug("RDLog", "ps receiver recv len < 0 error");
                    abort();
                    break;
                }
            } catch (Exception e) {
                // An exception after running was cleared ends the loop silently, without a second
                // abort.
                if (running) {
                    abort();
                    DebugLog.logException("RDLog", e);
                }
                break;
            }
        }
        DebugLog.debug("RDLog", "PS Data Receiver thread stopped");
    }

}
