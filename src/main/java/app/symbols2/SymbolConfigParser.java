/*
 * Turns a JSON text of symbol groups into SymbolGroup2 records added to a DataPacket.
 * loadSymbolGroups walks the top-level keys and calls parseSymbolGroup for each one.
 * parseSymbolGroup walks the group's sub-keys and passes each one to parseSymbolList, which builds
 * SymbolObj entries and drops those that SymbolManager filters out. All keys are numbers read with
 * Integer.decode.
 */
package app.symbols2;

import android.text.TextUtils;

import com.midero.aBkManager.dataobj.SymbolObj;

import app.log.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config.parser.SymbolManager;

import request.DataPacket;

import app.stock.symbols.SymbolGroup2;

public class SymbolConfigParser {

	private static ArrayList<SymbolObj> parseSymbolList(
		final JSONObject JsonObj, final String key) {
		final JSONArray jsonArray = JsonObj.optJSONArray(key);
		if (jsonArray == null)
			return null;
		final ArrayList<SymbolObj> pSymbolArray = new ArrayList<>();
		for (int i = 0; i < jsonArray.length(); ++i) {
			final JSONObject jsonObj = jsonArray.optJSONObject(i);
			if (jsonObj == null)
				continue;
			// A missing or non-numeric ServiceID yields -1 and the entry is skipped. Other ids are
			// cast to byte, so 256 is stored as 0.
			final int svrId = jsonObj.optInt("ServiceID", -1);
			final String sid = jsonObj.optString("SymbolID");
			if (sid == null || -1 == svrId)
				continue;
			final SymbolManager symbolManager = SymbolManager.getInstance();
			if (symbolManager.isSymbolFiltered((byte) svrId, sid))
				continue;
			final String shortName = jsonObj.optString("Shortname");
			final SymbolObj symbolObj = new SymbolObj(sid, shortName, (byte) svrId);
			pSymbolArray.add(symbolObj);
		}
		// Returns an empty list, not null, when every entry was skipped. The caller treats both
		// cases as nothing to add.
		return pSymbolArray;
	}

	/**
	 * 解析商品
	 */
	public static boolean loadSymbolGroups(final DataPacket pPacket,
		final String pSymbols) {
		if (pSymbols == null)
			return false;
		try {
			final JSONObject jsonObj = new JSONObject(pSymbols);
			final Iterator<String> iter = jsonObj.keys();
			while (iter.hasNext()) {
				final String key = iter.next();
				if (key != null && !TextUtils.isEmpty(key)) {
					final SymbolGroup2 group = parseSymbolGroup(jsonObj, key);
					if (group != null) {
						// Groups reach the packet in the JSON object's key iteration order.
						pPacket.addRecord(group);
					}
				}
			}
			// True means the text parsed as JSON, even if no group was added.
			return true;
		} catch (final JSONException e) {
			DebugLog.logException("RD_EXCEPTION", e);
			return false;
		}
	}

	private static SymbolGroup2 parseSymbolGroup(final JSONObject jsonObj, final String key) {
		final JSONObject jsonObjeGroup = jsonObj.optJSONObject(key);
		if (jsonObjeGroup == null)
			return null;
		// decode accepts forms like "18", "0x12" or "022". The mask keeps only bits 4 to 7, so
		// "0x12", "0x1F" and "0x112" all give group 16. A non-numeric key throws
		// NumberFormatException, which the JSONException catch does not handle.
		final int groupId = Integer.decode(key) & 0xF0;
		final SymbolGroup2 pGroup = new SymbolGroup2(groupId);

		final Iterator<String> iter = jsonObjeGroup.keys();
		while (iter.hasNext()) {
			final String key_1 = iter.next();
			if (key_1 != null && !TextUtils.isEmpty(key_1)) {
				// For example, "0x2A" decodes to 42 and, in group 0, becomes 0x20, which is 32.
				int dpId = Integer.decode(key_1);
				// in group 0 only the high nibble of the sub id counts
				if (groupId == 0)
					dpId = dpId & 0xF0;
				final ArrayList<SymbolObj> array = parseSymbolList(jsonObjeGroup, key_1);
				if (array != null && !array.isEmpty()) {
					pGroup.addSymbols(dpId, array);
				}
			}
		}
		return pGroup;
	}

}
