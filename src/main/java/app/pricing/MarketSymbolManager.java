/*
 * Tracks the open symbols of a single market: symbols maps a symbol id to its SymbolContract,
 * states holds each key's ToggleState, which gates item-info (type 50) and cross-day (type 81)
 * requests, and crossDayStates holds each key's cross-day SegmentList. openSymbol and removeSymbol
 * reference-count contracts and route ids through EngineFacade, while applyItemUpdate consumes
 * ItemInfo replies, updates trading-day, phase and index flags and triggers cross-day requests or
 * change callbacks. The handle methods look up the packet's message in symbols under the instance
 * lock and pass the packet to that contract, returning false for unknown ids. applyResponse,
 * called after a packet arrives, clears the in-flight flag of the matching request type so that
 * request can be sent again.
 */
package app.pricing;

import android.text.TextUtils;

import app.config.parser.SymbolManager;
import app.log.DebugLog;
import app.market.KeyAliasMap;
import app.market.DraroVik;
import app.model.SegmentList;
import app.model.StringPairMap;
import app.model.OffsetTable;
import app.model.Slot;
import app.model.ToggleState;
import netutil.EngineFacade;
import request.CodeMappingPacket;
import request.CountPacket;
import request.ExtendedRequest;
import request.GroupRequest;
import request.IntArrayRequest;
import request.IntListPacket;
import request.IntValues;
import request.ItemInfo;
import request.ItemPage;
import request.MapRequest;
import request.Packet;
import request.PointList;
import request.RequestDispatcher;
import request.SessionPacket;
import request.SymbolArrayData;
import request.TripleListData;

import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.DetailDataCache;
import com.midero.aBkManager.symbol.MinData;
import com.midero.aBkManager.symbol.MinuteDataSeries;
import com.midero.aBkManager.symbol.OriginalSignalTickPriceVolumeData;
import com.midero.aBkManager.symbol.QuoteHistory;
import com.midero.aBkManager.symbol.QuoteSeries;
import com.midero.aBkManager.symbol.SymbolContract;
import com.midero.aBkManager.symbol.SymbolDataSet;
import com.midero.aBkManager.symbol.SymbolIndicatorCache;
import com.midero.aBkManager.symbol.SymbolInfo;
import com.midero.aBkManager.symbol.SymbolQuote;
import com.midero.aBkManager.symbol.TickPriceVolumeData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * 帶單一市場的商品管理者，每個市場各有一個實體
 *
 */
public class MarketSymbolManager {

	/** The market identifier this manager is responsible for. */
	private byte marketId;
	/** Active symbol contracts keyed by the normalized symbol id. */
	private Hashtable<String,SymbolContract> symbols = new Hashtable<String,SymbolContract>();
	/** Remote request and availability flags keyed by symbol id. */
	private Hashtable<String, ToggleState> states = new Hashtable<String, ToggleState>();
	/** Cross-day synchronization state keyed by symbol id. */
	private Hashtable<String, SegmentList> crossDayStates = new Hashtable<String, SegmentList>();
	/** Futures month codes. */
	private static final char[] MONTH_CODES = new char[]{'F','G','H','J','K','M','N','Q','U','V','X','Z'};
	/** Origin service code derived from the market identifier. */
	private byte marketType = 0;
	/** True when the manager creates enriched {@link com.midero.aBkManager.symbol.ChunkedQuote} instances. */
	private boolean useExtended = false;
	/** Exchange configuration, loaded only for markets 8 and 14. */
	private StringPairMap config = null;
	/** Table of price levels for this market. */
	private LevelTableLoader bookManager = null;

	/**
	 * Creates a manager for the specified market.
	 */
	public MarketSymbolManager(byte bMarketID) {
		this.marketId = bMarketID;
		// marketType is the origin service SymbolManager reports for this id; only the value 1
		// enables contract-list requests, alias handling and month-change detection below.
		marketType = SymbolManager.getInstance().getOriginalService(bMarketID);
		bookManager = new LevelTableLoader(marketId);

		// Only markets 8 and 14 load an exchange configuration; applyConfig checks the same ids,
		// so config is only passed on for those markets.
		if(marketId == 8 || marketId == 14) {
			config = SymbolManager.getInstance().getExchangeInfo(bMarketID);
		}
	}

	/** Requests cross-day data from the backend. */
	private void requestCrossDay(ToggleState state, String viewId){
		// Runs only once primaryStep is 2, which in this class only applyItemUpdate sets, when the
		// trading day (counter) is non-zero.
		if(state.primaryStep == 2){
			int iDate = state.counter;
			Calendar c = Calendar.getInstance();
			// counter is read as a yyyyMMdd integer: iDate/10000 is the year, (iDate/100)%100 - 1
			// the zero-based month Calendar expects, and iDate%100 the day.
			c.set(iDate /(10000),(iDate /100)%100 - 1,(iDate %100));
			c.add(Calendar.DAY_OF_YEAR, -500);
			// 500天前的日期 (yyyyMMdd)
			int iPoint = (c.get(Calendar.YEAR)*10000) + ((c.get(Calendar.MONTH) + 1)*100) + (c.get(Calendar.DAY_OF_MONTH));
			SegmentList _state = null;
			if(crossDayStates.containsKey(viewId) == true){
				_state = crossDayStates.get(viewId);
			}else{
				_state = new SegmentList();
				crossDayStates.put(viewId, _state);
			}
			// A request goes out when nothing is pending or loaded (state 0), or when count is
			// non-zero and differs from the current trading day; state 1 marks it in flight and
			// handleCrossDayResponse stores state 2, so repeated calls for the same day send
			// nothing.
			if(_state.state == 0 || (_state.count != 0 && _state.count != state.counter)){
				_state.state = 1;
				CodeMappingPacket packet = new CodeMappingPacket(81);
				packet.status = marketId;
				packet.message = viewId;
				packet.lastCode = iPoint;
				DebugLog.debug("RDTEST!!!", "RequestCrossDay strKey:" + marketId + "_" + viewId);
				// A refused packet drops the state back to 0 so the next call retries; an accepted
				// one stays at 1 until applyResponse with type 81 calls resetState on it.
				if(RequestDispatcher.getInstance().enqueue(packet) == false)
					_state.state = 0;
			}
		}
	}

	/** Refreshes market/state data so the backend resends the symbol snapshot. */
	private void refreshSymbol(SymbolContract contract){
		String key = contract.getExchangeKey();
		ToggleState state;
		// A known key pushes its trading day into the contract via setLevel when positive; a new
		// key gets a fresh ToggleState, which the two requests below then read.
		if(states.containsKey(key) == true){
			state = states.get(key);
			int iDate = state.counter;
			if(iDate > 0){
				contract.setLevel(iDate);
				key.compareToIgnoreCase("");
			}
		}else{
			state = new ToggleState();
			states.put(key, state);
		}
		// Quote request first, then cross-day; the cross-day one sends only if this key's state
		// already has primaryStep 2 from an earlier ItemInfo reply.
		requestQuote(state, key, contract.getCode());
		requestCrossDay(state, key);
	}

	/** Requests snapshot/book/intraday data for a symbol. */
	private void requestQuote(ToggleState state, String symbolID, String symbolID2){
		// secondaryStep 0 means no item-info request is outstanding; setting 1 before enqueueing
		// blocks duplicates, and it rolls back if enqueue fails. applyResponse type 50 clears it,
		// while applyItemUpdate sets 2 for codes 3 to 5, which stops further requests here.
		if(state.secondaryStep == 0){
			state.secondaryStep  = 1;
			Packet packet = new ItemInfo(50);
			packet.status = marketId;
			packet.message = symbolID;
			if(RequestDispatcher.getInstance().enqueue(packet) == false)
				state.secondaryStep = 0;
		}
	}

	/**
	 * Requests the contract list for a symbol id.
	 * @param symbolID
	 */
	private void requestContract(String symbolID){
		// Only for market type 1 and a non-empty id; the condition is the fixed prefix joined to
		// the id with an underscore, e.g. id ABC gives 01_C0_ABC.
		if(marketType == 1 && symbolID != null && symbolID.length() > 0) {
			String strCondition = String.format("%s_%s","01_C0", symbolID);
			IntListPacket packet = new IntListPacket(16);
			packet.status = marketId;
			packet.setValues(null);
			packet.message = strCondition;
			// The enqueue result is ignored, so a refused contract-list request is not retried
			// here.
			RequestDispatcher.getInstance().enqueue(packet);
		}
	}

	/** Registers the contract name with cache if not present. */
	private void resolveSymbol(SymbolContract contract) {
		if (marketType != 1 || contract == null) return;

		int suffixType = contract.getSuffixType();
		// Only contracts with suffix type 0 or 1 take part in alias resolution.
		if (suffixType != 0 && suffixType != 1) return;

		String existing = KeyAliasMap.getInstance().lookupByKey(contract.getCode());
		// With no cached alias for the code, the contract list is requested for the exchange key;
		// otherwise the cached alias is attached once and routed with routeSync unless it is
		// itself a key in symbols.
		if (existing == null) {
			requestContract(contract.getExchangeKey());
		} else {
			if (contract.getAlias() == null) {
				contract.setAlias(existing);
				if (!symbols.containsKey(existing)) {
					EngineFacade.routeSync(marketId, existing);
				}
			}
		}
	}

	/** Compares two yyyyMMdd integers for month equality. */
	private boolean isSameMonth(int iPrev, int iNext){
		// Year and month parts are compared and the day is ignored, so two days of one month match
		// while the same day in adjacent months does not.
		int iYP = iPrev/10000;
		int iMP = (iPrev/100)%100 - 1;
		int iYN = iNext/10000;
		int iMN = (iNext/100)%100 - 1;

		if(iYP == iYN && iMP == iMN)
		{
			return true ;
		}
		return false ;
	}

	/** Applies the exchange configuration to a contract. */
	private void applyConfig(SymbolContract contract){
		if(marketId == 8 || marketId == 14){
			contract.setTimeFilter(config);
		}
	}


	/** 將strSymID1商品的對應代碼改為strSymID2 */
	private void changeSymbolId(String strSymID1, String strSymID2, boolean blSyn){
		synchronized(this)
		{
			SymbolContract contract;
			// Unknown source ids are ignored.
			if((contract = symbols.get(strSymID1)) == null)
				return;

			String strSym = contract.getAlias();
			if(strSym != null)
			{
				// If the current alias already equals the new id ignoring case, only the alias map
				// entry is rewritten and nothing is routed.
				if(strSymID2.compareToIgnoreCase(strSym) == 0){
					KeyAliasMap.getInstance().put(contract.getCode(), strSymID2);
					return;
				}

				// With blSyn the old alias is removed from the map and routed asynchronously
				// before the new one is set; updateSymbolIds passes true only for its first pair.
				if(true == blSyn)
				{
					KeyAliasMap.getInstance().removeEntry(contract.getCode(), strSym);
					EngineFacade.routeAsync(marketId, strSym);
				}

				KeyAliasMap.getInstance().put(contract.getCode(), strSymID2);
				contract.setAlias(strSymID2);

				// The new alias is routed only when it is not itself a key in symbols.
				if(symbols.containsKey(strSymID2))
					return;
				else
					EngineFacade.routeSync(marketId, strSymID2);
			}
			else
			{
				KeyAliasMap.getInstance().put(contract.getCode(), strSymID2);
				contract.setAlias(strSymID2);

				if(symbols.containsKey(strSymID2))
					return;
				else
					EngineFacade.routeSync(marketId, strSymID2);
			}
		}
	}

	/** Optional callback block for symbol add/remove/change events. */
	public interface SymbolCallback{
		void onSymbolChange(byte bMarketID, String strSymID);
		void onSymbolRemoved(byte bMarketID, String strSymID);
		void onSymbolAdded(byte bMarketID, String strSymID);
	}

	/** Emits added events for a given symbol id or all symbols when empty. */
	private void notifyCallbacks(String strSymID, SymbolCallback callback){
		Enumeration<SymbolContract> e = symbols.elements();
		// An empty id selects every contract; any other id selects contracts whose exchange key
		// equals it ignoring case. Events carry the contract code, not the key.
		if(strSymID != null && strSymID.length() == 0){
			while(e.hasMoreElements()){
				SymbolContract contract = e.nextElement();
				if(callback != null)
					callback.onSymbolAdded(marketId, contract.getCode());
			}
		}else{
			while(e.hasMoreElements()){
				SymbolContract contract = e.nextElement();
				if(strSymID.compareToIgnoreCase(contract.getExchangeKey()) == 0){
					if(callback != null)
						callback.onSymbolAdded(marketId, contract.getCode());
				}
			}
		}
	}

	/** Creates a new {@link SymbolContract} depending on feature flags (extended vs basic). */
	private SymbolContract createSymbol(String strCode){
		if(true == useExtended)
			return new com.midero.aBkManager.symbol.ChunkedQuote(marketId, strCode);
		return new SymbolContract(marketId, strCode);
	}


	/**
	 * 處理更新商品的訊息並添加到相對應的行情表
	 * @param packet
	 */
	public boolean handleUpdateMessage(TripleListData packet){
		synchronized(this)
		{
			// Packets are matched by their message field as the symbols key, and the lock keeps
			// openSymbol and removeSymbol from changing the table during the dispatch.
			if(symbols.containsKey(packet.message) == true)
			{
				SymbolContract contract = symbols.get(packet.message);
				return contract.onSnapshot(packet);
			}
			return false;
		}
	}

	
	/**
	 * 反應一般SymbolRequest
	 * @param resp
	 * @return
	 */
	public boolean processRequest(SessionPacket resp){
		// Neither locked nor keyed by symbol: the response goes straight to this market's
		// LevelTableLoader, and its result is returned.
		if(bookManager.applyResponse(resp) == true)
			return true;
		return false;
	}


	/**
	 * 將報價列表交給對應的商品
	 * @param snodeQuote
	 * @param alSubKey
	 * @param item
	 * @return
	 */
	public boolean handleQuoteList(IntValues snodeQuote, ArrayList<Slot> alSubKey, int item) {
		synchronized(this)
		{
			if(symbols.containsKey(snodeQuote.message) == true)
			{
				SymbolContract log = symbols.get(snodeQuote.message);
				// handleQuotePacket takes the same arguments but calls handleQuoteUpdate instead
				// of handleSnapshotUpdate.
				return log.handleSnapshotUpdate(snodeQuote, alSubKey, item);
			}
			return false;
		}
	}

	/**
	 * 將狀態封包交給對應的商品
	 * @param packet
	 * @return
	 */
	public boolean handleStatusPacket(SymbolArrayData packet){
		synchronized(this)
		{
			if(symbols.containsKey(packet.message) == true)
			{
				SymbolContract stamp = symbols.get(packet.message);
				return stamp.onStatus(packet);
			}
			return false;
		}
	}

	/**
	 * 取得委買委賣, 成交明細, 試搓明細, 復盤明細
	 * @param response
	 */
	public boolean handleSymbolPacket(GroupRequest response)
	{
		synchronized(this)
		{
			if(symbols.containsKey(response.message) == true)
			{
				SymbolContract book = symbols.get(response.message);
				return book.onBook(response);
			}
			return false;
		}
	}

	/**
	 * 將成交封包交給對應的商品
	 * @param history
	 * @return
	 */
	public boolean handleRecordPacket(CountPacket history){
		synchronized(this)
		{
			if(symbols.containsKey(history.message) == true)
			{
				SymbolContract stamp = symbols.get(history.message);
				return stamp.onTrade(history);
			}
			return false;
		}
	}



	/**
	 * 將委託封包交給對應的商品
	 * @param reference
	 * @return
	 */
	public boolean handleSubscribe(ItemPage reference){
		// A null or empty message returns false before the lock is taken.
		if (TextUtils.isEmpty(reference.message)) return false;
		synchronized(this)
		{
			if(symbols.containsKey(reference.message) == true)
			{
				SymbolContract book = symbols.get(reference.message);
				return book.onOrder(reference);
			}
			return false;
		}
	}


	/**
	 * 將價格封包交給對應的商品
	 * @param result
	 * @return
	 */
	public boolean handleUnsubscribe(PointList result){
		if (TextUtils.isEmpty(result.message)) return false;
		synchronized(this)
		{
			if(symbols.containsKey(result.message) == true)
			{
				SymbolContract signal = symbols.get(result.message);
				return signal.onPrice(result);
			}
			return false;
		}
	}


	/**
	 * 讓所有Symbol重置
	 */
	public void resetSymbols(){

		// Contracts stay in the table; only their data is reset through resetAll.
		Enumeration<SymbolContract> contractSet = symbols.elements();

		while(contractSet.hasMoreElements())
		{
			SymbolContract cur = contractSet.nextElement();
			cur.resetAll();
			cur = null;
		}
	}


	/** 收封包之後，呼叫此method通知
	 * @param strKey 商品代碼
	 * @param iType8 代碼
	 */
	public void applyResponse(String strKey, int iType8)
	{
		synchronized(this)
		{
			if(symbols.containsKey(strKey) == true)
			{
				SymbolContract src = symbols.get(strKey);
				src.onStateChanged(iType8);
				src = null;
			}
			// Any type is first passed to the contract. Then 46 rechecks the level table cache, 3
			// clears primaryStep, 50 clears the secondaryStep set by requestQuote, and 81 resets
			// the SegmentList set by requestCrossDay.
			if(46 == iType8){
				bookManager.checkCachedState();
			}else if(3 == iType8){
				// For types 3, 50 and 81 the key must already be in states or crossDayStates,
				// because the looked-up value is used directly.
				ToggleState state = states.get(strKey);
				state.resetPrimaryStep();
			}else if(50 == iType8){
				ToggleState state = states.get(strKey);
				state.resetSecondaryStep();
			}else if(81 == iType8){
				SegmentList state = crossDayStates.get(strKey);
				state.resetState();
			}
		}
	}

	public void onSymbolObjects(SymbolObj[] objs){
	}

	/**
	 * 處理跨日資料回應並存入crossDayStates
	 * @param response
	 */
	public boolean handleCrossDayResponse(CodeMappingPacket response){
		if(response == null)
			return false;
		// The response's SegmentList replaces whatever crossDayStates held for the key and is
		// marked 2, so requestCrossDay treats the day as loaded.
		SegmentList state = response.state;
		state.state = 2;
		crossDayStates.put(response.message, state);
		ArrayList<SegmentList.Segment> alData = response.state.segments;
		for(int iter = 0; iter < alData.size(); iter++){
			SegmentList.Segment _data = alData.get(iter);
			OffsetTable _offsets = new OffsetTable(_data.getSize(), _data.getType(), _data.getMode(), _data.getXValues(), _data.getYValues());
			// Each segment becomes an OffsetTable that is flagged when status is 1 and size equals
			// type, or else when the table has at most one entry. It is then passed to
			// DraroVik.updateTick with the size, status and key.
			if(response.status == 1  && _data.getSize() == _data.getType()){
				_offsets.flag = true;
			}else if(_offsets.count <= 1){
				_offsets.flag = true;
			}
			DraroVik.getInstance().updateTick(_data.getSize(), response.status, response.message, _offsets);
		}
		return true;
	}

	/**
	 * 商品列表啟停和變更資訊
	 * @param res
	 * @param callback
	 */
	public boolean applyItemUpdate(ItemInfo res, SymbolCallback callback){
		if(res == null)
			return false;
		synchronized(this){
			boolean blChange = false;
			// An unseen key stores the incoming detail object itself as its state, so on first
			// sight counter, primaryIndex, active, phase and secondaryIndex all compare equal.
			// Only the code switch and step assignments take effect, and the result is false.
			if(states.containsKey(res.message) == false){
				states.put(res.message, res.detail);
			}
			if(states.containsKey(res.message) == true){
				ToggleState stateValue = states.get(res.message);
				int iPS = res.code;
				// The code moves flags one way: 1 pauses, 3 reverses, 5 marks done. A code that
				// would go back, such as 0 after a pause, 1 after a reverse or 3 after done,
				// returns false before any further update.
				switch(iPS){
					case 0: 
						if(stateValue.paused == false && stateValue.reversed == false && stateValue.done == false)
							;
						else
							return false;
						break;
					case 1:
						if(stateValue.reversed == false && stateValue.done == false)
							stateValue.paused = true;
						else
							return false;
						break;
					case 3:
						if(stateValue.done == false)
							stateValue.reversed = true;
						else
							return false;
						break;
					case 5:
						stateValue.done = true;
						break;
				}
				boolean blChangeSymbol = false;
				ToggleState incomingState = res.detail;
				// blTime is true when the low two bits of the incoming primaryIndex equal 1 and
				// becomes setFlagForSymbol's clear-data argument; e.g. 5 (binary 101) clears data,
				// while 6 (binary 110) keeps it.
				boolean blTime = ((incomingState.primaryIndex&0x03) == 1);
				if(stateValue.counter != incomingState.counter){
					// A change from a known trading day resets the matching contracts, reports
					// them as removed and sets tick to 3. In market type 1, a move into another
					// month also counts as a symbol change. A first non-zero day is only recorded.
					if(stateValue.counter != 0){	
						if(isSameMonth(stateValue.counter, incomingState.counter) ==  false && 1 == marketType)
							blChangeSymbol = true;
						setFlagForSymbol(res.message, blTime, callback);
						stateValue.tick = 3;
					}
					stateValue.counter = res.detail.counter;
					// setSymbolStatus pushes the new day into matching contracts and requests the
					// contract list if any of their levels differed.
					setSymbolStatus(res.message,  stateValue.counter, res.detail.primaryIndex);
					blChange = true;
				}
				//原商品狀態(交易日) 不為「無」才會Request
				if(stateValue.counter != 0){
					// Any non-zero day sets primaryStep 2, which enables requestCrossDay. Codes 3
					// to 5 also set secondaryStep 2, so requestQuote sends no more item-info
					// requests for this key.
					switch(res.code){
						case 0:
						case 1:
						case 2:
							stateValue.primaryStep = 2;
							break;
						case 3:
						case 4:
						case 5:
							stateValue.primaryStep = 2;
							stateValue.secondaryStep = 2;
							break;
					}
				}
				//補點
				if(blChange){
					requestCrossDay(stateValue, res.message);
				}
				if(stateValue.primaryIndex != res.detail.primaryIndex){
					// In market type 1 and with a known previous index, a change in the bits under
					// mask 0x3c counts as a symbol change; e.g. 0x05 to 0x09 changes those bits
					// (0x04 to 0x08), while 0x05 to 0x06 does not.
					if(stateValue.primaryIndex != -1 && 1 == marketType && (byte)(stateValue.primaryIndex&0x3c) != (byte)(res.detail.primaryIndex&0x3c)){
						blChangeSymbol = true;
					}
					stateValue.primaryIndex = res.detail.primaryIndex;
				}
				if(true == blChangeSymbol){
					onSymbolChanged(res.message);
					// callback may be null here, as in notifyCallbacks.
					if(callback != null)
						callback.onSymbolChange(marketId, res.message);
				}
				// For codes 3, 4 and 5, a change in active or phase is copied over and reported as
				// added for contracts with this exchange key.
				if(3 == res.code||5 == res.code||4 == res.code){
					if(stateValue.active != res.detail.active || stateValue.phase != res.detail.phase){
						stateValue.active = res.detail.active;
						stateValue.phase = res.detail.phase;
						blChange = true;
						notifyCallbacks(res.message,callback);
					}
				}
				// For code 5 a changed secondaryIndex returns true at once, even if nothing else
				// changed.
				if(5 == res.code){
					if(stateValue.secondaryIndex != res.detail.secondaryIndex){
						stateValue.secondaryIndex = res.detail.secondaryIndex;
						return true;
					}
				}
			}
			else{
				states.put(res.message, res.detail);
			}
			return blChange;
		}
	}

	/**
	 * 將商品從symbols移除
	 * @param strSymID
	 */
	public int removeSymbol(String strSymID){
		// Return codes: 3 for a null or unknown id, 0 while references remain, and 2 once the
		// contract is dropped.
		int res = 3;
		if(strSymID == null)
			return 3;
		synchronized(this)
		{
			if(symbols.containsKey(strSymID) == true){
				SymbolContract sCont = symbols.get(strSymID);
				int _refCount = sCont.decrementRefCount();
				if(_refCount == 0)
				{
					String strSym2 = sCont.getAlias();
					// On the last reference, an alias missing from symbols is routed
					// asynchronously; an alias in symbols loses one reference and is routed and
					// removed at zero. The id itself is then routed as well. Without an alias, the
					// id is routed only if lookupByValue finds nothing for it.
					if(strSym2 != null)
					{
						if(symbols.containsKey(strSym2) == false)
							EngineFacade.routeAsync(marketId, strSym2);
						else
						{
							int _refCount2 = symbols.get(strSym2).decrementRefCount();
							if(_refCount2 == 0){
								EngineFacade.routeAsync(marketId, strSym2);
								symbols.remove(strSym2);
							}
						}
						EngineFacade.routeAsync(marketId, strSymID);
					}
					else
					{
						if(KeyAliasMap.getInstance()
								.lookupByValue(strSymID) == null)
							EngineFacade.routeAsync(marketId, strSymID);
					}
					symbols.remove(strSymID);
					res = 2;
				}
				else
				{
					res = 0;
				}
			}
		}
		return res;
	}

	public void onSymbolChanged(String strSymID){
		Enumeration<SymbolContract> e = symbols.elements();
		// For market type 1 the alias pair for this id is dropped first; the contract list is
		// requested once if any contract's exchange key matches, however many do.
		if(marketType == 1)
			KeyAliasMap.getInstance().removePair(strSymID);

		boolean blMatch = false;
		while (e.hasMoreElements()) {
			SymbolContract contract = e.nextElement();
			if(strSymID.compareToIgnoreCase(contract.getExchangeKey()) == 0){
				blMatch = true;
				break;
			}
		}

		if(blMatch == true)
		{
			requestContract(strSymID);
		}
	}

	/**
	 * 更新商品的對應代碼
	 * @param strSymID1
	 * @param strSymID2
	 * @param alSymbolObj
	 */
	public void updateSymbolIds(String strSymID1, String strSymID2, ArrayList<SymbolObj> alSymbolObj){
		if(alSymbolObj == null)
			return;
		// Needs at least two objects: the first gives strSymID1's new alias with its old alias
		// released, the second gives strSymID2's with its old map entry kept.
		if(alSymbolObj.size() >= 2){
			changeSymbolId(strSymID1, alSymbolObj.get(0).getSymbolId(), true);
			changeSymbolId(strSymID2, alSymbolObj.get(1).getSymbolId(), false);
		}
	}

	/**
	 * 設定商品的交易日，有變更時重新請求合約
	 * @param strSymID
	 * @param type8
	 * @param bSessionIndex
	 */
	public void setSymbolStatus(String strSymID, int type8, byte bSessionIndex){
		Enumeration<SymbolContract> e = symbols.elements();
		// An empty id sets the level on every contract and requests nothing. Otherwise only
		// contracts with a matching exchange key are updated, and the contract list is requested
		// if any had a different level.
		if(strSymID != null && strSymID.length() == 0){
			while (e.hasMoreElements()) {
				SymbolContract cur = e.nextElement();
				cur.setLevel(type8);
			}
		}else{
			if(marketType == 1){
				KeyAliasMap.getInstance()
						.removePair(strSymID);
			}
			boolean blMatch = false;
			while (e.hasMoreElements()) {
				SymbolContract cur = e.nextElement();
				if(strSymID.compareToIgnoreCase(cur.getExchangeKey()) == 0){
					if(cur.getLevel() != type8)
						blMatch = true;
					cur.setLevel(type8);
					cur = null;
				}
			}
			if(blMatch == true)
				requestContract(strSymID);
		}
	}
	/**
	 * symbols內是否存在strSymID的商品
	 * @param strSymID
	 * @return
	 */
	public boolean hasSymbol(String strSymID){
		synchronized(this)
		{
			if(symbols.containsKey(strSymID) == false || symbols.get(strSymID) == null)
				return false;
			return true;
		}
	}

	/**
	 * 回傳symbols內所有商品代碼
	 * @return
	 */
	public ArrayList<String> getSymbolSummaries(){
		ArrayList<String> _res = new ArrayList<String>();
		_res.clear();
		String strCode;
		Enumeration<SymbolContract> e = symbols.elements();
		SymbolContract cur = null;
		if(e != null)
		while(e.hasMoreElements())
		{
			cur = e.nextElement();
			if(cur != null){
				String strSuffix = "";
				if(cur.getContractCore() != null)
					strSuffix = cur.getContractCore().getMarketCategoryText();
				// Each entry reads code(category)(RC=refs) with a trailing space; e.g. code X with
				// an empty category and 2 references gives "X()(RC=2) ".
				strCode = cur.getCode()+"("+strSuffix+")"+"(RC="+cur.getRefCount()+") ";
				_res.add(strCode);
			}
		}
		return _res;
	}



	/**
	 * 讀取strSymID的週期資料
	 * @param strSymID
	 * @param iPeriodID
	 * @return
	 */
	public QuoteHistory getSymbolDetail(String strSymID, int iPeriodID){
		synchronized(this){
			if(symbols.containsKey(strSymID) == false) return null;
			return symbols.get(strSymID).getPeriodSeries(iPeriodID);
		}
	}

	/**
	 * 取得strSymID的報價資料
	 * @param strSymID
	 * @return
	 */
	public SymbolInfo getSymbolQuote(String strSymID){
		if(strSymID == null) {
			DebugLog.error("RDLog", "strSymID NULL");
			return null;
		}
		synchronized(this)
		{
			if(symbols.containsKey(strSymID) == false || symbols.get(strSymID) == null)
				return null;
			return symbols.get(strSymID).getContractCore();
		}
	}

	/**
	 * 回傳strSymID的商品資訊
	 * @param strSymID
	 * @return
	 */
	public com.midero.aBkManager.symbol.Subscription getSymbolInfo(String strSymID){
		synchronized(this)
		{
			if(symbols.containsKey(strSymID) == false || symbols.get(strSymID) == null)
				return null;
			return symbols.get(strSymID).getSessionManager();
		}
	}



	/**
	 * 讀取strSymID指定類型的資料
	 * @param strSymID
	 * @param _type
	 * @return
	 */
	public QuoteSeries getSymbolField(String strSymID, int _type){
		synchronized(this)
		{
			if(symbols.containsKey(strSymID) == false || symbols.get(strSymID) == null)
				return null;
			return symbols.get(strSymID).getPeriod(_type);
		}
	}


	/**
	 * 讀取LevelTable，尚未載入時先送出請求
	 * @return
	 */
	public LevelTableLoader getBookManager(){
		// The table is requested when not loaded, but the loader is returned at once, so callers
		// may see it unloaded until the reply is applied.
		if(!bookManager.isLoaded())
			bookManager.requestTable();
		return bookManager;
	}

	/**
	 * 讀取商品狀態
	 * @param strSymbolID
	 * @return
	 */
	public ToggleState getSymbolState(String strSymbolID){
		// The id goes through SymbolContract.stripSuffix before lookup, unlike the other getters,
		// which use the raw key.
		strSymbolID = com.midero.aBkManager.symbol.SymbolContract.stripSuffix(marketId, strSymbolID);
		synchronized(this)
		{
			if(states.containsKey(strSymbolID))
				return states.get(strSymbolID);
		}

		return null;
	}

	/**
	 * 讀取MinData資料
	 * @param strSymID
	 * @return
	 */
	public MinData getSymbolNote(String strSymID){
		synchronized(this){
			return (symbols.containsKey(strSymID) ?
					symbols.get(strSymID).getQuoteStore() : null);
		}
	}

	/**
	 * 讀取委買委賣資料
	 * @param strSymID
	 * @return
	 */
	public SymbolDataSet getSymbolBook(String strSymID){
		synchronized(this){
			return (symbols.containsKey(strSymID) ?
					symbols.get(strSymID).getOrderBookStore() : null);
		}
	}

	/**
	 * 讀取<成交 試搓 復盤>資料
	 * @param strSymID
	 * @return
	 */
	public MinuteDataSeries getSymbolTrades(String strSymID){
		synchronized(this){
			return (symbols.containsKey(strSymID) ?
					symbols.get(strSymID).getTickStore() : null);
		}
	}

	/**
	 * 讀取成交明細Tick資料
	 * @param strSymID
	 * @return
	 */
	public OriginalSignalTickPriceVolumeData getSymbolTickPriceVolume(String strSymID){
		synchronized(this){
			return (symbols.containsKey(strSymID) ?
					symbols.get(strSymID).getOriginalTickStore() : null);
		}
	}

	/**
	 * 讀取報價指標
	 * @param strSymID
	 * @return
	 */
	public com.midero.aBkManager.symbol.TradeFlowAggregator getSymbolSnapshot(String strSymID){
		synchronized(this){
			return (symbols.containsKey(strSymID) ?
					symbols.get(strSymID).getDraroVik() : null);
		}
	}

	/**
	 * 取得指定商品參考代碼的數量
	 * @param strSymbolID
	 * @return
	 */
	public int getSymbolRecordCount(String strSymbolID){
		synchronized(this){
			// Null or unknown ids give 0; otherwise the contract's reference count.
			return (strSymbolID != null && symbols.containsKey(strSymbolID) ?
					symbols.get(strSymbolID).getRefCount() : 0);
		}
	}

	/**
	 * 讀取分時資訊
	 * @param strSymID
	 * @return
	 */
	public DetailDataCache getSymbolRealtime(String strSymID){
		synchronized(this){
			return (symbols.containsKey(strSymID) ?
					symbols.get(strSymID).getTradeStore() : null);
		}
	}


	/**
	 * 讀取KLineData資料
	 * @param strSymID
	 * @return
	 */
	public SymbolIndicatorCache getSymbolPriceInfo(String strSymID){
		synchronized(this){
			return (symbols.containsKey(strSymID) ?
					symbols.get(strSymID).getKlineStore() : null);
		}
	}

	/**
	 * 讀取累計成交明細
	 * @param strSymID
	 * @return
	 */
	public TickPriceVolumeData getSymbolTickData(String strSymID){
		synchronized(this){
			return (symbols.containsKey(strSymID) ?
					symbols.get(strSymID).getTickPriceVolume() : null);
		}
	}

	/**
	 * 將strSymID 加到symbols表單
	 * @param strSymID
	 */
	public int openSymbol(String strSymID){

		// Returns 3 for null, 0 when the symbol was already open, and 1 when a new contract was
		// created.
		if(strSymID == null)
			return 3;

		synchronized(this)
		{
			int iRes = 1;

			if(symbols.containsKey(strSymID))
			{
				SymbolContract contract = symbols.get(strSymID);
				// A reopened contract releases its core (its quote is cleared), gains a reference and
				// is refreshed and routed again so the backend sends the snapshot again.
				contract.releaseCore();
				contract.incrementRefCount();
				refreshSymbol(contract);
				EngineFacade.routeSync(marketId, strSymID);
				iRes = 0;
			}
			else
			{
				// The new contract gets its config and is stored before refreshSymbol sends
				// requests, so replies keyed by this id find it; alias resolution follows.
				SymbolContract contract = createSymbol(strSymID);
				applyConfig(contract);
				symbols.put(strSymID, contract);
				refreshSymbol(contract);
				resolveSymbol(contract);

				// The id is routed synchronously unless lookupByValue returns a key that is
				// already in symbols, in which case the method returns 1 without routing.
				String strSym2 = KeyAliasMap.getInstance().lookupByValue(strSymID);
				if(strSym2 == null)
					EngineFacade.routeSync(marketId, strSymID);
				else if(symbols.containsKey(strSym2))
					return iRes;

				else
					EngineFacade.routeSync(marketId, strSymID);
			}
			return iRes;
		}
	}

	/**
	 * 重新更新所有商品的報價資訊
	 */
	public void refreshAllSymbols(){
		// Only clearCache runs on each contract; no requests are sent here.
		Enumeration<SymbolContract> e = symbols.elements();
		while(e.hasMoreElements()){
			SymbolContract cur = e.nextElement();
			cur.clearCache();
		}
	}

	public void requestFirstPending(){
		String strKey = null;
		synchronized(this)
		{
			// Only the first key the Hashtable iteration yields, in no fixed order, gets an
			// item-info request, sent outside the lock and without touching secondaryStep.
			Iterator<String> alID = states.keySet().iterator();
			if(alID.hasNext() == true)
				strKey = alID.next();
		}
		if(strKey != null)
		{
			Packet packet = new ItemInfo(50);
			packet.status = marketId;
			packet.message = strKey;
			RequestDispatcher.getInstance().enqueue(packet);
		}
	}

	/**
	 * 將封包交給對應的商品
	 * @param response
	 * @return
	 */
	public boolean handleSnapshotUpdate(ExtendedRequest response){
		synchronized(this)
		{
			if(symbols.containsKey(response.message) == true){
				SymbolContract sess = symbols.get(response.message);
				// handleSnapshot takes the same packet type but calls handleLevelRequest instead
				// of dispatchLevelRequest.
				return sess.dispatchLevelRequest(response);
			}
			return false;
		}
	}

	/**
	 * 將訊息交給對應的商品
	 * @param msg
	 * @return
	 */
	public boolean handleNotice(MapRequest msg){
		synchronized(this)
		{
			if(symbols.containsKey(msg.message) == true){
				SymbolContract sess = symbols.get(msg.message);
				return sess.dispatchSession(msg);
			}
			return false;
		}
	}

	/**
	 * 將報表封包交給對應的商品
	 * @param response
	 * @return
	 */
	public boolean handleRecord(IntArrayRequest response){
		synchronized(this)
		{
			if(symbols.containsKey(response.message) == true){
				SymbolContract sess = symbols.get(response.message);
				return sess.onReport(response);
			}
			return false;
		}
	}

	/**
	 * 將快照封包交給對應的商品
	 * @param response
	 * @return
	 */
	public boolean handleSnapshot(ExtendedRequest response){
		synchronized(this)
		{
			if(symbols.containsKey(response.message) == true){
				SymbolContract sess = symbols.get(response.message);
				return sess.handleLevelRequest(response);
			}
			return false;
		}

	}

	/** 將Tick封包交給對應的商品 */
	public boolean handleTick(GroupRequest response){
		synchronized(this)
		{
			if(symbols.containsKey(response.message) == true){
				SymbolContract sess = symbols.get(response.message);
				return sess.handleBook(response);
			}
			return false;
		}
	}

	/**
	 * 將報價封包交給對應的商品
	 * @param snodeQuote
	 * @param alSubKey
	 * @param item
	 * @return
	 */
	public boolean handleQuotePacket(IntValues snodeQuote, ArrayList<Slot> alSubKey, int item) {
		synchronized(this)
		{
			if(symbols.containsKey(snodeQuote.message) == true)
			{
				SymbolContract log = symbols.get(snodeQuote.message);
				return log.handleQuoteUpdate(snodeQuote, alSubKey, item);
			}
			return false;
		}
	}


	/**
	 * 重置符合strSymbolID的商品（空字串表示全部）並通知callback
	 * @param strSymbolID
	 * @param blClearData 是否清空歷史資料
	 * @param callback
	 */
	protected void setFlagForSymbol(String strSymbolID, boolean blClearData, SymbolCallback callback){
		Enumeration<SymbolContract> e = symbols.elements();
		// Uses the same selection as notifyCallbacks: an empty id resets every contract, any other
		// id resets those whose exchange key matches ignoring case, and each reset contract is
		// reported as removed.
		if(strSymbolID != null && strSymbolID.length() == 0){
			while (e.hasMoreElements()) {
				SymbolContract contract = e.nextElement();
				contract.reset(blClearData);
				if(callback != null)
					callback.onSymbolRemoved(marketId, contract.getCode());
			}
		}
		else{	
			while (e.hasMoreElements()) {
				SymbolContract contract = e.nextElement();
				if(strSymbolID.compareToIgnoreCase(contract.getExchangeKey()) == 0){
					contract.reset(blClearData);
					if(callback != null)
						callback.onSymbolRemoved(marketId, contract.getCode());
				}
			}
		}
	}

	/** 取得市場ID */
	public byte getMarketId() {
		return marketId;
	}
}
