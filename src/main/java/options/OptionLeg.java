/*
 * Describes one option leg, built one of two ways: from a code, name and call/put flag, or from an
 * existing SymbolObj with a buy/sell side. fromSymbol decides what getSymbolKey and getSymbol
 * return. getSymbol creates a SymbolObj from the built key on first call when fromSymbol is set
 * but no symbol exists, then caches it.
 */
package options;

import com.midero.aBkManager.dataobj.SymbolObj;

import app.log.DebugLog;

import melreRen.tools.mBkOptionDoubleTool.MBkOptionDoubleToolBuySellEnum;

/** 選擇權：資料架構 - 自 單一選商的行權價開始建立即可, 包含 二選之中各別可建立。*/
public class OptionLeg  {

	/** 若fromSymbol 等於false時 */
	private String code = null;
	/** 若fromSymbol 等於false時 */
	private String name = null;


	/** 選擇權是 Call or put  -1:無效  0:call 1:put */
	private int	callPut = -1;

	/** 是否由 Symbol 建立 */
	private boolean fromSymbol = false;

	/** 若fromSymbol 等於true時 */
	private SymbolObj symbol = null;

	/** 若fromSymbol 等於true時 買進或是賣出*/
	private MBkOptionDoubleToolBuySellEnum	buySell = MBkOptionDoubleToolBuySellEnum.MBkOptionDoubleToolBuySellEnum_NotAllAbove;

	/** 選別 */
	private byte serviceId;

	public OptionLeg(byte serviceId, String code, String name, int callPut, boolean fromSymbol ) {
		this.serviceId = serviceId;
		this.code = code;
		this.name = name;
		this.fromSymbol = fromSymbol;
		this.callPut = callPut;
	}


	/**
	 * symbol must be non-null, since its service id is read here.
	 */
	public OptionLeg(SymbolObj symbol, MBkOptionDoubleToolBuySellEnum buySell, int callPut ) {
		this.symbol = symbol;
		this.fromSymbol = true;
		this.serviceId = symbol.m_byServiceID;
		this.buySell = buySell;
		this.callPut = callPut;
	}



	/** 取得是 Call or put
			0:call  1:put
	 */
	public int getCallPut() {

		// Any other value, including the initial -1, is logged and treated as 0 (call), so
		// callPutCode then yields "C".
		if ( 0 == callPut || 1 == callPut ) {
			return callPut;
		}

		DebugLog.warn( "RDLog", "wrong CallPut type :" + callPut );
		return 0;
	}



	/**
	 * 回傳 Call「C」、Put「P」
	 */
	private String callPutCode() {
		if ( 1 == getCallPut() ) {
			return "P";
		} else {

			return "C";
		}
	}

	public String getCode() {
		if ( null != code ) {
			return code;
		}
		return "";
	}

	public String getName() {
		if ( null != name ) {
			return name;
		}
		return "";
	}



	public MBkOptionDoubleToolBuySellEnum getBuySell() {
		return buySell;
	}

	/** 取得symbolkey,當 From Symbol時。*/
	public String getSymbolKey () {
		if ( false == fromSymbol ) {
			return "";
		}

		if ( null != symbol ) {
			return symbol.getSymbolId(); // 選擇權
		}

		// Used when the leg was built from a code and name with fromSymbol true. For example, code
		// "TXO", name "18000" and callPut 1 give "TXO;18000P".
		return String.format("%s;%s%s", getCode(), getName(), callPutCode() );
	}

	/** 取得 SymbolObj。 */
	public SymbolObj getSymbol() {
		// Returns null for legs not flagged fromSymbol. The same key is passed as both of the
		// first two SymbolObj arguments.
		if ( true == fromSymbol ) {
			if ( null == symbol ) {
				symbol = new SymbolObj( getSymbolKey(), getSymbolKey(), this.serviceId );
			}
			return symbol;
		}
		return null;
	}
}
