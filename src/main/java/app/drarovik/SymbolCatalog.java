/*
 * Builds fixed in-memory symbol lists for several market screens and stores them in state
 * inherited from DraroVik. initPrimary fills cache with one SymbolListPacket per market key, and
 * each packet's market field repeats the key it is stored under. initSecondary fills expireTimes
 * with a zero entry for each ranking code. The category and group loaders are overridden with
 * empty bodies, so this catalog's content comes only from the two init methods.
 */
package app.drarovik;

import com.midero.aBkManager.dataobj.SymbolObj;

import java.util.HashMap;
import java.util.LinkedHashMap;

import request.SymbolListPacket;

public class SymbolCatalog extends DraroVik
{
	@Override
	protected void initPrimary()
	{
		// A fresh local map is filled first and assigned to cache only at the end, so every call
		// rebuilds all six packets rather than editing the existing ones.
		HashMap<String, SymbolListPacket> dataMap = new HashMap<String, SymbolListPacket>();

		// Every packet follows the same steps: construct it with 11, append symbols in display
		// order, set market to the same string used as its map key, set mode to 0, then put it in
		// the map. Keep the key and the market in step when adding a list.
		SymbolListPacket stock = new SymbolListPacket(11);
		// The codes of these first two entries equal the map keys of the category packets built
		// further down, Yahoo_CateIndex_TWSE and Yahoo_CateIndex_OTC.
		stock.symbols.add(new SymbolObj("Yahoo_CateIndex_TWSE", "上市分類", (byte) 0));
		stock.symbols.add(new SymbolObj("Yahoo_CateIndex_OTC", "上櫃分類", (byte) 0));
		stock.symbols.add(new SymbolObj("7A_S0", "興櫃分類", (byte) 122));
		stock.symbols.add(new SymbolObj("10_N1", "產業概念", (byte) 16));
		stock.symbols.add(new SymbolObj("10_N5", "時事概念", (byte) 16));
		stock.symbols.add(new SymbolObj("10_N2", "集團概念", (byte) 16));
		stock.market = "Yahoo_Stock";
		stock.mode = 0;
		dataMap.put("Yahoo_Stock", stock);

		SymbolListPacket futures = new SymbolListPacket(11);
		futures.symbols.add(new SymbolObj("6D_C1", "國內選擇權", (byte) 109));
		futures.symbols.add(new SymbolObj("01_S1_3", "指數期貨", (byte) 1));
		futures.symbols.add(new SymbolObj("01_S1_7", "個股期貨", (byte) 1));
		futures.symbols.add(new SymbolObj("01_S1_4", "金屬期貨", (byte) 1));
		futures.symbols.add(new SymbolObj("01_S1_2", "利率期貨", (byte) 1));
		futures.symbols.add(new SymbolObj("01_S1_5", "能源期貨", (byte) 1));
		futures.market = "Yahoo_Futures";
		futures.mode = 0;
		dataMap.put("Yahoo_Futures", futures);

		SymbolListPacket topRankTwse = new SymbolListPacket(11);
		// Ranking codes end in ;2 in this list and ;3 in the next one. All ten of these codes also
		// appear as keys in the expireTimes map built by initSecondary.
		topRankTwse.symbols.add(new SymbolObj("RK_Vol;2", "上市成交量排行", (byte) 16));
		topRankTwse.symbols.add(new SymbolObj("RK_Price;2", "上市成交價排行", (byte) 16));
		topRankTwse.symbols.add(new SymbolObj("RK_UpPer;2", "上市漲幅最大", (byte) 16));
		topRankTwse.symbols.add(new SymbolObj("RK_DownPer;2", "上市跌幅最大", (byte) 16));
		topRankTwse.symbols.add(new SymbolObj("RK_5HP;2", "上市5日新高", (byte) 16));
		topRankTwse.market = "Yahoo_TopRank_TWSE";
		topRankTwse.mode = 0;
		dataMap.put("Yahoo_TopRank_TWSE", topRankTwse);

		SymbolListPacket topRankOtc = new SymbolListPacket(11);
		topRankOtc.symbols.add(new SymbolObj("RK_Vol;3", "上櫃成交量排行", (byte) 16));
		topRankOtc.symbols.add(new SymbolObj("RK_Price;3", "上櫃成交價排行", (byte) 16));
		topRankOtc.symbols.add(new SymbolObj("RK_UpPer;3", "上櫃漲幅最大", (byte) 16));
		topRankOtc.symbols.add(new SymbolObj("RK_DownPer;3", "上櫃跌幅最大", (byte) 16));
		topRankOtc.symbols.add(new SymbolObj("RK_5HP;3", "上櫃5日新高", (byte) 16));
		topRankOtc.market = "Yahoo_TopRank_OTC";
		topRankOtc.mode = 0;
		dataMap.put("Yahoo_TopRank_OTC", topRankOtc);

		SymbolListPacket cateTwse = new SymbolListPacket(11);
		// Each symbol's display order is the order of its add call. The codes skip values, for
		// example from #024 straight to #068.
		cateTwse.symbols.add(new SymbolObj("#003", "水泥窯類", (byte) 16));
		cateTwse.symbols.add(new SymbolObj("#004", "塑化類", (byte) 16));
		cateTwse.symbols.add(new SymbolObj("#005", "機電類", (byte) 16));
		cateTwse.symbols.add(new SymbolObj("#006", "營建類", (byte) 16));
		cateTwse.symbols.add(new SymbolObj("#007", "食品類", (byte) 16));
		cateTwse.symbols.add(new SymbolObj("#008", "紡織類", (byte) 16));
		cateTwse.symbols.add(new SymbolObj("#009", "造紙類", (byte) 16));
		cateTwse.symbols.add(new SymbolObj("#010", "金融類", (byte) 16));
		cateTwse.symbols.add(new SymbolObj("#011", "水泥類", (byte) 16));
		cateTwse.symbols.add(new SymbolObj("#012", "塑膠類", (byte) 16));
		cateTwse.symbols.add(new SymbolObj("#013", "電機機械", (byte) 16));
		cateTwse.symbols.add(new SymbolObj("#014", "電器電纜", (byte) 16));
		cateTwse.symbols.add(new SymbolObj("#016", "玻璃陶瓷", (byte) 16));
		cateTwse.symbols.add(new SymbolObj("#017", "鋼鐵類", (byte) 16));
		cateTwse.symbols.add(new SymbolObj("#018", "橡膠類", (byte) 16));
		cateTwse.symbols.add(new SymbolObj("#019", "汽車類", (byte) 16));
		cateTwse.symbols.add(new SymbolObj("#021", "航運類", (byte) 16));
		cateTwse.symbols.add(new SymbolObj("#022", "觀光類", (byte) 16));
		cateTwse.symbols.add(new SymbolObj("#023", "百貨貿易類", (byte) 16));
		cateTwse.symbols.add(new SymbolObj("#024", "其他類", (byte) 16));

		cateTwse.symbols.add(new SymbolObj("#068", "化學工業", (byte) 16));
		cateTwse.symbols.add(new SymbolObj("#069", "生技醫療業", (byte) 16));
		cateTwse.symbols.add(new SymbolObj("#070", "油電燃氣類", (byte) 16));
		cateTwse.symbols.add(new SymbolObj("#071", "半導體業", (byte) 16));
		cateTwse.symbols.add(new SymbolObj("#072", "電腦及週邊設備", (byte) 16));
		cateTwse.symbols.add(new SymbolObj("#073", "光電業", (byte) 16));
		cateTwse.symbols.add(new SymbolObj("#074", "通信網路業", (byte) 16));
		cateTwse.symbols.add(new SymbolObj("#075", "電子零組件", (byte) 16));
		cateTwse.symbols.add(new SymbolObj("#076", "電子通路類", (byte) 16));
		cateTwse.symbols.add(new SymbolObj("#077", "資訊服務類", (byte) 16));
		cateTwse.symbols.add(new SymbolObj("#078", "其他電子類", (byte) 16));
		cateTwse.symbols.add(new SymbolObj("#091", "創新板", (byte) 16));

		cateTwse.market = "Yahoo_CateIndex_TWSE";
		cateTwse.mode = 0;
		dataMap.put("Yahoo_CateIndex_TWSE", cateTwse);

		SymbolListPacket cateOtc = new SymbolListPacket(11);
		cateOtc.symbols.add(new SymbolObj("#030", "櫃化學工業", (byte) 16));
		cateOtc.symbols.add(new SymbolObj("#031", "櫃鋼鐵工業", (byte) 16));
		cateOtc.symbols.add(new SymbolObj("#033", "櫃建材營造", (byte) 16));
		cateOtc.symbols.add(new SymbolObj("#034", "櫃航運業", (byte) 16));
		cateOtc.symbols.add(new SymbolObj("#036", "櫃生技醫療", (byte) 16));
		cateOtc.symbols.add(new SymbolObj("#039", "櫃紡織纖維", (byte) 16));
		cateOtc.symbols.add(new SymbolObj("#040", "櫃電機機械", (byte) 16));
		cateOtc.symbols.add(new SymbolObj("#045", "櫃通訊網路", (byte) 16));
		cateOtc.symbols.add(new SymbolObj("#046", "櫃觀光事業", (byte) 16));
		cateOtc.symbols.add(new SymbolObj("#053", "櫃資訊服務業", (byte) 16));
		cateOtc.symbols.add(new SymbolObj("#102", "櫃半導體業", (byte) 16));
		cateOtc.symbols.add(new SymbolObj("#103", "櫃電腦及週邊設備", (byte) 16));
		cateOtc.symbols.add(new SymbolObj("#104", "櫃光電業", (byte) 16));
		cateOtc.symbols.add(new SymbolObj("#105", "櫃電子零組件業", (byte) 16));
		cateOtc.symbols.add(new SymbolObj("#106", "櫃電子通路", (byte) 16));
		cateOtc.symbols.add(new SymbolObj("#109", "櫃文創", (byte) 16));
		cateOtc.symbols.add(new SymbolObj("#110", "櫃他電", (byte) 16));
		cateOtc.symbols.add(new SymbolObj("#111", "櫃其他", (byte) 16));
		// #092 is appended last even though its code is lower than the entries above it, because
		// list position follows the add calls, not the code values.
		cateOtc.symbols.add(new SymbolObj("#092", "戰略新板", (byte) 16));
		cateOtc.market = "Yahoo_CateIndex_OTC";
		cateOtc.mode = 0;
		dataMap.put("Yahoo_CateIndex_OTC", cateOtc);

		// The map now holds six packets keyed by their market strings. Assigning it last leaves
		// cache untouched until every packet is complete.
		cache = dataMap;
	}

	@Override
	protected void initSecondary()
	{
		// Seeds a zero value for sixteen ranking codes. These are the ten ;2 and ;3 codes listed
		// in initPrimary plus six ;7 codes that no packet in this class lists.
		HashMap<String, Long> dataMap = new HashMap<>();
		dataMap.put("RK_Vol;2", Long.valueOf(0));
		dataMap.put("RK_Price;2", Long.valueOf(0));
		dataMap.put("RK_UpPer;2", Long.valueOf(0));
		dataMap.put("RK_DownPer;2", Long.valueOf(0));
		dataMap.put("RK_5HP;2", Long.valueOf(0));
		dataMap.put("RK_Vol;3", Long.valueOf(0));
		dataMap.put("RK_Price;3", Long.valueOf(0));
		dataMap.put("RK_UpPer;3", Long.valueOf(0));
		dataMap.put("RK_DownPer;3", Long.valueOf(0));
		dataMap.put("RK_5HP;3", Long.valueOf(0));
		dataMap.put("RK_ETFVol;7", Long.valueOf(0));
		dataMap.put("RK_Discount;7", Long.valueOf(0));
		dataMap.put("RK_Premium;7", Long.valueOf(0));
		dataMap.put("RK_ETFUpPer;7", Long.valueOf(0));
		dataMap.put("RK_ETFDownPer;7", Long.valueOf(0));
		dataMap.put("RK_TTA;7", Long.valueOf(0));
		expireTimes = dataMap;
	}

	/**
	 * Empty override: nameMap is left unchanged whatever dataType is passed.
	 */
	@Override
	public void loadCategory(String dataType, LinkedHashMap<String, String> nameMap)
	{
		
	}
	
	/**
	 * Empty override as well: nameMap is left unchanged for every groupType.
	 */
	@Override
	public void loadGroup(String groupType, LinkedHashMap<String, String> nameMap)
	{
		
	}
}
