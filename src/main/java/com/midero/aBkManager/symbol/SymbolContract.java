/*
 * Holds all data for one market symbol. The constructor works out a display mode, base code and
 * suffix type from the code text and from the service type that SymbolManager gives for typeCode.
 * It then builds every store with those values, and the stores share one SymbolInfo. Most store
 * getters ask that SymbolInfo to load when it is not ready, then ask the store itself to request
 * data. Replies and QuoteListener callbacks are each sent to one store. refCount counts how many
 * holders share the instance.
 */
package com.midero.aBkManager.symbol;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import app.config.parser.SymbolManager;
import app.fraction.RecordParser;
import app.market.DraroVik;
import app.model.FiveSlotSet;
import app.model.OffsetTable;
import app.model.Slot;
import app.model.SixSlotRecord;
import app.model.StringPairMap;
import netutil.EngineFacade;
import request.CountPacket;
import request.ExtendedRequest;
import request.GroupRequest;
import request.IntArrayRequest;
import request.IntValues;
import request.ItemPage;
import request.MapRequest;
import request.PointList;
import request.SymbolArrayData;
import request.TripleListData;

public class SymbolContract implements QuoteListener
{
	/**
	 * Starts at 1 in the constructor. incrementRefCount raises it, and decrementRefCount returns
	 * the value after lowering it.
	 */
	protected int refCount;	
	/**
	 * The service type that getOriginalService resolves from typeCode. It picks the mode and
	 * drives the isSignalEligible checks.
	 */
	protected byte marketType;
	protected String code;
	/**
	 * The code with its suffix removed by stripSuffix. It is the key for the DraroVik quote entry
	 * and is returned by getExchangeKey.
	 */
	protected String baseCode;
	protected boolean isSpread;
	/**
	 * onStart and onEvent only update series 3–8 while this is nonzero. setLevel compares each new
	 * value with it before storing the value.
	 */
	protected int level;
	protected byte mode;
	/**
	 * Holds the digit count passed to updateMode. Stores built in the constructor before
	 * updateMode runs receive 0 here.
	 */
	protected byte period;
	protected SymbolInfo contractCore;
	
	private MinData quoteStore;
	private MinuteDataSeries tickStore;
	private OriginalSignalTickPriceVolumeData originalTickStore;
	private TradeFlowAggregator draroVik;
	private SymbolIndicatorCache klineStore;
	private TickPriceVolumeData tickPriceVolume;
	private DescendingIdList signalStore;
	private SymbolDataSet orderBookStore;
	/**
	 * Filled with keys 0–8 in the constructor. Keys 0–2 are refreshed on snapshots, and keys 3–8
	 * on onStart and onEvent.
	 */
	private Hashtable<Integer, QuoteSeries> periodSeries;
	/**
	 * Filled with keys 0–2 in the constructor. The level requests and getPeriodSeries select an
	 * entry by that key.
	 */
	private Hashtable<Integer, QuoteHistory> dailySeries;
	private Subscription sessionManager;

	private DetailDataCache tradeStore;
	protected int cachedIndex = -1;
	/**
	 * 0 when the code ends with "&", 1 when it ends with "@", and 2 otherwise.
	 */
	protected int suffixType = 2;
	/**
	 * When set, handleQuoteUpdate writes code into the label, and clearCache also syncs this name.
	 */
	protected String alias = null;
	protected byte typeCode;
	

	public SymbolContract(byte bSrcType, String pszCode)
	{
	    contractCore = null;
	    refCount = 0;
	    marketType = 0;
	    code = null;
	    baseCode = null;
	    isSpread = false;
		level =	0;
		mode = 0;
		period = 0;
		quoteStore = null;
		tickStore = null;
		originalTickStore = null;
		draroVik = null;
		klineStore = null;
		tickPriceVolume = null;
		signalStore = null;
		orderBookStore = null;
		periodSeries = null;
		dailySeries = null;
		sessionManager = null;
		tradeStore = null;
		cachedIndex = -1;
		suffixType = 2;
		alias = null;

	    typeCode = bSrcType;
		
		// marketType must be resolved first, because the mode choice below depends on it.
		marketType = SymbolManager.getInstance().getOriginalService(typeCode);
        code = pszCode;

		// Market types 1, 8, 16, 109, 14, 122 and 17 get mode 2. Type 22 gets 99 and every other
		// type gets 3. For types 1 and 8 the code text can then change the mode: a code containing
		// "WTX" gets 0 and one containing "WTF" gets 1. The "WTX" group is tested first, so it
		// wins when both appear.
		if (marketType != 1 && marketType != 8 && marketType != 16 && marketType != 109
				&& marketType != 14 && marketType != 122 && marketType != 17)
		{
			mode = marketType == 22 ? (byte) 99 : (byte) 3;
		}
		else
		{
			mode = 2;
			if (marketType == 1 || marketType == 8)
			{
				if (code.contains("WTX") || code.contains("WMT") || code.contains("WTM") || code.contains("WXI") || code.contains("WT5"))
				{
					mode = 0;
				}
				else if (code.contains("WTF"))
				{
					mode = 1;
				}
			}
		}
		 
		isSpread = code.startsWith("#");
		refCount =1;
		baseCode = stripSuffix(typeCode, code);
		
		if (code.endsWith("&"))
		{
			suffixType = 0;
		}
		else if (code.endsWith("@"))
		{
			suffixType = 1;
		}
		else
		{
			suffixType = 2;
		}
		
		// contractCore is built first because klineStore, orderBookStore and every QuoteSeries
		// take it. quoteStore and sessionManager must also exist before the period loop, which
		// passes them in.
		contractCore = new SymbolInfo(this, typeCode, code, isSpread, mode, period);
		quoteStore = new MinData(this, typeCode, code, baseCode, isSpread, mode);
		tickStore = new MinuteDataSeries(this, typeCode, code, baseCode, isSpread, mode);
		originalTickStore = new OriginalSignalTickPriceVolumeData(this, typeCode, code, mode);
		draroVik = new TradeFlowAggregator(this, typeCode, code, mode);
		klineStore = new SymbolIndicatorCache(this, typeCode, code, isSpread, mode, period, contractCore);
		orderBookStore = new SymbolDataSet(this, typeCode, code, isSpread, mode, period, contractCore);
		tickPriceVolume	= new TickPriceVolumeData(this, typeCode, code, mode, period);
		signalStore = new DescendingIdList(typeCode, code, isSpread);
	    periodSeries = new Hashtable<Integer, QuoteSeries>();
	    dailySeries = new Hashtable<Integer, QuoteHistory>();
	    sessionManager = new Subscription(typeCode, code, isSpread);
	    tradeStore = new DetailDataCache(typeCode, code);
	    // Creates nine series, ids 0 to 8. getPeriod and onSnapshot accept ids below 9.
	    for (int i = 0; i < 9; i++) 
		{
	    	periodSeries.put(i, new QuoteSeries(typeCode, code, baseCode, isSpread, i, mode, contractCore, quoteStore, sessionManager));
		}
	    
	    for (int i = 0; i <= 2; i++) 
		{
	    	dailySeries.put(i, new QuoteHistory(typeCode, code, isSpread, i, mode));
		}
	    
	    // Must run after quoteStore and periodSeries exist, because updateMode calls setDecimals
	    // on them. The digit count comes from field 36 of contractCore.
	    updateMode(contractCore.getFieldFlag(36));
		DraroVik.getInstance().getOrCreateQuote(typeCode, baseCode, code);

	    // Runs after getOrCreateQuote on the same typeCode and baseCode that updateQuote writes
	    // to.
	    loadTradingSessions();
	}
	
	/**
	 * The symbol's name (field 47 of the symbol table), "" when the table has none.
	 */
	public static String getSymbolName(byte bCode, String pszCode)
	{
		String name = SymbolManager.getInstance().getFieldString(bCode, pszCode, 47);
		return name == null ? "" : name;
	}

	/**
	 * For service types 109 and 106 this returns the second ";"-separated part without its last
	 * character, so "A;B5" gives "B". Any other type, or a code with no second part, gives "". The
	 * second part must not be empty, or substring is given a negative end.
	 */
	public static String extractTail(byte bCode,String pszCode)
	{
		String strResult = "";

		byte bTypeCode = SymbolManager.getInstance().getOriginalService(bCode);

		if (bTypeCode == 109 || bTypeCode == 106)
		{
			String cTmp;
			String aryCode[] = pszCode.split(";");
			if (aryCode.length >= 2) {
				cTmp = aryCode[1].substring(0, aryCode[1].length() - 1);
				strResult = cTmp;
			}
		}

		return strResult;
	}

	/**
	 * 讀取交易時段 (每四碼為 HHmm，成對為起訖時間) 並寫入報價快取
	 */
   	private void loadTradingSessions()
   	{
   		// Field 180 is a comma-separated list of four-digit times.
   		String szCode = SymbolManager.getInstance().getFieldString(
                typeCode, code, 180);
   		if (szCode == null) {
			return;
		}
   		String[] aryCode= szCode.split(",");
   		
   		final ArrayList<Integer> aryTime  = new ArrayList<Integer>();
   		
   		int nStartTime;
   		// Each time becomes minutes since midnight, so "0845" gives 8*60+45 = 525. Entries that
   		// are not four characters long are skipped. A non-digit entry makes parseInt throw, and
   		// nothing here catches it.
   		for (String str : aryCode) 
   		{
			if (null != str  && 4   == str.length())
			{
				String str1 = str.substring(0, 2);
				String str2 = str.substring(2, 4);
				
				nStartTime = Integer.parseInt(str1) * 60 + Integer.parseInt(str2);
				// Only positive minutes are kept, so "0000" is dropped, and every later time
				// shifts into the other half of its pair.
				if (nStartTime > 0) {
				
					aryTime.add(nStartTime);
				}
			}		
		}
   		// Integer division drops a trailing unpaired time. For example, "0845,1345,1500" yields a
   		// single session from 525 to 825.
   		int []nAryStart = new int[aryTime.size() / 2];
   		int []nAryEnd = new int[aryTime.size() / 2];
   		
   	    for (int i = 0; i < nAryStart.length; i++) 
   	    {
   	    	nAryStart[i] = aryTime.get(i * 2);
   	    	nAryEnd[i] = aryTime.get( i * 2 + 1);
		}
   	    

   	    // When no complete pair exists, the quote cache's session table is left as it was.
   	    if(nAryStart.length>0)
   	    {
   	    	final OffsetTable   table = new OffsetTable(nAryStart.length, nAryStart, nAryEnd);
   	    	
   	    	DraroVik.getInstance().updateQuote(typeCode, baseCode, table);
   	    }
   	    
	}
    /**
     * 更新小數位數並重新計算顯示模式
     */
    private void updateMode(byte bDigit) 
    {
		period = bDigit;
    	// resolveType receives the current mode, so the market-based mode set in the constructor
    	// is its input. Only quoteStore and the period series get the new values here.
    	mode = RecordParser.resolveType(typeCode, code, bDigit, mode);
    	
    	quoteStore.setDecimals(mode, period);
    	Enumeration<QuoteSeries> enumeration = periodSeries.elements();
    	while (enumeration.hasMoreElements()) 
    	{
			QuoteSeries quoteSeries = enumeration.nextElement();
			quoteSeries.setDecimals(mode, period);
		}
    	
	}
    
	 private boolean isSignalEligible()
	 {
		 // Field 50 of the symbol info is used when it is ready. Otherwise -2 is used, which
		 // passes every comparison below, so only isSpread and typeCode decide.
		 int nMarketType= contractCore.isReady() ? (int)contractCore.getValue(50) : -2;
		
		 // Market types 109, 106, 14, 1, 8 and 101 are never eligible.
		 if (109 == marketType) 
	     {
	            return false;
	     }
		 if (106 == marketType) 
	     {
	            return false;
	     }
	     if (14 == marketType)
		 {
			 return false;
		 }
	     if (1 == marketType)
		 {
			 return false;
		 }
	     if (8 == marketType)
		 {
			 return false; 
		 }
	     if(101 == marketType) 
	     {
        	return false;
	     }
			// Otherwise a symbol is eligible when it is not a spread and field 50 is outside 34–37
			// and 74–77. For typeCode 16, field 50 must also be nonzero. This test uses the raw
			// typeCode, not marketType.
			return  (!isSpread &&( 16 != typeCode || 0 != nMarketType ))	     && 		
					 34 != nMarketType &&
					 35 != nMarketType &&
					 37 != nMarketType && 
					 36 != nMarketType && 
					 74 != nMarketType && 
					 75 != nMarketType && 
					 77 != nMarketType && 
					 76 != nMarketType; 
	
	    }
       /**
     * 取得完整商品代碼，不含"@","&"或季權證
     * 
     * @param byte bCode
     * @param String pszCode
     * @return String
     */
    public static String stripSuffix(byte bCode, String pszCode) 
    {
        byte bType = SymbolManager.getInstance().getOriginalService(bCode);
        int nLength = 0;
        String cTmp = "";
        
        // Types 1, 9 and 107 drop one trailing "&" or "@", or else the last two characters, so
        // "TXFH6" gives "TXF". Codes shorter than two characters give "".
        if (bType == 1 || bType == 9 || bType == 107) 
        {
			nLength = pszCode.length();
			if (nLength >= 2) {
				if (pszCode.endsWith("&") || pszCode.endsWith("@"))
					nLength--;
				else
					nLength -= 2;
				cTmp = pszCode.substring(0, nLength);
			}
        } else if (bType == 101 || bType == 100) {
			cTmp = pszCode;
		} 
		else if (bType == 109 || bType == 106) {
            int nPos = pszCode.indexOf(";");
           	if ( nPos > 2 )	{
         		 cTmp = pszCode.substring(0, nPos -2 );
         	}
		}
		else if(bType == 6)
		{
			int nPos = pszCode.indexOf("/");
			if (nPos > 2) {
				cTmp = pszCode.substring(0, nPos - 2);
			}
		}
		else if (bType == 8)
		{
			nLength = pszCode.length();
			if (nLength >= 4) {
				cTmp = pszCode.substring(0, nLength - 4);
			}
		}
		else if (bType == 14 )	
		{
			int nPos = pszCode.indexOf(";");
			if (nPos < 4) {
				cTmp = pszCode;
			} else {
				cTmp = pszCode.substring(0, nPos - 4);
			}
		}
        return cTmp;
    }    
	
    
    /**
     * 取得商品代碼最終一碼<br>
     * 
     * @param bCode
     *        CodeType
     * @return String 若市場別不適用則回傳空字串
     */
    public static String lastChar(byte bCode, String pszCode) 
    {
        String cResult = "";
        byte bType = SymbolManager.getInstance().getOriginalService(bCode);
        // Only types 109 and 106 produce a character. The code must not be empty there.
        if (bType == 109 || bType == 106) 
        {
        	cResult = pszCode.substring(pszCode.length() - 1);
        }
        return cResult;
    }

    /**
     * 取得契約月份<br>
     * <p>
     * 如年份 = 6 則西元年為今年去掉個位數後加上「6」
     * 若得到的西元年比今年早，則加 10 年
     * 月份 Index = 英文碼在 " FGHJKMNQUVXZ" 字串中的位置
     * 
     * @param bCode
     * @param pszCode
     * @return String 前四碼為西元年，後兩碼為月份
     */
    public static String contractMonth(byte bCode,  String pszCode) 
    {
        byte bType = SymbolManager.getInstance().getOriginalService(bCode);
        int nLength = 0;
        String cYear = "";
        String cMonth = "";
        
        // For types 109 and 106, the month letter and year digit are the last two characters
        // before ";".
        if (bType == 109 || bType == 106) 
        {
            String cTmp = "";
            int nPos = pszCode.indexOf(";");
            if (nPos == -1) {
              return ""; // 無契約月份資訊
            }
            cTmp = pszCode.substring( 0,  nPos );
            nLength = cTmp.length();
            if (nLength < 2)  return "";
            cYear = cTmp.substring(nLength - 1);
            cMonth = cTmp.substring(nLength - 2, nLength - 1);
        } else if (bType == 1 || bType == 9 || bType == 107) {
         	  nLength = pszCode != null ? pszCode.length() : 0;
	          if ( nLength < 2 ) return ""; 
	          // Codes that end in "&", "@" or "00" carry no month, so they give "".
	          if ( pszCode.endsWith("&") || pszCode.endsWith("@") ) return "";
	          if (pszCode.substring( nLength - 2, nLength ) .equals( "00" )) return "";
	          cYear = pszCode.substring(nLength - 1);
	          cMonth = pszCode.substring(nLength - 2, nLength - 1 );    	
        }
        else 	 	 return "";

        String cDate = " FGHJKMNQUVXZ";
        // The month is the letter's index, so "H" gives 3. A letter outside the table gives -1,
        // which is formatted as "-1". For example, "TXFH6" yields the decade start plus 6 (a
        // decade later if that falls before this year), followed by "03".
        int nMonth = cDate.indexOf(cMonth);
        final Calendar ca = Calendar.getInstance();
        int nCurrentYear = ca.get(Calendar.YEAR);
        int nNeedYear = nCurrentYear - nCurrentYear % 10;
        // A non-digit year character ends up in the catch and returns "".
        try {
            nNeedYear += Integer.parseInt(cYear);
            // 西元年比今年早，要至下一個週期
            if (nNeedYear < nCurrentYear) {
                nNeedYear += 10;
            }

            return String.format(Locale.TAIWAN , "%04d%02d", nNeedYear, nMonth);
           
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return "";
    }	    

    
    /**
     * 取得交割月份<br>
     * 月份 Index = 英文碼在 " FGHJKMNQUVXZ" 字串中的位置
     * 
     * @param bCode
     * @param pszCode
     * @return String 前四碼為西元年，接著兩碼為月份，其後為代碼末兩碼
     */
    public static String deliveryMonth(byte bCode, String pszCode)
    {    	
       byte bType= SymbolManager.getInstance().getOriginalService(bCode);
        // Only types 8 and 14 are handled. Every other type returns "".
        if (8 == bType || 14 == bType)
        {
	            try
	            {
	                if (pszCode == null) {
	                    return "";
	                }
	
	                // For type 14, only the text before ";" is read.
	                if (14 == bType) {
	           	 		int nPos = pszCode.indexOf(";");
	                	if (nPos != -1) {
	                		pszCode = pszCode.substring(0, nPos);
	                	}
	                }
	
	                final  int length = pszCode.length();
	               
	                // At least five characters are needed. The month letter is fourth from the
	                // end, the year digit third from the end, and the last two characters are the
	                // suffix.
	                if (length <= 4) {
	                    return "";
	                }
	
	                String cYear = pszCode.substring(length - 3, length - 2);
	                final String cMonth = pszCode.substring(length - 4, length - 3);
	                final String cSuffix = pszCode.substring(length - 2);
	                
	                final String cDate = " FGHJKMNQUVXZ";
	                final int nMonth = cDate.indexOf(cMonth);
		
	                final Calendar ca = Calendar.getInstance();
	                final int nCurrentYear = ca.get(Calendar.YEAR);
	                int nNeedYear = nCurrentYear - nCurrentYear % 10;
	                nNeedYear += Integer.parseInt(cYear);
	                
	                if (nNeedYear < nCurrentYear) {
	                    nNeedYear += 10;
	                }
		
	                // For example, "ABCH600" gives the year for digit 6 (worked out as in
	                // contractMonth), then "03", then "00".
	                return String.format(Locale.TAIWAN, "%04d%02d%s", nNeedYear, nMonth, cSuffix);
	            } catch (NumberFormatException e)
	            {
	                e.printStackTrace();
	            }
        }
        return "";
    }
 
    public SymbolDataSet getOrderBookStore()
    {
        if (!contractCore.isReady())
		{
			contractCore.requestLoad();
		}
	   // Each call asks for order book data again, even when the symbol info is already loaded.
	   orderBookStore.requestData();
        return orderBookStore;
    }

    public MinuteDataSeries getTickStore() 
    {	
		if (!contractCore.isReady())
		{
			contractCore.requestLoad();
		}
		// This triggers the order book request, not one on tickStore. tickStore is filled through
		// onRemove.
		orderBookStore.requestData();
		return tickStore;	
    }
	public OriginalSignalTickPriceVolumeData getOriginalTickStore()
	{
		if (!contractCore.isReady())
		{
			contractCore.requestLoad();
		}
		// The request goes to orderBookStore. originalTickStore is filled through onAdd.
		orderBookStore.requestData();
		return originalTickStore;	
	}
  
    public TradeFlowAggregator getDraroVik()
    {
		if (!contractCore.isReady())
		{
			contractCore.requestLoad();
		}
		// The request goes to orderBookStore. This aggregator is filled through onReplace and
		// cleared by onStop.
		orderBookStore.requestData();
		
       return this.draroVik;
    }
    
	public String getAlias()
    {	
		return alias;
	}

	public int getRefCount()
	{
		return refCount;
	}

	public DetailDataCache getTradeStore()
	{
		return tradeStore;
	}

	public String getCode()
	{
		return code;
	}

	public SymbolIndicatorCache getKlineStore()
	{
		if (!contractCore.isReady())
		{
			contractCore.requestLoad();
		}
		klineStore.requestData();
		
		return klineStore;
	}

	public TickPriceVolumeData getTickPriceVolume ()
	{
		if (!contractCore.isReady())
		{
			contractCore.requestLoad();
		}
		// tickPriceVolume is filled by onPrice replies and by onRange callbacks.
		tickPriceVolume.requestSubscription ();
        return tickPriceVolume;
	}

	public boolean handleQuoteUpdate(IntValues symbolData, ArrayList<Slot> pSlots, int len)
	{	
		// The symbol info is updated first, so the isReady check below sees the new state.
		contractCore.applyRealtimeUpdate(symbolData, pSlots, len);
		int command = 0;
		// A sequence of 1 trims the kline records and 2 refreshes the last one. When kline is
		// unsupported or not ready, the sequence is zeroed so no command is passed on.
		if (klineStore.isSupported() && contractCore.isReady())
		{	
			command = symbolData.sequence;
			if (command == 1)
			{
				klineStore.trimRecords();
			}
			else if (command == 2)
			{
				klineStore.refreshLast();		
			}		
		}
		else
		{
			symbolData.sequence = 0;
		}	
		
		// With an alias set, the label carries the primary code. The method always returns true.
		if (alias != null)
		{
			symbolData.label = code;
		}
		return true;
	}

	 public void clearCache() 
	 {
		 // Syncs under both the code and, when one is set, the alias.
		 EngineFacade.routeSync(typeCode, code);
		   if (alias != null) 
		        EngineFacade.routeSync(typeCode, alias);
	        
	 }
   
	public boolean dispatchLevelRequest(ExtendedRequest request)
	{
		
		boolean bRet= false;
		int level = request.mode;
		// Modes 0–2 pick a daily history. A higher mode returns false and touches nothing.
		if (level <= 2) 
		{
			bRet = dailySeries.get(level).replaceHistory(request);
		}
		
		return bRet;
	}	
	
	public boolean dispatchSession(MapRequest request)
	{
		boolean bRet =false;
		if (sessionManager != null)
		bRet = sessionManager.setEntries(request);

		// The rates are attached to series 0 only when the entries were stored and the symbol is
		// eligible.
		if(true == isSignalEligible() && true == bRet) 
		{
			periodSeries.get(0).attachRates();
		}
		
		return bRet;
	}
			
	public boolean onReport(IntArrayRequest request)
	{
		final boolean bRequest = request != null;
		final boolean bList = signalStore != null;
		
		// Always returns true, even when nothing is applied.
		if((bRequest & bList))
		{
			signalStore.applyIds(request);
		}
		
		return true;
	}
	
 	public boolean onSnapshot(TripleListData request)
	{
 		boolean bRet = false;
		int mode  = request.mode;
		// Modes 9 and above return false.
		if (mode < 9) 
		{
			bRet = periodSeries.get(mode).applyUpdate(request);
		} 

		return bRet;
	}
		
	 public boolean handleSnapshotUpdate(IntValues data, ArrayList<Slot> pSlots, int len)
	 {
			contractCore.applySnapshotUpdate(data, pSlots, len);	
			
			// Only active series 0–2 are refreshed here. Series 3–8 are refreshed through onStart
			// and onEvent.
			for (int i = 0; i <= 2; i++) 
			{
				QuoteSeries pPeriodSeries = periodSeries.get(i);

				if (pPeriodSeries.isActive()) 
				{
					pPeriodSeries.refresh(true);
				}
			}
			
			return true;
	 }
	 
	public boolean onStatus(SymbolArrayData request)
	{
		return quoteStore.onPacket(request);
	
	}
			
 	public boolean onBook(GroupRequest data)
 	{
 		return orderBookStore.startLoad(data);
 	}
 	
	public boolean onTrade(CountPacket data)
	{
	    // Returns false when no trade store exists.
	    if (tradeStore != null)
	    {
	        return tradeStore.onHistoryReply(data);
	    }
		return false;
	}
   
	public boolean onOrder(ItemPage  data)
	 {
		return klineStore.onDataReceived(data);
	 }	
	 
	public boolean onPrice(PointList data)
	 {
		return tickPriceVolume.loadFrom(data);
    }
		
	/**
	 * Resets the symbol info, kline, order book, quote, signal and tick-price stores, stops all
	 * nine series and resets the three histories. tickStore, originalTickStore, draroVik,
	 * tradeStore and sessionManager are left as they are.
	 */
	public void resetAll()
	{
		contractCore.resetLoadState();

		klineStore.resetState();

		orderBookStore.invalidate();

		quoteStore.clearState();

		signalStore.reset();

		tickPriceVolume.reset();

		{
			Enumeration<QuoteSeries> enumeration = periodSeries.elements();
			while (enumeration.hasMoreElements()) 
			{
				QuoteSeries pSeries = enumeration.nextElement();
				pSeries.stop();
			}
		}

		{
			Enumeration<QuoteHistory> enumeration = dailySeries.elements();
			while (enumeration.hasMoreElements()) 
			{
				QuoteHistory pSeries = enumeration.nextElement();
				pSeries.reset();
			}
		}
	}
	
	public void onStateChanged(int wState)
	{
		// Each state code resets a single store, and unknown codes are ignored. Codes 69 and 40
		// act on the trade store and the session manager, which resetAll does not touch.
		switch (wState) 
		{
			case 5:
			{
				contractCore.resetLoadState();
			}
			break;
			case 14:
			{
				Enumeration<QuoteSeries> enumeration = periodSeries.elements();
				while (enumeration.hasMoreElements()) 
				{
					QuoteSeries pSeries = enumeration.nextElement();
					pSeries.stop();
				}
			}
			break;
			case 12:
			{
				quoteStore.clearState();
			}
      		break;
			case 8:
			{
				klineStore.resetState();
			}
      		break;
			case 69:
			{
				tradeStore.clear();
			}
			break;
			case 76:
			{
				orderBookStore.invalidate();
			}
			break;
			case 40:
			{
				sessionManager.updateStatus();
			}
			break;
			case 36:
			{
				Enumeration<QuoteHistory> enumeration = dailySeries.elements();
				while (enumeration.hasMoreElements()) 
				{
					QuoteHistory pSeries = enumeration.nextElement();
					pSeries.reset();
				}
			}	
			break;
			case 52:
			{
				tickPriceVolume.reset();
			}
			break;	
			default:
			break;

		}	
	}

	public boolean handleLevelRequest(ExtendedRequest request)
	 {
		boolean bRet= false;
		int level = request.mode;
		// Routes like dispatchLevelRequest, but stores the reply with storeResponse.
		if (level <= 2)
		{
			bRet = dailySeries.get(level).storeResponse(request);
		}
		
		return bRet;
	 }
	
	 public boolean handleBook(GroupRequest request)
	 {
		return orderBookStore.loadIfReady(request);
	 }
		 	
	/**
	 * Clears the symbol info and the live stores. When BTotalSet is false, resetAll then also
	 * runs, and it invalidates the order book that markReady set just before.
	 */
	public void reset(boolean BTotalSet)
	{
		contractCore.reset();

		klineStore.clearRecords();
		orderBookStore.markReady();
		quoteStore.reset();
		tickStore.reset();
		originalTickStore.clear();
		draroVik.reset();
		
		if (!BTotalSet)
		{
			resetAll();
		}
	}
	
	
	public int decrementRefCount()
	{
		// Returns the value after the decrement.
		return --refCount;
	}
	
	public QuoteHistory getPeriodSeries(int nID)
	{                   
		// Returns null for any id outside 0–2.
		return nID <= 2 ? dailySeries.get(nID) : null;
	}
	
	public String getExchangeKey()
	{
		return baseCode;
	}
     	
	public SymbolInfo getContractCore()
	{
		if (!contractCore.isReady())
    	{
			contractCore.requestLoad();
    	}
		return contractCore;
	}
	

	public  Subscription   getSessionManager()
	{
		
		return sessionManager;
	}
	
	public int getSuffixType()
	{
		 return (suffixType);
	}
	
	/**
	 * For ids below 9, loads the symbol info and quoteStore only when they are not ready, then
	 * starts the series. Ids 9 and above return null without any request.
	 */
	public QuoteSeries getPeriod( int nID )
	{
    	 QuoteSeries pSeries = null;
	    	
	    	if (nID < 9)
	    	{
	    		pSeries = periodSeries.get(nID);
			 	if (!contractCore.isReady())
				{
					contractCore.requestLoad();
				}
			 	if (!quoteStore.isReady())
				{
			    	quoteStore.request();
				}
			 	
				 pSeries.start2();
			} 

	    	// Series 0 also needs session data, which is loaded only for eligible symbols.
	    	if (nID == 0)
	    	{
		      if( true == isSignalEligible() )
		      {
		        if (!sessionManager.isReady())
		        {
		        	sessionManager.requestLoad();
		        }		
		      }
	    	}
	    	
	    	return pSeries;
	}
	
	public MinData getQuoteStore() 
	{	
		if (!contractCore.isReady())
		{
			contractCore.requestLoad();
		}
		// Unlike getPeriod, this requests quoteStore on every call.
		quoteStore.request();
		return quoteStore;	
    }

	 @Override
	 public void onStart()
	 {
			// With level 0, nothing is refreshed.
			if (level != 0)
			{
				for (int i = 3; i < 9; i++)
				{
					QuoteSeries pPeriodSeries = periodSeries.get(i);
					if (pPeriodSeries.isActive())
					{
						pPeriodSeries.refresh(false);
					}
				}
			}
	 }
		   
	public void setAlias(String sysType)
	{
		alias = sysType;
	}
	
	@Override
	public void onAdd(FiveSlotSet data)
	{
		originalTickStore.updateFromTick(data);
	}
	   
   @Override
	public void onStop()
	{
		draroVik.reset ();
	}

	public void setLevel( int value)
	{
		// The value goes to the kline, order book and quote stores on every call. Only a changed
		// value reaches the series and histories, so the comparison must happen before level is
		// assigned.
		klineStore.setSessionId(value);
		orderBookStore.setRequestCount(value);
		quoteStore.setRequestId(value);
		
		if (level != value)
		{
			{
				Enumeration<QuoteSeries> enumeration = periodSeries.elements();
				while (enumeration.hasMoreElements()) 
				{
					QuoteSeries pSeries = enumeration.nextElement();
					pSeries.setDate(value);
				}
				
			}
			{
				Enumeration<QuoteHistory> enumeration = dailySeries.elements();
				while (enumeration.hasMoreElements()) 
				{
					QuoteHistory pSeries = enumeration.nextElement();
					pSeries.onHandled(value);
				}
				
			}
		}
		
		level = value;
	}
	@Override
	public void onPause() 
	{
		originalTickStore.clear ();
	}
@Override
	public void onResume() 
	{
	    tickStore.reset();
	}

    public int getLevel()
	{
		
		return level;
	}

	@Override
	public void onRemove(FiveSlotSet data)
	{
		tickStore.appendMinute(data);
	}
   
   public void setTimeFilter( StringPairMap pTransKey)
	{
		contractCore.setTranslator(pTransKey); 
	}
   
	@Override
	public void onRange(double dLow, double dHigh, byte bColor)
	{
		tickPriceVolume.addOrUpdateTick(dLow, dHigh, bColor);
	}
	
	public void releaseCore()
	{
		// Only the symbol info is reset. The other stores keep their data.
		if (null != contractCore)
		{
			contractCore.reset();
		}		
	}       
		
	@Override
	public void onUpdate(Slot pOld, Slot pNew, Slot pAdd, boolean stateOn)
	{
		quoteStore.addTick(pOld, pNew, pAdd, stateOn);
	}
	   
	@Override
	public void onEvent( SixSlotRecord pMinInfo, Slot pDayInfo, boolean eventStatus)
	{
	
		// With level 0, the event is ignored. Otherwise, active series 3–8 get the new bar.
		if( level != 0 )
		{
		    for( int i = 3; i < 9 ; ++i )
		    {
			   QuoteSeries pPeriodSeries = periodSeries.get(i);
			   if ( pPeriodSeries.isActive() )
				{
				   pPeriodSeries.appendBar(pMinInfo, pDayInfo );
			    }
		    }
		
	      	// When eventStatus is false, the active series 0–2 are also fully refreshed.
	      	if( !eventStatus )
		    {
				for( int i = 0; i <= 2; ++i )
				{
					QuoteSeries pPeriodSeries = periodSeries.get(i);
					if ( pPeriodSeries.isActive() )
					{
						pPeriodSeries.refresh(true);
					}
				}
		    }
		}
	}
		   
	   @Override
	    public void onReplace(FiveSlotSet data)
		{
			draroVik.update(data);
		}
		
		public void incrementRefCount()
		{	
			refCount ++;
		}
	   
}
