package net.ixvevel;

import app.log.DebugLog;

/*
 * NMDataReceiver
 * thread for receive data from nm server
 *
 */
class NmReceiveThread extends Thread {

    ConnectionManager connection;
    byte[] buffer;
    boolean running = false;
    boolean idx = false;
    boolean pidx = false;
    int lastRead = 0;

    NmReceiveThread(ConnectionManager con) {
        connection = con;
        buffer = new byte[0x11800];
    }

    public void run() {
        DebugLog.debug("RDLog", "NM Receive thread started");
        running = true;

        while (running && connection.state != 0) {
            try {
                lastRead = connection.nmIn.read(buffer, 0, buffer.length);
                if (lastRead > 0) {
                    if (connection.responder
                            .feed(buffer, lastRead) < 0) {
                        DebugLog.error("RDLOG",
                                "[ClientConnect][NMDataReceiver run]ERR");
                        break;
                    } else {
                        connection.lastActivity += lastRead;
                        // idx records that a first read was accepted and pidx a second one; in the
                        // shown code neither changes anything else, and every branch continues the
                        // loop.
                        if (idx == false) {
                            idx = true;
                            continue;
                        } else {
                            if (pidx == true) {
                                continue;
                            } else {
                                pidx = true;
                            }
                        }
                        continue;
                    }
                } else {
                    if (lastRead == 0) {
                        try {
                            sleep(100L);
                            continue;
                        } catch (Exception e) {
                            DebugLog.logException("RDLog", e);
                        }
                    }
                    break;
                }
            } catch (Exception e) {
                if (running)
                    DebugLog.logException("RDLog", e);
                break;
            }
        }
        connection.state = 0;
        DebugLog.debug("RDLog", "NM Receive thread stopped");
    }

}
