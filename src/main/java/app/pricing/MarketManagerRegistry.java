/*
 * Holds one lazily created registry that keeps at most one MarketSymbolManager per market id, in a
 * 256-slot array indexed by the id's unsigned byte value. getMarketManager builds a manager on
 * first request and returns the stored one afterwards. refreshAll, requestFirstAll and clearAll
 * pass a call on to every manager created so far, and getMarketIds lists their ids in slot order.
 * releaseInstance drops the registry, so the next getInstance starts with an empty one.
 */
package app.pricing;

import java.util.ArrayList;

public class MarketManagerRegistry {

	private static MarketManagerRegistry instance;

	public static void ensureInstance(){
		if(instance == null)
			instance = new MarketManagerRegistry();
	}

	public static void releaseInstance(){
		if(instance != null)
			instance = null;
	}
	public static MarketManagerRegistry getInstance(){
		ensureInstance();
		return instance;
	}

	private static long lastUpdate;//上次更新時間
	private MarketSymbolManager[] managers;

	public MarketManagerRegistry(){
		// 256 slots cover every value of exchId & 0xFF, so each byte id has its own slot; for
		// example id -2 lands in slot 254.
		managers = new MarketSymbolManager[256];
		for(int iter = 0; iter < managers.length; iter++)
			managers[iter] = null;
	}

	/** 若無此exchId的Manager, new一個並加到managers, 有則直接回傳*/
	public MarketSymbolManager getMarketManager(byte exchId){
		MarketSymbolManager manager = null;

		// The byte index is masked to 0-255 because
		// byte is signed in Java.
		if(exchId != -1){
			if(managers[exchId & 0xFF] != null){
				manager = managers[exchId & 0xFF];
			}else{
				// Market id 122 gets a SymbolNameCache in its slot instead of a plain
				// MarketSymbolManager; later calls return whichever was stored.
				if(exchId == 122){
					managers[exchId & 0xFF] = new SymbolNameCache(exchId);
					manager = managers[exchId & 0xFF];
				}else{
					managers[exchId & 0xFF] = new MarketSymbolManager(exchId);
					manager = managers[exchId & 0xFF];
				}
			}
		}
		return manager;
	}

	/** 更新所有Market內的Symbol*/
	public void refreshAll(){
		for(int iter = 0; iter < managers.length; iter ++){
			if(managers[iter] != null)
				managers[iter].refreshAllSymbols();
		}
	}

	/** 重新呼叫所有Market內的Symbol (ItemInfo) */
	public void requestFirstAll(){
		for(int iter = 0; iter < managers.length; iter ++){
			if(managers[iter] != null)
				managers[iter].requestFirstPending();
		}
	}

	/** 清空所有Market內的Symbol*/
	public void clearAll(){
		for(int iter = 0; iter < managers.length; iter ++){
			if(managers[iter] != null)
				managers[iter].resetSymbols();
		}
	}

	/** 回傳已建立Manager的市場代碼*/
	public ArrayList<Byte> getMarketIds(){
		ArrayList<Byte> marketList = new ArrayList<Byte>();
		// Slots are walked by unsigned value, so a negative id such as -2 (slot 254) is listed
		// after any non-negative id.
		for(int idx = 0; idx < managers.length; idx ++){
			MarketSymbolManager manager = managers[idx];
			if(manager != null)
			marketList.add(manager.getMarketId());
		}
		return marketList;
	}

	public void setLastUpdate(long lastUpdate) {
		MarketManagerRegistry.lastUpdate = lastUpdate;
	}
}
