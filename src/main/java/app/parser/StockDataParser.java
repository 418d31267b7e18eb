/*
 * Converts JSON replies about a single stock into dataset objects: company profile, institutional
 * investors' trading, supply-chain links and quarterly financial ratios. Each public method parses
 * its own reply with no shared state. Most methods log any exception and return null, but
 * parseSupplyChain logs and still returns whatever it collected. When a reply holds several item
 * objects, the single-object parsers overwrite their fields per element, so the last element's
 * values win.
 */
package app.parser;

import app.dataset.ApiResponse;
import app.dataset.CompanyInfo;
import app.dataset.DetailResponse;
import app.dataset.ItemLists;
import app.dataset.NamedValue;
import app.log.DebugLog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class StockDataParser {

	// util method
	private static String defaultIfEmpty(String s) {
		// Null or empty text becomes "0", so a numeric field sent blank shows as zero instead of
		// empty.
		return (s != null && s.length() > 0) ? s : "0";
	}

	// corinfo
	public static CompanyInfo parseCorpInfo(String jsonStr) {
		// The profile object is filled in place and returned only if every step succeeds.
		CompanyInfo corpInfo = new CompanyInfo();
		try {
			JSONObject jobj = new JSONObject(jsonStr);

			String tmpGT = jobj.getString("GT");
			// "items" is read before the "counts" check, so a reply without it fails and returns
			// null even when counts is "0".
			JSONArray ja = jobj.getJSONArray("items");
			corpInfo.reservedThird = jobj.getString("counts");
			// A count of "0" means the stock has no profile; null is returned and the items are
			// never read.
			if (corpInfo.reservedThird.equals("0")) {
				return null;
			} else {
				int lenJa = ja.length();

				// All elements write into the same object, so with several items the last one's
				// values remain; every field is required via getString.
				for (int i = 0; i < lenJa; i++) {
					JSONObject o = ja.getJSONObject(i);
					// The reply's GT value and the row's symbol go into the reserved slots; GT is
					// the same for every element.
					corpInfo.reservedFirst = tmpGT;
					corpInfo.reservedSecond = o.getString("X_Symbol").toString();
					corpInfo.companyFullNameValue = o.getString("X_FULL_CORP").toString(); // 公司全名
					corpInfo.englishShortNameValue = o.getString("X_NM_E_SHORT"); // X_NM_E_SHORT,英文簡稱
					corpInfo.groupValue = o.getString("X_GROUP_NM_C"); // X_GROUP_NM_C,
																	// 產業別
					corpInfo.productCategoryValue = o.getString("X_NM_C"); // X_NM_C,股票名稱
					corpInfo.marketValue = o.getString("X_MARKET"); // X_MARKET,市場別
					corpInfo.chairmanValue = o.getString("X_PRESIDENT_NM_C"); // X_PRESIDENT_NM_C,董事長
					corpInfo.companyPhoneValue = o.getString("X_TEL"); // X_TEL,代表號
					corpInfo.generalManagerValue = o.getString("X_GM_NM_C"); // X_GM_NM_C,總經理
					corpInfo.companyFaxValue = o.getString("X_FAX"); // X_FAX,傳真
					corpInfo.spokesmanValue = o.getString("X_SPOKE_NM_C"); // X_SPOKE_NM_C,發言人
					corpInfo.spokesmanExtraValue = o.getString("X_SPOKE_TITLE"); // X_SPOKE_TITLE,發言人職稱
					corpInfo.spokesmanPhoneValue = o.getString("X_SPOKE_TEL"); // X_SPOKE_TEL,發言人電話
					corpInfo.deputySpokesmanValue = o.getString("X_SPOKE1_NM_C"); // X_SPOKE1_NM_C,代理發言人
					corpInfo.deputySpokesmanExtraValue = o.getString("X_SPOKE1_TITLE"); // X_SPOKE1_TITLE,代理發言人職稱
					corpInfo.taxIdValue = o.getString("X_CORP_ID"); // X_CORP_ID,統編
					corpInfo.establishedDateValue = o.getString("X_CREATE_YMD"); // X_CREATE_YMD,設立日期
					corpInfo.emailValue = o.getString("X_EMAIL"); // X_EMAIL,電子郵箱
					corpInfo.capitalValue = o.getString("X_ACC_CAPITAL"); // X_ACC_CAPITAL,實收資本額
					corpInfo.websiteValue = o.getString("X_CORP_URL"); // X_CORP_URL,公司網址
					corpInfo.listingDateValue = o.getString("X_LIST_YMD"); // X_LIST_YMD,上市(櫃)日期
					corpInfo.postalCodeValue = o.getString("X_ZIP"); // X_ZIP,郵遞區號
					corpInfo.addressValue = o.getString("X_ADD_C_FULL"); // X_ADD_C_FULL,總公司地址
					corpInfo.transferAgentValue = o.getString("X_AGENT_NAME"); // X_AGENT_NAME,證券代理商
					corpInfo.auditorValue = o.getString("X_OFFICE_NAME"); // X_OFFICE_NAME,簽證會計師事務所
					corpInfo.auditorExtraValue = o.getString("X_FULL_ADDR"); // X_FULL_ADDR,工廠地址
					corpInfo.auditorSecondExtraValue = o.getString("X_CPA_NAME"); // X_CPA_NAME,簽證會計師姓名
					corpInfo.businessRatioValue = o.getString("X_OPR_RATE"); // X_OPR_RATE,業務服務費率
				}
			}
		} catch (Exception e) {

			DebugLog.logException("RDLog", e);
			return null;
		}
		return corpInfo;
	}

	// 外資與三大法人買賣
	public static DetailResponse parseForeignStats(String jsonStr) {

		// Reads every row of "items" into one response; required keys are X_LIST_CODE and X_YMD,
		// while each trading figure is copied only when its key is present.
		DetailResponse dr = new DetailResponse();

		try {
			JSONObject jobj = new JSONObject(jsonStr);

			JSONArray ja = jobj.getJSONArray("items");
			int lenJa = ja.length();

			// Rows overwrite the same fields, so the last row's values are what callers see; a
			// figure absent from that row keeps the value left by an earlier row or the object's
			// initial value.
			for (int i = 0; i < lenJa; i++) {

				JSONObject o = ja.getJSONObject(i);
				dr.listCode = o.getString("X_LIST_CODE").toString();
				dr.ymd = o.getString("X_YMD").toString();
				if (o.has("X_FRN_BUY")) {
					// Present but blank figures become "0" through defaultIfEmpty; absent ones are
					// left untouched.
					dr.frnBuy = defaultIfEmpty(o.getString("X_FRN_BUY"));
				}
				if (o.has("X_FRN_SELL")) {
					dr.frnSell = defaultIfEmpty(o.getString("X_FRN_SELL"));
				}
				if (o.has("X_FRN_BAL_VOL")) {
					dr.frnBalVol = defaultIfEmpty(o.getString("X_FRN_BAL_VOL"));
				}

				// 外資
				if (o.has("X_FRN_HOLD_RECNO")) {
					dr.frnHoldRecno = defaultIfEmpty(o
							.getString("X_FRN_HOLD_RECNO"));
				}
				if (o.has("X_FRN_HOLD_RATIO")) {
					dr.frnHoldRatio = defaultIfEmpty(o
							.getString("X_FRN_HOLD_RATIO"));
				}
				if (o.has("X_FRN_AVAIL_RATIO")) {
					dr.frnAvailRatio = defaultIfEmpty(o
							.getString("X_FRN_AVAIL_RATIO"));
				}

				// 投信
				if (o.has("X_ITH_BUY")) {
					dr.ithBuy = defaultIfEmpty(o.getString("X_ITH_BUY"));
				}
				if (o.has("X_ITH_SELL")) {
					dr.ithSell = defaultIfEmpty(o.getString("X_ITH_SELL"));
				}
				if (o.has("X_ITH_BAL_VOL")) {
					dr.ithBalVol = defaultIfEmpty(o.getString("X_ITH_BAL_VOL"));
				}

				// 自營商
				if (o.has("X_DLR_BUY")) {
					dr.dlrBuy = defaultIfEmpty(o.getString("X_DLR_BUY"));
				}
				if (o.has("X_DLR_SELL")) {
					dr.dlrSell = defaultIfEmpty(o.getString("X_DLR_SELL"));
				}
				if (o.has("X_DLR_BAL_VOL")) {
					dr.dlrBalVol = defaultIfEmpty(o.getString("X_DLR_BAL_VOL"));
				}

				// 總計
				if (o.has("X_TOT_BUY")) {
					dr.totBuy = defaultIfEmpty(o.getString("X_TOT_BUY"));
				}
				if (o.has("X_TOT_SELL")) {
					dr.totSell = defaultIfEmpty(o.getString("X_TOT_SELL"));
				}
				if (o.has("X_TOT_BAL_VOL")) {
					dr.totBalVol = defaultIfEmpty(o.getString("X_TOT_BAL_VOL"));
				}
			}
			// The latest-detail readers take the day and the three investors' buy/sell in the
			// order of QuoteHistory.setLatest's slots, under these names.
			if (lenJa > 0) {
				dr.price = dr.ymd; dr.open = dr.frnBuy; dr.high = dr.frnSell; dr.low = dr.ithBuy;
				dr.volume = dr.ithSell; dr.order = dr.dlrBuy; dr.totalVolume = dr.dlrSell;
			}
		} catch (Exception e) {
			DebugLog.logException("RDLog", e);
			return null;
		}

		return dr;

	}

	// 供應鏈
	public static ItemLists parseSupplyChain(String jsonStr) {

		// Collects items into three lists by their X_LAYER label.
		ItemLists mItems = new ItemLists();
		
		// On failure the exception is only logged and the lists keep every item added before it,
		// so callers get a partial result rather than null.
		try {		
			JSONObject jobj = new JSONObject(jsonStr);			
			JSONArray ja = jobj.getJSONArray("items");
			
			int lenJa = ja.length();
			String layer = new String();
			for (int i = 0; i < lenJa; i++) {
				JSONObject o = ja.getJSONObject(i);
				layer = o.getString("X_LAYER");

				NamedValue item = new NamedValue();
				item.value = o.getString("X_ITEM_NAME");
				item.key = o.getString("X_ITEM_CODE");
				// get throws when X_ITEM_MARKET is missing; kind is set to 16 only for the TW
				// market and otherwise left as the item's initial value.
				if (o.get("X_ITEM_MARKET").equals("TW"))
					item.kind = 16;

				// Layers are matched by exact text against three labels: upstream suppliers go to
				// primary, downstream suppliers to secondary and competitors to tertiary; any
				// other label drops the item.
				if (layer.equals("上游供應商")) {
					mItems.primary.add(item);
				} else if (layer.equals("下游供應商")) {
					mItems.secondary.add(item);
				} else if (layer.equals("競爭者")) {
					mItems.tertiary.add(item);
				}

			}
		} catch (Exception e) {
			DebugLog.logException("RDLog", e);			
		}
		return mItems;
	}

	//財務比率
	public static ApiResponse parseRatios(String jsonStr) {

		// Picks the two most relevant quarters out of a flat list of ratio rows and copies a fixed
		// set of ratio codes for each into named fields.
		ApiResponse apiResponse = new ApiResponse();

		try {

			JSONObject jobj = new JSONObject(jsonStr);
			String tmpGT = jobj.getString("GT");
			JSONArray ja = jobj.getJSONArray("items");
			String tmpC = jobj.getString("counts");
			// Rows are indexed by quarter text joined to ratio code; for quarter text A and code
			// SRF008 the key is ASRF008. A repeated key keeps the value from the later row.
			HashMap<String, String> rMap = new HashMap<String, String>();

			// keyed by quarter + ratio code
			for (int i = 0; i < ja.length(); i++) {
				rMap.put(ja.getJSONObject(i).getString("X_YQ")
						+ ja.getJSONObject(i).getString("X_RATIO_CODE"), ja
						.getJSONObject(i).getString("X_RATIO_VALUE"));
			}

			apiResponse.gt = tmpGT;
			apiResponse.counts = tmpC;
			// The map is built before this check, but a count of "0" still discards everything and
			// returns null.
			if (tmpC.equals("0")) {
				return null; // 判斷看有無此商品
			}
			// 當季資料
			apiResponse.firstYq = ja.getJSONObject(0).getString("X_YQ");
			// Each code is copied only when that quarter has it; a missing code leaves its field
			// at its initial value.
			if (rMap.get(apiResponse.firstYq + "SRF008") != null) {
				apiResponse.srf008 = rMap.get(apiResponse.firstYq + "SRF008")
						.toString(); // X_RATIO_VALUE,毛利
			}
			if (rMap.get(apiResponse.firstYq + "SRF010") != null) {
				apiResponse.srf010 = rMap.get(apiResponse.firstYq + "SRF010") // RATIO_CODE,營益
						.toString(); // X_RATIO_VALUE,營業利益率
			}
			if (rMap.get(apiResponse.firstYq + "ACT009") != null) {
				apiResponse.act009 = rMap.get(apiResponse.firstYq + "ACT009") // RATIO_CODE,每股淨值
						.toString(); // X_RATIO_VALUE,每股淨值
			}
			if (rMap.get(apiResponse.firstYq + "ACT010") != null) {
				apiResponse.act010 = rMap.get(apiResponse.firstYq + "ACT010") // RATIO_CODE,每股盈餘
						.toString(); // X_RATIO_VALUE,每股稅前盈餘
			}
			if (rMap.get(apiResponse.firstYq + "ACT014") != null) {
				apiResponse.act014 = rMap.get(apiResponse.firstYq + "ACT014") // RATIO_CODE,每股稅後盈餘
						.toString(); // X_RATIO_VALUE,每股稅後盈餘
			}
			if (rMap.get(apiResponse.firstYq + "YLD001") != null) {
				apiResponse.yld001 = rMap.get(apiResponse.firstYq + "YLD001") // RATIO_CODE,本益比
						.toString(); // X_RATIO_VALUE,本益比
			}
			if (rMap.get(apiResponse.firstYq + "YLD002") != null) {
				apiResponse.yld002 = rMap.get(apiResponse.firstYq + "YLD002") // RATIO_CODE,股價淨值比
						.toString(); // X_RATIO_VALUE,股價淨值比
			}
			if (rMap.get(apiResponse.firstYq + "YLD008") != null) {
				apiResponse.yld008 = rMap.get(apiResponse.firstYq + "YLD008") // RATIO_CODE,偏離率(Bias)
						.toString(); // X_RATIO_VALUE,季偏離率
			}
			if (rMap.get(apiResponse.firstYq + "YLD011") != null) {
				apiResponse.yld011 = rMap.get(apiResponse.firstYq + "YLD011") // RATIO_CODE,除息後收盤
						.toString(); // X_RATIO_VALUE,除息後收盤
			}
			if (rMap.get(apiResponse.firstYq + "YLD015") != null) {
				apiResponse.yld015 = rMap.get(apiResponse.firstYq + "YLD015") // RATIO_CODE,股利率
						.toString(); // X_RATIO_VALUE,現金股利配息率
			}
			if (rMap.get(apiResponse.firstYq + "YLD016") != null) {
				apiResponse.yld016 = rMap.get(apiResponse.firstYq + "YLD016") // RATIO_CODE,股票股利率
						.toString(); // X_RATIO_VALUE,股票股利配股率
			}
			if (rMap.get(apiResponse.firstYq + "MKT001") != null) {
				apiResponse.mkt001 = rMap.get(apiResponse.firstYq + "MKT001")
						.toString();
			}
			if (rMap.get(apiResponse.firstYq + "MKT009") != null) {
				apiResponse.mkt009 = rMap.get(apiResponse.firstYq + "MKT009")
						.toString();
			}

			// 前個季度資料
			for (int i = 0; i < ja.length(); i++) {
				String yq = ja.getJSONObject(i).getString("X_YQ");
				if (!yq.equals(apiResponse.firstYq)) {
					apiResponse.secondYq = yq;
					break;
				}
			}
			// Same code set as the current quarter, stored in the Second fields under the same
			// rule that absent codes are skipped.
			if (rMap.get(apiResponse.secondYq + "SRF008") != null) {
				apiResponse.srf008Second = rMap.get(
						apiResponse.secondYq + "SRF008").toString(); // X_RATIO_VALUE,毛利
			}
			if (rMap.get(apiResponse.secondYq + "SRF010") != null) {
				apiResponse.srf010Second = rMap.get(
						apiResponse.secondYq + "SRF010") // RATIO_CODE,營益
						.toString(); // X_RATIO_VALUE,營業利益率
			}
			if (rMap.get(apiResponse.secondYq + "ACT009") != null) {
				apiResponse.act009Second = rMap.get(
						apiResponse.secondYq + "ACT009") // RATIO_CODE,每股淨值
						.toString(); // X_RATIO_VALUE,每股淨值
			}
			if (rMap.get(apiResponse.secondYq + "ACT010") != null) {
				apiResponse.act010Second = rMap.get(
						apiResponse.secondYq + "ACT010") // RATIO_CODE,每股盈餘(Eps)
						.toString(); // X_RATIO_VALUE,每股稅前盈餘
			}
			if (rMap.get(apiResponse.secondYq + "ACT014") != null) {
				apiResponse.act014Second = rMap.get(
						apiResponse.secondYq + "ACT014") // RATIO_CODE,每股稅後盈餘
						.toString(); // X_RATIO_VALUE,每股稅後盈餘
			}
			if (rMap.get(apiResponse.secondYq + "YLD001") != null) {
				apiResponse.yld001Second = rMap.get(
						apiResponse.secondYq + "YLD001") // RATIO_CODE,本益比
						.toString(); // X_RATIO_VALUE,本益比
			}
			if (rMap.get(apiResponse.secondYq + "YLD002") != null) {
				apiResponse.yld002Second = rMap.get(
						apiResponse.secondYq + "YLD002") // RATIO_CODE,股價淨值比
						.toString(); // X_RATIO_VALUE,股價淨值比
			}
			if (rMap.get(apiResponse.secondYq + "YLD008") != null) {
				apiResponse.yld008Second = rMap.get(
						apiResponse.secondYq + "YLD008") // RATIO_CODE,偏離率(Bias)
						.toString(); // X_RATIO_VALUE,季偏離率
			}
			if (rMap.get(apiResponse.secondYq + "YLD011") != null) {
				apiResponse.yld011Second = rMap.get(
						apiResponse.secondYq + "YLD011") // RATIO_CODE,除息後收盤
						.toString(); // X_RATIO_VALUE,除息後收盤
			}
			if (rMap.get(apiResponse.secondYq + "YLD015") != null) {
				apiResponse.yld015Second = rMap.get(
						apiResponse.secondYq + "YLD015") // RATIO_CODE,股利率
						.toString(); // X_RATIO_VALUE,現金股利配息率
			}
			if (rMap.get(apiResponse.secondYq + "YLD016") != null) {
				apiResponse.yld016Second = rMap.get(
						apiResponse.secondYq + "YLD016") // RATIO_CODE,股票股利率
						.toString(); // X_RATIO_VALUE,股票股利配股率
			}
			if (rMap.get(apiResponse.secondYq + "MKT001") != null) {
				apiResponse.mkt001Second = rMap.get(
						apiResponse.secondYq + "MKT001")
						.toString();
			}
			if (rMap.get(apiResponse.secondYq + "MKT009") != null) {
				apiResponse.mkt009Second = rMap.get(
						apiResponse.secondYq + "MKT009")
						.toString();
			}

			// Both quarters are filled only after the counts check passed, so a returned object
			// always carries gt and counts from the reply.
			return apiResponse;
		} catch (Exception e) {
			DebugLog.logException("RDLog", e);
			return null;
		}
	}


}
