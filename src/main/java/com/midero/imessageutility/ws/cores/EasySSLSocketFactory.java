/*
 * Adapts the Apache HTTP client's SSL socket factory so that its sockets come from a TLS
 * SSLContext whose trust managers are built from the given key store. The constructor fills that
 * context, and getContextSocketFactory exposes it as a plain javax factory that HttpsURLConnection
 * can use.
 */
package com.midero.imessageutility.ws.cores;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class EasySSLSocketFactory extends SSLSocketFactory {
    /**
     * Field initializers run after super returns, so the context exists before the constructor
     * body initializes it; getInstance can throw NoSuchAlgorithmException, which the constructor
     * declares.
     */
    private SSLContext sslContext = SSLContext.getInstance("TLS");

    public EasySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        super(truststore);

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(truststore);

        // Null key managers mean no client certificate is presented, and a null SecureRandom lets
        // the context pick its own source.
        sslContext.init(null, tmf.getTrustManagers(), null);
    }

    public javax.net.ssl.SSLSocketFactory getContextSocketFactory() {
        return sslContext.getSocketFactory();
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    /**
     * @see SSLSocketFactory#equals(Object)
     */
    @Override
    public boolean equals(Object obj) {
        // Any two instances of exactly this class compare equal, while subclasses never do, so
        // hashCode returns one shared value for all of them.
        return ((obj != null) && obj.getClass().equals(EasySSLSocketFactory.class));
    }

    /**
     * @see SSLSocketFactory#hashCode()
     */
    @Override
    public int hashCode() {
        return EasySSLSocketFactory.class.hashCode();
    }

}
