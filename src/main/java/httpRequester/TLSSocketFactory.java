/*
 * Wraps the default socket factory of a fresh TLS SSLContext and turns on only TLS 1.1 and 1.2 for
 * each socket it creates; the cipher-suite queries pass straight to that factory. ImHttpRequest's
 * TLS clients use it so that these versions are enabled on every connection.
 */
package httpRequester;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TLSSocketFactory extends SSLSocketFactory
{
	final javax.net.ssl.SSLSocketFactory delegate;
	/**
	 * setEnabledProtocols throws IllegalArgumentException if the platform does not support one of
	 * these names.
	 */
	private static final String[] TLS_VERSION = { "TLSv1.1", "TLSv1.2" };

	public TLSSocketFactory() throws KeyManagementException, NoSuchAlgorithmException
	{
		SSLContext context = SSLContext.getInstance( "TLS" );
		// Null arguments select the default key managers, the platform's trusted CAs and the
		// default random source.
		context.init( null, null, null );
		delegate = context.getSocketFactory();
	}

	/**
	 * Sockets that are not SSLSockets are returned unchanged.
	 */
	private Socket patch( Socket s )
	{
		if ( s instanceof SSLSocket )
		{
			( (SSLSocket) s ).setEnabledProtocols( TLS_VERSION );
		}
		return s;
	}

	@Override
	public Socket createSocket( String host, int port )
			throws IOException
	{
		return patch( delegate.createSocket( host, port ) );
	}

	@Override
	public Socket createSocket( String host, int port, InetAddress localHost, int localPort )
			throws IOException
	{
		return patch( delegate.createSocket( host, port, localHost, localPort ) );
	}

	@Override
	public Socket createSocket( InetAddress host, int port )
			throws IOException
	{
		return patch( delegate.createSocket( host, port ) );
	}

	@Override
	public Socket createSocket( InetAddress address, int port, InetAddress localAddress, int localPort )
			throws IOException
	{
		return patch( delegate.createSocket( address, port, localAddress, localPort ) );
	}

	@Override
	public Socket createSocket( Socket s, String host, int port, boolean autoClose )
			throws IOException
	{
		// Used when TLS is layered over an existing socket, such as one opened through a proxy; it
		// gets the same protocol limit.
		return patch( delegate.createSocket( s, host, port, autoClose ) );
	}

	@Override
	public String[] getDefaultCipherSuites()
	{
		return delegate.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites()
	{
		return delegate.getSupportedCipherSuites();
	}
}
