/*
 * Runs the two-step connect. queryNm asks the NM server until its reply names a PS host, then open
 * tries the PS ports in turn and starts the PS receive and send threads on success. state is
 * volatile and is read by ConnectionFacade and by the threads. responder and sender are replaced
 * on each open so that bytes from an earlier connection do not carry over. The listener hears of
 * each socket's connect, failure and drop through onDataReceived, onResultError and onResultEnd,
 * with the NM or PS network type as the first argument.
 */
package net.ixvevel;

import app.log.DebugLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import define.IPAddressData;
import netutil.DataListener;

/**
 * Holds the two sockets of the quote connection and their threads.
 * The NM (name manager) socket is asked which PS (packet server) to use; its reply comes through
 * the same PacketParser as the PS data. Then the PS socket is opened and PsReceiveThread /
 * PsSendThread run until the connection drops.
 *
 * state: 0 idle, 1 connecting NM, 2 NM connected, 3 disconnected (dropped), 4 connecting PS,
 * 5 PS connected.
 */
class ConnectionManager {

    static final int CONNECT_TIMEOUT = 5000;
    static final int NM_REPLY_TIMEOUT = 5000;
    /** typeCode of the NM request and reply. */
    static final int NM_TYPE = 0x4E;

    /**
     * Written from open, close, stopAndReconnect and the receive threads; volatile keeps each
     * thread's reads current.
     */
    volatile int state = 0;
    long recvCount = 0;
    long lastActivity = 0;

    /**
     * Shared by the NM and PS receive paths; queryNm and ConnectionFacade.receiveResponse take
     * packets out of it.
     */
    PacketParser responder = new PacketParser();
    /**
     * Holds the bytes that write queues for PsSendThread to send.
     */
    ByteRingBuffer sender = new ByteRingBuffer();

    Socket nmSocket = null;
    DataInputStream nmIn = null;
    Socket psSocket = null;
    DataInputStream psIn = null;
    DataOutputStream psOut = null;

    String psHost = "";
    int psPort = 0;
    int nmPort = 0;

    private NmReceiveThread nmThread = null;
    private PsReceiveThread psReceiver = null;
    private PsSendThread psSender = null;
    private DataListener listener = null;

    ConnectionManager(DataListener listener) {
        this.listener = listener;
    }

    void setListener(DataListener l) {
        listener = l;
    }

    /**
     * Asks the NM server for the PS host, then connects the PS socket on psPort1, or psPort2 when
     * the first port fails.
     *
     * @return true when the PS socket is connected
     */
    synchronized boolean open(String nmHost, int nmPort, String nodeName, String psName,
                              int psPort1, int psPort2, boolean secure) {
        // When already connected, nothing is reopened and true is returned.
        if (state == 5)
            return true;
        // Any sockets left from an earlier attempt are closed first.
        closeSockets();
        // A fresh parser and send buffer keep bytes queued or half-parsed on a previous connection
        // out of the new one.
        responder = new PacketParser();
        sender = new ByteRingBuffer();
        this.nmPort = nmPort;

        String host = queryNm(nmHost, nmPort, nodeName, psName);
        if (host == null) {
            // With no PS host the connection is marked dropped, which receiveResponse reports as
            // 8.
            state = 3;
            return false;
        }
        state = 4;
        // Ports are tried in order and the first that connects wins. A port of 0 or less counts as
        // unset and is skipped, so ports 0 and 9000 try only 9000.
        int[] ports = {psPort1, psPort2};
        for (int port : ports) {
            if (port <= 0)
                continue;
            try {
                Socket s;
                if (secure) {
                    s = SSLSocketFactory.getDefault().createSocket();
                } else {
                    s = new Socket();
                }
                // The connect waits at most CONNECT_TIMEOUT milliseconds for each port.
                s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
                if (secure) {
                    SSLSocket ss = (SSLSocket) s;
                    ss.startHandshake();
                    // The TLS handshake alone does not check that the certificate names this host.
                    // The default HTTPS hostname verifier is therefore applied, and a mismatch
                    // counts as a failed port.
                    if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, ss.getSession())) {
                        s.close();
                        throw new IOException("ps host name does not match certificate");
                    }
                }
                // Nagle's delay is turned off so small request frames go out at once.
                s.setTcpNoDelay(true);
                psSocket = s;
                psIn = new DataInputStream(s.getInputStream());
                psOut = new DataOutputStream(s.getOutputStream());
                // psHost records the resolved address, falling back to the host string.
                psHost = s.getInetAddress() != null ? s.getInetAddress().getHostAddress() : host;
                psPort = port;
                break;
            } catch (Exception e) {
                DebugLog.debug("RDLog", "ps connect " + port + " failed: " + e);
            }
        }
        // When both ports fail, state becomes 3 and the listener gets error code 1 for PS.
        if (psSocket == null) {
            state = 3;
            if (listener != null)
                listener.onResultError(IPAddressData.NetworkType.PS.getValue(), 1);
            return false;
        }
        // State 5 is set before the threads start, so write accepts data and the threads see a
        // connected state from their first step.
        state = 5;
        if (listener != null)
            listener.onDataReceived(IPAddressData.NetworkType.PS.getValue(), psPort,
                    new IPAddressData(psHost, psPort, IPAddressData.NetworkType.PS));
        psReceiver = new PsReceiveThread(this);
        psSender = new PsSendThread(this);
        psReceiver.start();
        psSender.start();
        return true;
    }

    /**
     * Sends the NM request and waits for its reply. The reply's label names the PS host; an empty
     * label means the NM host itself serves PS.
     *
     * @return the PS host, or null when the NM server does not answer
     */
    private String queryNm(String nmHost, int port, String nodeName, String psName) {
        // State is 1 while the NM socket connects and 2 once it is up.
        state = 1;
        try {
            nmSocket = new Socket();
            nmSocket.connect(new InetSocketAddress(nmHost, port), CONNECT_TIMEOUT);
            nmIn = new DataInputStream(nmSocket.getInputStream());
        } catch (Exception e) {
            DebugLog.debug("RDLog", "nm connect failed: " + e);
            closeNm();
            if (listener != null)
                listener.onResultError(IPAddressData.NetworkType.NM.getValue(), 1);
            return null;
        }
        state = 2;
        if (listener != null)
            listener.onDataReceived(IPAddressData.NetworkType.NM.getValue(), port,
                    new IPAddressData(nmSocket.getInetAddress().getHostAddress(), port,
                            IPAddressData.NetworkType.NM));
        String host = null;
        try {
            // The request carries the PS name as its label and the BIG5-encoded node name as its
            // payload, with typeCode NM_TYPE.
            byte[] node = nodeName == null ? new byte[0] : nodeName.getBytes("BIG5");
            OutputStream out = nmSocket.getOutputStream();
            out.write(ConnectionFacade.encodeFrames(10000, (byte) NM_TYPE, (byte) 0, psName,
                    node, node.length, false));
            out.flush();
            nmThread = new NmReceiveThread(this);
            nmThread.start();
            ByteChunk chunk = new ByteChunk();
            PacketBuffer reply = new PacketBuffer();
            // Each poll waits up to NM_REPLY_TIMEOUT. Packets of other types are skipped, and the
            // loop ends on the first NM_TYPE reply or when a poll yields nothing.
            while (host == null && responder.pollChunk(chunk, NM_REPLY_TIMEOUT) > 0) {
                responder.parsePacket(chunk, reply);
                if (reply.typeCode == NM_TYPE)
                    host = (reply.label == null || reply.label.length() == 0) ? nmHost : reply.label;
            }
        } catch (Exception e) {
            DebugLog.logException("RDLog", e);
        }
        // The NM socket serves only this one exchange. Its thread is told to stop and the socket
        // is closed whether or not a reply came, and closing the socket also ends a read the
        // thread is blocked in.
        if (nmThread != null)
            nmThread.running = false;
        closeNm();
        try {
            // NmReceiveThread sets state 0 when it ends; let it end before PS sets its own state.
            if (nmThread != null)
                nmThread.join(1000);
        } catch (InterruptedException e) {
            DebugLog.logException("RDLog", e);
        }
        nmThread = null;
        // Error code 2 marks an NM server that connected but gave no usable reply, apart from code
        // 1 for a failed connect.
        if (host == null) {
            DebugLog.debug("RDLog", "nm server gave no ps host");
            if (listener != null)
                listener.onResultError(IPAddressData.NetworkType.NM.getValue(), 2);
        }
        return host;
    }

    /**
     * Queues framed bytes for PsSendThread.
     *
     * @return 0, 3 when not connected, -2 when the send buffer is full
     */
    int write(byte[] frame) {
        // write only queues bytes, and nothing is queued unless the PS connection is up.
        if (state != 5)
            return 3;
        // A negative result from the ring buffer, meaning it had no room, is reported as -2.
        return sender.write(frame, frame.length) < 0 ? -2 : 0;
    }

    /** Called by the PS threads on a read or write error. */
    void stopAndReconnect() {
        // onResultEnd is sent only when the connection was up; a thread that calls in after state
        // has become 3 sends nothing.
        boolean wasOpen = state == 5;
        state = 3;
        closeSockets();
        if (wasOpen && listener != null)
            listener.onResultEnd(IPAddressData.NetworkType.PS.getValue(), 0);
    }

    /**
     * Asks both PS threads to stop and closes the sockets. State 0 marks a closed rather than
     * dropped connection, so receiveResponse reports 3 instead of 8.
     */
    synchronized void close() {
        if (psReceiver != null)
            psReceiver.running = false;
        if (psSender != null)
            psSender.running = false;
        state = 0;
        closeSockets();
    }

    private void closeNm() {
        try {
            if (nmSocket != null)
                nmSocket.close();
        } catch (IOException e) {
            DebugLog.logException("RDLog", e);
        }
        nmSocket = null;
        nmIn = null;
    }

    /**
     * Closes the NM socket too, then the PS socket. All stream fields are cleared so a later open
     * starts from nulls.
     */
    private void closeSockets() {
        closeNm();
        try {
            if (psSocket != null)
                psSocket.close();
        } catch (IOException e) {
            DebugLog.logException("RDLog", e);
        }
        psSocket = null;
        psIn = null;
        psOut = null;
    }
}
