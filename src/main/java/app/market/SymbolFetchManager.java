/*
 * Downloads the symbol files for the services a login authorizes. startFetch builds a section list
 * per service, plus pseudo-service 0 (sections 99, 17) and 105 (section 98). It then sends one
 * bulk type-83 request for ordinary services and, when service 8 or 14 is present, a second one
 * for them. Requests wait in pending under "type_mode_status" keys until a reply (62 or 84, mapped
 * back to 61 or 83) or a timeout removes them. Once every bulk request is settled, error entries
 * have pruned the sections. Backfill then sends type-61 requests one service at a time, each round
 * starting when pending empties, until SymbolManager is marked ready and the listener gets a
 * type-63 result.
 */
package app.market;

import android.text.TextUtils;

import app.config.parser.SymbolManager;
import app.log.DebugLog;
import request.LogPacket;
import request.Packet;
import request.ParsedPacket;
import request.RequestDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class SymbolFetchManager
{
	public interface ProgressListener
	{
		void onProgress(int current, int total);
	}

	private static SymbolFetchManager instance;
	private static SymbolListener listener;

	/**
	 * Keyed by "type_mode_status", which onResponse and onTimeout rebuild from the reply or the
	 * timed-out packet; an empty table is what ends a backfill round.
	 */
	private Hashtable<String, Packet> pending = null;
	/**
	 * Collects type-61 requests that timed out; completeIfFinished asks SymbolManager to load each
	 * one and reports failure for any that fail.
	 */
	private ArrayList<Packet> completed = null;

	/**
	 * Total for progress reports: 5 per special service, 3 per other, 2 for sections 99 and 17, 1
	 * for 98, 1 per bulk request. Example: services 1 and 8 give 3+5+2+1+1+1 = 13.
	 */
	private int pendingCount = 0;
	private int requestId = 0;
	private ProgressListener progressListener;

	private ArrayList<Byte> serviceQueue = new ArrayList<Byte>();
	/**
	 * Ordinary services share the defaultSections or fullSections list, so handleErrors edits a
	 * copy rather than the shared list.
	 */
	private HashMap<Byte, ArrayList<Integer>> serviceSections = new HashMap<Byte, ArrayList<Integer>>();
	private ArrayList<Integer> defaultSections = null;
	/**
	 * Count of bulk requests not yet answered or timed out; backfill waits until it reaches zero.
	 */
	private int outstanding = 0;
	private boolean hasExtraService = false;
	private static final byte SPECIAL_SERVICE_A = 8;
	private static final byte SPECIAL_SERVICE_B = 14;
	private static final byte FUTURES_SERVICE = 17;
	private ArrayList<Integer> fullSections = null;

	public SymbolFetchManager()
	{
		completed = new ArrayList<Packet>();
		pending = new Hashtable<String, Packet>();
		outstanding = 0;
		hasExtraService = false;

		defaultSections = new ArrayList<Integer>();
		defaultSections.add(18);
		defaultSections.add(3);
		defaultSections.add(130);

		fullSections = new ArrayList<Integer>();
		fullSections.add(18);
		fullSections.add(3);
		fullSections.add(130);
		fullSections.add(7);
		fullSections.add(97);
	}

	private boolean isDone(ParsedPacket packet)
	{
		SymbolManager manager = SymbolManager.getInstance();
		return (manager.loadData(packet.mode, packet.status));
	}

	public static void setListener(SymbolListener listener)
	{
		SymbolFetchManager.listener = listener;
	}

	/**
	 * Service 105 is kept if its list holds anything besides 98, as when 105 is itself an
	 * authorized service: [18, 3, 130, 98] queues 98 now and leaves the rest to
	 * dispatchHeadService.
	 */
	private void runFinalizers()
	{
		if (true == serviceSections.containsKey((byte)0))
		{
			ArrayList<Integer> finalSections = serviceSections.get((byte)0);

			if (null != finalSections)
			{
				for (Integer section : finalSections)
				{
					if (section == 99) queueSection99();
					if (section == 17) queueSection17();
				}
			}

			serviceSections.remove((byte)0);
		}

		if (true == serviceSections.containsKey((byte)105))
		{
			boolean removeSection98 = true;
			ArrayList<Integer> section98Tasks = serviceSections.get((byte)105);

			if (null != section98Tasks)
			{
				for (Integer section : section98Tasks)
				{
					if (section == 98) queueSection98();
					else removeSection98 = false;
				}
			}

			if (true == removeSection98)
			{
				serviceSections.remove((byte)105);
			}
		}
	}

	/**
	 * The reply must echo section 99 and status 16 so that onResponse rebuilds this same key.
	 */
	private void queueSection99()
	{
		ParsedPacket requestPacket = new ParsedPacket(61);
		requestPacket.mode = 99;
		requestPacket.status = (byte)16;
		requestPacket.raw = resolveName(99, (byte)16);
		String key = String.format("%d_%d_%d", 61, 99, 16);
		putPending(key, requestPacket);
	}

	private void queueSection98()
	{
		ParsedPacket requestPacket = new ParsedPacket(61);
		requestPacket.mode = 98;
		requestPacket.status = (byte)105;
		requestPacket.raw = resolveName(98, (byte)105);
		String key = String.format("%d_%d_%d", 61, 98, 105);
		putPending(key, requestPacket);
	}

	private void queueSection17()
	{
		ParsedPacket requestPacket = new ParsedPacket(61);
		requestPacket.mode = 17;
		requestPacket.status = (byte)16;
		requestPacket.raw = resolveName(17, (byte)16);
		String key = String.format("%d_%d_%d", 61, 17, 16);
		putPending(key, requestPacket);
	}

	/**
	 * Includes pseudo-services 0 and 105, so their sections are also checked in the bulk round;
	 * the key 83_0_16 differs from the special batch's 83_0_8, so both can be pending at once.
	 */
	private void queueMainBatch()
	{
		ParsedPacket bulkPacket = new ParsedPacket(83);
		bulkPacket.mode = 0;
		bulkPacket.status = 16;
		bulkPacket.valid = true;

		for (Byte serviceId : serviceSections.keySet())
		{
			if (serviceId == SPECIAL_SERVICE_A || serviceId == SPECIAL_SERVICE_B)
				continue;

			ArrayList<Integer> sections = serviceSections.get(serviceId);

			if (null != sections)
			{
				for (Integer modeId : sections)
				{
					bulkPacket.fields.add(createSectionEntry(modeId, serviceId));
				}
			}
		}

		String key = String.format("%d_%d_%d", 83, 0, 16);
		putPending(key, bulkPacket);
	}

	private void queueSpecialBatch()
	{
		ParsedPacket specialPacket = new ParsedPacket(83);
		specialPacket.mode = 0;
		specialPacket.status = 8;
		specialPacket.valid = true;

		for (Byte serviceId : serviceSections.keySet())
		{
			if (serviceId != SPECIAL_SERVICE_A && serviceId != SPECIAL_SERVICE_B)
				continue;

			ArrayList<Integer> sections = serviceSections.get(serviceId);

			if (null != sections)
			{
				for (Integer modeId : sections)
				{
					specialPacket.fields.add(createSectionEntry(modeId, serviceId));
				}
			}
		}

		String key = String.format("%d_%d_%d", 83, 0, 8);
		putPending(key, specialPacket);
	}

	/**
	 * Skips pseudo-service 0, whose sections are queued only by runFinalizers.
	 */
	private void queueSection18(byte serviceId)
	{
		if (0 == serviceId) return;

		ParsedPacket requestPacket = new ParsedPacket(61);
		requestPacket.mode = 18;
		requestPacket.status = serviceId;
		requestPacket.raw = resolveName(18, serviceId);
		String key = String.format("%d_%d_%d", 61, 18, serviceId);
		putPending(key, requestPacket);
	}

	private void queueSection3(byte serviceId)
	{
		if (0 == serviceId) return;

		ParsedPacket requestPacket = new ParsedPacket(61);
		requestPacket.mode = 3;
		requestPacket.status = serviceId;
		requestPacket.raw = resolveName(3, serviceId);
		String key = String.format("%d_%d_%d", 61, 3, serviceId);
		putPending(key, requestPacket);
	}

	private void queueSection130(byte serviceId)
	{
		if (0 == serviceId) return;

		ParsedPacket requestPacket = new ParsedPacket(61);
		requestPacket.mode = 130;
		requestPacket.status = serviceId;
		requestPacket.raw = resolveName(130, serviceId);
		String key = String.format("%d_%d_%d", 61, 130, serviceId);
		putPending(key, requestPacket);
	}

	private void queueSection7(byte serviceId)
	{
		if (0 == serviceId) return;

		ParsedPacket requestPacket = new ParsedPacket(61);
		requestPacket.mode = 7;
		requestPacket.status = serviceId;
		requestPacket.raw = resolveName(7, serviceId);
		String key = String.format("%d_%d_%d", 61, 7, serviceId);
		putPending(key, requestPacket);
	}

	private void queueSection97(byte serviceId)
	{
		if (0 == serviceId) return;

		ParsedPacket requestPacket = new ParsedPacket(61);
		requestPacket.mode = 97;
		requestPacket.status = serviceId;
		requestPacket.raw = resolveName(97, serviceId);
		String key = String.format("%d_%d_%d", 61, 97, serviceId);
		putPending(key, requestPacket);
	}

	/**
	 * Only fills pending, so sendPending must follow; the head service leaves both the queue and
	 * the map even if none of its sections matched.
	 */
	private void dispatchHeadService()
	{
		if (0 == serviceQueue.size()) return;

		byte serviceId = serviceQueue.get(0);
		ArrayList<Integer> sections = serviceSections.get(serviceId);

		if (null != sections)
		{
			for (Integer section : sections)
			{
				if (section == 18) queueSection18(serviceId);
				if (section == 3) queueSection3(serviceId);
				if (section == 130) queueSection130(serviceId);
				if (section == 7) queueSection7(serviceId);
				if (section == 97) queueSection97(serviceId);
			}
		}

		serviceQueue.remove(0);
		serviceSections.remove(serviceId);
	}

	private void startFetch()
	{
		pendingCount = 0;
		requestId = 0;
		AuthDataManager authManager = AuthDataManager.getInstance();

		if (true == authManager.isReady())
		{
			serviceQueue.clear();
			serviceSections.clear();
			SymbolManager symbolManager = SymbolManager.getInstance();

			for (byte serviceId : authManager.currentLoginInfo().getAuthBytes())
			{
				// Service 17 and services SymbolManager does not support get no sections and add
				// nothing to pendingCount.
				if (FUTURES_SERVICE == serviceId)
					continue;

				if (false == symbolManager.isServiceSupported(serviceId))
					continue;

				if (SPECIAL_SERVICE_A == serviceId || SPECIAL_SERVICE_B == serviceId)
				{
					serviceQueue.add(serviceId);
					serviceSections.put(serviceId, fullSections);
					pendingCount = pendingCount + 5;
					hasExtraService = true;
				}
				else
				{
					serviceQueue.add(serviceId);
					serviceSections.put(serviceId, defaultSections);
					pendingCount = pendingCount + 3;
				}
			}

			ArrayList<Integer> finalSections = new ArrayList<Integer>();
			finalSections.add(99);
			finalSections.add(17);
			serviceSections.put((byte)0, finalSections);
			pendingCount = pendingCount + 1 + 1;

			ArrayList<Integer> section98List = new ArrayList<Integer>();
			// Appends 98 to any list that service 105 already got as an authorized service,
			// instead of replacing it.
			if (true == serviceSections.containsKey((byte)105))
			{
				ArrayList<Integer> existing = serviceSections.get((byte)105);
				if (null != existing) section98List.addAll(existing);
			}
			section98List.add(98);
			serviceSections.put((byte)105, section98List);
			pendingCount = pendingCount + 1;

			queueMainBatch();
			pendingCount = pendingCount + 1;
			outstanding = outstanding + 1;

			if (true == hasExtraService)
			{
				queueSpecialBatch();
				pendingCount = pendingCount + 1;
				outstanding = outstanding + 1;
			}

			DebugLog.debug("TestLog", "TestLogF307 ==============================================");
			DebugLog.debug("TestLog", "TestLogF307 一次詢問多盤別SymbolFile更新時間");

			sendPending();
		}
		else
		{
			// Without a stored reply that is ready, the fetch reports failure at once.
			notifyFinished(false);
		}
	}

	public static SymbolFetchManager getInstance()
	{
		if (null == instance) { instance = new SymbolFetchManager(); }
		return (instance);
	}

	public static void clearInstance()
	{
		if (null != instance)
		{
			instance = null;
		}
	}

	private void putPending(String key, ParsedPacket packet)
	{
		synchronized (this)
		{
			if (!pending.contains(key))
			{
				pending.put(key, packet);
			}
		}
	}

	private ParsedPacket.FieldEntry createSectionEntry(int section, byte market)
	{
		ParsedPacket.FieldEntry fieldEntry = new ParsedPacket.FieldEntry();
		fieldEntry.tag = section;
		fieldEntry.kind = market;
		fieldEntry.label = resolveName(section, market);
		return (fieldEntry);
	}

	private String resolveName(int section, byte market)
	{
		SymbolManager symbolManager = SymbolManager.getInstance();
		return (symbolManager.getDisplayText(section, market));
	}

	/**
	 * Counts reports against pendingCount, giving 1/13, 2/13 and so on.
	 */
	private synchronized void notifyProgress()
	{
		int current = ++requestId;

		if (null != progressListener)
		{
			progressListener.onProgress(current, pendingCount);
		}
	}

	/**
	 * The result goes to the listener shared by all instances; hasPayload carries the success
	 * flag.
	 */
	private void notifyFinished(boolean success)
	{
		Packet resultPacket = new Packet(63);
		resultPacket.hasPayload = success;

		if (null != listener)
		{
			listener.onResult(resultPacket);
		}
		else
		{
			DebugLog.error("TestLog", "");
		}
	}

	/**
	 * Each entry with a non-zero entryId drops its section from its service and asks SymbolManager
	 * to fetch it. Example: service 1 with [18, 3, 130] and an entry (5, 1, 3) leaves [18, 130]
	 * and lowers pendingCount by one. Entries with entryId 0 leave their section for backfill.
	 */
	private void handleErrors(ArrayList<LogPacket.LogEntry> entries)
	{
		for (int i = 0; i < entries.size(); i++)
		{
			LogPacket.LogEntry entry = entries.get(i);

			DebugLog.debug("TestLog", String.format("TestLogF307 多盤別 RetCode: %d, Service: %02X, Section: %d", entry.entryId, entry.dataServiceId, entry.length));

			if (entry.entryId != 0)
			{
				if (true == serviceSections.containsKey(entry.dataServiceId))
				{
					ArrayList<Integer> sections = new ArrayList<Integer>();
					ArrayList<Integer> existing = serviceSections.get(entry.dataServiceId);

					if (null != existing)
					{
						sections.addAll(existing);
						// The cast picks remove(Object), so the section value is removed rather
						// than the element at that index.
						sections.remove((Integer) entry.length);
						pendingCount = pendingCount - 1;
					}

					if (true == sections.isEmpty())
					{
						serviceSections.remove(entry.dataServiceId);
					}
					else
					{
						serviceSections.put(entry.dataServiceId, sections);
					}
				}

				SymbolManager symbolManager = SymbolManager.getInstance();
				symbolManager.fetchData(entry.length, entry.dataServiceId);
			}
		}

		// Services whose every section was reported in errors leave the backfill queue too.
		ArrayList<Byte> updatedQueue = new ArrayList<Byte>();

		for (Byte serviceId : serviceQueue)
		{
			if (true == serviceSections.containsKey(serviceId))
			{
				updatedQueue.add(serviceId);
			}
		}

		serviceQueue.clear();
		serviceQueue.addAll(updatedQueue);
	}

	private void logPacket(String tag, Packet packet)
	{
		if ((null == tag) || (null == packet))
			return;

		byte status = packet.status;
		int sectionValue = 0;

		if (packet instanceof ParsedPacket)
		{
			ParsedPacket mkt07Packet = (ParsedPacket)packet;
			sectionValue = mkt07Packet.mode;
		}
		else if (packet instanceof LogPacket)
		{
			LogPacket mkt53Packet = (LogPacket)packet;
			sectionValue = mkt53Packet.sectionId;
		}

		DebugLog.debug("TestLog", String.format("TestLogF307 %s Section:%d Serv:%02X", tag, sectionValue, status));
	}

	public void onResponse(LogPacket packet)
	{
		int sourceId = packet.packetType;

		// replies carry their own type; map them back to the request type
		if (62 == sourceId)
		{
			sourceId = 61;
		}
		else if (84 == sourceId)
		{
			sourceId = 83;
		}

		// The key matches the one put in pending only if the reply's sectionId and status equal
		// the request's mode and status.
		String pendingKey = String.format("%d_%d_%d", sourceId, packet.sectionId, packet.status);
		DebugLog.verbose("TestLog", "[F307]收到" + pendingKey);
		logPacket("[收到]", packet);

		if (true == pending.containsKey(pendingKey))
		{
			synchronized (this)
			{
				pending.remove(pendingKey);
			}

			if (61 == sourceId)
			{
				// The section is stored before the fetch can finish: a lookup once SymbolManager is
				// ready must find its file, or SymbolCache records the symbol as missing for good.
				SymbolManager symbolManager = SymbolManager.getInstance();
				symbolManager.onDataEvent(packet);

				notifyProgress();
				completeIfFinished();
			}
			else
			{
				handleErrors(packet.entries);
				outstanding = outstanding - 1;

				// Progress and the next step wait until the last bulk request settles.
				if (outstanding > 0) return;
				notifyProgress();

				// Both empty means the error entries covered every section, so nothing is left to
				// backfill.
				if ((0 == serviceSections.size()) && (0 == serviceQueue.size()))
				{
					SymbolManager symbolManager = SymbolManager.getInstance();
					symbolManager.setReady(true);
					notifyFinished(true);
				}
				else
				{
					startBackfill();
				}
			}
		}
	}

	private void startBackfill()
	{
		runFinalizers();
		dispatchHeadService();
		DebugLog.debug("TestLog", "TestLogF307 All 回補開始");
		sendPending();
	}

	public void onTimeout(Packet packet)
	{
		int packetType = packet.packetType;

		if ((61 == packetType) || (83 == packetType))
		{
			ParsedPacket timedOutPacket = (ParsedPacket)packet;
			String packetKey = String.format("%d_%d_%d", packetType, timedOutPacket.mode, timedOutPacket.status);
			DebugLog.warn("TestLog", "[F307]逾時" + packetKey);
			logPacket("[逾時]", packet);

			synchronized (this)
			{
				if ((null != packetKey) && (true == pending.containsKey(packetKey)))
				{
					pending.remove(packetKey);

					// A timed-out section request counts as progress; it is kept for the final
					// load check rather than retried.
					if (61 == packetType)
					{
						completed.add(packet);
						notifyProgress();
						completeIfFinished();
					}
					else
					{
						// A timed-out bulk request prunes nothing, so backfill requests every
						// section still in the map.
						outstanding = outstanding - 1;

						if (outstanding > 0) return;
						notifyProgress();
						startBackfill();
					}
				}
			}
		}
	}

	/**
	 * Enqueues every request in pending; with no dispatcher each is skipped but stays pending, so
	 * its round never completes.
	 */
	private synchronized void sendPending()
	{
		String pendingKey = null;
		Packet requestPacket = null;
		Hashtable<String, Packet> currentPending = pending;

		for (Map.Entry<String, Packet> eachEntry : currentPending.entrySet())
		{
			pendingKey = eachEntry.getKey();
			requestPacket = pending.get(pendingKey);

			if (null != requestPacket)
			{
				if (null == RequestDispatcher.getInstance())
				{
					DebugLog.warn("TestLog", "RequestQueue is null");
					continue;
				}

				DebugLog.verbose("TestLog", "[送出]" + pendingKey);
				logPacket("送出", requestPacket);
				RequestDispatcher.getInstance().enqueue(requestPacket);
			}
		}
	}

	private void completeIfFinished()
	{
		String failed = "";

		synchronized (this)
		{
			if (true == pending.isEmpty())
			{
				// Each empty round starts the next queued service; only with the queue empty does
				// the fetch finish.
				if (0 != serviceQueue.size())
				{
					dispatchHeadService();
					sendPending();
				}
				else
				{
					// Success requires every timed-out request's file to load; each failure adds
					// its mode and status to failed.
					for (Packet response : completed)
					{
						ParsedPacket symbolResponse = (ParsedPacket) response;

						if (!isDone(symbolResponse))
						{
							failed += String.format("[分類:%02X 盤別:%02X]", symbolResponse.mode, response.status);
						}
					}

					DebugLog.info("TestLog", "\u7d50\u675f\u5695");
					SymbolManager symbolManager = SymbolManager.getInstance();
					symbolManager.setReady(true);
					notifyFinished(TextUtils.isEmpty(failed));
					DebugLog.debug("TestLog", "TestLogF307 All 回補結束");
				}
			}
		}
	}

	/**
	 * Reports success at once when SymbolManager is already ready, without any requests.
	 */
	public void requestSymbols()
	{
		SymbolManager symbolManager = SymbolManager.getInstance();

		if (true == symbolManager.isReady())
		{
			notifyFinished(true);
		}
		else
		{
			startFetch();
		}
	}

	/**
	 * Null is ignored, so an installed progress listener cannot be cleared here.
	 */
	public void setProgressListener(ProgressListener progressListener)
	{
		if (null != progressListener)
		{
			this.progressListener = progressListener;
		}
	}
}
