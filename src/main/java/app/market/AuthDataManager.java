/*
 * Process-wide holder of the login state and authorization data, configured by init with a
 * context, a storage directory and an asset name. onMessage handles type-26 login replies. It
 * queues packets 27 and 29, resolves authorization data from the reply, the saved AuthData.xml or
 * the bundled asset, stores the reply in LoginInfoHolder and starts SymbolFetchManager, whose
 * isReady checks come back here. markActive and expireState form an idle timer that drops state 1
 * to 0.
 */
package app.market;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import app.log.DebugLog;
import com.midero.aBkManager.request.LoginAuth.LoginAuthParser;
import com.midero.aBkManager.request.LoginAuth.LoginInfoAuthData;
import netutil.DataListener;
import request.LoginAuthInfo;
import request.Packet;
import request.RetryQueue;
import request.StatusPacket;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AuthDataManager
{
	private static AuthDataManager instance;

	private String authDir = "";
	private String authAssetName = "";

	private volatile int loginState = 0;
	private long lastActiveTime = 0L;
	private Context context = null;
	private DataListener listener = null;
	private static final long IDLE_TIMEOUT_MS = 7000L;
	private static final String AUTH_FILE_NAME = "AuthData.xml";

	/**
	 * Reuses an existing instance, so a repeat call only replaces the settings; an instance made
	 * by getInstance alone has no context and empty paths, so loadAuthData returns null for it.
	 */
	public static void init(Context context, String filePath, String authAssetName)
	{
		if (instance == null) { instance = new AuthDataManager(); }
		instance.setContext(context);
		instance.setAuthDir(filePath);
		instance.setAssetName(authAssetName);
	}

	public static void reset()
	{
		if (instance != null) { instance = null; }
	}

	public static AuthDataManager getInstance()
	{
		if (null == instance) instance = new AuthDataManager();
		return instance;
	}

	/**
	 * Returns null without a context or asset name, or when opening the asset throws, since
	 * xmlData then stays null.
	 */
	private LoginInfoAuthData readAssetAuthData()
	{
		if (null == context) return null;
		if (true == TextUtils.isEmpty(authAssetName)) return null;
		LoginInfoAuthData authData = null;
		AssetManager assetManager = context.getAssets();
		String xmlData = null;

		try
		{
			InputStream stream = assetManager.open(authAssetName);
			xmlData = readStream(stream);
			stream.close();
		} 
		catch (IOException e)
		{
			DebugLog.logException("RDLog", e);
		}

		if (null != xmlData)
		{
			LoginAuthParser xmlDocument = new LoginAuthParser(xmlData);
			authData = xmlDocument.getAuthData();
		}

		return (authData);
	}

	/**
	 * Overwrites AuthData.xml, creating authDir first; it does nothing when authDir is empty, and
	 * write errors are only logged, never reported to the caller.
	 */
	private void saveAuthData(String xmlData)
	{
		IOException ex = null;

		if (authDir.length() == 0) return;

		try
		{
			File folder = new File(authDir);
			if (false == folder.exists()) { folder.mkdirs(); }
			File file = new File(authDir, AUTH_FILE_NAME);
			FileOutputStream stream = new FileOutputStream(file);
			stream.write(xmlData.getBytes());
			stream.close();
			return;
		}
		catch (FileNotFoundException e) { ex = e; }
		catch (IOException e) { ex = e; }

		if (null != ex)
		{
			DebugLog.logException("RDLog", ex);
		}
	}

	private void setContext(Context context)
	{
		this.context = context;
	}

	private void setAssetName(String authAssetName)
	{
		this.authAssetName = authAssetName;
	}

	private void setAuthDir(String filePath)
	{
		authDir = filePath;
	}

	/**
	 * Example: with lastActiveTime 10000, a call at 16999 sees 6999 ms and returns; from 17000
	 * state 1 becomes 0, while states 0 and 2 are left as they are.
	 */
	public void expireState()
	{
		long current = System.currentTimeMillis();

		if ((current - lastActiveTime) < IDLE_TIMEOUT_MS) return;
		if (1 == loginState) loginState = 0;
	}

	public int getLoginState()
	{
		return loginState;
	}

	public void onMessage(Packet packet)
	{
		int packetType = packet.packetType;
		LoginAuthInfo loginInfo = null;

		if (26 == packetType)
		{
			loginInfo = (LoginAuthInfo)packet;
			int authStatus = loginInfo.status2;

			if (2 != authStatus)
			{
				loginState = 2;
				StatusPacket activationPacket = new StatusPacket(27);
				activationPacket.code = loginInfo.serverFlag;
				RetryQueue.getInstance().enqueue(activationPacket);
				Packet readyPacket = new Packet(29);
				RetryQueue.getInstance().enqueue(readyPacket);

				// Trial replies get the local copy in place of their own data; with none, the data
				// is cleared and the method returns before storing the reply, so isReady keeps
				// answering from the previously stored reply.
				if (true == loginInfo.isTrialStatus())
				{
					LoginInfoAuthData authData = loadAuthData();
					if (null == authData) { loginInfo.setAuthData(null); return; }
					else { loginInfo.setAuthData(authData); }
				}
				else
				{
					// A non-trial reply that carries authorization data has its message2 XML
					// saved; without it, login proceeds only if a saved or bundled copy exists,
					// and that copy is not attached to the reply.
					if (null == loginInfo.getAuthData())
					{
						if (null == loadAuthData()) return;
					}
					else
					{
						saveAuthData(loginInfo.message2);
					}
				}

				// Storing the reply must come before requestSymbols, because the fetch reads
				// isReady and the authorized service bytes from LoginInfoHolder.
				LoginInfoHolder.getInstance().setLoginInfo(loginInfo);
				SymbolFetchManager symbolFetchManager = SymbolFetchManager.getInstance();
				symbolFetchManager.requestSymbols();

				if (null != listener)
					listener.onResultError(3, 23);
				return;
			}

			loginState = 2;
		}
		else if (28 == packetType)
		{
			StatusPacket failPacket = (StatusPacket)packet;

			if (true == failPacket.isFailure())
			{
				loginState = 2;
			}
		}
	}

	public void setListener(DataListener listener)
	{
		this.listener = listener;
		return;
	}

	public void setLoginState(int state)
	{
		loginState = state;
		return;
	}

	public void markActive()
	{
		lastActiveTime = System.currentTimeMillis();

		if (null != listener)
			listener.onResultError(3, 22);

		return;
	}

	/**
	 * False until a reply is stored, which makes startFetch report failure; true when
	 * authorization isn't required or the reply holds data.
	 */
	public boolean isReady()
	{
		LoginAuthInfo loginInfo = currentLoginInfo();
		if (null == loginInfo) return false;

		if (true == loginInfo.authRequired)
		{
			return ((loginInfo.getAuthData() != null) ? true : false);
		}
		else
		{
			return true;
		}
	}

	public LoginAuthInfo currentLoginInfo()
	{
		return LoginInfoHolder.getInstance().getLoginInfo();
	}

	public LoginInfoAuthData loadAuthData()
	{
		LoginInfoAuthData authData = null;

		if (true == TextUtils.isEmpty(authDir))
		{
			authData = readAssetAuthData();
		}
		else
		{
			File authFile = new File(authDir, AUTH_FILE_NAME);

			if (true == authFile.exists())
			{
				LoginAuthParser xmlDocument = new LoginAuthParser(authFile);
				authData = xmlDocument.getAuthData();
			}
			else
			{
				authData = readAssetAuthData();
			}
		}

		return (authData);
	}

	/**
	 * Reads 1024-byte chunks until read returns -1; on an error the bytes gathered so far are
	 * returned, decoded with the platform default charset.
	 */
	protected String readStream(InputStream inputStream)
	{
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;

		try
		{
			while ((len = inputStream.read(buffer)) != -1)
			{
				outputStream.write(buffer, 0, len);
			}
			outputStream.close();
			inputStream.close();
		}
		catch (IOException e)
		{
			DebugLog.logException("RDLog:", e);
		}

		return outputStream.toString();
	}
}
