/*
 * Keeps a quote-feed connection alive on a background thread inside an Android service, and
 * answers a large MarketDataHost interface by forwarding each call to QuoteManager, three request
 * helpers, the draroVik packet cache or a category catalog. onCreate builds the binder and
 * helpers, and restartQuoteThreadIfDead starts the QuoteThread through startQuoteThread, which
 * first initializes QuoteManager from BrokerConfig. The thread connects with tryConnect, then
 * wakes every 100 ms to hand pending packets to the binder, drop aged release requests and
 * reconnect when nothing is pending. Listener callbacks and the thread report to clients only as
 * binder messages. stopQuoteThread, reached from logout, onDestroy or the ten-minute stop timer,
 * interrupts the thread, shuts QuoteManager down, clears queued binder messages and leaves the
 * foreground.
 */
package renvaTra;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.ServiceCompat;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.midero.aBkManager.symbol.DetailDataCache;
import com.midero.aBkManager.symbol.MinData;
import com.midero.aBkManager.symbol.MinuteDataSeries;
import com.midero.aBkManager.symbol.OriginalSignalTickPriceVolumeData;
import com.midero.aBkManager.symbol.QuoteHistory;
import com.midero.aBkManager.symbol.QuoteSeries;
import com.midero.aBkManager.symbol.StockRecord;
import com.midero.aBkManager.symbol.Subscription;
import com.midero.aBkManager.symbol.SymbolDataSet;
import com.midero.aBkManager.symbol.SymbolIndicatorCache;
import com.midero.aBkManager.symbol.SymbolQuote;
import com.midero.aBkManager.symbol.TickPriceVolumeData;
import com.midero.aBkManager.symbol.TimedValue;
import com.midero.aBkManager.symbol.TradeFlowAggregator;
import com.midero.aBkManager.symbol.RecordBatch;
import com.midero.aBkManager.symbol.SymbolInfo;

import define.IPAddressData;

import app.market2.MarketDataHost;

import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

import stockapi.StockDataLoader;
import app.drarovik.DraroVik;
import net.ixvevel.ConnectionFacade;
import netutil.DataListener;
import netutil.EngineFacade;
import netutil.IpAddressUtil;
import app.stock.query.CalendarData;
import catalog.Category;
import catalog.CategoryCatalog;
import app.log.DebugLog;
import httpRequester.FDC.FDCRequestManager;
import app.res3.DimenResIds;
import app.res3.LayoutResIds;
import app.device.DeviceInfo;
import app.market.AuthDataManager;
import app.market.MarketCodes;
import app.market.QuoteManager;
import app.model.OffsetTable;
import app.model.ToggleState;
import app.callback.ListenerHolder;
import app.pricing.LevelTableLoader;
import app.stockapi.StockRequester;
import request.ItemInfo;
import request.LoginAuthInfo;
import request.Packet;
import request.ListPacket;
import request.SymbolListPacket;

/**
 * Runs as a foreground service; clients reach it through the ListenerBinder returned from onBind.
 */
public class MBkService extends Service implements MarketDataHost {
	
	/**
	 * Holds the pending ten-minute stop timer, or null when none is pending; it is cleared by
	 * cancelStopTimer or by its own task once it fires.
	 */
	private Timer stopTimer = null;	
	
	private CategoryCatalog categoryCatalog = new CategoryCatalog();
	/**
	 * Null before the first start and after stopQuoteThread, so callers on other threads copy it
	 * to a local before use, as isSymbolLoaded does.
	 */
	private QuoteThread quoteThread;
	/**
	 * Created in onCreate by BrokerConfig.createBrokerTask; it caches symbol-list packets that
	 * processPendingQuotes stores and the getSymbolList methods read.
	 */
	private DraroVik draroVik = null;
    /**
     * Assigned in onCreate; every listener and the quote thread send through it, so none of them
     * may fire before onCreate has run.
     */
    private ListenerBinder binder = null;
    
    /**
     * Kept after startForegroundNotification builds it, so onStart can post the same notification
     * again.
     */
    Notification notification;
    
    /**
     * Set by the quote thread when more than one item is pending and reset when the queue is
     * empty; getConnectedTime reads it to decide whether to advance lastActiveTime.
     */
    private boolean dataChanged = false;
    /**
     * Both stay -1 until setStartTime runs; their difference is the connected duration shown in
     * getSessionId.
     */
    private long startTime = -1;
    private long lastActiveTime = -1;
    
    private StockRequester quoteRequests;
    private StockDataLoader searchRequests;
    private FDCRequestManager fdcRequests;
    
    private ListenerHolder listenerHolder;
    
    /**
     * Builds a notification the user cannot clear and promotes the service to the foreground with
     * it. From API 26 a channel must exist before the notification can name it, so the channel is
     * created first; from API 34 the three-argument startForeground is used, which also passes a
     * foreground service type.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void startForegroundNotification() {
		String packageName = getPackageName();

		// Tapping the notification opens this package's launcher activity, found by
		// buildLaunchIntent.
		PendingIntent pendingIntent = buildLaunchIntent(getApplicationContext(), packageName);
		int api = Build.VERSION.SDK_INT;
		Notification.Builder builder;
		if (api < 26) {
			builder = new Notification.Builder(getApplicationContext())
					.setContentTitle(getString(DimenResIds.widthResId))
					.setContentText("報價服務持續運作中…")
					.setContentIntent(pendingIntent);
		} else {
			String NOTIFICATION_CHANNEL_ID = packageName + "_MBkService";
			String channelName = "Background Quote Service";
			NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
			notificationChannel.setLightColor(Color.BLUE);
			notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// getSystemService can return null, in which case no channel is created and the
			// builder still names the channel id.
			if (service != null) {
				service.createNotificationChannel(notificationChannel);
			}
			builder = new Notification.Builder(getApplicationContext())
					.setContentTitle(getString(DimenResIds.widthResId))
					.setContentText("報價服務持續運作中…")
					.setContentIntent(pendingIntent)
					.setChannelId(NOTIFICATION_CHANNEL_ID);
		}
		notification = builder.setSmallIcon(LayoutResIds.layoutResId).setWhen(System.currentTimeMillis()).build();
		// The flags field is assigned rather than OR-ed, so after this line it holds FLAG_NO_CLEAR
		// alone.
		notification.flags = Notification.FLAG_NO_CLEAR;
		if(api >= 34) {
			// The same id 6214 is reused by onStart and is the SERVICE_KEY value that
			// onStartCommand checks for.
			startForeground(6214, notification, 1073741824);
		} else {
			startForeground(6214, notification);
		}
		
    }
	
    private void stopForegroundNotification() {
		// Passing true also removes the notification posted by startForegroundNotification.
		stopForeground(true);
    }
    
    /**
     * This listener and the next two forward each result unchanged to the binder, keyed by the
     * message id the helper chose.
     */
    private StockRequester.ResultListener resultListener = new StockRequester.ResultListener(){
		@Override
		public void onResult(int messageId, Object recvObject) {
			binder.sendMessage(messageId, recvObject);
		}
	};
	
	private StockDataLoader.ResponseCallback responseCallback = new StockDataLoader.ResponseCallback(){
		@Override
		public void onResult(int messageId, Object recvObject) {
			binder.sendMessage(messageId, recvObject);
		}
	};
	
	private FDCRequestManager.ResultListener fdcRequestNewsListener = new FDCRequestManager.ResultListener() {
		@Override
		public void onResult(int messageId, Object recvObject) {
			binder.sendMessage(messageId, recvObject);
		}
	};
    
	private ListenerHolder.Listener holderListener = new ListenerHolder.Listener() {
	};
	
	/**
	 * Reports connection status to the binder as messages 5450, 5452 and 5451, each carrying
	 * status and nmFlag; on data received it also saves the IPAddressData in BrokerConfig as the
	 * last shown socket.
	 */
	private DataListener dataListener = new DataListener(){
		@Override
		public void onResultError(int status, int nmFlag) {
			binder.postMessage(5450, status, nmFlag);
		}
		@Override
		public void onDataReceived(int status, int nmFlag, IPAddressData data) {
			binder.postMessage(5452, status, nmFlag);
			BrokerConfig.getInstance(MBkService.this).setLastShowNowSocket(data);
		}
		@Override
		public void onResultEnd(int status, int nmFlag) {
			binder.postMessage(5451, status, nmFlag);
		}
	};
	
	private class QuoteThread extends Thread {
		
		/**
		 * A LinkedBlockingQueue lets binder threads offer requests while this thread peeks and
		 * polls, with no further locking.
		 */
		private Queue<QuoteRequest> queue;
		/**
		 * Each release request is stamped with its creation time so dropExpiredRequests can
		 * measure its age.
		 */
		private class QuoteRequest{
			byte type;
			String key;
			long timeMillis;
			public QuoteRequest(byte t, String k){
				type = t;
				key  = k;
				timeMillis = Calendar.getInstance().getTimeInMillis();
			}
		}
		
		/**
		 * Counts connection attempts since the last success; zero marks a fresh cycle, and four
		 * failed attempts end the thread.
		 */
		private int retryCount = 0;
		
		public QuoteThread() {
			queue = new LinkedBlockingQueue<>();			
		}

		//Desc: 連線檢查 判斷是否跨日
		private boolean isDateChanged() {
			BrokerConfig brokerConfig = BrokerConfig.getInstance(MBkService.this);
			SimpleDateFormat simpleDateFormat  = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
			String connectDate = brokerConfig.getLastConnectDate();
			if (simpleDateFormat.format(new Date()).equals(connectDate) == false) {
				return true;
			} 
			return false;
		}
		
		//Desc: 連線檢查 重連次數判斷
		private boolean tryConnect() {
			// After four failed attempts it sends message 5003 and interrupts its own thread, so
			// run ends at the next interrupt check or sleep.
			if(4 <= retryCount) {
				DebugLog.debug("RDLog", "QuoteBKThread 重連次數過多 " + retryCount);
				binder.sendMessage(5003, null);
				interrupt();
				return false;
			}
			// Message 5001 goes out before every attempt, including retries.
			binder.sendMessage(5001, null);
			BrokerConfig brokerConfig = BrokerConfig.getInstance(MBkService.this);
			int site1 = 0;
			int site2 = 0;
			boolean isChanged = false;
			if(0 == retryCount){
				if(true == isDateChanged()){
					DebugLog.info("RDLog", "Date Changed, Reset Connection");
					brokerConfig.resetPorts();
					isChanged = true;
				} else {
					if (brokerConfig.getLastConnectSite() != brokerConfig.getConnectSite()) {
						brokerConfig.resetPorts();
						isChanged = true;					
					} else if(brokerConfig.getLastConnectSite() != brokerConfig.getConnectSite2()) {
						isChanged = true;
					}
				}
			} else {
				isChanged = true;
			}
			if(true == isChanged) {
				site1 = brokerConfig.getConnectSite();
				site2 = brokerConfig.getConnectSite2();
			} else {
				site1 = brokerConfig.getConnectSite2();
				site2 = brokerConfig.getConnectSite();
			}
			// With retryCount 0, 1, 2 and 3 the attempts go to site1 on the main port, site1 on
			// the backup port, site2 on the main port and site2 on the backup port.
			int site = retryCount >= 2 ? site2:site1;
			int port = retryCount % 2 == 0 ? brokerConfig.getNMSocketMainPort():brokerConfig.getNMSocketBackUpPort();
			QuoteManager.connectToHost(site, port);
			retryCount++;	
			// Success is judged by QuoteManager.isNetworkIdle right after connectToHost; a success
			// clears retryCount so the next failure starts a new four-attempt cycle.
			if(true == QuoteManager.isNetworkIdle()) {
				retryCount = 0;
				// Calls swapPorts when the port EngineFacade reports equals the stored backup
				// port.
				if(brokerConfig.getNMSocketBackUpPort() == EngineFacade.getFirstCount()) {
					brokerConfig.swapPorts();
				}
				// The site and date saved here feed the next cycle's site order and isDateChanged.
				brokerConfig.setLastConnectSite(site);
				brokerConfig.updateLastConnectDate();
				DebugLog.debug("RDLog", String.format("Connection Success, Save Data as %s/%s Date : %s ", 
						brokerConfig.getLastConnectSite(), brokerConfig.getNMSocketMainPort(), brokerConfig.getLastConnectDate()));
				// Starts polling for readiness; message 5002 follows once QuoteManager reports
				// ready.
				scheduleRetryTimer();
				return true;
			} else {
				DebugLog.debug("RDLog", "QuoteBKThread 連線失敗 " + retryCount);
			}
			return false;
		}
		
		/**
		 * Handles at most 200 packets per call so the loop returns to its sleep and expiry checks
		 * even under a steady stream.
		 */
		private void processPendingQuotes() {
			for (int count = 0; count < 200; count++) {
				Packet packet = QuoteManager.getPendingPacket();
				if (packet == null) {
					break;
				}
				int packetType = packet.packetType;
				// Types 4 and 51 are cast to ItemInfo and passed to draroVik.onFlagsChanged before
				// being forwarded.
				if (4 == packetType || 51 == packetType) {
					draroVik.onFlagsChanged((ItemInfo) packet);
				} else if (17 == packetType || 
						19 == packetType ||
						21 == packetType || 
						49 == packetType) {
					SymbolListPacket symbolListPacket = (SymbolListPacket) packet;
					// For list packets whose market does not end in "A0", the packet is cached
					// first, and then the cached entry for that market is forwarded in its place.
					if (!symbolListPacket.market.endsWith("A0")) {
						draroVik.cacheData(packet);
						packet = draroVik.getSymbol(symbolListPacket.market);
					}
				} else if (60 == packetType) {
					// Type 60 removes cached entries using the packet's status and errorText as
					// the prefix arguments.
					draroVik.removeByPrefix(packet.status, packet.errorText);
				}
				// Every packet taken off QuoteManager reaches the binder, after any caching step
				// above.
				MBkService.this.binder.queueMessage(packet);
			}
		}
		

		/**
		 * A larger backlog gives a shorter age limit: 12000 queued gives 500 ms, 4000 gives 3000
		 * ms, and 200 gives 10000 ms.
		 */
		private int getRetryDelay(int queueSize) {
			if (queueSize >= 10000) {
				return 500;
			} else if (queueSize >= 5000) {
				return 1000;
			} else if (queueSize >= 3000) {
				return 3000;
			} else if (queueSize >= 1000) {
				return 5000;
			}
			return 10000;
		}

		/**
		 * The queue is FIFO, so the loop stops at the first request still within its limit. The
		 * limit is recomputed as the queue shrinks, so it loosens while draining. Each dropped
		 * request is passed to QuoteManager.stopSymbol.
		 */
		private void dropExpiredRequests() {
			QuoteRequest request;
			while ((request = queue.peek()) != null
					&& Calendar.getInstance().getTimeInMillis() - request.timeMillis > getRetryDelay(queue.size())) {
				// Only this thread removes from the queue, so this poll takes the same head that
				// peek just examined.
				request = queue.poll();
				QuoteManager.stopSymbol(request.type, request.key);
			}
		}

		//每500ms檢查一次 就緒後通知並停止計時器
		private void scheduleRetryTimer() {
			// The timer is local, and the only thing that cancels it is QuoteManager.isReady
			// returning true; each successful tryConnect starts another one.
			Timer checkTimer = new Timer();
			checkTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if(true == QuoteManager.isReady()) {
						binder.sendMessage(5002, null);
						checkTimer.cancel();
						checkTimer.purge();
					}
				}
			}, 0, 500);
		}

		/**
		 * Called on the caller's thread through isSymbolLoaded; an exception while building or
		 * offering the request is reported as false.
		 */
		public boolean enqueueRequest(byte type, String key) {
			try {
				QuoteRequest request = new QuoteRequest(type, key);
				queue.offer(request);
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		public void run() {
			// Sets the start time before the first attempt, so the connected duration counts from
			// thread start.
			long loginTimestamp = System.currentTimeMillis();
			long inventoryTimestamp = 0;
			setStartTime(loginTimestamp);
			tryConnect();
			while (!isInterrupted()) {
				// scheduleStopTimer clears this flag itself, so one set flag schedules one timer.
				if (true == BrokerConfig.getInstance(MBkService.this).isStartRecycleTimer()) {
					scheduleStopTimer();
				}
				try {
					Thread.sleep(100);
					// Zero pending items takes the idle path, one is skipped, and two or more are
					// processed.
					int queueSize = QuoteManager.getSize();
					if (queueSize == 0) {
						// inventoryTimestamp marks the start of an idle spell; it restarts on the
						// first idle pass and after any pass that had data.
						if (true == dataChanged || inventoryTimestamp == 0) {
							inventoryTimestamp = System.currentTimeMillis();
						}
						dataChanged = false;
						long currentTime = System.currentTimeMillis();
						int reConnectInterval = BrokerConfig.getInstance(MBkService.this).getReConnectInterval();
						// A reconnect interval of -1 sets no idle limit, so every idle pass calls
						// tryConnect.
						if (reConnectInterval == -1) {
							if (tryConnect()) {
								setStartTime(currentTime);
								inventoryTimestamp = 0;
							}
						} else if (currentTime - inventoryTimestamp >= reConnectInterval) {
							binder.sendMessage(5003, null);
							interrupt();
							return;
						} else if (tryConnect()) {
							setStartTime(currentTime);
							inventoryTimestamp = 0;
						}
					} else if (queueSize == 1) {
						// With exactly one pending item, nothing is processed and dataChanged is
						// left as it was.
						continue;
					} else {
						dataChanged = true;
						processPendingQuotes();
						dropExpiredRequests();
					}
				} catch (InterruptedException e) {
					DebugLog.logException("RDLog", e);
					return;
				} catch (Exception e) {
					DebugLog.logException("RDLog", e);
					return;
				}
			}
		}
		
	};	//QuoteThread
	
	synchronized void refreshQuoteState() {
	}
	
	/**
	 * Starts a thread when there is none or the last one has died; a live thread is left running.
	 */
	private void checkAndStartQuoteThread() {
		if(null == quoteThread) {
			startQuoteThread();
		} else if(!quoteThread.isAlive()) {
			DebugLog.debug("RDLog", "checkAndStartQuoteBKThread() m_quoteBKThread is not Alive");
			startQuoteThread();
		} 
	}
	
	//Desc: 連線狀態 顯示登入市場代碼和數量及品名
    private String getMarketAndCodeList(byte marketType) {
    	ArrayList<String> marketCodes = QuoteManager.getSymbolNames(marketType);
    	String result = "";
    	if (marketCodes != null && marketCodes.size() > 0) {
    		Collections.sort(marketCodes);
    		result = String.format("\n【%s(%s) %s支】", MarketCodes.getMarketName(marketType), Integer.toHexString(marketType), marketCodes.size());
    		for (String marketCode : marketCodes) {
    			result += String.format("\n%s", marketCode);
			}
    	}
    	return result;
    }
    
    //Desc: 顯示應用資訊按下後獲取PackageName進入應用頁面
    private PendingIntent buildLaunchIntent(Context context, String packageName) {
    	int intentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
    	Intent intent = new Intent("android.intent.action.MAIN");
    	intent.addCategory("android.intent.category.LAUNCHER");
    	intent.addFlags(0x10000);
    	PackageManager packageManager = getPackageManager();
    	for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(intent, 0)) {
    		if (resolveInfo.activityInfo.packageName.equalsIgnoreCase(packageName)) {
    			intent = new Intent("android.intent.action.MAIN");
    			intent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
    			intent.addCategory("android.intent.category.LAUNCHER");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			break;
    		}
    	}
		// From API 23 the PendingIntent is also marked immutable.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			intentFlags |= PendingIntent.FLAG_IMMUTABLE;
		}
		// The push auto-track helper is called before and after getActivity with the same
		// arguments so it can record the intent.
		PushAutoTrackHelper.hookIntentGetActivity(context, 0, intent, intentFlags);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, intentFlags);
		PushAutoTrackHelper.hookPendingIntentGetActivity(contentIntent, context, 0, intent, intentFlags);
		return contentIntent;
    }
    
	//Desc: 連線狀態 回傳連線時間
	private long getConnectedTime() {
		if(true == dataChanged) {
			setLastActiveTime(System.currentTimeMillis());
		}
		return lastActiveTime - startTime;
	}
	
	
	/**
	 * QuoteManager must be initialized, given its status listener and given its host override
	 * before the thread starts, because the thread's first step is tryConnect.
	 */
	private void startQuoteThread() {
		String deviceId = DeviceInfo.getAndroidId(MBkService.this);
		BrokerConfig brokerConfig = BrokerConfig.getInstance(MBkService.this);
		String userId = brokerConfig.getUserIdOrDefault();
		int socketFlag = brokerConfig.getBrokerFunctionId();
		int versionCode = brokerConfig.getVersionCode();
		String apVersion = brokerConfig.getApVersion();
		boolean isAuthed = brokerConfig.isAuthService();
		QuoteManager.initialize(
				getApplicationContext(), 
				deviceId, 
				userId, 
				socketFlag, 
				versionCode, 
				apVersion,
				isAuthed,
				brokerConfig.getUserDirectory(),
				brokerConfig.getFilesPath(),
				brokerConfig.getAuthDataFile()); 
		QuoteManager.setStatusListener(dataListener);
		ConnectionFacade.setHostOverride(brokerConfig.getQuoteHost());
		quoteThread = new QuoteThread();
		quoteThread.start();
		// Clears the recycle flag so the new thread does not schedule a stop on its first pass.
		brokerConfig.setStartRecycleTimer(false);
		startForegroundSafely();
	}

	//Desc: 10分鐘後停止連線執行緒(QuoteBKThread)
	private void scheduleStopTimer() {
		BrokerConfig.getInstance(MBkService.this).setStartRecycleTimer(false);
		cancelStopTimer();
		stopTimer = new Timer(); 
		stopTimer.schedule(new TimerTask() {  
			@Override
			public void run() {  
				stopQuoteThread();
				stopTimer = null;
			}  
		}, 10 * 60 * 1000); // timer interval
	}
	
	//Desc:  登出 停止連線執行緒
	private synchronized void stopQuoteThread() {
		if (null != quoteThread) {
			quoteThread.interrupt();
			quoteThread = null;
		}			
		QuoteManager.shutdown();
		if (binder != null) {
			binder.clearMessages();
		}      	
		stopForegroundNotification();
	}

	private void cancelStopTimer() {
		if (null == stopTimer) {
			return;
		}
		stopTimer.cancel();
		stopTimer = null;
	}

	/**
	 * The pending stop is cancelled before the check, so a revived thread is not stopped by an
	 * older timer.
	 */
	synchronized void restartQuoteThreadIfDead() {
		cancelStopTimer();
		checkAndStartQuoteThread();
	}
	
	/**
	 * A null input gives ""; a string with four dot-separated parts is rebuilt from them; anything
	 * else is returned unchanged.
	 */
	private String formatIp(String ipText) {
		if (ipText == null) {
			ipText = "";
		} else {
			String[] ipParts = ipText.split("\\.");
			if (ipParts.length == 4) {
				ipText = String.format("%s.%s.%s.%s", ipParts[0], ipParts[1], ipParts[2], ipParts[3]);
			}
		}
		return ipText;
	}
	
	/**
	 * Any exception from going to the foreground is swallowed so startQuoteThread still finishes.
	 */
	private void startForegroundSafely() {
		try {
			startForegroundNotification();
		} catch (Exception e) {  
		}  
	}

	private void setLastActiveTime(long timestamp) {
		lastActiveTime = timestamp;
	}
 
	/**
	 * Resets both fields, so the connected duration restarts at zero after each successful
	 * reconnect.
	 */
	private void setStartTime(long timestamp) {
		startTime = timestamp;
		lastActiveTime = timestamp;
	}

	/**
	 * Example: 90061001 ms is 1 day, remainder 3661001 gives 1 hour, then 61001 gives 1 minute,
	 * then 1001 gives 1 second and 1 ms, giving " 1日 1時 1分 1秒 1". A unit is printed once it or a
	 * larger unit is nonzero; seconds and milliseconds are always printed.
	 */
	private String formatConnectedDuration() {
		long elapsedMillis = getConnectedTime();
		String summary = "";
		long elapsedDays = elapsedMillis / (24 * 3600000);
		long remainingHours = elapsedMillis % (24 * 3600000);
		if (elapsedDays > 0) {
			summary += String.format(Locale.TAIWAN, " %d日", elapsedDays);
		}
		long elapsedHours = remainingHours / 3600000;
		remainingHours %= 3600000;
		if (elapsedDays > 0 || elapsedHours > 0) {
			summary += String.format(Locale.TAIWAN, " %d時", elapsedHours);
		}
		long elapsedMinutes = remainingHours / 60000;
		remainingHours %= 60000;
		if (elapsedDays > 0 || elapsedHours > 0 || elapsedMinutes > 0) {
			summary += String.format(Locale.TAIWAN, " %d分", elapsedMinutes);
		}
		long elapsedSeconds = remainingHours / 1000;
		remainingHours %= 1000;
		summary += String.format(Locale.TAIWAN, " %d秒 %d", elapsedSeconds, remainingHours);
		return summary;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// Goes to the foreground before building the helpers; the quote thread is not started
			// here.
			startForegroundNotification();
		} catch (Exception e) {
		}
		binder = new ListenerBinder(this);
		draroVik = BrokerConfig.getInstance(this).createBrokerTask();
		quoteRequests = new StockRequester(resultListener);
		searchRequests = new StockDataLoader(responseCallback);
		fdcRequests = new FDCRequestManager(this, fdcRequestNewsListener);
		listenerHolder = new ListenerHolder(holderListener);
	}

	@Override
	public void onDestroy() {
		// Same order as logout: cancel the timer, clear the recycle flag, mark the symbol manager
		// not ready, then stop the thread.
		cancelStopTimer();
		BrokerConfig.getInstance(this).setStartRecycleTimer(false);
		setSymbolManagerReady(false);
		stopQuoteThread();
		super.onDestroy();
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		PushAutoTrackHelper.onServiceStart(this, intent, startId);
		super.onStart(intent, startId);
		try {
			// From API 26 the stored notification is posted again; a failure here is ignored.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				startForeground(6214, notification);
			}
		} catch (Exception e) {  
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true asks the system to call onRebind when a client binds again.
		return true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		PushAutoTrackHelper.onServiceStartCommand(this, intent, flags, startId);
		// A null intent gives START_NOT_STICKY so the system does not recreate the service for it.
		if (intent == null) {
			return Service.START_NOT_STICKY;
		}
		int extra = intent.getIntExtra("SERVICE_KEY", -1);
		// Only SERVICE_KEY 6214 brings the service to the foreground and makes it sticky; any
		// other value falls through to the default behaviour.
		if(extra == 6214) {
			try {
				startForegroundNotification();
			} catch (Exception e) {
			}
			return Service.START_STICKY;
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public String getVersion() {
		return EngineFacade.getPort();
	}

	/**
	 * Builds the status text shown to the user: connected duration, account, product code, NM host
	 * and port with version, and PS host and port.
	 */
	@Override
	public String getSessionId() {
			String sRet ="";
			sRet += "";

			sRet += "\n\n【F1Net】" ;
			sRet += "\n【連線時間】" + formatConnectedDuration();
			sRet += "\n【使用者代碼】" + QuoteManager.getAccount(); 
			sRet += "\n【券商代碼】" + QuoteManager.getProductCode();
			sRet += "\n【NM主機】\n";
			sRet += EngineFacade.getName() + ":" + EngineFacade.getFirstCount(); 
			sRet += "(" + EngineFacade.getVersion() + ")"; 
			sRet += "\n【PS主機】\n";
			sRet += formatIp(EngineFacade.getHost()) + ":" + EngineFacade.getSecondCount() ;
			sRet += "\n";
		return sRet ;
	}

	//Desc: 輸出目前註冊的市場及商品代碼
	@Override
	public String getLoginName() {       
		String sRet = "\n\n【F1Net Reg】" ;
		String marketAndCodeList = "";
		ArrayList<Byte> marketCodes = QuoteManager.getMarketCodes();
		for (byte marketCode : marketCodes) {
			marketAndCodeList += getMarketAndCodeList(marketCode);
		}
		sRet += marketAndCodeList.length() == 0 ? "無註冊商品" : marketAndCodeList;
		sRet += "\n";
       return sRet;
   }

	//PS主機位址
	@Override
	public String getPsHostInfo() {
       // Returns "" when the PS host is null or empty; otherwise returns the last two address
       // segments and the second count.
       if(formatIp(EngineFacade.getHost()).isEmpty()) { return ""; }
       return IpAddressUtil.lastTwoSegments(EngineFacade.getHost()) + "(" +  EngineFacade.getSecondCount() + ")";
    }

    //NM主機位址
	@Override
	public String getServerName() {
		String sRet = "";
		try
    	{        	
            // Resolving the NM host name can throw UnknownHostException, in which case the method
            // returns "".
            sRet = IpAddressUtil.lastTwoSegments(String.valueOf(IpAddressUtil.resolveHostAddress(EngineFacade.getName())));
            sRet = sRet + "(" + EngineFacade.getFirstCount() + ")";
    	}
		catch (UnknownHostException e) {
		}
    	return sRet;
   }

	@Override
	public LoginAuthInfo getLoginAuthInfo() {
		return QuoteManager.getMarketStatus();
	}

	@Override
	public boolean requestDetail(CalendarData calendarData, byte marketType, String symbolCode, long limitPrice) {
		return QuoteManager.queryBuybackRecords(calendarData, marketType, symbolCode, limitPrice);
	}

	@Override
	public void putTimedValues(ArrayList<TimedValue> conditions) {
		QuoteManager.sendBatchRequest(conditions);
	}

	public void setSymbolManagerReady(boolean ready) {
		QuoteManager.setSymbolManagerReady(ready);
	}

	@Override
	public void release() {
		fdcRequests.cancelAiFluctuation();
	}

	@Override
	public void unsubscribe(byte marketType, String... symbolCodes) {
		QuoteManager.requestSymbols(marketType, symbolCodes);
	}

	/**
	 * Like openBonds, openAlerts, openNotifications, openHistory, openHelp and openSectors, this
	 * only cancels a pending request in fdcRequests; nothing is opened.
	 */
	@Override
	public void openAbout() {
		fdcRequests.cancelStockNewsList();
	}

	@Override
	public void openLogin() {
		fdcRequests.cancelStockNewsLast();
	}

	@Override
	public boolean isConnected() {
		return QuoteManager.isDataReady();
	}

	@Override
	public void setActiveAccount(String symbolCode) {
		fdcRequests.loadEtfDr(symbolCode);
	}

	@Override
	public void openReport(Context context, String symbolCode, String beginDate, String endDate) {
		fdcRequests.loadStockNewsContent(context, symbolCode, beginDate, endDate);
	}

	@Override
	public void openOptions() {
		quoteRequests.refreshOtcThreeComm();
	}

	@Override
	public void openPortfolio() {
		searchRequests.loadNews();
	}

	@Override
	public void openTechnical(Context context, String symbolCode, int pageSize, int pageIndex) {
		fdcRequests.loadMarketLastNews(context, symbolCode, pageSize, pageIndex);
	}

	@Override
	public void openHome() {
		searchRequests.cancelFrnStock();
	}

	@Override
	public void openNews(String symbolCode) {
		QuoteManager.sendTextPacket(symbolCode);
	}

	@Override
	public boolean requestMinuteData(CalendarData calendarData, byte marketType, String symbolCode, long upperBound) {
		return QuoteManager.queryMeetingSchedule(calendarData, marketType, symbolCode, upperBound);
	}

	@Override
	public void openProfile() {
		searchRequests.cancelCompanyBasic();
	}

	@Override
	public void openWebPage(Context context, String symbolCode) {
		fdcRequests.loadTopHotIndustriesByDate(context, symbolCode);
	}

	@Override
	public QuoteHistory getQuoteHistory(byte exchangeType, String commodityId, int years) {
		return QuoteManager.getDepth(exchangeType, commodityId, years);
	}

	@Override
	public boolean requestPeriodData(CalendarData calendarData, byte marketType, String symbolCode, byte side, long price) {
		return QuoteManager.queryNewsItems(calendarData, marketType, symbolCode, side, price);
	}

	@Override
	public void openPreferences() {
		fdcRequests.cancelStockAnalysisSbSsrq();
	}

	@Override
	public void openSell(Context context, String symbolCode, int beginDate, int endDate, int pageIndex) {
		fdcRequests.loadStockNews(context, symbolCode, beginDate, endDate, pageIndex);
	}

	@Override
	public boolean isMarketAvailable(byte exchangeId) {
		return QuoteManager.removeSubscription(exchangeId);
	}

	@Override
	public SymbolListPacket getSymbolListPage(byte marketType, String symbolCode, int depth) {
		// Serves the cached packet when there is one; on a miss it sends a sized request and
		// returns null, and the reply is cached when processPendingQuotes receives it.
		SymbolListPacket symbolListPacket = draroVik.getSymbol(symbolCode);
		if (symbolListPacket == null) {
			QuoteManager.sendRecordRequestSized(marketType, symbolCode, depth);
		}
		return symbolListPacket;
	}

	@Override
	public void addStockRecord(StockRecord stockRecord) {
		QuoteManager.subscribe(stockRecord);
	}

	@Override
	public void setActiveSymbol(String symbolCode) {
		QuoteManager.sendSingleRequest(symbolCode);
	}

	@Override
	public void showSymbolChart(byte marketType, String symbolCode) {
		fdcRequests.loadStockAnalysisSb(marketType, symbolCode);
	}

	@Override
	public void openReports() {
		searchRequests.cancelSimpleRatio();
	}

	@Override
	public void openTrends() {
		quoteRequests.refreshTseThreeComm();
	}

	@Override
	public void openBonds() {
		fdcRequests.cancelStockNewsList();
	}

	@Override
	public void showSymbol(byte marketType, String symbolCode) {
		quoteRequests.refreshFinancialData(marketType, symbolCode);
	}

	@Override
	public Subscription getSubscription(byte marketType, String symbolCode) {
		return QuoteManager.getSymbolKeyInfo(marketType, symbolCode);
	}

	@Override
	public boolean isMarketSubscribed(byte exchange) {
		return QuoteManager.addSubscription(exchange);
	}

	@Override
	public void openFutures() {
		fdcRequests.cancelBrokerRank();
	}

	@Override
	public void logout() {
		cancelStopTimer();
		AuthDataManager.getInstance().setLoginState(0);
		BrokerConfig.getInstance(this).setStartRecycleTimer(false);
		setSymbolManagerReady(false);
		stopQuoteThread();
	}

	@Override
	public void openStock(String symbolCode) {
		fdcRequests.loadStockFocusIngredient(symbolCode);
	}

	@Override
	public void openAlerts() {
		fdcRequests.cancelStockNewsList();
	}

	@Override
	public void openRanking() {
		searchRequests.loadDownload();
	}

	@Override
	public void sendData(String symbol, byte[] features, int featureLen) {
		QuoteManager.sendTaggedPacket(symbol, features, featureLen);
	}

	@Override
	public void openFunds() {
		quoteRequests.refreshTopThirtyQfii();
	}

	@Override
	public void removeStockRecord(StockRecord stockRecord) {
		QuoteManager.unsubscribe(stockRecord);
	}

	@Override
	public TradeFlowAggregator getTradeFlowAggregator(byte marketType, String symbolCode) {
		return QuoteManager.getVolumeData(marketType, symbolCode);
	}

	@Override
	public void openTradeEntry() {
		quoteRequests.refreshQuoteFeed();
	}

	@Override
	public boolean requestRangeData(CalendarData calendarData, byte marketType, String symbolCode, long minPrice, long maxPrice) {
		return QuoteManager.queryDateRange(calendarData, marketType, symbolCode, minPrice, maxPrice);
	}

	@Override
	public SymbolInfo getSymbolInfo(byte marketType, String symbolCode) {
		return QuoteManager.getTradeRecord(marketType, symbolCode);
	}

	@Override
	public DetailDataCache getDetailDataCache(byte marketType, String symbolCode) {
		return QuoteManager.getMarketInfo(marketType, symbolCode);
	}

	@Override
	public void setMenuVisible(boolean enabled) {
		searchRequests.loadBrowseNewsTop10(enabled);
	}

	@Override
	public void openForex() {
		quoteRequests.refreshTopThirtyBrk();
	}

	@Override
	public void openCategory(String keyword) {
		searchRequests.loadSimpleRatio(keyword);
	}

	@Override
	public void openMinuteChart(Context context, String symbolCode, int pageSize, int pageIndex) {
		fdcRequests.loadStockLastNews(context, symbolCode, pageSize, pageIndex);
	}

	@Override
	public void openOrderBook(Context context, String symbolCode, int pageSize, int pageIndex) {
		fdcRequests.loadFinancialLastNews(context, symbolCode, pageSize, pageIndex);
	}

	@Override
	public void openSettings() {
		quoteRequests.refreshSession();
	}

	@Override
	public void openSectorDetail(Context context, String symbolCode, int fromId) {
		fdcRequests.loadBrokerRank(context, symbolCode, fromId);
	}

	@Override
	public void openNewsDetail(Context context, String symbolCode, String beginDate, String endDate) {
		fdcRequests.loadNewStockNews(context, symbolCode, beginDate, endDate);
	}

	@Override
	public void openAnnouncement(String keyword) {
		searchRequests.loadCompanyBasic(keyword);
	}

	@Override
	public void openWatchlist() {
		quoteRequests.refreshTseCredit();
	}

	@Override
	public ToggleState getToggleState(byte exchangeType, String symbolCode) {
		return QuoteManager.getSymbolMeta(exchangeType, symbolCode);
	}

	@Override
	public void openTrades(Context context, String symbolCode, int fromId, int toId) {
		fdcRequests.loadGlobalLastNews(context, symbolCode, fromId, toId);
	}

	@Override
	public boolean requestQuote(CalendarData calendarData, byte marketType, String symbolCode, long lowerBound) {
		return QuoteManager.queryPledgeRecords(calendarData, marketType, symbolCode, lowerBound);
	}

	@Override
	public void openTopic(String symbolCode) {
		fdcRequests.loadEtfRegion(symbolCode);
	}

	@Override
	public void openFeedback() {
		fdcRequests.cancelEtfDr();
	}

	@Override
	public LevelTableLoader getLevelTableLoader(byte marketType, String symbolCode) {
		return QuoteManager.getChartData(marketType, symbolCode);
	}

	@Override
	public void openMarketOverview() {
		fdcRequests.cancelDividend();
	}

	@Override
	public boolean isSymbolSubscribed(byte exchangeType, String commodityId) {
		return QuoteManager.refreshSymbol(exchangeType, commodityId);
	}

	@Override
	public void openNotifications() {
		fdcRequests.cancelStockNewsList();
	}

	@Override
	public void setSymbolFields(byte marketType, String symbolCode, ArrayList<Integer> fieldIds) {
		// Removes the cached entry before requesting, so a stale packet is not served while the
		// new code list is pending.
		draroVik.removeSymbol(marketType, symbolCode);
		QuoteManager.sendCodeListRequest(marketType, symbolCode, fieldIds);
	}

	@Override
	public boolean requestHistory(CalendarData calendarData, byte marketType, String symbolCode, long lowerBound, long upperBound) {
		return QuoteManager.queryMonthlyRevenue(calendarData, marketType, symbolCode, lowerBound, upperBound);
	}

	@Override
	public void openPriceAlert(Context context, String symbolCode, int type, int fromId, int toId) {
		fdcRequests.loadGlobalNews(context, symbolCode, type, fromId, toId);
	}

	@Override
	public void openMarketNews() {
		quoteRequests.refreshTopThirtyIt();
	}

	@Override
	public String getDisplayName(String token) {
		// Looks the token up in the in-memory category catalog; nothing is sent to the network.
		return categoryCatalog.findCode(token);
	}

	@Override
	public void showSymbolTrade(byte marketType, String symbolCode) {
		fdcRequests.loadEtfInfo(marketType, symbolCode);
	}

	@Override
	public void openCalendar() {
		fdcRequests.cancelTopHotIndustriesByDate();
	}

	@Override
	public SymbolIndicatorCache getSymbolIndicatorCache(byte exchangeId, String commodityId) {
		return QuoteManager.getSymbolInfo(exchangeId, commodityId);
	}

	@Override
	public void openHistory() {
		fdcRequests.cancelStockNewsList();
	}

	@Override
	public void clearAll() {
		QuoteManager.clear();
	}

	@Override
	public void putData(String symbol, byte[] features) {
		QuoteManager.sendBinaryPacket(symbol, features);
	}

	@Override
	public SymbolDataSet getSymbolDataSet(byte marketType, String symbolCode) {
		return QuoteManager.getBidData(marketType, symbolCode);
	}

	@Override
	public void openMessages() {
		searchRequests.cancelBrowseNews();
	}

	@Override
	public Category getCategory(int minNum) {
		return categoryCatalog.findById(minNum);
	}

	@Override
	public Map<String, String> getParameters() {
		return QuoteManager.getUpdateTimes();
	}

	@Override
	public void openWeekChart(Context context, String symbolCode, int days, int pageSize, int pageIndex) {
		fdcRequests.loadOthersNews(context, symbolCode, days, pageSize, pageIndex);
	}

	@Override
	public void openWithParams(String key, LinkedHashMap<String, String> fieldMap) {
		// key must not be null; the key "15_S0" loads a group, and any other key loads a category.
		if (key.equals("15_S0")) {
			draroVik.loadGroup(key, fieldMap);
		} else {
			draroVik.loadCategory(key, fieldMap);
		}
	}

	@Override
	public String getMarketName(int i, byte marketType) {
		return QuoteManager.getFilePath(i, marketType);
	}

	@Override
	public void openAccount() {
		quoteRequests.refreshOtcCredit();
	}

	@Override
	public void openQuote(Context context, String symbolCode, int pageSize, int pageIndex) {
		fdcRequests.loadOptionLastNews(context, symbolCode, pageSize, pageIndex);
	}

	@Override
	public void updateStockRecord(StockRecord stockRecord) {
		QuoteManager.submitRequest(stockRecord);
	}

	@Override
	public void putDataWithNames(String symbol, byte[] features, ArrayList<String> probNames) {
		QuoteManager.sendDataPacket(symbol, features, probNames);
	}

	@Override
	public void openCompare(Context context, String symbolCode, int beginDate, int endDate, int pageIndex) {
		fdcRequests.loadChipsNews(context, symbolCode, beginDate, endDate, pageIndex);
	}

	@Override
	public void openOrders() {
		quoteRequests.refreshAdr();
	}

	@Override
	public Hashtable<String, Set<Integer>> getSubscribedFields() {
		return QuoteManager.getSubscriptions();
	}

	@Override
	public MinuteDataSeries getMinuteDataSeries(byte marketType, String symbolCode) {
		return QuoteManager.getAskData(marketType, symbolCode);
	}

	@Override
	public boolean requestTimeRange(CalendarData tradeDate, long start, long duration) {
		return QuoteManager.queryLotteryResults(tradeDate, start, duration);
	}

	@Override
	public OriginalSignalTickPriceVolumeData getOriginalSignalTickPriceVolumeData(byte marketType, String symbolCode) {
		return QuoteManager.getOriginalTickData(marketType, symbolCode);
	}

	@Override
	public void openNewsList(Context context, String symbolCode) {
		fdcRequests.loadStockNewsList(context, symbolCode);
	}

	@Override
	public void openFundDetail(String keyword) {
		searchRequests.loadFrnStock(keyword);
	}

	@Override
	public void loadEtfRegionList() {
		fdcRequests.loadEtfRegionCate();
	}

	@Override
	public void loadHotIndustries() {
		fdcRequests.loadHotIndustries();
	}

	@Override
	public void loadAiFluctuation() {
		fdcRequests.loadAiFluctuation();
	}

	@Override
	public void cancelNewsContent() {
		fdcRequests.cancelStockNewsContent();
	}

	@Override
	public void cancelStockAnalysis() {
		fdcRequests.cancelStockAnalysisSb();
	}

	@Override
	public void cancelFocusIngredient() {
		fdcRequests.cancelStockFocusIngredient();
	}

	@Override
	public TickPriceVolumeData getTickPriceVolumeData(byte marketType, String symbolCode) {
		return QuoteManager.getTickData(marketType, symbolCode);
	}

	@Override
	public void showSymbolNews(byte marketType, String symbolCode) {
		fdcRequests.loadStockAnalysisSbSsrq(marketType, symbolCode);
	}

	@Override
	public OffsetTable getOffsetTable(byte marketType, String symbolCode) {
		return QuoteManager.getQuote(marketType, symbolCode);
	}

	@Override
	public void openDayChart(Context context, String symbolCode, int days, int pageSize, int pageIndex) {
		fdcRequests.loadOptionNews(context, symbolCode, days, pageSize, pageIndex);
	}

	@Override
	public void clearMarket(byte marketType) {
		QuoteManager.sendMainContractRequest(marketType);
	}

	@Override
	public void openFavorites() {
		fdcRequests.cancelHotIndustries();
	}

	@Override
	public void subscribe(byte exchange, String[] symbols) {
		QuoteManager.sendSymbolsRequest(exchange, symbols);
	}

	@Override
	public void openIndices() {
		fdcRequests.cancelEtfInfo();
	}

	@Override
	public void putRecordBatches(byte marketId, ArrayList<RecordBatch> records) {
		QuoteManager.sendDetailRequest(marketId, records);
	}

	@Override
	public void putListEntries(String symbol, ArrayList<ListPacket.ListEntry> addOns) {
		QuoteManager.sendGroupRequest(symbol, addOns);
	}

	@Override
	public void openUrl(Context context, String symbolCode) {
		fdcRequests.loadDividend(context, symbolCode);
	}

	@Override
	public boolean requestTicks(CalendarData calendarData, byte marketType, String symbolCode, long price) {
		return QuoteManager.queryDividendDates(calendarData, marketType, symbolCode, price);
	}

	@Override
	public QuoteSeries getQuoteSeries(byte marketType, String symbolCode, int interval) {
		// Forwards directly to QuoteManager.getIndicator with the interval unchanged.
		return QuoteManager.getIndicator(marketType, symbolCode, interval);
	}

	@Override
	public void notifyStatus(int commandId, int value, String data) {
		QuoteManager.sendQueryRequest(commandId, value, data);
	}

	@Override
	public String getSymbolName(String symbolCode) {
		return QuoteManager.getFilePathByKey(symbolCode);
	}

	@Override
	public void openBuy(Context context, String type, int beginDate, int endDate) {
		fdcRequests.loadOthersLastNews(context, type, beginDate, endDate);
	}

	@Override
	public void openTickDetail(Context context, String symbolCode, int pageSize, int pageIndex) {
		fdcRequests.loadChipsLastNews(context, symbolCode, pageSize, pageIndex);
	}

	@Override
	public void openHelp() {
		fdcRequests.cancelStockNewsList();
	}

	@Override
	public int getSymbolIndex(byte marketType, String symbolCode) {
		return QuoteManager.getCount(marketType, symbolCode);
	}

	@Override
	public void openSearch(String keyword) {
		searchRequests.loadRelativeSymbol(keyword);
	}

	@Override
	public void openWarrants() {
		fdcRequests.cancelNewStockNews();
	}

	@Override
	public void openSectors() {
		fdcRequests.cancelStockNewsList();
	}

	@Override
	public void openMonthChart(Context context, String symbolCode, int days, int pageSize, int pageIndex) {
		fdcRequests.loadFinancialNews(context, symbolCode, days, pageSize, pageIndex);
	}

	@Override
	public void openChart(Context context, String symbolCode, int days, int pageSize, int pageIndex) {
		fdcRequests.loadMarketNews(context, symbolCode, days, pageSize, pageIndex);
	}

	/**
	 * Releases the symbol after a delay: the quote thread stops it once the request has aged out
	 * (dropExpiredRequests).
	 */
	@Override
	public boolean isSymbolLoaded(byte marketType, String symbolCode) {
		// Copies the field once, because stopQuoteThread may null it from another thread between
		// the check and the call.
		QuoteThread thread = quoteThread;
		if (thread == null) {
			// With no running thread the symbol is not queued for release, and false is returned.
			return false;
		}
		return thread.enqueueRequest(marketType, symbolCode);
	}

	@Override
	public void openShare(Context context, String symbolCode) {
		fdcRequests.loadStockNewsLast(context, symbolCode);
	}

	@Override
	public MinData getMinuteDetailSeries(byte marketType, String symbolCode) {
		return QuoteManager.getPriceLevel(marketType, symbolCode);
	}

	@Override
	public SymbolListPacket getSymbolListPacket(byte marketType, String symbolCode) {
		// Same as getSymbolListPage without a depth: a cache miss sends a plain record request and
		// returns null.
		SymbolListPacket packet = draroVik.getSymbol(symbolCode);
		if (packet == null) {
			QuoteManager.sendRecordRequest(marketType, symbolCode);	
		}
		return packet;
	}

	@Override
	public boolean requestSignalData(CalendarData calendarData, byte marketType, String symbolCode, long compareValue) {
		return QuoteManager.queryListingChanges(calendarData, marketType, symbolCode, compareValue);
	}
}
