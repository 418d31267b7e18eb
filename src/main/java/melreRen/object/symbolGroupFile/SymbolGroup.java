/*
 * Keeps an ordered, named and numbered list of SymbolGroupItem entries, with an optional cap on
 * its size. Items added through the add, replace and JSON-load paths go through
 * addSymbolGroupItemToIndex. That method rejects an item when the group is full or when an equal
 * item is already present, meaning the same service ID and a symbol ID that matches ignoring case.
 * The group converts to and from JSON under the GroupIndex, GroupName and GroupItems keys, and can
 * also be exported as a compact text line.
 */
package melreRen.object.symbolGroupFile;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.log.DebugLog;

public class SymbolGroup implements Serializable {
	private ArrayList<SymbolGroupItem> m_listSymbolGroupItem = new ArrayList<SymbolGroupItem>();

	private static final String KEY_GroupIndex = "GroupIndex";
	private static final String KEY_GroupName = "GroupName";
	private static final String KEY_GroupItems = "GroupItems";

	private int m_iGroupIndex;
	private String m_strGroupName;
	private int m_iMaxItemSize;

	public static final int NO_LIMIT_ITEM_SIZE = -2;

	/**
	 * index must be between 0 and size, or ArrayList throws IndexOutOfBoundsException. Duplicate
	 * detection uses SymbolGroupItem.equals through contains.
	 */
	private boolean addSymbolGroupItemToIndex(int index, SymbolGroupItem symbolGroupItem) {
		if (uiIsItemFull()) {
			return false;
		}
		if (uiIsItemExist(symbolGroupItem)) {
			return false;
		}
		m_listSymbolGroupItem.add(index, symbolGroupItem);
		return true;
	}

	/**
	 * 若 indexFrom 的 SymboGroupItem 不存在則不動作
	 * 如果 indexTo 不存在的範圍，則會移到最後一個 index
	 */
	private boolean uiMoveSymbolGroupItem(int indexFrom, int indexTo) {
		// Example: with [A,B,C,D], moving 0 to 2 removes A and inserts it at 1, giving [B,A,C,D].
		// Moving 3 to 1 gives [A,D,B,C]. An indexTo of 4 or more appends the item to the end.
		if (indexFrom == indexTo) {
			return false;
		}

		// 假如淪為負數當作錯誤
		if (indexFrom < 0 || indexTo < 0) {
			return false;
		}

		// 假如原位置不存在，當作錯誤
		if (indexFrom >= m_listSymbolGroupItem.size()) {
			return false;
		}

		SymbolGroupItem item = m_listSymbolGroupItem.get(indexFrom);

		m_listSymbolGroupItem.remove(indexFrom);

		// remove 一項之後，就不需要再減一了
		if (indexTo >= m_listSymbolGroupItem.size() + 1) { // 最後一項就是要最後一項
			m_listSymbolGroupItem.add(item);
		} else {
			m_listSymbolGroupItem.add((indexFrom < indexTo) ? (indexTo - 1) : indexTo,
					item);
		}

		return true;
	}

	/**
	 * Out-of-range indexes return false instead of throwing. On an empty list, removing from the
	 * last position passes -1 and returns false.
	 */
	private boolean uiRemoveSymbolGroupItemFromIndex(int index) {
		if (index < 0 || index >= m_listSymbolGroupItem.size()) {
			return false;
		}
		m_listSymbolGroupItem.remove(index);
		return true;
	}

	/*
	 * 填寫 GroupIndex 及 GroupName 但不填寫 GroupItems 個股清單
	 */
	public SymbolGroup(int index, String name, int maxItemSize) {
		m_iGroupIndex = index;
		m_strGroupName = name;
		m_iMaxItemSize = maxItemSize;
	}

	public SymbolGroup(JSONObject jsonObjGroup) {
		// 讀取 config 時，預設不做 Item 數上限
		m_iMaxItemSize = NO_LIMIT_ITEM_SIZE;

		try {
			m_iGroupIndex = jsonObjGroup.optInt(KEY_GroupIndex);
			m_strGroupName = jsonObjGroup.optString(KEY_GroupName);
			// The item array is re-parsed from its string form. If the key is missing, optString
			// gives "" and JSONArray throws, which is caught. The group then keeps its index and
			// name but no items.
			JSONArray jsonArrayItems = new JSONArray(jsonObjGroup.optString(KEY_GroupItems));
			for (int i = 0; i < jsonArrayItems.length(); i++) {
				// optJSONObject returns null for an entry that is not an object, and such an entry
				// becomes an item with default fields.
				SymbolGroupItem symbolGroupItem = new SymbolGroupItem(jsonArrayItems.optJSONObject(i));
				this.uiAddSymbolGroupItemToLast(symbolGroupItem);
			}
		} catch (JSONException e) {
			DebugLog.logException("RDLog:", e);
		}
	}

	public SymbolGroup(JSONObject jsonObjGroup, int maxItemSize) {
		m_iMaxItemSize = maxItemSize;
		// A null object leaves index 0, a null name and an empty list.
		if (jsonObjGroup == null) {
			return;
		}
		try {
			m_iGroupIndex = jsonObjGroup.optInt(KEY_GroupIndex);
			m_strGroupName = jsonObjGroup.optString(KEY_GroupName);
			JSONArray jsonArrayItems = new JSONArray(jsonObjGroup.optString(KEY_GroupItems));
			for (int i = 0; i < jsonArrayItems.length(); i++) {
				SymbolGroupItem symbolGroupItem = new SymbolGroupItem(jsonArrayItems.optJSONObject(i));
				this.uiAddSymbolGroupItemToLast(symbolGroupItem);
			}
		} catch (JSONException e) {
			DebugLog.logException("RDLog:", e);
		}
	}

	/**
	 * Writes the same three keys that the JSON constructors read, with items serialized in list
	 * order.
	 */
	JSONObject getJSONObject() {
		JSONObject jsonObjGroup = new JSONObject();
		try {
			jsonObjGroup.put(KEY_GroupIndex, m_iGroupIndex);
			jsonObjGroup.put(KEY_GroupName, m_strGroupName);
			JSONArray jsonArrayItems = new JSONArray();
			for (SymbolGroupItem symbolGroupItem : m_listSymbolGroupItem) {
				JSONObject jsonObjItem = symbolGroupItem.getJSONObject();
				jsonArrayItems.put(jsonObjItem);
			}
			jsonObjGroup.put(KEY_GroupItems, jsonArrayItems);
		} catch (JSONException e) {
			DebugLog.logException("RDLog:", e);
		}
		return jsonObjGroup;
	}

	/*
	 *         {"Name":"...","Group":["0x10\\2330","0x0A\\QQQ"]}
	 * */
	public String toBigDataFormat() {
		int nItemSize = m_listSymbolGroupItem.size();
		String strFormatItems = "";
		// Example: 201 items export only the single marker entry, while 200 items export all 200
		// entries separated by commas.
		if (nItemSize > 200) {
			strFormatItems = "\"0x00\\\\Over200\"";
		} else {
			for (int i = 0; i < nItemSize; i++) {
				SymbolGroupItem symbolGroupItem = m_listSymbolGroupItem.get(i);
				strFormatItems += symbolGroupItem.toBigDataFormat();
				if (i != nItemSize - 1) {
					strFormatItems += ",";
				}
			}
		}
		return String.format("{\"Name\":\"%s\",\"Group\":[%s]}", this.m_strGroupName, strFormatItems);
	}

	public boolean uiAddSymbolGroupItemToFront(SymbolGroupItem symbolGroupItem) {
		return addSymbolGroupItemToIndex(0, symbolGroupItem);
	}

	public boolean uiAddSymbolGroupItemToLast(SymbolGroupItem symbolGroupItem) {
		return addSymbolGroupItemToIndex(m_listSymbolGroupItem.size(), symbolGroupItem);
	}

	public int uiGetGroupIndex() {
		return m_iGroupIndex;
	}

	public String uiGetGroupName() {
		return m_strGroupName;
	}

	/**
	 * Produces the same JSON as getJSONObject, but is public and prints a stack trace instead of
	 * logging.
	 */
	public JSONObject uiGetJSONObject() {
		JSONObject jsonObjGroup = new JSONObject();
		try {
			jsonObjGroup.put(KEY_GroupIndex, m_iGroupIndex);
			jsonObjGroup.put(KEY_GroupName, m_strGroupName);
			JSONArray jsonArrayItems = new JSONArray();
			for (SymbolGroupItem symbolGroupItem : m_listSymbolGroupItem) {
				JSONObject jsonObjItem = symbolGroupItem.getJSONObject();
				jsonArrayItems.put(jsonObjItem);
			}
			jsonObjGroup.put(KEY_GroupItems, jsonArrayItems);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObjGroup;
	}

	public int uiGetMaxItemSize() {
		return m_iMaxItemSize;
	}

	/**
	 * Returns the live list, so edits made by callers bypass the cap and duplicate checks.
	 */
	public ArrayList<SymbolGroupItem> uiGetSymbolGroupItems() {
		return m_listSymbolGroupItem;
	}

	public int uiGetSymbolGroupSize() {
		return m_listSymbolGroupItem.size();
	}

	/*
	 * 找不到時回傳 -1
	 */
	public int uiIndexOfSymbolGroupItems(byte byServiceID, String strSymbolID) {
		if (m_listSymbolGroupItem == null || strSymbolID == null) {
			return -1;
		}

		SymbolGroupItem symbolGroupItemBuffer = null;

		for (int i = 0; i < m_listSymbolGroupItem.size(); i++) {
			symbolGroupItemBuffer = m_listSymbolGroupItem.get(i);
			if (symbolGroupItemBuffer.uiGetSymbolID() == null) {
				continue;
			}
			if (symbolGroupItemBuffer.uiGetServiceID() == byServiceID &&
					symbolGroupItemBuffer.uiGetSymbolID().equals(strSymbolID)) {
				return i;
			}
		}
		return -1;
	}

	/*
	 * 找不到時回傳 -1
	 */
	public int uiIndexOfSymbolGroupItems(SymbolGroupItem symbolGroupItem) {
		if (symbolGroupItem == null) {
			return -1;
		}
		return uiIndexOfSymbolGroupItems(symbolGroupItem.uiGetServiceID(), symbolGroupItem.uiGetSymbolID());
	}

	public boolean uiIsItemExist(SymbolGroupItem symbolGroupItem) {
		return m_listSymbolGroupItem.contains(symbolGroupItem);
	}

	/**
	 * 判斷 Group 是否已經滿，由 m_iMaxItemSize 決定是否設定最大數量
	 * 若不限制數量，則回傳 false
	 */
	public boolean uiIsItemFull() {
		if (NO_LIMIT_ITEM_SIZE == m_iMaxItemSize) {
			return false;
		}

		// Any cap other than NO_LIMIT_ITEM_SIZE is compared with size; for example, a cap of 0 or
		// -1 makes every add fail.
		return (m_listSymbolGroupItem.size() >= m_iMaxItemSize);
	}

	public boolean uiRemoveSymbolGroupItem(SymbolGroupItem symbolGroupItem) {
		return m_listSymbolGroupItem.remove(symbolGroupItem);
	}

	public boolean uiRemoveSymbolGroupItemFromLast() {
		return this.uiRemoveSymbolGroupItemFromIndex(m_listSymbolGroupItem.size() - 1);
	}

	/**
	 * Items are re-added through the add path, so those beyond the cap and duplicates are dropped
	 * without notice. A null argument leaves the group empty.
	 */
	public void uiReplaceSymbolGroupItems(ArrayList<SymbolGroupItem> updateSymbol) {
		m_listSymbolGroupItem.clear();
		if (updateSymbol == null) {
			return;
		}
		for (SymbolGroupItem symbolItem : updateSymbol)
			uiAddSymbolGroupItemToLast(symbolItem);
	}

	public void uiSetGroupName(String strCustomGroupName) {
		m_strGroupName = strCustomGroupName;
	}

	/**
	 * Stores the reference directly with no cap or duplicate checks. A null here makes the
	 * size-based methods throw NullPointerException.
	 */
	public void uiSetSymbolGroupItems(ArrayList<SymbolGroupItem> listSymbolGroupItemAdd) {
		m_listSymbolGroupItem = listSymbolGroupItemAdd;
	}
}
