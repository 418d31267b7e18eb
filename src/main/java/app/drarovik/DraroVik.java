/*
 * Caches symbol-list packets per market key and serves them back by id. cacheData first rewrites
 * month-coded names. For keys already tracked in expireTimes, it then refreshes a short-lived
 * entry in updatedCache; otherwise it picks a service byte, merges the packet into that service's
 * map and marks its loadedFlags slot as holding data. getSymbol reads the same maps in a fixed
 * order and falls back to SymbolManager.buildNodeTree; with enrichOnGet set it also strips symbols
 * that fail the permission checks. clearAll, clearService and onFlagsChanged empty maps and reset
 * flags, while subclasses supply the init and load hooks.
 */
package app.drarovik;

import android.text.TextUtils;
import android.text.format.Time;

import app.config.parser.SymbolManager;
import app.log.DebugLog;

import com.midero.aBkManager.dataobj.SymbolObj;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import request.ItemInfo;
import request.Packet;
import request.SymbolListPacket;

public abstract class DraroVik {
    /**
     * Month letters in calendar order: monthCodeIndex returns position plus one, so 'F' gives 1,
     * 'H' gives 3 and 'Z' gives 12.
     */
    private static final char[] MONTH_CODES = {
            'F', 'G', 'H', 'J', 'K', 'M', 'N', 'Q', 'U', 'V', 'X', 'Z'
    };

    /**
     * Keyed by market; getSymbol checks it before every per-service map and without any flag
     * guard, and updateSymbols derives a category only for markets absent from it.
     */
    protected HashMap<String, SymbolListPacket> cache = new HashMap<>();
    /**
     * Latest packet for markets tracked in expireTimes; getSymbol drops an entry once its expiry
     * time has passed.
     */
    protected HashMap<String, SymbolListPacket> updatedCache = new HashMap<>();
    /**
     * Expiry in epoch milliseconds per market; a key present here routes both cacheData and
     * getSymbol to updatedCache instead of the service maps.
     */
    protected HashMap<String, Long> expireTimes = new HashMap<>();

    /**
     * One slot per service map in the order 16, 1, 109, 122, 106, other; true means the map was
     * cleared and getSymbol skips it, false means putByService merged data into it. putByService,
     * clearService and getSymbol must keep this index order in step.
     */
    boolean[] loadedFlags = new boolean[6];

    /**
     * Packets for service 16 (0x10), which is also the default when cacheData cannot derive a
     * service.
     */
    protected HashMap<String, SymbolListPacket> cache16 = new HashMap<>();

    /**
     * Maps for services 1, 109, 122 and 106; any other service byte goes to cacheOther.
     */
    protected HashMap<String, SymbolListPacket> cache1 = new HashMap<>();
    protected HashMap<String, SymbolListPacket> cache109 = new HashMap<>();
    protected HashMap<String, SymbolListPacket> cache122 = new HashMap<>();
    protected HashMap<String, SymbolListPacket> cache106 = new HashMap<>();
    protected HashMap<String, SymbolListPacket> cacheOther = new HashMap<>();

    /**
     * When true, getSymbol runs updateSymbols on each packet it returns, which removes symbols
     * from that same cached packet.
     */
    protected boolean enrichOnGet = false;

    public DraroVik() {
        // Changes the JVM-wide default locale on every construction, affecting formatting across
        // the whole process.
        Locale.setDefault(Locale.TAIWAN);
        clearAll();

        // These hooks run from the base constructor after clearAll, so subclass overrides execute
        // before the subclass's own field initializers.
        initPrimary();
        initSecondary();
    }

    /**
     * Linear scan of MONTH_CODES; -1 for a letter not in the table makes normalizeMonthNames leave
     * the name unchanged.
     */
    private int monthCodeIndex(char code) {
        for (int i = 0; i < MONTH_CODES.length; i++) {
            if (code == MONTH_CODES[i]) {
                return i + 1;
            }
        }
        return -1;
    }

    /**
     * Precondition: the map already holds cachedList.market, as mergeInto ensures. Returns true
     * when any stored symbol id equals the first or last id of the incoming list; for example
     * stored [A, B, C] and incoming [C, D] overlap through C, while incoming [D, E] does not.
     */
    private boolean hasOverlap(HashMap<String, SymbolListPacket> cache, SymbolListPacket cachedList) {
        if (cachedList.symbols.size() != 0
                && cache.get(cachedList.market).symbols.size() != 0) {
            // 只比對第一個和最後一個商品
            for (SymbolObj symbol : cache.get(cachedList.market).symbols) {
                int index = cachedList.symbols.size() - 1;
                if (cachedList.symbols.get(index).getSymbolId().equals(symbol.getSymbolId())
                        || cachedList.symbols.get(0).getSymbolId().equals(symbol.getSymbolId())) {
                    return true;
                }
            }
            return false;
        } else {
            // 如果其中一方沒有商品 直接視為有重疊
            return true;
        }
    }
    /**
     * The first packet for a market is stored as-is, so later merges append to that same object's
     * symbols and groups. An overlapping packet, or one where either side is empty, is dropped
     * whole rather than merged.
     */
    private void mergeInto(HashMap<String, SymbolListPacket> cache, SymbolListPacket cachedList) {
        if (cache.containsKey(cachedList.market)) {
            // 有重疊目前定義是第一個或最後一個商品代碼相同
            if (!hasOverlap(cache, cachedList)) {
                cache.get(cachedList.market).symbols.addAll(cachedList.symbols);
                cache.get(cachedList.market).groups.putAll(cachedList.groups);
            }
        } else {
            cache.put(cachedList.market, cachedList);
        }
    }

    public abstract void loadGroup(String key, LinkedHashMap<String, String> symbols);

    public abstract void loadCategory(String fileName, LinkedHashMap<String, String> data);

    protected abstract void initPrimary();
    protected abstract void initSecondary();

    /**
     * Decides whether one symbol may stay in a list. Ids without '_', with a prefix that fails
     * parseServiceCode, or with at most two parts fall back to SymbolManager.isPremium; otherwise
     * the second part's first letter picks the permission check, and unmatched shapes are logged
     * and return true.
     */
    private boolean checkSymbolId(byte service, String id, String lastTAIFEXCatecory) {
        boolean result = true;
        if (true == TextUtils.isEmpty(id)) return false;
        String[] tokens = splitId(id);
        if (null == tokens) {
            result = SymbolManager.getInstance().isPremium(service);
        } else {
            if (-1 == parseServiceCode(tokens[0])) {
                result = SymbolManager.getInstance().isPremium(service);
            } else {
                if (2 >= tokens.length) {
                    result = SymbolManager.getInstance().isPremium(service);
                } else {
                    String code = tokens[1].toUpperCase();
                    String id03 = tokens[2];
                    String id04 = tokens[tokens.length - 1];
                    // Example: '10_E_TX' has three parts, so checkPermission(service, "05", "TX")
                    // decides; '10_E_TX_A1' has four and uses "04" with the last part. Five or
                    // more parts are logged and kept.
                    if (code.startsWith("E")) {
                        if (3 == tokens.length) {
                            result = SymbolManager.getInstance().checkPermission(service, "05", id04);
                        } else if (4 == tokens.length) {
                            result = SymbolManager.getInstance().checkPermission(service, "04", id04);
                        } else {
                            DebugLog.error("RDLog", "the ID is " + id);
                        }
                    } else if (code.startsWith("C")) {
                        // With a category from updateSymbols, a symbol that addSymbolToSet accepts
                        // passes outright; otherwise the third part is checked with "04".
                        if (!TextUtils.isEmpty(lastTAIFEXCatecory)) {
                            if (true == SymbolManager.getInstance().addSymbolToSet(service, lastTAIFEXCatecory, id03)) {
                                result = true;
                            } else {
                                result = SymbolManager.getInstance().checkPermission(service, "04", id03);
                            }
                        } else {
                            result = SymbolManager.getInstance().checkPermission(service, "04", id03);
                        }
                    } else if (code.startsWith("S")) {
                        // Only ids with four or more parts are checked, using the last part;
                        // shorter 'S' ids are logged and kept.
                        if (3 < tokens.length) {
                            String term = id04;
                            result = SymbolManager.getInstance().checkPermission(service, "04", term);
                        } else {
                            DebugLog.error("RDLog", "the ID is " + id);
                        }
                    } else {
                        DebugLog.error("RDLog", "the ID is " + id);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Parses the prefix as hexadecimal and narrows it to a byte: '10' gives 16, '6D' gives 109,
     * '7A' gives 122. Prefixes starting with 'R' and unparsable text return -1, the latter after
     * logging; values above 0x7F wrap to negative bytes under the cast.
     */
    private byte parseServiceCode(String serviceCode) {
        byte id = -1;
        if (true == serviceCode.startsWith("R") || true == serviceCode.startsWith("RK")) {
            // R 開頭的代碼不解析為服務碼
        } else {
            try {
                id = (byte) Integer.valueOf(serviceCode, 16).intValue();
            } catch (NumberFormatException e) {
                DebugLog.logException("RDLog", e);
            }
        }
        return id;
    }

    /**
     * Precondition: packet is a SymbolListPacket whose market has at least two characters, or the
     * cast or the substring in normalizeMonthNames throws.
     */
    public void cacheData(Packet packet) {
        SymbolListPacket pk = (SymbolListPacket) packet;
        normalizeMonthNames(pk);
        // A tracked market gets a fresh 10-second expiry (10 * 1000 ms) and replaces its
        // updatedCache entry; the service maps are not touched.
        if (this.expireTimes.containsKey(pk.market)) {
            // update expire time
            this.expireTimes.put(pk.market, Calendar.getInstance().getTimeInMillis() + 10 * 1000);
            updatedCache.put(pk.market, pk);
        } else {
            byte service = 0x10;
            // Mode 1 packets take the service of their first symbol instead of the market prefix;
            // an empty mode 1 packet keeps 16.
            if (1 == pk.mode) {
                if (pk.toSymbolArray().length > 0) {
                    service = pk.toSymbolArray()[0].getServiceId();
                }
            } else {
                // Example: market '7A_ABC' has '_' at index 2, so '7A' parses to 122 and the
                // packet goes to cache122; a market without '_' gives index -1 and stays on 16.
                int index = pk.market.indexOf('_');
                // A prefix shorter than two characters, or one that is no hex service code (the
                // "R"/"RK" list keys), keeps the default service 0x10.
                byte prefix = index >= 2 ? parseServiceCode(pk.market.substring(0, index)) : -1;
                if (prefix != -1) {
                    service = prefix;
                }
            }
            putByService(service, pk);
        }
    }

    // 將名稱結尾的月份代碼與年份尾數轉成「年」「月」表示
    private void normalizeMonthNames(SymbolListPacket packet) {
        // Only markets prefixed '6D' or '6A' (109 and 106 as hex service codes) are rewritten;
        // each name longer than two characters is read as ending in a month letter followed by one
        // year digit.
        if (packet.market.substring(0, 2).equals("6D") || packet.market.substring(0, 2).equals("6A")) {
            String mYearDigit = "";
            for (int i = 0; i < packet.symbols.size(); i++) {
                String name = packet.symbols.get(i).getSymbolName();
                if (name != null && name.length() > 2) {
                    String yearDigit = name.substring(name.length() - 1);
                    char month = name.charAt(name.length() - 2);
                    // The decade is the current year divided by ten, moved one ahead when the year
                    // ends in 9 and the digit is 0. Example: 'TXH5' becomes 'TX', the decade
                    // digits, then '5年3月', since 'H' is the third letter.
                    Time now = new Time();
                    now.setToNow();
                    try {
                        if (String.valueOf(now.year).endsWith("9") && yearDigit.equals("0")) {
                            mYearDigit = String.valueOf(now.year / 10 + 1);
                        } else {
                            mYearDigit = String.valueOf(now.year / 10);
                        }
                    } catch (Exception e) {
                        DebugLog.logException("RDLog", e);
                    }
                    int index = monthCodeIndex(month);
                    if (index != -1) {
                        packet.symbols.get(i).setSymbolName(name.substring(0, name.length() - 2) + mYearDigit +
                                yearDigit + "年" + index + "月");
                    }
                }
            }
        }
    }

    /**
     * Returns null only for a non-empty id without '_'. An empty id yields a one-element array
     * holding the empty string, and a null id reaches split and throws.
     */
    private String[] splitId(String id) {
        if (!TextUtils.isEmpty(id) && !id.contains("_")) {
            return null;
        }
        return id.split("_");
    }

    public void onFlagsChanged(ItemInfo item) {
        byte service = item.status;
        // Clears the map for item.status when the low two bits of detail.flags equal 1: flags 0x05
        // clears, 0x03 or 0x02 does not.
        if (1 == (item.detail.flags & 0x03)) {
            clearService(service);
        }
    }

    private void clearAll() {
        if (null != cache) cache.clear();
        if (null != updatedCache) updatedCache.clear();
        if (null != expireTimes) expireTimes.clear();

        if (null != cache16) cache16.clear();
        if (null != cache1) cache1.clear();
        if (null != cache109) cache109.clear();
        if (null != cache122) cache122.clear();
        if (null != cacheOther) cacheOther.clear();
        if (null != cache106) cache106.clear();

        // Every flag becomes true, so getSymbol skips all service maps until putByService marks
        // one as filled.
        for (int i = 0; i < loadedFlags.length; i++) {
            loadedFlags[i] = true;
        }
    }

    /**
     * The byte is compared with int constants, so only 16, 1, 109, 122 and 106 reach their own
     * maps; every other value, including negative ones, merges into cacheOther.
     */
    private void putByService(byte service, SymbolListPacket pk) {
        if (16 == service && null != cache16) {
            mergeInto(cache16, pk);
            loadedFlags[0] = false;
        } else if (1 == service && null != cache1) {
            mergeInto(cache1, pk);
            loadedFlags[1] = false;
        } else if (109 == service && null != cache109) {
            mergeInto(cache109, pk);
            loadedFlags[2] = false;
        } else if (122 == service && null != cache122) {
            mergeInto(cache122, pk);
            loadedFlags[3] = false;
        } else if (106 == service && null != cache106) {
            mergeInto(cache106, pk);
            loadedFlags[4] = false;
        } else if (null != cacheOther) {
            mergeInto(cacheOther, pk);
            loadedFlags[5] = false;
        }
    }

    /**
     * Same service-to-slot mapping as putByService; an unmatched service clears cacheOther.
     */
    public void clearService(byte service) {
        if (16 == service && null != cache16) {
            cache16.clear();
            loadedFlags[0] = true;
        } else if (1 == service && null != cache1) {
            cache1.clear();
            loadedFlags[1] = true;
        } else if (109 == service && null != cache109) {
            cache109.clear();
            loadedFlags[2] = true;
        } else if (122 == service && null != cache122) {
            cache122.clear();
            loadedFlags[3] = true;
        } else if (106 == service && null != cache106) {
            cache106.clear();
            loadedFlags[4] = true;
        } else if (null != cacheOther) {
            cacheOther.clear();
            loadedFlags[5] = true;
        }
    }

    /**
     * Lookup order: a tracked key reads only updatedCache; otherwise cache, then each service map
     * whose flag is false, then SymbolManager.buildNodeTree, which may return null.
     */
    public SymbolListPacket getSymbol(String id) {
        SymbolListPacket pk = null;
        if (!this.expireTimes.containsKey(id)) {
            if (this.cache.containsKey(id)) {
                pk = this.cache.get(id);
            } else if (!this.loadedFlags[0] && this.cache16.containsKey(id)) {
                pk = this.cache16.get(id);
            } else if (!this.loadedFlags[1] && this.cache1.containsKey(id)) {
                pk = this.cache1.get(id);
            } else if (!this.loadedFlags[2] && this.cache109.containsKey(id)) {
                pk = this.cache109.get(id);
            } else if (!this.loadedFlags[3] && this.cache122.containsKey(id)) {
                pk = this.cache122.get(id);
            } else if (!this.loadedFlags[4] && this.cache106.containsKey(id)) {
                pk = this.cache106.get(id);
            } else if (!this.loadedFlags[5] && this.cacheOther.containsKey(id)) {
                pk = this.cacheOther.get(id);
            } else {
                pk = SymbolManager.getInstance().buildNodeTree(id);
                if (pk == null) {
                    pk = null;
                }
            }
        } else {
            // 有到期時間的 key 只從更新快取取得，到期後移除
            if (this.updatedCache.containsKey(id)) {
                pk = this.updatedCache.get(id);
                long current = Calendar.getInstance().getTimeInMillis();
                // The expired packet is still returned on this call; because the expireTimes key
                // remains, later calls return null until cacheData stores a new packet.
                if (this.expireTimes.get(id) <= current) {
                    this.updatedCache.remove(id);
                }
            }
        }

        // The returned packet is the cached object itself, so updateSymbols removes symbols from
        // the cache too.
        if (true == this.enrichOnGet && null != pk) {
            updateSymbols(pk);
        }

        return pk;
    }

    /**
     * Picks the map with the same service mapping as putByService and returns quietly when the id
     * is absent; loadedFlags stay unchanged even if the map becomes empty.
     */
    public void removeSymbol(byte serviceId, String id) {
        HashMap<String, SymbolListPacket> cacheRef = null;
        if (16 == serviceId && null != cache16) {
            if (!cache16.containsKey(id)) {
                return;
            }
            cacheRef = cache16;
        } else {
            if (1 == serviceId && null != cache1) {
                if (!cache1.containsKey(id)) {
                    return;
                }
                cacheRef = cache1;
            } else {
                if (109 == serviceId && null != cache109) {
                    if (!cache109.containsKey(id)) {
                        return;
                    }
                    cacheRef = cache109;
                } else {
                    if (122 == serviceId && null != cache122) {
                        if (!cache122.containsKey(id)) {
                            return;
                        }
                        cacheRef = cache122;
                    } else {
                        if (106 == serviceId && null != cache106) {
                            if (!cache106.containsKey(id)) {
                                return;
                            }
                            cacheRef = cache106;
                        } else {
                            if (null != cacheOther && cacheOther.containsKey(id)) {
                                cacheRef = cacheOther;
                            } else {
                                return;
                            }
                        }
                    }
                }
            }
        }

        cacheRef.remove(id);
    }

    // 依序找出第一個存在的分類 key 並移除
    public void removeByPrefix(byte serviceId, String id) {
        // Only service 1 is handled. Keys 01_S1_1, _2, _3, _4, _5, _7, then Main_Contract are each
        // joined to id with '_' and tried in that order, and only the first one present is
        // removed.
        if (1 != serviceId) {
            return;
        } else {
            String key;

            key = String.format("%s_%s", "01_S1_1", id);
            if (cache1.containsKey(key)) {
                removeSymbol(serviceId, key);
                return;
            }

            key = String.format("%s_%s", "01_S1_2", id);
            if (cache1.containsKey(key)) {
                removeSymbol(serviceId, key);
                return;
            }

            key = String.format("%s_%s", "01_S1_3", id);
            if (cache1.containsKey(key)) {
                removeSymbol(serviceId, key);
                return;
            }

            key = String.format("%s_%s", "01_S1_4", id);
            if (cache1.containsKey(key)) {
                removeSymbol(serviceId, key);
                return;
            }

            key = String.format("%s_%s", "01_S1_5", id);
            if (cache1.containsKey(key)) {
                removeSymbol(serviceId, key);
                return;
            }

            key = String.format("%s_%s", "01_S1_7", id);
            if (cache1.containsKey(key)) {
                removeSymbol(serviceId, key);
                return;
            }

            key = String.format("%s_%s", "Main_Contract", id);
            if (cache1.containsKey(key)) {
                removeSymbol(serviceId, key);
            }
        }
    }


    protected void updateSymbols(SymbolListPacket list) {
        // Holds this object's monitor for the whole pass; failures are collected in removes first
        // so the list is not changed while it is being indexed.
        synchronized (this) {
            ArrayList<SymbolObj> removes = new ArrayList<>();
            // Mode 1 lists are filtered per symbol with SymbolManager.canQuery; other lists go
            // through checkSymbolId.
            if (1 == list.mode) {
                for (int i = 0; i < list.symbols.size(); i++) {
                    SymbolObj symbol = list.symbols.get(i);
                    if (!SymbolManager.getInstance().canQuery(symbol.getServiceId(), symbol.getSymbolId())) {
                        removes.add(symbol);
                    }
                }
            } else {
                String lastTAIFEXCategory = "";
                // A category is derived only for markets absent from cache whose parts are a hex
                // prefix, an 'E' code and a third part. Example: market '10_E_AB' parses '10' to
                // 16 and starts with 'E', so 'AB' is passed for every symbol's check.
                if (!cache.containsKey(list.market)) {
                    String[] tokens = splitId(list.market);

                    if (null != tokens && 1 <= tokens.length) {
                        if (-1 != parseServiceCode(tokens[0])) {
                            if (3 <= tokens.length) {
                                String type = tokens[1].toUpperCase();
                                if (type.startsWith("E")) {
                                    lastTAIFEXCategory = tokens[2];
                                }
                            }
                        }
                    }
                }

                for (int i = 0; i < list.symbols.size(); i++) {
                    SymbolObj symbol = list.symbols.get(i);
                    // Null entries are skipped and never removed.
                    if (null == symbol) continue;

                    if (!checkSymbolId(symbol.getServiceId(), symbol.getSymbolId(), lastTAIFEXCategory)) {
                        removes.add(symbol);
                    }
                }
            }

            if (0 != removes.size()) {
                for (SymbolObj remove : removes) {
                    list.removeSymbol(remove);
                }
            }
        }
    }
}
