/*
 * Turns JSON configuration objects into lookup structures: name pairs, full-name items, integer
 * lists, coded index lists, a flattened node tree, price ladders, a byte-to-byte map and item
 * groups of Slots. Most public methods walk the keys of a JSONObject, pass each value to a private
 * helper and collect the results, and most return an empty container for a null object. Coded
 * numbers are turned into indexes through RecordParser.lookupIndex, and values it answers with -1
 * are dropped. The hex and decimal helpers fall back to 0 on bad text, so callers treat 0 as
 * "nothing parsed".
 */
package app.config.parser;

import android.text.TextUtils;

import app.fraction.RecordParser;
import app.log.DebugLog;
import app.model.IndexListMap;
import app.model.Slot;
import app.model.StringPair;
import app.model.StringPairMap;
import app.pricing.LevelTable;
import app.pricing.PriceLevels;
import app.pricing.PriceRange;
import request.ItemGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ConfigParser {

    /**
     * part2 must be non-null because it is uppercased, and %02d pads the code to two digits; for
     * example fieldCode 7, part1 "ab" and part2 "cd" give "07_ab_CD".
     */
    public static String buildKey(byte fieldCode, String part1, String part2) {
        return String.format("%02d_%s_%s", fieldCode, part1, part2.toUpperCase());
    }

    /**
     * Every key is stored, even when its value is not an array, in which case parseNameEntry
     * yields null and null is stored for that key.
     */
    public static StringPairMap parseOptionTable(byte fieldCode, JSONObject object) {
        StringPairMap map = new StringPairMap(fieldCode);

        if (null == object) {
            return map;
        }

        // 遍历键名
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // save to map.
            map.put(key, parseNameEntry(object.optJSONArray(key)));
        }

        return map;
    }

    /**
     * The pair takes Name2 first and Name1 second; since each pass overwrites both strings, only
     * the last array element counts, and an empty array gives a pair of two nulls.
     */
    private static StringPair parseNameEntry(JSONArray jsonArray) {
        if (null == jsonArray) {
            return null;
        }

        String stringPair1 = null, stringPair2 = null;

        for (int i = 0; i < jsonArray.length(); ++i) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            stringPair1 = jsonObject.optString("Name2");
            stringPair2 = jsonObject.optString("Name1");
        }

        return new StringPair(stringPair1, stringPair2);
    }

    /**
     * Keys whose value is missing, not an array or an empty array are skipped, and only element 0
     * of each array is read.
     */
    public static HashMap<String, LookupItem> parseFullNames(JSONObject object) {
        HashMap<String, LookupItem> map = new HashMap<String, LookupItem>();

        if (null == object) {
            return map;
        }

        // 遍历键名
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // save to map.
            JSONArray jsonArray = object.optJSONArray(key);
            if (null == jsonArray || 0 == jsonArray.length()) {
                continue;
            }

            LookupItem entry = parseFullName(key, jsonArray.optJSONObject(0));
            if (null != entry) {
                map.put(key, entry);
            }
        }

        return map;
    }

    /**
     * Returns null when element 0 is not an object, so parseFullNames leaves that key out; missing
     * FullName or LocalName become empty strings.
     */
    private static LookupItem parseFullName(String key, JSONObject jsonObject) {
        if (null == jsonObject) {
            return null;
        }

        LookupItem item = new LookupItem();
        item.key = key;
        item.title = jsonObject.optString("FullName", "");
        item.detail = jsonObject.optString("LocalName", "");

        return item;
    }

    /**
     * getInt throws at the first element that is not a number, and the catch returns only the
     * values read before it; for example [3, "x", 5] gives [3]. A null array gives null, not an
     * empty list.
     */
    private static ArrayList<Integer> parseIntList(JSONArray jsonArray) {
        if (null == jsonArray) {
            return null;
        }

        ArrayList<Integer> arrayList = new ArrayList<Integer>();

        int listIndex = 0;

        try {
            for (listIndex = 0; listIndex < jsonArray.length(); ++listIndex) {
                arrayList.add(jsonArray.getInt(listIndex));
            }
        }
        catch (JSONException exception) {
            DebugLog.error("RDLOG", "parse F307到期日 Exception, JSONArray: " + jsonArray);
            exception.printStackTrace();
        }

        return arrayList;
    }

    /**
     * Unlike parseFullNames, keys with a non-array value are still stored, mapped to the null that
     * parseIntList returns.
     */
    public static IndexListMap parseIntListTable(byte fieldCode, JSONObject object) {
        IndexListMap map = new IndexListMap(fieldCode);

        if (null == object) {
            return map;
        }

        Iterator<String> iterator = object.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // save to map.
            map.put(key, parseIntList(object.optJSONArray(key)));
        }

        return map;
    }

    /**
     * Flattens a two-level object into single keys made by buildKey; for example fieldCode 3 and
     * {"a":{"b":[1,2]}} give one entry under "03_a_B" holding the indexes found for 1 and 2. Outer
     * values that are not objects and inner values that are not arrays are skipped, and inner keys
     * that differ only in case map to the same key, so the later one overwrites.
     */
    public static HashMap<String, ArrayList<Integer>> parseNestedIntLists(byte fieldCode, JSONObject object) {

        HashMap<String, ArrayList<Integer>> map = new HashMap<String, ArrayList<Integer>>();

        if (null == object) {
            return map;
        }

        Iterator<String> iterator = object.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();

            JSONObject jsonObject = object.optJSONObject(key);
            if (null == jsonObject) {
                continue;
            }

            Iterator<String> subIterator = jsonObject.keys();
            while (subIterator.hasNext()) {

                String subKey = subIterator.next();

                // save to map.
                JSONArray jsonArray = jsonObject.optJSONArray(subKey);

                if (null != jsonArray) {
                    map.put(buildKey(fieldCode, key, subKey), parseCodedList(fieldCode, jsonArray));
                }
            }
        }

        return map;
    }

    /**
     * Builds a flat raw map from node ID to a JSONObject holding NodeId, NodeName, SubNodeArray
     * (child IDs) and SubSymbolArray (symbol objects), plus a "TopLevelNodeArray" entry listing
     * the IDs of the Node_n entries; the map is untyped because it mixes JSONObject and JSONArray
     * values. NodeCnt and SymbolCnt must be decimal strings, since Integer.parseInt throws
     * NumberFormatException for anything else, including the empty string optString gives when a
     * key is missing.
     */
    public static HashMap parseNodeTree(JSONObject loadNodeTreeKeyObject) {

        HashMap nodeMap = new HashMap<String, JSONObject>();
        JSONArray topLevelNodeArray = new JSONArray();

        if (null == loadNodeTreeKeyObject) {
            return nodeMap;
        }

        // 具体节点和结构
        String nodeCnt = loadNodeTreeKeyObject.optString("NodeCnt");
        String symbolCnt = loadNodeTreeKeyObject.optString("SymbolCnt");
        // 根据节点ID创建节点
        for (int index = 1; index <= Integer.parseInt(nodeCnt); index++) {
            // required node number is Node_1/Node_2...
            String currentNodeKey = String.format("%s%s", "Node_", index);

            JSONObject nodeJsonObject;

            // 检查空
            if (null != loadNodeTreeKeyObject.optJSONObject(currentNodeKey)) {
                // 获取当前节点的JSONObject
                nodeJsonObject = loadNodeTreeKeyObject.optJSONObject(currentNodeKey);

                // 获取节点名称和节点ID
                String nodeID = nodeJsonObject.optString("NodeID");
                String nodeName = nodeJsonObject.optString("NodeName");

                // 创建当前节点的数组
                JSONArray subNodeArray = new JSONArray();
                JSONArray subSymArray  = new JSONArray();
                // The built object uses the key "NodeId" with a lower-case d, while the input uses
                // "NodeID"; readers of this map must use the former.
                JSONObject tempNodeObject = new JSONObject();

                // 放入子节点和子合约数组
                try {
                    tempNodeObject.put("NodeId", nodeID);
                    tempNodeObject.put("NodeName", nodeName);
                    tempNodeObject.put("SubNodeArray", subNodeArray);
                    tempNodeObject.put("SubSymbolArray", subSymArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // 生成新节点存入表格，但此时并不直接链接Parent
                nodeMap.put(nodeID, tempNodeObject);

                // 将子节点放入列表
                JSONArray subNodeList = nodeJsonObject.optJSONArray("SubNodeList");

                // SubNodeList must be present on every Node_n object. Children are read one level
                // deep, and each is linked to its ParentID only if that ID is already in the map
                // when the child is reached, which means the top node itself or an earlier entry.
                // A parent listed later is not linked. A child whose ID is already in the map
                // replaces the earlier object, and any links already added to that object are
                // lost.
                for (int subNodeListIndex = 0; subNodeListIndex < subNodeList.length(); subNodeListIndex++ ) {
                    // 获取节点ID
                    String acquiredSubNodeID         = subNodeList.optJSONObject(subNodeListIndex).optString("NodeID");
                    String acquiredSubNodeName       = subNodeList.optJSONObject(subNodeListIndex).optString("NodeName");
                    String acquiredSubNodeParentID   = subNodeList.optJSONObject(subNodeListIndex).optString("ParentID");

                    // 创建当前节点的数组
                    JSONArray subAcquiredSubNodeArray = new JSONArray();
                    JSONArray subAcquiredSymArray  = new JSONArray();

                    // 父子节点生成链接
                    if (null != nodeMap.get(acquiredSubNodeParentID)) {
                        // 向父节点加入当前子节点的索引
                        ((JSONObject) nodeMap.get(acquiredSubNodeParentID)).optJSONArray("SubNodeArray").put(acquiredSubNodeID);
                    }

                    // 放入子节点和子合约数组
                    JSONObject acquiredSubTempNodeObject = new JSONObject();
                    try {
                        acquiredSubTempNodeObject.put("NodeId", acquiredSubNodeID);
                        acquiredSubTempNodeObject.put("NodeName", acquiredSubNodeName);
                        acquiredSubTempNodeObject.put("SubNodeArray", subAcquiredSubNodeArray);
                        acquiredSubTempNodeObject.put("SubSymbolArray", subAcquiredSymArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // 生成新节点存入表格
                    nodeMap.put(acquiredSubNodeID, acquiredSubTempNodeObject);
                }

                // The top-level ID is added after its children, and only for Node_n keys whose
                // value is an object; absent Node_n keys are passed over without error.
                topLevelNodeArray.put(nodeID);
            }
        }

        // 根据合约ID创建合约
        for (int index = 1; index<= Integer.parseInt(symbolCnt); index++) {
            // required node number is Symbol_1/Symbol_2...
            String currentSymKey = String.format("%s%s", "Symbol_", index);

            loadNodeTreeKeyObject.optJSONObject(currentSymKey);
            // Each Symbol_n key from 1 to SymbolCnt must hold an object, and so must its
            // ParentIDArr array, or the calls below throw.
            JSONObject symJsonObj = loadNodeTreeKeyObject.optJSONObject(currentSymKey);
            int current_symID = symJsonObj.optInt("ServID");
            String current_symSymbolID = symJsonObj.optString("SymbolID");
            // One content object is made per symbol and the same instance is added to every listed
            // parent, so a symbol with two parents appears under both.
            JSONObject current_symContent = new JSONObject();
            try {
                current_symContent.put("ServID",current_symID);
                current_symContent.put("SymbolID", current_symSymbolID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONArray current_symParentIDarray = symJsonObj.optJSONArray("ParentIDArr");
            // Symbols are handled after all nodes, so any node, top level or child, can receive
            // them; parent IDs not found in the map are ignored.
            for (int tempIndex=0;tempIndex<current_symParentIDarray.length();tempIndex++) {
                String tempParentID = current_symParentIDarray.optString(tempIndex);
                if (null != nodeMap.get(tempParentID)) {
                    ((JSONObject)nodeMap.get(tempParentID)).optJSONArray("SubSymbolArray").put(current_symContent);
                }
            }
        }

        // 放入顶层节点ID表格
        nodeMap.put("TopLevelNodeArray", topLevelNodeArray);

        return nodeMap;
    }

    /**
     * -1 is the optInt fallback for elements that are missing or not numbers, so a real -1 in the
     * array is dropped too. The width array is filled by lookupIndex but not read here. Output
     * keeps the input order.
     */
    private static ArrayList<Integer> parseCodedList(byte fieldCode, JSONArray array) {
        ArrayList<Integer> list = new ArrayList<Integer>();

        int value;
        int id;
        short width[] = new short[1];

        for (int i = 0; i < array.length(); ++i) {
            // parse value.
            value = array.optInt(i, -1);
            // not exist.
            if (-1 == value) {
                continue;
            }

            // look up configuration.
            id = RecordParser.lookupIndex(fieldCode, value, width);
            // not exist.
            if (-1 == id) {
                continue;
            }

            // save to list.
            list.add(id);
        }

        return list;
    }

    /**
     * The field is parsed as a decimal code, with bad text becoming 0, and mapped to a slot index
     * by lookupIndex, which also fills width[0] for slot.width. The type is parsed as hex, so
     * unreadable type text becomes 0 and takes the numeric-only case. Types 1 and 2 store a
     * number, types 2 to 5 store the text, each with its own flags value, and any other type
     * returns null.
     */
    private static Slot buildConfigItem(byte fieldCode, String type, String field, String value) {
        if (null == field || null == value) {
            return null;
        }

        short width[] = new short[1];

        int id = RecordParser.lookupIndex(fieldCode, parseIntOrZero(field), width);
        // not exist.
        if (-1 == id) {
            return null;
        }

        // The empty-value check runs only after the lookup, so an empty value still costs one
        // lookupIndex call before returning null.
        if (true == TextUtils.isEmpty(value)) {
            return null;
        }

        final Slot slot = new Slot();
        slot.isSet = true;
        slot.id = id;
        slot.width = width[0];

        switch (parseHexByte(type)) {
            case 1: {

                slot.value = parseDoubleOrZero(value);

                // kind counts the characters from the dot to the end, dot included; for example
                // "12.345" has length 6 and the dot at 2, giving kind 4. With no dot, kind keeps
                // its default.
                final int pos = value.indexOf(".");
                if (-1 != pos) {
                    slot.kind = (byte) (value.length() - pos);
                }

                slot.flags = 21;
            } break;

            case 0: {
                slot.value = parseDoubleOrZero(value);
            } break;

            case 2: {
                slot.text = value;

                slot.flags = 54;
                slot.value = parseDoubleOrZero(value);
            } break;

            case 3: {
                slot.text = value;

                slot.flags = 55;
            } break;

            case 4: {
                slot.text = value;

                slot.flags = 56;
            } break;

            case 5: {
                slot.text = value;

                slot.flags = 57;
            } break;

            default: {
                return null;
            }

        }

        return slot;
    }

    /**
     * A null array returns null so parseLadderSet skips that key; steps that parsePriceStep
     * rejects are left out and the rest keep their array order.
     */
    private static PriceLevels parseLadder(byte id, byte cmd, JSONArray jsonArray) {
        if (null == jsonArray) {
            return null;
        }

        PriceLevels levels = new PriceLevels(id, cmd);

        for (int index = 0; index < jsonArray.length(); ++index) {
            PriceRange priceRange = parsePriceStep(cmd, jsonArray.optJSONObject(index));
            if (null != priceRange) {
                levels.addLevel(priceRange);
            }
        }

        return levels;
    }

    /**
     * All three prices must be non-empty strings or the step is logged and rejected; non-empty
     * text that is not a number is not rejected but parses to 0.0.
     */
    private static PriceRange parsePriceStep(byte cmd, JSONObject jsonObject) {
        if (null == jsonObject) {
            return null;
        }

        String iMin = jsonObject.optString("MinPrice");
        String iMax = jsonObject.optString("MaxPrice");
        String iStep = jsonObject.optString("JumpPrice");

        if (true == TextUtils.isEmpty(iMin) || true == TextUtils.isEmpty(iMax) || true == TextUtils.isEmpty(iStep)) {
            DebugLog.warn("RDLog", "Something is Empty/Null Min is: " + iMin
                    + " Max is: " + iMax + " JumpPrice is: " + iStep);
            DebugLog.warn("RDLog", "And the jsonObject is" + jsonObject.toString());
            return null;
        }

        return new PriceRange(parseDoubleOrZero(iMin), parseDoubleOrZero(iMax), parseDoubleOrZero(iStep), cmd);
    }

    /**
     * Each key is read as a signed hex byte, from "-80" to "7F"; for example "1A" gives id 26.
     * Keys outside that range or not hex are logged and become id 0, and their ladders are still
     * added.
     */
    public static LevelTable parseLadderSet(byte cmd, JSONObject jsonObject) {

        LevelTable levels = new LevelTable(cmd);

        if (null == jsonObject) {
            return levels;
        }

        Iterator<String> iterator = jsonObject.keys();

        while(iterator.hasNext()) {
            String key = iterator.next();
            JSONArray jsonArray = jsonObject.optJSONArray(key);

            byte id = parseHexByte(key);

            final PriceLevels priceLevels = parseLadder(id, cmd, jsonArray);
            if (null != priceLevels) {
                levels.addLevels(priceLevels);
            }
        }

        return levels;
    }

    /**
     * Both key and value are hex bytes; a pair is skipped when either side is 0, which covers both
     * a literal "0" and text that failed to parse. Keys such as "0A" and "a" both give 10, so the
     * later one overwrites.
     */
    public static HashMap<Byte, Byte> parseByteMap(JSONObject configObject) {
        HashMap<Byte, Byte> table = new HashMap<Byte, Byte>();

        if (null == configObject) {
            return table;
        }

        Iterator<String> iterator = configObject.keys();
        String key;
        while (iterator.hasNext()) {
            key = iterator.next();
            byte keyInt = parseHexByte(key);
            byte valInt = parseHexByte(configObject.optString(key, ""));

            if (0 == keyInt || 0 == valInt) {
                continue;
            }

            // save to map.
            table.put(keyInt, valInt);
        }

        return table;
    }

    /**
     * Returns null for null fields. Each entry is built as type 2, so every slot keeps both text
     * and number with flags 54. Items are keyed by slot id, so two fields that map to the same id
     * leave only one, picked by HashMap iteration order.
     */
    public static ItemGroup buildSection(byte cmd, String name, HashMap<String, String> fields) {
        if (null == fields) {
            return null;
        }

        Slot item;
        final ItemGroup section = new ItemGroup(name);

        for (Map.Entry<String, String> entry : fields.entrySet()) {
            item = buildConfigItem(cmd, String.valueOf(2), entry.getKey(), entry.getValue());
            if (null != item) {
                section.itemMap.put(item.id, item);
            }
        }

        return section;
    }

    /**
     * Byte.parseByte with radix 16 accepts only -80 to 7F; anything else is logged and gives 0,
     * which callers cannot tell apart from "0".
     */
    private static byte parseHexByte(String type) {
        byte parsed = 0;

        try {
            parsed = Byte.parseByte(type, 16);
        }
        catch (NumberFormatException e) {
            DebugLog.logException("RDLog", e);
        }

        return parsed;
    }

    /**
     * Failures give 0.0 without logging, unlike the int and hex helpers.
     */
    private static double parseDoubleOrZero(String value) {
        double parsed = 0.0;

        try {
            parsed = Double.parseDouble(value);
        }
        catch (NumberFormatException e) {
        }

        return parsed;
    }

    /**
     * Reads decimal text only; on failure the exception is logged and 0 is returned, which
     * lookupIndex then receives as the code.
     */
    private static int parseIntOrZero(String value) {
        int parsed = 0;

        try {
            parsed = Integer.parseInt(value);
        }
        catch (NumberFormatException e) {
            DebugLog.logException("RDLog", e);
        }

        return parsed;
    }
}
