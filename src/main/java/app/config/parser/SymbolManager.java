/*
 * Holds per-service symbol data read from the local SymbolFileCache and uses it to answer symbol
 * lookups, display names and permission checks against the user's login auth data. Data enters
 * through onDataEvent, loadData, fetchData and refreshData. Section 130 gives a SQLite database
 * that creates a per-service SymbolCache; every other section type goes through onJsonDataParsed
 * into maps keyed by service id or symbol key. Most lookups first resolve the service id through
 * the auth data or the alias table, then read the symbol's ItemGroup from that cache. initialize
 * sets the cache directory and then clears every map, so data has to be loaded after it. Parsing
 * writes, cache creation and symbol-set building all run under the instance lock.
 */
package app.config.parser;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.request.LoginAuth.LoginInfoAuthData;
import com.midero.aBkManager.symbol.SymbolContract;
import com.midero.aBkManager.symbol.SymbolQuote;

import app.log.DebugLog;
import app.market.AuthDataManager;
import app.model.IndexListMap;
import app.model.Slot;
import app.model.StringPairMap;
import app.pricing.LevelTable;
import rights.ItemRights;
import app.symbols.SymbolDbListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import request.ItemGroup;
import request.LogPacket;
import request.SymbolListPacket;

public class SymbolManager {
    /**
     * Shared instance, created lazily by getInstance or initialize.
     */
    private static SymbolManager instance;
    /**
     * One SymbolCache per resolved service id, created on demand by getOrCreateCache or when a
     * section 130 database arrives.
     */
    private HashMap<Byte, SymbolCache> caches = null;
    /**
     * Maps a base service id to its alias id, for example 1 to 2. getOriginalService reads it in
     * reverse, and isAliasService tests its values.
     */
    private HashMap<Byte, Byte> serviceAliases = null;
    /**
     * Field-id lists keyed by ConfigParser.buildKey(service, symbol, "L2"/"BASE"/"EOD"), filled
     * from section 18 and read by classifySymbol.
     */
    private HashMap<String, ArrayList<Integer>> flagsBySymbol = null;
    /**
     * Level table per service from section 3. getServiceInfo reads it with a resolved id.
     */
    private HashMap<Byte, LevelTable> serviceInfos = null;
    /**
     * Per-service table from section 7, returned as is by getExchangeInfo.
     */
    private HashMap<Byte, StringPairMap> exchangeInfos = null;
    /**
     * Per-service table from section 97, returned as is by getIndexInfo.
     */
    private HashMap<Byte, IndexListMap> indexInfos = null;
    /**
     * Lookup items by key from section 99, merged with putAll, so keys from earlier loads stay.
     */
    private HashMap<String, LookupItem> ruleInfos = null;
    /**
     * Raw node tree from section 98. It holds one JSONObject per node id and a JSONArray under
     * "TopLevelNodeArray". buildNodeTree and getNodeName read it.
     */
    private HashMap nodeTree = null;
    /**
     * Only written by setReady and read by isReady. Nothing in this class sets it by itself.
     */
    private boolean ready = false;
    /**
     * Built SymbolSet per resolved service id, stored by loadSymbolSet.
     */
    private HashMap<Byte, SymbolSet> symbolSets = null;
    /**
     * Static list of supported service ids. Every construction clears it and refills it, and
     * isServiceSupported reads it.
     */
    private static ArrayList<Byte> serviceIds;
    /** Posts the symbol database callbacks to the main thread (the instance may be made on any). */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Rebuilds the static supported-service list of twenty ids, then creates or clears all the
     * data maps and restores the default aliases.
     */
    public SymbolManager() {
        if (serviceIds == null) {
            serviceIds = new ArrayList<>();
        } else {
            serviceIds.clear();
        }
        serviceIds.add((byte) 1);
        serviceIds.add((byte) 6);
        serviceIds.add((byte) 8);
        serviceIds.add((byte) 9);
        serviceIds.add((byte) 14);
        serviceIds.add((byte) 16);

        serviceIds.add((byte) 22);
        serviceIds.add((byte) 26);
        serviceIds.add((byte) 27);
        serviceIds.add((byte) 21);
        serviceIds.add((byte) 29);
        serviceIds.add((byte) 30);
        serviceIds.add((byte) 65);
        serviceIds.add((byte) 101);
        serviceIds.add((byte) 100);
        serviceIds.add((byte) 106);
        serviceIds.add((byte) 107);
        serviceIds.add((byte) 109);
        serviceIds.add((byte) 122);
        serviceIds.add((byte) 17);

        // Must run last: the maps start out null, and every lookup below dereferences them.
        resetMaps();
    }

    /**
     * Collects the distinct integer values of field 118 for cache keys named in the "04" auth
     * list. Each matched key is removed from that list, which lets the loop stop early once every
     * listed key has been found. If a value is already collected, the key is not removed, so the
     * scan goes on. The result is empty when the user is not logged in or has no "04" list.
     */
    private ArrayList<String> buildExcludedList(byte serviceId, HashMap<String, ItemGroup> map) {
        String value;
        ArrayList<String> list2 = new ArrayList<>();
        ArrayList<String> list1 = null;
        if (true == isLoggedIn()) {
            list1 = getAuthList(serviceId, "04");
        }
        if (list1 != null) {
            for (String key : map.keySet()) {
                if (true == list1.contains(key)) {
                    ItemGroup group = map.get(key);
                    Slot symbolSlot = group.getItem(118);
                    if (symbolSlot != null && true == symbolSlot.isSet) {
                        value = String.valueOf((int) symbolSlot.value);
                        if (list2.contains(value)) {
                            continue;
                        }
                        list2.add(value);
                        list1.remove(key);
                    }
                }
                if (list1.size() == 0) {
                    return list2;
                }
            }
        }
        return list2;
    }

    /**
     * Returns the auth section names of the given type for the service, or null without login
     * info.
     */
    private ArrayList<String> getAuthList(byte serviceId, String authType) {
        LoginInfoAuthData loginInfo = getLoginInfo();
        if (loginInfo != null)
            return loginInfo.getSectionNames(serviceId, authType);
        return null;
    }

    /**
     * Builds the display name from the raw name and the symbol id, depending on the resolved
     * service. Service 1 adds "現貨" to ids ending in "00". For ids ending in "&" or "@" it adds a
     * near/far mark from field 146 and "一" or "二". For any other service-1 id it adds the
     * 4-character contract month. Services 106/109 add the contract month and the ";..." suffix of
     * the id. Service 8 adds the delivery month, and 14 adds the delivery month and the suffix.
     * For example, service 8, name "X", delivery month "20240315" gives "X240315".
     */
    private String formatSymbolName(byte serviceId, String symbolName, String symbolId) {
        String sNear, sPrice, sBar;
        byte serviceID = resolveServiceId(serviceId);
        String shortId = getShortId(serviceID, symbolId);
        String deliveryMonth = "";
        // The delivery month is only needed by the service 8 and 14 branches below.
        if (serviceID == 8 || serviceID == 14)
            deliveryMonth = getShortName(serviceID, symbolId);
        String strName = "";
        if (1 == serviceID) {
            if (symbolId.endsWith("00")) {
                strName = String.format("%s%s", symbolName, "現貨");
            } else if (symbolId.endsWith("&") || symbolId.endsWith("@")) {
                strName = "";
                sNear = null;
                Slot bySlot = getFieldValueItem(serviceID, symbolId, 146);
                if (bySlot != null && bySlot.isSet) {
                    double near = bySlot.value;
                    // Field 146 holds 2 for the near contract and 3 for the far one.
                    if (2f == near) {
                        sNear = "近";
                    } else if (3f == near) {
                        sNear = "遠";
                    }
                    if (symbolId.endsWith("&")) {
                        sPrice = "一";
                    } else {
                        sPrice = "二";
                    }
                } else {
                    sPrice = "";
                }
                String append = String.format("%s%s%s", symbolName, sNear, sPrice);
                strName = append;
            } else {
                String append = String.format("%s%s", symbolName, shortId);
                strName = append;
            }
        } else if (106 == serviceID || 109 == serviceID) {
            int pos = -1;
            pos = symbolId.indexOf(";");
            // The suffix keeps the ";" itself. For example, id "ABC;W" gives ";W".
            if (pos != -1)
                sBar = symbolId.substring(pos);
            else
                sBar = "";
            strName = String.format("%s%s%s", symbolName, shortId, sBar);
        } else if (8 == serviceID) {
            String append = String.format("%s%s", symbolName, deliveryMonth);
            strName = append;
        } else if (14 == serviceID) {
            strName = "";
            int pos = -1;
            pos = symbolId.indexOf(";");
            if (pos != -1)
                sBar = symbolId.substring(pos);
            else
                sBar = "";
            String append = String.format("%s%s%s", symbolName, deliveryMonth, sBar);
            strName = append;
        } else {
            // Services not handled above return the raw name without trimming.
            return symbolName;
        }
        return strName.trim();
    }

    public static SymbolManager getInstance() {
        if (instance == null)
            instance = new SymbolManager();
        return instance;
    }

    /**
     * Formats one field of a symbol as text. Field 118 is always an integer, field 47 is the
     * formatted display name, and 178/179 are raw text. Other fields are shaped by bits in
     * item.width, checked in order: 0x100 gives text, 0x40 a date, 4 a time, 8 a double. With none
     * of these bits, the value is truncated to an integer. It returns null when the field is
     * absent or unset.
     */
    private String getFieldValue(byte serviceId, String symbolId, int field, ItemGroup fields) {
        String strValue = null;
        Slot item = getValueItem(field, fields);
        if (item == null) return null;
        if (118 == field)
            return String.valueOf((int) item.value);
        if (47 == field)
            return formatSymbolName(serviceId, item.text, symbolId);
        if (178 != field && 179 != field) {
            if ((item.width & 0x100) != 0)
                return item.text;
            else if ((item.width & 0x40) != 0) {
                int date = (int) item.value;
                // The date is packed as yyyymmdd. For example, 20240315 gives "2024/03/15".
                return String.format("%04d/%02d/%02d", date / 10000, date / 100 % 100, date % 100);
            } else if ((item.width & 4) != 0) {
                int date = (int) item.value;
                // The time is packed as hhmmss. For example, 93005 gives "09:30:05".
                return String.format("%02d:%02d:%02d", date / 10000, date / 100 % 100, date % 100);
            } else if ((item.width & 8) != 0)
                return String.valueOf(item.value);

            strValue = String.valueOf((int) item.value);
            return strValue;
        } else
            return item.text;
    }

    // Category of the field for the symbol: 4 for L2, 1 for BASE, 8 for EOD, otherwise 2
    private byte classifySymbol(byte serviceId, String symbolId, int field) {
        // An empty id skips the lookups and falls into the default category.
        if (true == TextUtils.isEmpty(symbolId))
            return 2;
        byte serviceID = resolveServiceId(serviceId);
        // The order matters: a field listed under several keys takes the first match, L2 before
        // BASE before EOD.
        if (true == containsFlag(ConfigParser.buildKey(serviceID, symbolId, "L2"), field)) {
            return 4;
        }
        if (true == containsFlag(ConfigParser.buildKey(serviceID, symbolId, "BASE"), field)) {
            return 1;
        }
        if (true == containsFlag(ConfigParser.buildKey(serviceID, symbolId, "EOD"), field)) {
            return 8;
        }
        return 2;
    }

    /**
     * Returns the slot only when it exists and isSet is true, so callers can treat null as "no
     * value". Field 47 is looked up through getNameItem's fallback chain.
     */
    private Slot getValueItem(int field, ItemGroup group) {
        if (group == null)
            return null;
        Slot item = null;
        if (47 == field) {
            item = getNameItem(group);
        } else {
            item = group.getItem(field);
        }
        if (item != null && item.isSet)
            return item;
        return null;
    }

    /**
     * Prefers the auth data of the current login and falls back to the stored auth data when there
     * is no current login.
     */
    private LoginInfoAuthData getLoginInfo() {
        if (AuthDataManager.getInstance().currentLoginInfo() == null) {
            return AuthDataManager.getInstance().loadAuthData();
        } else {
            return AuthDataManager.getInstance().currentLoginInfo().getAuthData();
        }
    }

    /**
     * Returns the auth level of the symbol, or -1 when no login info exists. Alias ids are mapped
     * back to the base service before the check.
     */
    private byte checkAuthStatus(byte serviceId, String symbolId, String tradeStatus, String instrumentType) {
        byte status = -1;
        byte serv_id = getOriginalService(serviceId);
        if (getLoginInfo() != null) {
            status = getLoginInfo().checkLevel(serv_id, symbolId, tradeStatus, instrumentType);
        }
        return status;
    }

    /**
     * Synchronized on the instance, like the other cache writers, so two threads cannot create two
     * caches for one service. It never returns null.
     */
    private synchronized SymbolCache getOrCreateCache(byte serviceId) {
        if (!caches.containsKey(serviceId)) {
            caches.put(serviceId, new SymbolCache(serviceId));
        }
        return caches.get(serviceId);
    }

    /**
     * Picks the first name field present, in the order 154, 155, 47. Otherwise it returns field
     * 156, which may be null.
     */
    private Slot getNameItem(ItemGroup group) {
        if (true == group.hasItem(154))
            return group.getItem(154);
        if (true == group.hasItem(155))
            return group.getItem(155);
        if (true == group.hasItem(47))
            return group.getItem(47);
        return group.getItem(156);
    }

    /**
     * Creates the instance if needed and points the file cache at the given directory before
     * loading its update times. It then clears every map, so any data loaded earlier is dropped
     * and must be loaded again.
     */
    public static void initialize(String path) {
        if(null == instance) {
            instance = new SymbolManager();
        }
        instance.persistKey(path);
        SymbolFileCache.getInstance().loadUpdateTimes();
        instance.resetMaps();
    }

    /**
     * Clears each map in place, or creates it the first time, so the map objects stay the same.
     * initAliases restores the five default alias pairs. ready and the supported-service list are
     * left as they are.
     */
    private void resetMaps() {
        if (caches == null) {
            caches = new HashMap<>();
        } else {
            caches.clear();
        }
        initAliases();
        if (flagsBySymbol == null) {
            flagsBySymbol = new HashMap<>();
        } else {
            flagsBySymbol.clear();
        }
        if (serviceInfos == null) {
            serviceInfos = new HashMap<>();
        } else {
            serviceInfos.clear();
        }

        if (exchangeInfos == null) {
            exchangeInfos = new HashMap<>();
        } else {
            exchangeInfos.clear();
        }

        if (indexInfos == null) {
            indexInfos = new HashMap<>();
        } else {
            indexInfos.clear();
        }


        if (ruleInfos == null) {
            ruleInfos = new HashMap<>();
        } else {
            ruleInfos.clear();
        }


        if (symbolSets == null) {
            symbolSets = new HashMap<>();
        } else {
            symbolSets.clear();
        }
        if (nodeTree == null) {
            nodeTree = new HashMap<>();
        } else {
            nodeTree.clear();
        }
    }

    /**
     * Uses the contract month of the resolved service and drops the first two digits of a
     * 6-character value. For example, "202403" gives "2403". Other lengths are returned unchanged.
     */
    private String getShortId(byte serviceId, String symbolId) {
        String contractMonth = SymbolContract.contractMonth(resolveServiceId(serviceId), symbolId);
        if (6 == contractMonth.length())
            contractMonth = contractMonth.substring(2);
        return contractMonth;
    }

    /**
     * Fills the set under the caller's lock. It loads the whole cache, resets the set, and adds
     * the "05" auth list as exchanges and the "04" list as commodities when logged in. It then
     * adds values derived from the cached items: buildExcludedList results go to exchanges and
     * collectSymbolsByCode results go to commodities. The set is marked as built and stored under
     * the resolved id.
     */
    private void loadSymbolSet(byte serviceId, SymbolSet set) {
        byte serviceID = resolveServiceId(serviceId);
        // The cache is created even when set is null, before the null check returns.
        SymbolCache symbolCache = getOrCreateCache(resolveServiceId(serviceID));
        if (set == null) return;
        symbolCache.loadAll();
        HashMap<String, ItemGroup> items = symbolCache.getCache();

        set.reset();
        set.setStatus(serviceID);
        if (isLoggedIn()) {
            set.addExchanges(getAuthList(serviceID, "05"));
            set.addCommodities(getAuthList(serviceID, "04"));
        }
        if (items != null) {
            set.addExchanges(buildExcludedList(serviceID, items));
            set.addCommodities(collectSymbolsByCode(serviceID, items));
        }
        set.setInited(true);
        symbolSets.put(serviceID, set);
        set.logState();
    }

    /**
     * Same as getShortId but for delivery months: an 8-character value loses its first two
     * characters. For example, "20240315" gives "240315".
     */
    private String getShortName(byte serviceId, String symbolId) {
        String deliveryMonth = SymbolContract.deliveryMonth(resolveServiceId(serviceId), symbolId);
        if (8 == deliveryMonth.length())
            deliveryMonth = deliveryMonth.substring(2);
        return deliveryMonth;
    }

    /**
     * Default base-to-alias pairs. A section 17 load adds to them or overwrites them.
     */
    private void initAliases() {
        if (serviceAliases == null) {
            serviceAliases = new HashMap<>();
        } else {
            serviceAliases.clear();
        }
        serviceAliases.put((byte) 101, (byte) 102);
        serviceAliases.put((byte) 107, (byte) 18);
        serviceAliases.put((byte) 22, (byte) 24);
        serviceAliases.put((byte) 1, (byte) 2);
        serviceAliases.put((byte) 21, (byte) 31);
    }

    /**
     * Only a section 130 database with a non-null handle has an effect: it creates the SymbolCache
     * for the service if missing. The database object itself is not kept here. A null database is
     * only logged as a failure for types other than 130.
     */
    private void onDbDataParsed(int type, byte serviceId, SQLiteDatabase db) {
        {
            if (db != null) {
                DebugLog.info("RDLog", String.format("parse data start, [%s/%02d]", type, serviceId));
                synchronized (this) {
                    if (130 == type) {
                        if (!caches.containsKey(serviceId)) {
                            caches.put(serviceId, new SymbolCache(serviceId));
                        }
                    }
                }
            } else if (130 != type) {
                DebugLog.warn("RDLog", String.format("parse data failed, [%s/%02d]", type, serviceId));
            }
        }
    }

    /**
     * Decides whether a field may be shown for a given auth level. Level 0 hides everything. BASE
     * fields are always shown. EOD-level rights see only EOD fields, full-level rights see every
     * field that is not EOD, and any other level sees only the default category 2. For example,
     * full level with an L2 field (4) returns true.
     */
    private boolean isVisible(byte authStatus, byte serviceId, String symbolId, int field) {
        if (authStatus == 0)
            return false;
        byte item = classifySymbol(serviceId, symbolId, field);
        if (1 == item) {
            return true;
        }
        if (true == ItemRights.isEodLevel(authStatus)) {
            if (8 == item) {
                return true;
            }
        } else if (true == ItemRights.isFullLevel(authStatus)) {
            if (8 != item) {
                return true;
            }
        } else if (2 == item) {
            return true;
        }
        return false;
    }

    /**
     * Routes parsed JSON by section type: 17 alias pairs, 97 index table, 7 exchange table, 99
     * lookup items, 98 node tree, 3 level table, 18 field flags. Types 17, 99, 98 and 18 merge
     * with putAll, so stale keys survive a reload. The others replace the service's entry only
     * when the parser returns non-null. Unknown types are ignored but still logged as a success.
     */
    private void onJsonDataParsed(int type, byte serviceID, JSONObject json) {
        if (json != null) {
            DebugLog.info("RDLog", String.format("parse data success, [%s/%02d]", type, serviceID));
            synchronized (this) {
                Object result = null;
                if (17 == type) {
                    serviceAliases.putAll(ConfigParser.parseByteMap(json));
                } else if (97 == type) {
                    result = ConfigParser.parseIntListTable(serviceID, json);
                    if (result != null)
                        indexInfos.put(serviceID, (IndexListMap) result);
                } else if (7 == type) {
                    result = ConfigParser.parseOptionTable(serviceID, json);
                    if (result != null)
                        exchangeInfos.put(serviceID, (StringPairMap) result);
                } else if (99 == type) {
                    ruleInfos.putAll(ConfigParser.parseFullNames(json));
                } else if (98 == type) {
                    nodeTree.putAll(ConfigParser.parseNodeTree(json));
                } else if (3 == type) {
                    result = ConfigParser.parseLadderSet(serviceID, json);
                    if (result != null)
                        serviceInfos.put(serviceID, (LevelTable) result);
                } else if (18 == type) {
                    flagsBySymbol.putAll(ConfigParser.parseNestedIntLists(serviceID, json));
                }
            }
        } else {
            DebugLog.warn("RDLog", String.format("parse data failed, [%s/%02d]", type, serviceID));
        }
    }

    /**
     * The flag tables are looked up with the symbol's field 118 value, not with the symbol id. If
     * that field is missing, classifySymbol gets null and falls back to category 2.
     */
    private boolean checkFlag(byte serviceID, String symbolId, int flag) {
        serviceID = resolveServiceId(serviceID);
        String res = getFieldString(serviceID, symbolId, 118);
        byte bySymbolStatus = getSymbolStatus(serviceID, symbolId);
        return isVisible(bySymbolStatus, serviceID, res, flag);
    }

    /**
     * Runs the listener on the main thread through handler. A true result is reported through
     * onDatabaseClosed, a false one through onDatabaseOpened. A null listener gets nothing.
     */
    private void notifyCallback(byte serviceID, SymbolDbListener listener, boolean result) {
        if (listener == null)
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (result) {
                    listener.onDatabaseClosed(serviceID);
                } else {
                    listener.onDatabaseOpened(serviceID);
                }
            }
        });
    }

    /**
     * Returns false when no list exists for the key, including a null key.
     */
    private boolean containsFlag(String key, int field) {
        ArrayList<Integer> list = flagsBySymbol.get(key);
        if (key == null || list == null) return false;
        return list.contains(field);
    }

    /**
     * Sets the base directory of the symbol file cache.
     */
    private void persistKey(String key) {
        SymbolFileCache.getInstance().setBaseDir(key);
    }

    /**
     * Logged in means the auth manager exists and reports ready.
     */
    private boolean isLoggedIn() {
        return AuthDataManager.getInstance() != null && AuthDataManager.getInstance().isReady();
    }

    /**
     * With auth data, the mapping is left to it. Without auth data, only alias ids are changed,
     * back to their base service. For example, 2 becomes 1 through the default pair.
     */
    private byte resolveServiceId(byte serviceId) {
        LoginInfoAuthData data = getLoginInfo();
        if (data == null) {
            if (true == isAliasService(serviceId))
                serviceId = getOriginalService(serviceId);
        } else {
            serviceId = data.resolveServiceId(serviceId);
        }
        return serviceId;
    }

    /**
     * Returns the "NodeName" of the node, which is the empty string when that key is missing, or
     * null when the tree is empty.
     */
    private String getNodeName(int id, String nodeId) {
        String result = null;
        if (!nodeTree.isEmpty() && nodeTree != null) {
            JSONObject json = (JSONObject) nodeTree.get(nodeId);
            result = json.optString("NodeName");
        }
        return result;
    }

    /**
     * Returns the non-empty cache keys whose field 118 integer value is in the "05" auth list. The
     * result is empty when the user is not logged in or has no such list.
     */
    private ArrayList<String> collectSymbolsByCode(byte serviceId, HashMap<String, ItemGroup> map) {
        ArrayList<String> valuesList = new ArrayList<>();
        ArrayList<String> list = null;
        if (true == isLoggedIn()) {
            list = getAuthList(serviceId, "05");
        }
        for (String key : map.keySet()) {
            ItemGroup group = map.get(key);
            if (!TextUtils.isEmpty(key)) {
                if (true != valuesList.contains(key)) {
                    String symbolId = null;
                    Slot symbolSlot = group.getItem(118);
                    if (symbolSlot != null && true == symbolSlot.isSet)
                        symbolId = String.valueOf((int) symbolSlot.value);
                    if (list != null && symbolId != null) {
                        if (true == list.contains(symbolId)) {
                            valuesList.add(key);
                        }
                    }
                }
            }
        }
        return valuesList;
    }


    /**
     * Builds the set on first use under the instance lock. The lookup uses the given id, while
     * loadSymbolSet stores the set under the resolved id.
     */
    public SymbolSet getSymbolSet(byte serviceId) {
        SymbolSet serviceSymbol = symbolSets.get(serviceId);
        if (serviceSymbol == null)
            serviceSymbol = new SymbolSet();
        if (!serviceSymbol.isInited()) {
            synchronized (this) {
                loadSymbolSet(serviceId, serviceSymbol);
            }
        }
        return serviceSymbol;
    }


    public StringPairMap getExchangeInfo(byte serviceId) {
        return exchangeInfos.get(serviceId);
    }

    /**
     * Returns the alias of a base service, or the id unchanged if it is already an alias or has no
     * alias. For example, 1 gives 2 and 2 gives 2.
     */
    public byte getAliasService(byte serviceId) {
        if (false == isAliasService(serviceId)) {
            if (true == serviceAliases.containsKey(serviceId))
                return serviceAliases.get(serviceId);
        }
        return serviceId;
    }

    public LookupItem getRule(String priceZoneKey) {
        return ruleInfos.get(priceZoneKey);
    }

    public IndexListMap getIndexInfo(byte serviceId) {
        return indexInfos.get(serviceId);
    }

    /**
     * Reads the symbol's fields through getSymbolFields, so the service id is resolved and the
     * suffix stripped before formatting.
     */
    public String getFieldString(byte serviceID, String symbolId, int field) {
        ItemGroup fields = getSymbolFields(serviceID, symbolId);
        return getFieldValue(serviceID, symbolId, field, fields);
    }

    public Slot getFieldValueItem(byte serviceID, String symbolId, int field) {
        ItemGroup fields = getSymbolFields(serviceID, symbolId);
        return getValueItem(field, fields);
    }

    /**
     * Unlike the exchange and index getters, this one resolves the service id before the lookup.
     */
    public LevelTable getServiceInfo(byte serviceId) {
        serviceId = resolveServiceId(serviceId);
        return serviceInfos.get(serviceId);
    }

    /**
     * Returns the file cache's update time for the section and service, or "" when none is
     * recorded.
     */
    public String getDisplayText(int type, byte serviceId) {
        String updateTime = SymbolFileCache.getInstance().getUpdateTime(type, serviceId);
        if (updateTime == null)
            updateTime = "";
        return updateTime;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The trade status and instrument type passed to the auth check are the formatted values of
     * fields 118 and 50.
     */
    public byte getSymbolStatus(byte serviceId, String symbolId) {
        return checkAuthStatus(serviceId, symbolId, getFieldString(serviceId, symbolId, 118),
                getFieldString(serviceId, symbolId, 50));
    }

    /**
     * Reverse lookup in the alias map. If two base services share one alias, whichever the HashMap
     * iterates first is returned. A non-alias id comes back unchanged.
     */
    public byte getOriginalService(byte serviceId) {
        if (true == isAliasService(serviceId)) {
            Set<Byte> keys = serviceAliases.keySet();
            for (Byte key : keys) {
                if (serviceAliases.get(key) == serviceId) {
                    return key;
                }
            }
        }
        return serviceId;
    }

    /**
     * An auth level of 0 gives -1 (no trading), level 2 gives the alias service, and any other
     * level, including -1 without login, keeps the id. For example, service 1 at level 2 gives 2
     * with the default aliases.
     */
    public byte getTradeServiceId(byte serv_id, String symbolName) {
        byte status = getSymbolStatus(serv_id, symbolName);
        if (0 == status) {
            return -1;
        } else if (2 == status) {
            serv_id = getAliasService(serv_id);
        }
        return serv_id;
    }

    /**
     * Resolves the service, then for services 1, 109, 106, 6, 8 and 14 removes the id suffix
     * before reading the cache. It returns null, and logs an error, when the key is not cached.
     */
    public ItemGroup getSymbolFields(byte serviceId, String symbolId) {
        serviceId = resolveServiceId(serviceId);

        SymbolCache symbolCache = getOrCreateCache(serviceId);
        if (symbolCache == null) return null;
        String key = symbolId;
        if (1 == serviceId || 109 == serviceId || 106 == serviceId
                || 6 == serviceId || 8 == serviceId || 14 == serviceId) {
            key = SymbolContract.stripSuffix(serviceId, symbolId);
        }
        ItemGroup fields = symbolCache.getItem(key);
        if (fields == null) {
            DebugLog.error("RDLog", String.format("取得%X股名表時異常, 欲取的symbolID: %s", serviceId, symbolId));
        }
        return fields;
    }

    /**
     * For an enabled (premium) base service other than 15 and 31, it switches to the alias service
     * only when the auth data has no data for the base service. For example, 1 without data gives
     * 2. A non-premium 21 moves to 31, and a non-premium 22 moves to 15, when that target is
     * enabled. Every other case returns the input id, not the base id.
     */
    public byte resolveDerivedService(byte serviceId) {
        byte aliasService = getOriginalService(serviceId);
        if (true == isPremium(aliasService)) {
            if (15 != aliasService && 31 != aliasService) {
                LoginInfoAuthData authData = getLoginInfo();
                if (authData == null)
                    return serviceId;
                if (authData.hasData(aliasService))
                    return serviceId;
                serviceId = getAliasService(aliasService);
            }
        } else if (21 == aliasService) {
            if (true == isPremium((byte) 31))
                return 31;
        } else if (22 == aliasService) {
            if (true == isPremium((byte) 15))
                return 15;
        }
        return serviceId;
    }

    /**
     * Maps 15 to 22 and 31 to 21, the reverse of resolveDerivedService. Any other id, including an
     * alias such as 2, is mapped back to its base service.
     */
    public byte toAliasService(byte serviceId) {
        if (false == isAliasService(serviceId)) {
            if (serviceId == 15) {
                return 22;
            }
            if (serviceId == 31) {
                return 21;
            }
        }
        return getOriginalService(serviceId);
    }

    /**
     * Loads from the file cache whatever tables are still missing for each service active in the
     * auth data. It does nothing per service without auth data. Caches and the section 3, 7 and 97
     * tables are loaded only when their map has no entry for the service.
     */
    public void refreshData() {
        if (serviceAliases.size() == 0) {
            onJsonDataParsed(17, (byte) 0,
                    SymbolFileCache.getInstance().getDataByType(17, (byte) 0));
        }
        LoginInfoAuthData authData = getLoginInfo();
        if (authData == null)
            return;
        for (Byte serviceId : authData.getActiveServiceIds()) {
            if (!flagsBySymbol.containsKey(serviceId))
                onJsonDataParsed(18, serviceId,
                        SymbolFileCache.getInstance().getDataByType(18, serviceId));
            if (!caches.containsKey(serviceId))
                onDbDataParsed(130, serviceId,
                        SymbolFileCache.getInstance().getDatabase(130, serviceId));
            if (!serviceInfos.containsKey(serviceId))
                onJsonDataParsed(3, serviceId,
                        SymbolFileCache.getInstance().getDataByType(3, serviceId));
            if (!exchangeInfos.containsKey(serviceId))
                onJsonDataParsed(7, serviceId,
                        SymbolFileCache.getInstance().getBrokerList(serviceId));
            if (!indexInfos.containsKey(serviceId))
                onJsonDataParsed(97, serviceId,
                        SymbolFileCache.getInstance().getExpirationDateList(serviceId));
        }
    }

    /**
     * Handles a packet received for a section. A section 130 packet is first saved as a database
     * by the file cache and then parsed. Any other section is read through getOrFetch.
     */
    public void onDataEvent(LogPacket packet) {
        int sectionID = packet.sectionId;
        byte serviceID = packet.serviceId;
        if (130 == sectionID) {
            onDbDataParsed(sectionID, serviceID, SymbolFileCache.getInstance().saveAndGetDatabase(packet));
        } else {
            onJsonDataParsed(sectionID, serviceID,
                    SymbolFileCache.getInstance().getOrFetch(packet));
        }
    }

    /**
     * Parses the cached section even when it is missing, so the failure is logged. It returns
     * false when the file cache has no data for the section.
     */
    public boolean loadData(int sectionID, byte serviceID) {
        boolean result = true;
        if (130 == sectionID) {
            SQLiteDatabase db = SymbolFileCache.getInstance().getDatabase(sectionID, serviceID);
            if (db == null)
                result = false;
            onDbDataParsed(sectionID, serviceID, db);
        } else {
            JSONObject json = SymbolFileCache.getInstance().getDataByType(sectionID, serviceID);
            if (null == json)
                result = false;
            onJsonDataParsed(sectionID, serviceID, json);
        }
        return result;
    }

    /**
     * Same as loadData without reporting whether data was found.
     */
    public void fetchData(int sectionID, byte serviceID) {
        if (130 == sectionID) {
            onDbDataParsed(sectionID, serviceID, SymbolFileCache.getInstance().getDatabase(sectionID, serviceID));
        } else {
            JSONObject json = SymbolFileCache.getInstance().getDataByType(sectionID, serviceID);
            onJsonDataParsed(sectionID, serviceID, json);
        }
    }

    public boolean isServiceSupported(byte serviceID) {
        return serviceIds.contains(serviceID);
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * An id counts as an alias when it appears as a value in the alias map.
     */
    public boolean isAliasService(byte serviceId) {
        return serviceAliases.containsValue(serviceId);
    }

    /**
     * When the user is logged in and holds the "05" permission for symbol, it adds str as an
     * exchange in the service's symbol set, building the set first if needed. It returns that
     * permission result.
     */
    public boolean addSymbolToSet(byte serviceId, String symbol, String str) {
        boolean status = false;
        if (true == isLoggedIn())
            status = getLoginInfo().checkPermission(serviceId, "05", symbol);
        if (true == status)
            getSymbolSet(serviceId).addExchanges(new ArrayList<String>(java.util.Collections.singletonList(str)));
        return status;
    }

    /**
     * A symbol with auth level 0 is filtered. Some symbol-id prefixes are also filtered for
     * services 1, 16 and 122.
     */
    public boolean isSymbolFiltered(byte serviceId, String symbolId) {
        if (getInstance().getSymbolStatus(serviceId, symbolId) == 0)
            return true;
        if (1 == serviceId) {
            if (symbolId.startsWith("WT2") || symbolId.startsWith("WTXS"))
                return true;
        } else if (16 == serviceId) {
            if (symbolId.startsWith("WT2"))
                return true;
        } else if (122 == serviceId) {
            if (symbolId.startsWith("#"))
                return true;
        }
        return false;
    }

    /**
     * Without login info this is always false. A service available in the auth data allows
     * everything. Type "03" needs a nonzero auth level, and "05"/"04" check the built symbol set's
     * exchanges/commodities. Other types go to the auth data.
     */
    public boolean checkPermission(byte serviceId, String authType, String symbolId) {
        LoginInfoAuthData loginInfo = getLoginInfo();
        if (loginInfo == null)
            return false;
        byte resolvedId = resolveServiceId(serviceId);
        if (loginInfo.isAvailable(resolvedId))
            return true;
        if ("03".equals(authType)) {
            return getSymbolStatus(resolvedId, symbolId) != 0;
        } else if ("05".equals(authType)) {
            return getSymbolSet(resolvedId).hasExchange(symbolId);
        } else if ("04".equals(authType)) {
            return getSymbolSet(resolvedId).hasCommodity(symbolId);
        } else {
            return loginInfo.checkPermission(resolvedId, authType, symbolId);
        }
    }

    /**
     * With flag true it returns true if any listed field is visible. With flag false it returns
     * true only if every listed field is visible. For example, fields {10, 20} with only 10
     * visible give true for flag true and false for flag false. An empty list returns !flag.
     */
    public boolean matchFlags(byte serviceId, String symbolId, boolean flag, int... flags) {
        serviceId = resolveServiceId(serviceId);
        boolean result = flag;
        for (int i = 0; i < flags.length; i++) {
            if (result == checkFlag(serviceId, symbolId, flags[i]))
                return flag;
        }

        return !result;
    }

    /**
     * A query is allowed when the symbol's auth level is nonzero or the service is fully
     * available.
     */
    public boolean canQuery(byte serv_id, String symbolId) {
        return checkPermission(serv_id, "03", symbolId);
    }

    /**
     * Premium means the auth data marks the service enabled. It is false without login info.
     */
    public boolean isPremium(byte serviceId) {
        LoginInfoAuthData data = getLoginInfo();
        if (data == null)
            return false;
        return data.isEnabled(serviceId);
    }

    /**
     * Loads the whole cache of the resolved service on a new thread and reports the result through
     * notifyCallback. The callback receives the id the caller passed, not the resolved one.
     */
    public void loadAsync(byte serviceID, SymbolDbListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoginInfoAuthData data = getLoginInfo();
                if (data == null) {
                    notifyCallback(serviceID, listener, false);
                    return;
                }
                byte serviceId = resolveServiceId(serviceID);
                SymbolCache symbolCache = getOrCreateCache(serviceId);
                if (symbolCache == null) {
                    notifyCallback(serviceID, listener, false);
                    return;
                }
                notifyCallback(serviceID, listener, symbolCache.loadAll());
            }
        }).start();
    }

    /**
     * Level 0 gives -1 and EOD level gives 2. Otherwise a quote value of 2 in field 143 wins,
     * basic level gives 0, and full level gives the quote value unless it is missing (-1) or 1, in
     * which case it gives 1. Any other level gives 1. For example, full level with 143 = 3 returns
     * 3.
     */
    public double getPriceScale(byte serv_id, String symbolId, SymbolQuote quote) {
        byte aby = getSymbolStatus(serv_id, symbolId);
        if (0 == aby) {
            return -1;
        } else if (true == ItemRights.isEodLevel(aby)) {
            return 2;
        } else {
            double price = -1;
            boolean isR = false;
            if (quote != null && quote.hasField(143)) {
                price = quote.getValue(143);
                if (2.0 == price)
                    return price;
            }
            if (ItemRights.isBasicLevel(aby)) {
                return 0;
            } else if (ItemRights.isFullLevel(aby)) {
                isR = true;
            }
            if (isR) {
                if (-1.0f != price && 1.0f != price)
                    return price;
                else
                    return 1;
            }

        }
        return 1;
    }

    /**
     * Builds a list packet for a node of the tree from section 98. The fixed root id lists the
     * top-level nodes as service-105 entries, and is returned empty when the tree has no such
     * array. For any other id, null means the node is unknown.
     */
    public SymbolListPacket buildNodeTree(String nodeId) {
        SymbolListPacket list;
        if (nodeId.equals("F307_400IndustryCate")) {
            JSONArray rootNodes = (JSONArray) nodeTree.get("TopLevelNodeArray");
            list = new SymbolListPacket(17);
            list.market = nodeId;
            list.mode = 0;
            list.status = 105;
            if (rootNodes == null)
                return list;
            for (int i = 0; i < rootNodes.length(); i++) {
                String child_id = rootNodes.optString(i);
                String value = getNodeName(105, child_id);
                SymbolObj symbolObj = new SymbolObj();
                symbolObj.setServiceId((byte) 105);
                symbolObj.setSymbolId(child_id);
                symbolObj.setSymbolName(value);
                list.symbols.add(symbolObj);
            }
        } else {
            JSONObject currentNode = (JSONObject) nodeTree.get(nodeId);
            if (currentNode == null) return null;
            JSONArray subNodes = currentNode.optJSONArray("SubNodeArray");
            JSONArray symbols = currentNode.optJSONArray("SubSymbolArray");
            // Sub-nodes take priority over symbols. A node with neither array, or with both arrays
            // empty, gives null.
            if (subNodes != null && subNodes.length() > 0) {
                list = new SymbolListPacket(17);
                list.market = nodeId;
                list.mode = 0;
                list.status = 105;
                for (int i = 0; i < subNodes.length(); i++) {
                    String child_id = subNodes.optString(i);
                    String value = getNodeName(105, child_id);
                    SymbolObj symbolObj = new SymbolObj();
                    symbolObj.setServiceId((byte) 105);
                    symbolObj.setSymbolId(child_id);
                    symbolObj.setSymbolName(value);
                    list.symbols.add(symbolObj);
                }
            } else if (symbols != null && symbols.length() > 0) {
                list = new SymbolListPacket(17);
                list.market = nodeId;
                // Mode 1 marks a list of symbols. Each symbol's service comes from "ServID", and
                // its name is its id.
                list.mode = 1;
                list.status = 105;
                for (int i = 0; i < symbols.length(); i++) {
                    JSONObject symbolObj = symbols.optJSONObject(i);
                    String symbolId = symbolObj.optString("SymbolID");
                    int serviceID = symbolObj.optInt("ServID");
                    SymbolObj symbol = new SymbolObj();
                    symbol.setServiceId((byte) serviceID);
                    symbol.setSymbolId(symbolId);
                    symbol.setSymbolName(symbolId);
                    list.symbols.add(symbol);
                }
            } else {
                list = null;
            }
        }
        return list;
    }

    /**
     * Lists the cached symbols of the resolved service that the user may see, named by field 47 or
     * by their key. A service available in the auth data shows every symbol. Otherwise each
     * symbol's auth level decides, and services 8 and 14 also admit level-0 symbols covered by a
     * "04" permission. The result is empty without login info or without a cache.
     */
    public ArrayList<SymbolObj> getSymbolList(byte serviceID) {
        ArrayList<SymbolObj> result = new ArrayList<SymbolObj>();
        LoginInfoAuthData authData = getLoginInfo();
        if (authData == null) {
            return result;
        }
        byte serviceId = resolveServiceId(serviceID);
        SymbolCache symbolCache = getOrCreateCache(serviceId);
        if (true != caches.containsKey(serviceId) || caches.get(serviceId) == null) {
            DebugLog.error("RDLog", String.format("取得%2d股名表時異常, 無資料", serviceID));
            return result;
        }
        // Availability is checked, and the SymbolObj entries are tagged, with the id the caller
        // passed, not the resolved one.
        boolean isExist = authData.isAvailable(serviceID);
        HashMap<String, ItemGroup> allData = symbolCache.getCache();
        byte status;
        for (String key : allData.keySet()) {
            ItemGroup itemGroup = allData.get(key);
            if (isExist == false) {
                String status_118 = getFieldValue(serviceId, key, 118, itemGroup);
                String textField_50 = getFieldValue(serviceId, key, 50, itemGroup);
                status = checkAuthStatus(serviceId, key, status_118, textField_50);

                if (status == 0 && (serviceID == 8 || serviceID == 14))
                    if (authData.checkPermission(serviceID, "04", key))
                        status = 1;

            } else {
                status = 1;
            }

            if (status != 0) {
                String symbolName = getFieldValue(serviceId, key, 47, itemGroup);
                if (symbolName == null)
                    symbolName = key;
                result.add(new SymbolObj(key, symbolName, serviceID));
            }
        }

        return result;
    }

}
