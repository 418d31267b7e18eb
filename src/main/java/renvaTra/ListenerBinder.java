/*
 * Connects a bound service to its UI listeners. Callers register BrokerListener objects. The
 * service side then pushes work through three entry points: Packet objects, data or empty results
 * keyed by code, and serial and error pairs. Each entry point filters by message code and posts to
 * one Handler. That Handler runs on the looper of the thread that built this binder, so every
 * callback reaches each listener on that thread, one message at a time, in queue order. Adding or
 * removing a listener also calls into the service's quote handling, and clearMessages drops queued
 * messages by code.
 */
package renvaTra;

import android.annotation.SuppressLint;
import android.os.Binder;
import android.os.Handler;
import android.os.Message;

import app.dataset.ApiResponse;
import app.dataset.CompanyInfo;
import app.dataset.DetailResponse;
import app.dataset.HotNewsList;
import app.dataset.ItemLists;
import app.dataset.NumbersNewsList;

import app.market2.MarketDataHost;

import news.view.BrokerListener;
import app.log.DebugLog;

import httpRequester.FDC.item.StockNewsContentItem;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import app.market.QuoteManager;

import app.fdc.data.AiFluctuationResult;
import app.fdc.data.BrokerOverBsRankResult;
import app.fdc.data.FluctuationParser;
import app.fdc.data.DailyNewsResult;
import app.fdc.data.DividendResult;
import app.fdc.data.HotTopIndustriesResult;
import app.fdc.data.QuoteData;
import app.fdc.data.QuoteDetailData;
import app.fdc.data.SymbolGroupHolder;

import groups.EtfData;
import groups.GroupInfo;
import groups.IndexResult;
import groups.ReportDetail;

import alerts.WarningInfo;
import request.ByteSymbolData;
import request.CodeList;
import request.CountPacket;
import request.DataPacket;
import request.ExtendedRequest;
import request.FlagInfo;
import request.GroupRequest;
import request.IntListRequest;
import request.LoginAuthInfo;
import request.SymbolGroup2;
import request.IntValues;
import request.SymbolBuffer;
import request.SymbolIndex;
import request.TimedText;
import request.ItemInfo;
import request.ListPacket;
import request.MapRequest;
import request.Packet;
import request.PointList;
import request.ReplyPacket;
import request.SessionPacket;
import request.SortedGroupRequest;
import request.StatusPacket;
import request.SymbolArrayData;
import request.SymbolGroup3;
import request.SymbolList;
import request.SymbolListPacket;
import request.SymbolObjListData;
import request.TimePacket;
import request.TripleListData;

import app.update.RatioInfo;

public class ListenerBinder extends Binder {
	/**
	 * A copy-on-write list, so each dispatch loop in handleMessage iterates over a snapshot. A
	 * listener added or removed from another thread, or from inside a callback, does not disturb a
	 * loop already running. A listener removed mid-dispatch still receives the message being
	 * delivered. Iteration follows registration order.
	 */
	private CopyOnWriteArrayList<BrokerListener> listeners = new CopyOnWriteArrayList<BrokerListener>();
	
	/**
	 * The owning service. addListener returns it to callers typed as MarketDataHost, and both
	 * registration methods call into it after the list changes.
	 */
	private MBkService service;
	/**
	 * Only stores the service. The handler field initializer runs as part of construction through
	 * the no-argument Handler constructor, which binds to the current thread's Looper and throws
	 * if that thread has none. So this object must be built on a thread with a Looper, and every
	 * callback will run there.
	 */
	public ListenerBinder(MBkService service) {
		this.service = service;
	}

	
	/**
	 * Registration is idempotent. A listener already in the list is not added again, so it never
	 * receives each callback twice, and the call returns early without touching the quote thread.
	 * Either way the caller gets the same service instance back.
	 */
	public MarketDataHost addListener(BrokerListener l) {
		if(true == listeners.contains(l)) { return service; }
		
		listeners.add(l);
		// Runs only after the listener is in the list, so anything the restarted thread triggers
		// can already reach it. A duplicate registration skips this call.
		service.restartQuoteThreadIfDead();
		return service;
	}

	/**
	 * Removing a listener that was never added, or was already removed, does nothing and does not
	 * call the service.
	 */
	public void removeListener(BrokerListener l) {
		if(true == listeners.contains(l)) {
			listeners.remove(l);
			// Reached only when the list actually lost an element, and only after the removal.
			service.refreshQuoteState();
		}
	}

	/**
	 * Removes queued, not yet handled messages with the listed codes, whatever their payload. A
	 * message whose dispatch has already started is not affected. Checked code by code, the list
	 * covers every packet type queueMessage accepts, every code sendMessage accepts, and 5450 and
	 * 5452 from postMessage. 5451 is not in the list, so a queued end notice still reaches
	 * onResultEnd after this call.
	 */
	public void clearMessages() {
		handler.removeMessages(5001);
		handler.removeMessages(5002);
		handler.removeMessages(5003);
		handler.removeMessages(4);
		handler.removeMessages(51);
		handler.removeMessages(0);
		handler.removeMessages(6);
		handler.removeMessages(65);
		handler.removeMessages(2);
		handler.removeMessages(9);
		handler.removeMessages(1);
		handler.removeMessages(52);
		handler.removeMessages(53);
		handler.removeMessages(13);
		handler.removeMessages(15);
		handler.removeMessages(37);
		handler.removeMessages(41);
		handler.removeMessages(11);
		handler.removeMessages(59);
		handler.removeMessages(55);
		handler.removeMessages(17);
		handler.removeMessages(19);
		handler.removeMessages(21);
		handler.removeMessages(49);
		handler.removeMessages(67);
		handler.removeMessages(68);
		handler.removeMessages(90);
		handler.removeMessages(26);
		handler.removeMessages(28);
		handler.removeMessages(25);
		handler.removeMessages(31);
		handler.removeMessages(33);
		handler.removeMessages(35);
		handler.removeMessages(47);
		handler.removeMessages(57);
		handler.removeMessages(60);
		handler.removeMessages(62);
		handler.removeMessages(84);
		handler.removeMessages(63);
		handler.removeMessages(70);
		handler.removeMessages(72);
		handler.removeMessages(86);
		handler.removeMessages(74);
		handler.removeMessages(88);
		handler.removeMessages(75);
		handler.removeMessages(77);
		handler.removeMessages(80);
		handler.removeMessages(92);
		handler.removeMessages(5101);
		handler.removeMessages(5102);
		handler.removeMessages(5103);
		handler.removeMessages(5104);
		handler.removeMessages(5105);
		handler.removeMessages(5106);
		handler.removeMessages(5107);
		handler.removeMessages(5108);
		handler.removeMessages(5109);
		handler.removeMessages(5110);
		handler.removeMessages(5111);
		handler.removeMessages(5112);
		handler.removeMessages(5113);
		handler.removeMessages(5114);
		handler.removeMessages(5115);
		handler.removeMessages(5116);
		handler.removeMessages(5160);
		handler.removeMessages(5161);
		handler.removeMessages(5182);
		handler.removeMessages(5183);
		handler.removeMessages(5184);
		handler.removeMessages(5185);
		handler.removeMessages(5186);
		handler.removeMessages(5187);
		handler.removeMessages(5117);
		handler.removeMessages(5118);
		handler.removeMessages(5119);
		handler.removeMessages(5120);
		handler.removeMessages(5121);
		handler.removeMessages(5122);
		handler.removeMessages(5123);
		handler.removeMessages(5124);
		handler.removeMessages(5145);
		handler.removeMessages(5146);
		handler.removeMessages(5147);
		handler.removeMessages(5148);
		handler.removeMessages(5125);
		handler.removeMessages(5126);
		handler.removeMessages(5137);
		handler.removeMessages(5138);
		handler.removeMessages(5127);
		handler.removeMessages(5128);
		handler.removeMessages(5139);
		handler.removeMessages(5140);
		handler.removeMessages(5129);
		handler.removeMessages(5130);
		handler.removeMessages(5131);
		handler.removeMessages(5132);
		handler.removeMessages(5172);
		handler.removeMessages(5173);
		handler.removeMessages(5176);
		handler.removeMessages(5177);
		handler.removeMessages(5178);
		handler.removeMessages(5179);
		handler.removeMessages(5133);
		handler.removeMessages(5134);
		handler.removeMessages(5135);
		handler.removeMessages(5136);
		handler.removeMessages(5168);
		handler.removeMessages(5169);
		handler.removeMessages(5141);
		handler.removeMessages(5142);
		handler.removeMessages(5143);
		handler.removeMessages(5144);
		handler.removeMessages(5152);
		handler.removeMessages(5153);
		handler.removeMessages(5154);
		handler.removeMessages(5155);
		handler.removeMessages(5156);
		handler.removeMessages(5157);
		handler.removeMessages(5158);
		handler.removeMessages(5159);
		handler.removeMessages(5150);
		handler.removeMessages(5151);
		handler.removeMessages(5162);
		handler.removeMessages(5163);
		handler.removeMessages(5164);
		handler.removeMessages(5165);
		handler.removeMessages(5166);
		handler.removeMessages(5167);
		handler.removeMessages(5170);
		handler.removeMessages(5171);
		handler.removeMessages(5174);
		handler.removeMessages(5175);
		handler.removeMessages(5180);
		handler.removeMessages(5181);
		handler.removeMessages(5450);
		handler.removeMessages(5452);
	}

	/**
	 * Forwards only the three result codes 5450, 5451 and 5452, and silently drops any other type.
	 * The receive serial travels in arg1 and the error code in arg2, with no payload object. For
	 * example, postMessage(5451, 12, 0) becomes onResultEnd(12, 0) on each listener, while
	 * postMessage(5450, 12, 3) becomes onResultError(12, 3).
	 */
	public void postMessage(int type, int recvSerial, int errorCode) {
		switch (type) {
			case 5450:
			case 5451:
			case 5452:
				handler.obtainMessage(type, recvSerial, errorCode).sendToTarget();
			break;
		}
	}


	/**
	 * Accepts only the codes listed below. Other types, including packet codes meant for
	 * queueMessage, are ignored. The payload is not checked here; the handler casts it for the
	 * code given. Codes 5134, 5136 and 5144 are unboxed there, so callers must pass a non-null
	 * Integer for them, or the handler throws when the message runs.
	 */
	public void sendMessage(int type, Object msg) {
		switch(type) {
			case 5001:
			case 5002:
			case 5003:
			case 5101:
			case 5102:
			case 5103:
			case 5104:
			case 5105:
			case 5106:
			case 5107:
			case 5108:
			case 5109:
			case 5110:
			case 5111:
			case 5112:
			case 5113:
			case 5114:
			case 5115:
			case 5116:
			case 5117:
			case 5118:
			case 5119:
			case 5120:
			case 5121:
			case 5122:
			case 5123:
			case 5124:
			case 5125:
			case 5126:
			case 5127:
			case 5128:
			case 5129:
			case 5130:
			case 5131:
			case 5132:
			case 5133:
			case 5134:
			case 5135:
			case 5136:
			case 5137:
			case 5138:
			case 5139:
			case 5140:
			case 5141:
			case 5142:
			case 5143:
			case 5144:
			case 5145:
			case 5146:
			case 5147:
			case 5148:
			case 5150:
			case 5151:
			case 5152:
			case 5153:
			case 5154:
			case 5155:
			case 5156:
			case 5157:
			case 5158:
			case 5159:
			case 5160:
			case 5161:
			case 5162:
			case 5163:
			case 5164:
			case 5165:
			case 5166:
			case 5167:
			case 5168:
			case 5169:
			case 5170:
			case 5171:
			case 5172:
			case 5173:
			case 5174:
			case 5175:
			case 5176:
			case 5177:
			case 5178:
			case 5179:
			case 5180:
			case 5181:
			case 5182:
			case 5183:
			case 5184:
			case 5185:
			case 5186:
			case 5187:
				// Both branches queue the same code. The split only decides whether obj is set, so
				// a null payload reaches the handler as a null obj.
				if(null == msg) {
					handler.sendEmptyMessage(type);
				}
				else {
					handler.obtainMessage(type, msg).sendToTarget();
				}
			break;
		}
	}

	/**
	 * Routes a Packet by its own packetType, so the caller never picks the code. The whole packet
	 * becomes message.obj, and the handler casts it to the subtype expected for that code. A null
	 * packet, or a type outside the list, is dropped with no effect.
	 */
	public void queueMessage(Packet packet) {
		if(null == packet) { return; }
		int type = packet.packetType;
		switch(type) {
			case 0:
			case 1:
			case 2:
			case 4:
			case 6:
			case 9:
			case 11:
			case 13:
			case 15:
			case 17:
			case 19:
			case 21:
			case 25:
			case 26:
			case 28:
			case 31:
			case 33:
			case 35:
			case 37:
			case 41:
			case 47:
			case 49:
			case 51:
			case 52:
			case 53:
			case 55:
			case 57:
			case 59:
			case 60:
			case 62:
			case 63:
			case 65:
			case 67:
			case 68:
			case 70:
			case 72:
			case 74:
			case 75:
			case 77:
			case 80:
			case 84:
			case 86:
			case 88:
			case 90:
			case 92:
				// Nothing is checked against the packet's class here. A packet whose packetType
				// does not match its subtype fails with a ClassCastException later on the handler
				// thread, not in this call.
				handler.obtainMessage(type, packet).sendToTarget();
			break;
		}
	}
	
	// Dispatches each message type to the matching callback of every registered listener
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Handles one message at a time on the looper thread, so callbacks for different messages
		// never overlap. A slow listener delays every later message for all listeners. Each case
		// casts message.obj to the type its sender stored and calls the matching callback on every
		// listener. With no listeners, the message is logged and consumed.
		@Override
		public void handleMessage(Message message) {
			// Logs every incoming message, whatever its code and including those that end in the
			// default branch, before any listener is called.
			DebugLog.info("RDTAG", message.toString() + "");
			switch(message.what) {
				case 0: {
					IntValues packet = (IntValues) message.obj;
					for (BrokerListener l : listeners) l.onListUpdate(packet.status, packet.message, packet.values);
				}
				break;
				case 1: {
					CodeList codeList = (CodeList) message.obj;
					for (BrokerListener l : listeners) l.onLoginResult(codeList.status, codeList.message);
				}
				break;
				case 2: {
					FlagInfo flagInfo = (FlagInfo) message.obj;
					for (BrokerListener l : listeners) l.onServerMessage(flagInfo.status, flagInfo.message);
				}
				break;
				case 4:
				// Both codes carry an ItemInfo whose detail must be non-null, because primaryStep
				// and primaryIndex are read from it once per listener.
				case 51: {
					ItemInfo itemInfo = (ItemInfo) message.obj;
					for (BrokerListener l : listeners) l.onFlagUpdate(itemInfo.status, itemInfo.message, itemInfo.detail.primaryStep, itemInfo.detail.primaryIndex);
				}
				break;
				case 6:
				// The quote field records the decoder reads from reply 65 (the answer to the
				// quote request 64) reach the same callback as 6.
				case 65: {
					IntValues packet = (IntValues) message.obj;
					for (BrokerListener l : listeners) l.onQuoteUpdate(packet.status, packet.message, packet.values);
				}
				break;
				case 9: {
					// Only the base Packet fields status and message are read, so any Packet
					// subtype queued with code 9 works here.
					Packet reply = (Packet) message.obj;
					for (BrokerListener l : listeners) l.onWarning(reply.status, reply.message);
				}
				break;
				case 11:
				case 55:
				// Three packet types share one callback. A listener that must tell them apart has
				// to look inside the SymbolGroup2.
				case 59: {
					SymbolGroup2 result = (SymbolGroup2) message.obj;
					for (BrokerListener l : listeners) l.onTradeUpdate(result);
				}
				break;
				case 13: {
					SymbolArrayData arrayData = (SymbolArrayData) message.obj;
					for (BrokerListener l : listeners) l.onTextNotice(arrayData.status, arrayData.message);
				}
				break;
				case 15: {
					TripleListData tripleList = (TripleListData) message.obj;
					for (BrokerListener l : listeners) l.onCodeResult(tripleList.status, tripleList.message, tripleList.mode);
				}
				break;
				case 17:
				case 19:
				case 21:
				// All four codes hand the same SymbolListPacket to onStatusChange. The code itself
				// is not passed on, so listeners can only tell the cases apart from the packet
				// contents.
				case 49: {
					SymbolListPacket packet = (SymbolListPacket) message.obj;
					for (BrokerListener l : listeners) l.onStatusChange(packet);
				}
				break;
				case 25: {
					ReplyPacket reply = (ReplyPacket) message.obj;
					for (BrokerListener l : listeners) l.onRankUpdate(reply);
				}
				break;
				case 26: {
					LoginAuthInfo info = (LoginAuthInfo) message.obj;
					for (BrokerListener l : listeners) l.onBalanceUpdate(info);
				}
				break;
				case 28: {
					StatusPacket status = (StatusPacket) message.obj;
					for (BrokerListener l : listeners) l.onAlertUpdate(status);
				}
				break;
				case 31: {
					ByteSymbolData symbolData = (ByteSymbolData) message.obj;
					for (BrokerListener l : listeners) l.onSymbolUpdate(symbolData);
				}
				break;
				case 33: {
					SymbolBuffer record = (SymbolBuffer) message.obj;
					for (BrokerListener l : listeners) l.onFutureUpdate(record);
				}
				break;
				case 35: {
					TimePacket time = (TimePacket) message.obj;
					for (BrokerListener l : listeners) l.onPositionUpdate(time);
				}
				break;
				case 37: {
					ExtendedRequest request = (ExtendedRequest) message.obj;
					for (BrokerListener l : listeners) l.onTickUpdate(request);
				}
				break;
				case 41: {
					MapRequest request = (MapRequest) message.obj;
					for (BrokerListener l : listeners) l.onAccountChanged(request);
				}
				break;
				case 47: {
					SessionPacket session = (SessionPacket) message.obj;
					// The session field is passed as the second argument in place of the message
					// text used by most other status cases.
					for (BrokerListener l : listeners) l.onPushMessage(session.status, session.session);
				}
				break;
				case 53: {
					PointList pointList = (PointList) message.obj;
					for (BrokerListener l : listeners) l.onErrorCode(pointList.status, pointList.message);
				}
				break;
				// Codes 57 and 63 both read hasPayload from a plain Packet but feed different
				// callbacks: 57 goes to onConnected and 63 to setConnectionState.
				case 57: {
					Packet packet = (Packet) message.obj;
					for (BrokerListener l : listeners) l.onConnected(packet.hasPayload);
				}
				break;
				case 60: {
					Packet packet = (Packet) message.obj;
					// Passes errorText rather than the message field that the other plain-Packet
					// cases use.
					for (BrokerListener l : listeners) l.onMessage(packet.status, packet.errorText);
				}
				break;
				case 63: {
					Packet packet = (Packet) message.obj;
					for (BrokerListener l : listeners) l.setConnectionState(packet.hasPayload);
				}
				break;
				// Codes 67 and 68 carry the same SymbolObjListData type and differ only in the
				// callback they reach. In the same way, 72 and 86 share SymbolGroup3, and 74 and
				// 88 share SymbolList.
				case 67: {
					SymbolObjListData listData = (SymbolObjListData) message.obj;
					for (BrokerListener l : listeners) l.onQuoteReply(listData);
				}
				break;
				case 68: {
					SymbolObjListData listData = (SymbolObjListData) message.obj;
					for (BrokerListener l : listeners) l.onMarketData(listData);
				}
				break;
				case 70: {
					CountPacket count = (CountPacket) message.obj;
					for (BrokerListener l : listeners) l.onRealtimeUpdate(count);
				}
				break;
				case 72: {
					SymbolGroup3 group = (SymbolGroup3) message.obj;
					for (BrokerListener l : listeners) l.onSnapshot(group);
				}
				break;
				case 74: {
					SymbolList symbolList = (SymbolList) message.obj;
					for (BrokerListener l : listeners) l.onOrderReply(symbolList);
				}
				break;
				case 75: {
					TimedText timedText = (TimedText) message.obj;
					for (BrokerListener l : listeners) l.onDepthUpdate(timedText);
				}
				break;
				case 77: {
					GroupRequest request = (GroupRequest) message.obj;
					// Each listener gets all four text callbacks with the same status and message,
					// in this fixed order, before the next listener gets any of them.
					for (BrokerListener l : listeners) {
						l.onReplyText(request.status, request.message);
						l.onAnnouncement(request.status, request.message);
						l.onNewsMessage(request.status, request.message);
						l.onTradeMessage(request.status, request.message);
					}
				}
				break;
				case 78: {
					IntListRequest request = (IntListRequest) message.obj;
					for (BrokerListener l : listeners) l.onSystemMessage(request.status, request.message);
				}
				break;
				case 80: {
					DataPacket data = (DataPacket) message.obj;
					for (BrokerListener l : listeners) l.onIndexUpdate(data);
				}
				break;
				case 86: {
					SymbolGroup3 group = (SymbolGroup3) message.obj;
					for (BrokerListener l : listeners) l.onKlineUpdate(group);
				}
				break;
				case 88: {
					SymbolList symbolList = (SymbolList) message.obj;
					for (BrokerListener l : listeners) l.onOrderStatus(symbolList);
				}
				break;
				case 90: {
					SortedGroupRequest request = (SortedGroupRequest) message.obj;
					for (BrokerListener l : listeners) l.showSortedGroup(request);
				}
				break;
				case 92: {
					SymbolIndex symbolIndex = (SymbolIndex) message.obj;
					for (BrokerListener l : listeners) l.onVolumeUpdate(symbolIndex);
				}
				break;
				// The three lifecycle codes carry no payload, and their cases never read obj.
				case 5001:
					for (BrokerListener l : listeners) l.onServiceStarted();
				break;
				case 5002:
					// The static quote cache is reset once, before the loop, so every listener's
					// refreshAll runs after the reset rather than against the entries it held
					// before.
					QuoteManager.resetCache();
					for (BrokerListener l : listeners) l.refreshAll();
				break;
				case 5003:
					for (BrokerListener l : listeners) l.closeConnection();
				break;
				// From here the data codes mostly come in pairs: a code that carries a loaded
				// result, followed by the next code, which reports that nothing came back. The
				// empty case often goes through showNoData and sometimes through a dedicated
				// callback such as onLatestNewsEmpty. 5134, 5136 and 5144 break this pattern and
				// carry an Integer setting instead.
				case 5101: {
					// The Vector payloads are raw and passed through unchecked, so their element
					// type is whatever the sender stored.
					Vector list = (Vector) message.obj;
					for (BrokerListener l : listeners) l.showTickList(list);
				}
				break;
				case 5102:
					for (BrokerListener l : listeners) l.showNoData();
				break;
				case 5103: {
					Vector list = (Vector) message.obj;
					for (BrokerListener l : listeners) l.showNetAmountInfos(list);
				}
				break;
				case 5104:
					for (BrokerListener l : listeners) l.showNoData();
				break;
				case 5105: {
					Vector list = (Vector) message.obj;
					for (BrokerListener l : listeners) l.updateNetAmountInfos(list);
				}
				break;
				case 5106:
					for (BrokerListener l : listeners) l.showNoData();
				break;
				case 5107: {
					Vector list = (Vector) message.obj;
					for (BrokerListener l : listeners) l.showCapitalAmountInfos(list);
				}
				break;
				case 5108:
					for (BrokerListener l : listeners) l.showNoData();
				break;
				case 5109: {
					Vector list = (Vector) message.obj;
					for (BrokerListener l : listeners) l.updateCapitalAmountInfos(list);
				}
				break;
				case 5110:
					for (BrokerListener l : listeners) l.showNoData();
				break;
				case 5111: {
					Vector list = (Vector) message.obj;
					for (BrokerListener l : listeners) l.showBuySellInfos(list);
				}
				break;
				case 5112:
					for (BrokerListener l : listeners) l.showNoData();
				break;
				case 5113: {
					Vector list = (Vector) message.obj;
					for (BrokerListener l : listeners) l.updateBuySellInfos(list);
				}
				break;
				case 5114:
					for (BrokerListener l : listeners) l.showNoData();
				break;
				case 5115: {
					Vector list = (Vector) message.obj;
					for (BrokerListener l : listeners) l.appendBuySellInfos(list);
				}
				break;
				case 5116:
					for (BrokerListener l : listeners) l.showNoData();
				break;
				case 5117: {
					RatioInfo ratio = (RatioInfo) message.obj;
					for (BrokerListener l : listeners) l.showQuoteChange(ratio);
				}
				break;
				case 5118:
					for (BrokerListener l : listeners) l.showNoData();
				break;
				case 5119: {
					List list = (List) message.obj;
					for (BrokerListener l : listeners) l.showNewsItems(list);
				}
				break;
				case 5120:
					for (BrokerListener l : listeners) l.onLatestNewsEmpty();
				break;
				case 5121: {
					List list = (List) message.obj;
					for (BrokerListener l : listeners) l.appendNewsItems(list);
				}
				break;
				case 5122:
					for (BrokerListener l : listeners) l.onSearchNewsEmpty();
				break;
				case 5123: {
					// The String payload is handed to showTitle exactly as received; nothing here
					// parses it.
					String json = (String) message.obj;
					for (BrokerListener l : listeners) l.showTitle(json);
				}
				break;
				case 5124:
					for (BrokerListener l : listeners) l.showNoData();
				break;
				case 5125: {
					CompanyInfo companyInfo = (CompanyInfo) message.obj;
					for (BrokerListener l : listeners) l.showCompanyInfo(companyInfo);
				}
				break;
				case 5126:
					for (BrokerListener l : listeners) l.onCompanyInfoEmpty();
				break;
				case 5127: {
					ApiResponse response = (ApiResponse) message.obj;
					for (BrokerListener l : listeners) l.showApiResponse(response);
				}
				break;
				case 5128:
					for (BrokerListener l : listeners) l.showNoData();
				break;
				case 5129: {
					ItemLists itemLists = (ItemLists) message.obj;
					for (BrokerListener l : listeners) l.showItemLists(itemLists);
				}
				break;
				case 5130:
					for (BrokerListener l : listeners) l.showNoData();
				break;
				case 5131: {
					DetailResponse detail = (DetailResponse) message.obj;
					for (BrokerListener l : listeners) l.showChart(detail);
				}
				break;
				case 5132:
					for (BrokerListener l : listeners) l.showNoData();
				break;
				case 5133: {
					DailyNewsResult news = (DailyNewsResult) message.obj;
					// The result is unpacked so listeners get the category id and the item list as
					// separate arguments. 5135 does the same for showDailyNewsPage.
					for (BrokerListener l : listeners) l.showDailyNews(news.categoryId, news.items);
				}
				break;
				case 5134: {
					// Unboxes the Integer payload, so a null obj throws a NullPointerException
					// here before any listener is called. 5136 and 5144 behave the same way.
					int value = (Integer) message.obj;
					for (BrokerListener l : listeners) l.showSortType(value);
				}
				break;
				case 5135: {
					DailyNewsResult news = (DailyNewsResult) message.obj;
					for (BrokerListener l : listeners) l.showDailyNewsPage(news.categoryId, news.items);
				}
				break;
				case 5136: {
					int value = (Integer) message.obj;
					for (BrokerListener l : listeners) l.setPageIndex(value);
				}
				break;
				case 5137: {
					QuoteDetailData quoteDetail = (QuoteDetailData) message.obj;
					for (BrokerListener l : listeners) l.showQuoteDetailData(quoteDetail);
				}
				break;
				case 5138:
					for (BrokerListener l : listeners) l.onQuoteDetailEmpty();
				break;
				case 5139: {
					QuoteData quoteData = (QuoteData) message.obj;
					for (BrokerListener l : listeners) l.showQuoteList(quoteData);
				}
				break;
				case 5140:
					for (BrokerListener l : listeners) l.showNoData();
				break;
				case 5141: {
					DividendResult dividend = (DividendResult) message.obj;
					for (BrokerListener l : listeners) l.showDividendResult(dividend);
				}
				break;
				case 5142:
					for (BrokerListener l : listeners) l.showNoData();
				break;
				case 5143: {
					BrokerOverBsRankResult rank = (BrokerOverBsRankResult) message.obj;
					// The page is passed twice, once on its own and once inside the result object.
					for (BrokerListener l : listeners) l.showBrokerOverBsRank(rank.page, rank);
				}
				break;
				case 5144: {
					int value = (Integer) message.obj;
					for (BrokerListener l : listeners) l.setProgress(value);
				}
				break;
				case 5145: {
					List list = (List) message.obj;
					for (BrokerListener l : listeners) l.showHotNews(list);
				}
				break;
				case 5146:
					for (BrokerListener l : listeners) l.showNoData();
				break;
				case 5147: {
					List list = (List) message.obj;
					for (BrokerListener l : listeners) l.showMixedList(list);
				}
				break;
				case 5148:
					for (BrokerListener l : listeners) l.showNoData();
				break;
				// Unlike the other pairs, the data code here is even, 5150, and 5151 reports the
				// empty result through onCloudSettingEmpty.
				case 5150: {
					FluctuationParser loader = (FluctuationParser) message.obj;
					for (BrokerListener l : listeners) l.showFluctuation(loader);
				}
				break;
				case 5151:
					for (BrokerListener l : listeners) l.onCloudSettingEmpty();
				break;
				case 5152: {
					ReportDetail report = (ReportDetail) message.obj;
					for (BrokerListener l : listeners) l.showReportDetail(report);
				}
				break;
				case 5153:
					for (BrokerListener l : listeners) l.onReportDataEmpty();
				break;
				case 5154: {
					EtfData etfData = (EtfData) message.obj;
					for (BrokerListener l : listeners) l.showEtfData(etfData);
				}
				break;
				case 5155:
					for (BrokerListener l : listeners) l.onEtfDataEmpty();
				break;
				case 5156: {
					GroupInfo info = (GroupInfo) message.obj;
					for (BrokerListener l : listeners) l.showGroupInfo(info);
				}
				break;
				case 5157:
					for (BrokerListener l : listeners) l.onGroupInfoEmpty();
				break;
				case 5158: {
					IndexResult indexResult = (IndexResult) message.obj;
					for (BrokerListener l : listeners) l.showIndexResult(indexResult);
				}
				break;
				case 5159:
					for (BrokerListener l : listeners) l.showNoData();
				break;
				case 5162: {
					SymbolGroupHolder holder = (SymbolGroupHolder) message.obj;
					for (BrokerListener l : listeners) l.showSymbolGroupHolder(holder);
				}
				break;
				case 5163:
					for (BrokerListener l : listeners) l.showNoData();
				break;
				case 5164: {
					SymbolGroupHolder holder = (SymbolGroupHolder) message.obj;
					for (BrokerListener l : listeners) l.updateSymbolGroupHolder(holder);
				}
				break;
				case 5165:
					for (BrokerListener l : listeners) l.showNoData();
				break;
				case 5166: {
					WarningInfo quoteItem = (WarningInfo) message.obj;
					for (BrokerListener l : listeners) l.showWarning(quoteItem);
				}
				break;
				case 5167:
					for (BrokerListener l : listeners) l.showNoData();
				break;
				case 5168: {
					List list = (List) message.obj;
					for (BrokerListener l : listeners) l.appendMixedList(list);
				}
				break;
				case 5169:
					for (BrokerListener l : listeners) l.showNoData();
				break;
				case 5170: {
					HotTopIndustriesResult industries = (HotTopIndustriesResult) message.obj;
					for (BrokerListener l : listeners) l.showHotTopIndustries(industries);
				}
				break;
				case 5171:
					for (BrokerListener l : listeners) l.showNoData();
				break;
				case 5172: {
					NumbersNewsList newsList = (NumbersNewsList) message.obj;
					for (BrokerListener l : listeners) l.showNumbersNews(newsList);
				}
				break;
				case 5173:
					for (BrokerListener l : listeners) l.showNoData();
				break;
				case 5174: {
					AiFluctuationResult fluctuation = (AiFluctuationResult) message.obj;
					for (BrokerListener l : listeners) l.showAiFluctuation(fluctuation);
				}
				break;
				case 5175:
					for (BrokerListener l : listeners) l.showNoData();
				break;
				case 5176: {
					HotNewsList hotNews = (HotNewsList) message.obj;
					for (BrokerListener l : listeners) l.showHotNewsList(hotNews);
				}
				break;
				case 5177:
					for (BrokerListener l : listeners) l.showNoData();
				break;
				case 5178: {
					// Written fully qualified because request.SymbolList, imported above and used
					// by 74 and 88, has the same simple name. This case carries the app.dataset
					// type.
					app.dataset.SymbolList catalog = (app.dataset.SymbolList) message.obj;
					for (BrokerListener l : listeners) l.showNewsCategory(catalog);
				}
				break;
				case 5179:
					for (BrokerListener l : listeners) l.showNoData();
				break;
				case 5180: {
					StockNewsContentItem newsItem = (StockNewsContentItem) message.obj;
					for (BrokerListener l : listeners) l.showNewsContent(newsItem);
				}
				break;
				case 5181:
					for (BrokerListener l : listeners) l.showNoData();
				break;
				// Both error codes reach the same callback. Listeners see only the receive serial
				// and the error code, not which of the two codes was posted.
				case 5450:
				case 5452:
					for (BrokerListener l : listeners) l.onResultError(message.arg1, message.arg2);
				break;
				case 5451:
					// The only route to onResultEnd. arg1 holds the receive serial and arg2 the
					// error code given to postMessage.
					for (BrokerListener l : listeners) l.onResultEnd(message.arg1, message.arg2);
				break;
				// Any code without a case here, whether it came through queueMessage or
				// sendMessage, ends in the base Handler.handleMessage, which does nothing. Such
				// messages are only logged above.
				default:
					super.handleMessage(message);
				break;
			}
		}
	};
}
