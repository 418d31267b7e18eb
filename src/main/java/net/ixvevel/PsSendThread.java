package net.ixvevel;

import app.log.DebugLog;

import java.io.DataOutputStream;

/**
 * This thread extracts data from connection, and sends it out to PS server
 */
class PsSendThread extends Thread {

    ConnectionManager connection;
    boolean running = false;
    DataOutputStream output = null;
    byte[] buffer = new byte[0x11800];
    int lastCount;

    PsSendThread(ConnectionManager con) {
        connection = con;
        lastCount = 0;
        output = con.psOut;
    }

    private void abort() {
        running = false;
        connection.stopAndReconnect();
    }

    public void run() {
        DebugLog.debug("RDLog", "PS Data sender thread started ");
        running = true;

        while (running) {
            if (connection.state != 5) {
                DebugLog.debug("RDLog", "ps data sender break bcuz ps status is disconnected");
                break;
            }
            lastCount = connection.sender.read(buffer, buffer.length);
            if (lastCount == 0) {
                try {
                    sleep(100);
                } catch (Exception exception) {
                    DebugLog.logException("RDLog", exception);
                    break;
                }
            } else if (lastCount < 0) {
                DebugLog.debug("RDLog", "ps data sender read " + lastCount + " of data from queue");
                abort();
                break;
            } else {
                try {
                    // With no output stream, the bytes just read are dropped and not counted.
                    if (output != null) {
                        output.write(buffer, 0, lastCount);
                        connection.recvCount += lastCount;
                    }
                } catch (Exception e) {
                    // A write failure after running was cleared exits quietly, without a second
                    // abort.
                    if (!running)
                        break;
                    DebugLog.debug("RDLog", "ps sender thread write " + lastCount + " of data error");
                    DebugLog.logException("RDLog", e);
                    abort();
                    break;
                }
            }
        }
        DebugLog.debug("RDLog", "PS Data sender thread stopped");
    }
}
