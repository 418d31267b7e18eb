/*
 * Builds OkHttp clients for several TLS/SSL trust setups and caches each one in a static field, so
 * the first call to a getter fixes that client's timeouts and trust settings for the rest of the
 * process. postJson maps a ConnectType to a getter and queues an asynchronous JSON POST; getAsync
 * and getWithCertificate queue GETs; results reach the caller's Callback on OkHttp's dispatcher
 * thread. getTlsClient and getTlsDefaultClient fill the same field, as do getSslTrustAllClient and
 * getSslDefaultClient, so whichever of a pair runs first builds the client both return.
 * parseResponse turns a finished response body into a JSONObject.
 */
package httpRequester;

import android.annotation.SuppressLint;

import app.log.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Callback;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.TlsVersion;

import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.json.JSONException;
import org.json.JSONObject;

public class ImHttpRequest {

	/**
	 * postJson has no case for TLS_WITH_CERT, so that value reaches the default branch and gets
	 * the TLS default client.
	 */
	public enum ConnectType {
		SSL_DEFAULT, SSL_TRUST_ALL, SSL_WITH_CERT, TLS_DEFAULT, TLS_TRUST_ALL, TLS_WITH_CERT
	}

	/**
	 * Timeouts in milliseconds; they are read only when a client is first built, so changing them
	 * later does not affect clients that already exist.
	 */
	private static int connectTimeout = 10000, ioTimeout = 10000;
	/**
	 * Each field stays null until its getter first runs and is never cleared after that.
	 */
	private static OkHttpClient tlsClient, sslCertClient, sslTrustAllClient, sslCertsClient;

	public ImHttpRequest()
	{

	}

	/**
	 * Writes the static timeouts, so the values apply to every client built later, not just to
	 * this instance; new ImHttpRequest(5000, 20000) followed by a first getTlsClient() gives a 5 s
	 * connect timeout and 20 s read and write timeouts.
	 */
	public ImHttpRequest(int tConnection, int tRW) {
		connectTimeout = tConnection;
		ioTimeout = tRW;
	}

	/**
	 * Trusts the platform's default CAs and uses TLSSocketFactory, so every socket is limited to
	 * TLS 1.1 and 1.2.
	 */
	public static OkHttpClient getTlsClient()
	{
		if ( tlsClient == null )
		{
			OkHttpClient.Builder builder = new OkHttpClient.Builder()
					.connectTimeout( ImHttpRequest.connectTimeout, TimeUnit.MILLISECONDS )
					.readTimeout( ImHttpRequest.ioTimeout, TimeUnit.MILLISECONDS )
					.writeTimeout( ioTimeout, TimeUnit.MILLISECONDS );
			try
			{
				TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance( TrustManagerFactory.getDefaultAlgorithm() );
				// Passing a null KeyStore loads the platform's default trusted CAs; the cast below
				// expects the first manager to be an X509TrustManager.
				trustManagerFactory.init( (KeyStore) null );
				builder.sslSocketFactory( new TLSSocketFactory(), (X509TrustManager) trustManagerFactory.getTrustManagers()[0] );

				// prefer TLS 1.2, then fall back to compatible TLS and cleartext
				ConnectionSpec cs = new ConnectionSpec.Builder( ConnectionSpec.MODERN_TLS )
						.tlsVersions( TlsVersion.TLS_1_2 )
						.build();

				List<ConnectionSpec> specs = new ArrayList<>();
				specs.add( cs );
				specs.add( ConnectionSpec.COMPATIBLE_TLS );
				specs.add( ConnectionSpec.CLEARTEXT );

				builder.connectionSpecs( specs );
			}
			catch ( Exception exc )
			{
				// After a failure, the build below still runs with only the timeouts set, and that
				// client is cached, so later calls keep getting it.
				DebugLog.error( "RDLog", "Error while setting TLS 1.2" + exc );
			}
			ImHttpRequest.tlsClient = builder.build();
		}
		return ImHttpRequest.tlsClient;
	}

	/**
	 * Uses an "SSL" SSLContext backed by the platform's default trust managers, with no connection
	 * specs set.
	 */
	public static OkHttpClient getSslTrustAllClient()
	{
		if ( sslTrustAllClient == null )
		{
			OkHttpClient.Builder builder = new OkHttpClient.Builder()
					.connectTimeout( ImHttpRequest.connectTimeout, TimeUnit.MILLISECONDS )
					.readTimeout( ImHttpRequest.ioTimeout, TimeUnit.MILLISECONDS )
					.writeTimeout( ioTimeout, TimeUnit.MILLISECONDS );

			try
			{
				TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance( TrustManagerFactory.getDefaultAlgorithm() );
				trustManagerFactory.init( (KeyStore) null );
				TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
				javax.net.ssl.SSLContext sslContext = javax.net.ssl.SSLContext.getInstance( "SSL" );
				sslContext.init( null, trustManagers, new SecureRandom() );
				builder.sslSocketFactory( sslContext.getSocketFactory(), (X509TrustManager) trustManagers[0] );
				sslTrustAllClient = builder.build();
			}
			catch ( Exception exc )
			{
				DebugLog.error( "RDLog", "Error while setting SSL " + exc );
			}
			// Runs whether or not the try block succeeded; after an exception, the cached client
			// has the builder's timeouts but OkHttp's default socket factory.
			ImHttpRequest.sslTrustAllClient = builder.build();
		}
		return ImHttpRequest.sslTrustAllClient;
	}

	/**
	 * Repeats the steps of getTlsClient and stores the result in the same tlsClient field.
	 */
	public static OkHttpClient getTlsDefaultClient()
	{
		if ( tlsClient == null )
		{
			OkHttpClient.Builder builder = new OkHttpClient.Builder()
					.connectTimeout( ImHttpRequest.connectTimeout, TimeUnit.MILLISECONDS )
					.readTimeout( ImHttpRequest.ioTimeout, TimeUnit.MILLISECONDS )
					.writeTimeout( ioTimeout, TimeUnit.MILLISECONDS );
			try
			{
				TrustManagerFactory defaultTrustManager = TrustManagerFactory.getInstance( TrustManagerFactory.getDefaultAlgorithm() );
				defaultTrustManager.init( (KeyStore) null );
				X509TrustManager x509TrustManager = (X509TrustManager) defaultTrustManager.getTrustManagers()[0];
				builder.sslSocketFactory( new TLSSocketFactory(), x509TrustManager );

				// prefer TLS 1.2, then fall back to compatible TLS and cleartext
				ConnectionSpec cs = new ConnectionSpec.Builder( ConnectionSpec.MODERN_TLS )
						.tlsVersions( TlsVersion.TLS_1_2 )
						.build();

				List<ConnectionSpec> specs = new ArrayList<>();
				specs.add( cs );
				specs.add( ConnectionSpec.COMPATIBLE_TLS );
				specs.add( ConnectionSpec.CLEARTEXT );

				builder.connectionSpecs( specs );
			}
			catch ( Exception exc )
			{
				DebugLog.error( "RDLog", "Error while setting TLS 1.2" + exc );
			}
			ImHttpRequest.tlsClient = builder.build();
		}
		return ImHttpRequest.tlsClient;
	}

	/**
	 * Shares sslTrustAllClient with getSslTrustAllClient, so once either of them has run, this
	 * returns that same client.
	 */
	public static OkHttpClient getSslDefaultClient()
	{
		if ( sslTrustAllClient == null )
		{
			OkHttpClient.Builder builder = new OkHttpClient.Builder()
					.connectTimeout( ImHttpRequest.connectTimeout, TimeUnit.MILLISECONDS )
					.readTimeout( ImHttpRequest.ioTimeout, TimeUnit.MILLISECONDS )
					.writeTimeout( ioTimeout, TimeUnit.MILLISECONDS );

			try
			{
				TrustManagerFactory defaultTrustManager = TrustManagerFactory.getInstance( TrustManagerFactory.getDefaultAlgorithm() );
				TrustManager[] trustManagers = defaultTrustManager.getTrustManagers();
				javax.net.ssl.SSLContext sslContext = javax.net.ssl.SSLContext.getInstance( "SSL" );
				sslContext.init( null, trustManagers, new SecureRandom() );
				builder.sslSocketFactory( sslContext.getSocketFactory(), (X509TrustManager) trustManagers[0] );
				sslTrustAllClient = builder.build();
			}
			catch ( Exception exc )
			{
				DebugLog.error( "RDLog", "Error while setting SSL " + exc );
			}
			ImHttpRequest.sslTrustAllClient = builder.build();
		}
		return ImHttpRequest.sslTrustAllClient;
	}

	/**
	 * Trusts only the single CA certificate read from certIn. The stream is read only on the first
	 * call; once the client is cached, later calls return it and leave their stream unread and
	 * open.
	 */
	public static OkHttpClient getSslCertClient( InputStream certIn )
	{
		if ( ImHttpRequest.sslCertClient == null )
		{
			OkHttpClient.Builder builder = new OkHttpClient.Builder()
					.connectTimeout( ImHttpRequest.connectTimeout, TimeUnit.MILLISECONDS )
					.readTimeout( ImHttpRequest.ioTimeout, TimeUnit.MILLISECONDS )
					.writeTimeout( ioTimeout, TimeUnit.MILLISECONDS );
			try
			{
				CertificateFactory certificateFactory = CertificateFactory.getInstance( "X.509" );
				java.security.cert.Certificate ca;
				try
				{
					// The finally block closes the stream even when parsing fails.
					ca = certificateFactory.generateCertificate( certIn );
				}
				finally
				{
					certIn.close();
				}

				String keyStoreType = KeyStore.getDefaultType();
				KeyStore keyStore = KeyStore.getInstance( keyStoreType );
				// load(null, null) creates an empty key store, which must happen before
				// setCertificateEntry.
				keyStore.load( null, null );
				keyStore.setCertificateEntry( "ca", ca );

				// Create a TrustManager that trusts the CAs in our KeyStore
				TLSSocketFactory sslSocketFactory = new TLSSocketFactory();
				String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
				TrustManagerFactory tmf = TrustManagerFactory.getInstance( tmfAlgorithm );
				tmf.init( keyStore );

				// Create an SSLContext that uses our TrustManager
				SSLContext context = SSLContext.getInstance( "TLS" );
				// Null key managers mean no client certificate is offered; a null random uses the
				// default source.
				context.init( null, tmf.getTrustManagers(), null );

				// This socket factory comes from the context above, so the TLS versions offered
				// are the context's defaults, narrowed only by the connection specs.
				builder.sslSocketFactory( context.getSocketFactory(), (X509TrustManager) tmf.getTrustManagers()[0] );

				// prefer TLS 1.2, then fall back to compatible TLS and cleartext
				ConnectionSpec cs = new ConnectionSpec.Builder( ConnectionSpec.MODERN_TLS )
						.tlsVersions( TlsVersion.TLS_1_2 )
						.build();

				List<ConnectionSpec> specs = new ArrayList<>();
				specs.add( cs );
				specs.add( ConnectionSpec.COMPATIBLE_TLS );
				specs.add( ConnectionSpec.CLEARTEXT );

				builder.connectionSpecs( specs );
			}
			catch ( Exception exc )
			{
				DebugLog.error( "RDLog", "Error while setting TLS 1.2" + exc );
			}
			ImHttpRequest.sslCertClient = builder.build();
		}

		return ImHttpRequest.sslCertClient;
	}

	/**
	 * Trusts every certificate in the list and no others; like getSslCertClient, it uses the list
	 * only on the first call.
	 */
	public static OkHttpClient getSslCertsClient( ArrayList<InputStream> certsIn )
	{
		if ( ImHttpRequest.sslCertsClient == null )
		{
			OkHttpClient.Builder builder = new OkHttpClient.Builder()
					.connectTimeout( ImHttpRequest.connectTimeout, TimeUnit.MILLISECONDS )
					.readTimeout( ImHttpRequest.ioTimeout, TimeUnit.MILLISECONDS )
					.writeTimeout( ioTimeout, TimeUnit.MILLISECONDS );

			try
			{
				CertificateFactory certificateFactory = CertificateFactory.getInstance( "X.509" );
				String keyStoreType = KeyStore.getDefaultType();
				KeyStore keyStore = KeyStore.getInstance( keyStoreType );
				keyStore.load( null, null );
				for ( int i = 0; i < certsIn.size(); i++ )
				{
					InputStream certIn = certsIn.get( i );
					java.security.cert.Certificate ca;
					try
					{
						ca = certificateFactory.generateCertificate( certIn );
					}
					finally
					{
						certIn.close();
					}
					// Aliases "ca0", "ca1" and so on keep every certificate; reusing one alias
					// would replace the earlier entry, leaving only the last certificate trusted.
					keyStore.setCertificateEntry( "ca" + i, ca );
				}

				String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
				TrustManagerFactory factory = TrustManagerFactory.getInstance( tmfAlgorithm );
				factory.init( keyStore );

				TrustManager[] trustManagers = factory.getTrustManagers();
				javax.net.ssl.SSLContext sslContext = javax.net.ssl.SSLContext.getInstance( "SSL" );
				sslContext.init( null, trustManagers, new SecureRandom() );
				X509TrustManager x509TrustManager = (X509TrustManager) trustManagers[0];
				builder.sslSocketFactory( sslContext.getSocketFactory(), x509TrustManager );
				sslCertsClient = builder.build();
			}
			catch ( Exception exc )
			{
				DebugLog.error( "RDLog", "Error while setting SSL " + exc );
			}
			ImHttpRequest.sslCertsClient = builder.build();
		}
		return ImHttpRequest.sslCertsClient;
	}

	static final X509HostnameVerifier trustAllHostnameVerifier = new X509HostnameVerifier() {
		@Override
		public boolean verify( String hostname, SSLSession session )
		{
			return true;
		}

		@Override
		public void verify( String host, String[] cns, String[] subjectAlts )
		{
		}

		@Override
		public void verify( String host, X509Certificate cert )
		{
		}

		@Override
		public void verify( String host, SSLSocket ssl )
		{
		}
	};

	@SuppressLint({ "TrustAllX509TrustManager", "CustomX509TrustManager" })
	private static TrustManager[] createTrustAllManagers() {
		TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
			@Override
			public java.security.cert.X509Certificate[] getAcceptedIssuers()
			{
				return new X509Certificate[0];
			}

			@Override
			public void checkClientTrusted( X509Certificate[] certs, String authType )
			{ }

			@Override
			public void checkServerTrusted( X509Certificate[] certs, String authType )
			{ }
		} };
		return trustAllCerts;
	}

	/**
	 * Returns at once; the response or the failure arrives through the callback.
	 */
	public static void getAsync( String url, Callback callback )
	{
		Request request = new Request.Builder().url( url ).build();
		getTlsDefaultClient().newCall( request ).enqueue( callback );
	}

	/**
	 * The certificate stream affects the result only if sslCertClient has not been built yet.
	 */
	public static void getWithCertificate( String url, InputStream cert, Callback callback )
	{
		Request request = new Request.Builder().url( url ).build();
		getSslCertClient( cert ).newCall( request ).enqueue( callback );
	}

	public static void postJson( String url, ConnectType connectType, ArrayList<InputStream> certs, String json, Callback callback )
	{
		OkHttpClient okHttpClient;
		switch ( connectType )
		{
			case TLS_TRUST_ALL:
				okHttpClient = getTlsClient();
				break;
			case TLS_DEFAULT:
				okHttpClient = getTlsDefaultClient();
				break;
			case SSL_TRUST_ALL:
				okHttpClient = getSslTrustAllClient();
				break;
			case SSL_DEFAULT:
				okHttpClient = getSslDefaultClient();
				break;
			case SSL_WITH_CERT:
				// A null list falls back to the default SSL client instead of failing.
				if ( certs == null )
				{
					okHttpClient = getSslDefaultClient();
				}
				else
				{
					okHttpClient = ImHttpRequest.getSslCertsClient( certs );
				}
				break;
			default:
				okHttpClient = getTlsDefaultClient();
				break;
		}

		// The charset in the media type makes OkHttp encode the JSON string as UTF-8.
		RequestBody body = RequestBody.create( MediaType.parse( "application/json;charset=utf-8" ), json );
		Request request = new Request.Builder()
				.url( url )
				.post( body )
				.build();

		okHttpClient.newCall( request ).enqueue( callback );
	}

	/**
	 * Returns null when reading fails or the body is not a JSON object; only IOException and
	 * JSONException are caught.
	 */
	public JSONObject parseResponse( Response response )
	{
		JSONObject requestResult = null;
		try
		{
			// string() reads the whole body and closes it, so the text is copied into a new body,
			// and the original response cannot be read again after this.
			ResponseBody responseBody = ResponseBody.create( response.body().contentType(), response.body().string() );
			String ret = responseBody.string();
			requestResult = new JSONObject( ret );
		}
		catch ( IOException | JSONException exc )
		{
			DebugLog.logException( "RDLog:", exc );
		}
		return requestResult;
	}
}
