/*
 * Caches lists of indexed slots per integer key and tracks a load status per key (kDoLoad,
 * kLoading, kLoaded). requestData marks a key as loading and enqueues a SequencePacket carrying
 * type, code and the key. onHistoryReply stores the reply's slots as IndexedItem pairs and marks
 * the key loaded. getItems hands back a copy only for loaded keys, and clear resets the statuses
 * so keys can be requested again. Methods that touch the maps lock on the instance.
 */
package com.midero.aBkManager.symbol;

import java.util.ArrayList;
import java.util.HashMap;

import app.log.DebugLog;
import app.model.Slot;
import request.CountPacket;
import request.RequestDispatcher;
import request.SequencePacket;

public class DetailDataCache {
    private static final int kDoLoad = 0;
    private static final int kLoading = 1;
    private static final int kLoaded = 2;

    private byte type = 0;
    private String code = null;
    private HashMap<Integer, Integer> loadStatus = null;
    private HashMap<Integer, ArrayList<IndexedItem>> itemsByKey = null;

    public DetailDataCache(byte type, String code) {
        loadStatus = new HashMap<Integer, Integer>();
        itemsByKey = new HashMap<Integer, ArrayList<IndexedItem>>();
        this.type = type;
        this.code = code;
    }

    /**
     * Pairs consecutive slots: the even slot's value, cast to int, becomes the index and the odd
     * slot becomes the item. For example [a(value 5), b, c(value 7), d] gives (5, b) and (7, d). A
     * null input gives null, and an empty input gives an empty list.
     */
    private ArrayList<IndexedItem> toIndexedList(ArrayList<Slot> items) {
        if (items == null) return null;

        ArrayList<IndexedItem> list = new ArrayList<IndexedItem>();
        for (int i = 0, n = items.size(); i < n; i += 2) {
            IndexedItem idx = new IndexedItem((int) items.get(i).value, items.get(i + 1));
            list.add(idx);
        }

        return list;
    }

    /**
     * Returns null unless the key is loaded.
     */
    public ArrayList<IndexedItem> getItems(int key) {
        synchronized (this) {

            if (!isLoaded(key)) return null;

            ArrayList<IndexedItem> temp = itemsByKey.get(key);
            try {
                // ArrayList.clone is shallow, so callers get their own list but share the
                // IndexedItem objects with the cache.
                return (ArrayList<IndexedItem>) temp.clone();
            } catch (Exception e) {
                DebugLog.logException("RDLog", e);
            }

            return null;
        }
    }

    /**
     * True only after a reply stored a non-null list for the key and clear has not run since.
     */
    public boolean isLoaded(int key) {
        return (loadStatus.containsKey(key) && (kLoaded == loadStatus.get(key)));
    }

    /**
     * The reply's count field is the cache key. A null source list leaves the status unchanged, so
     * the key stays loading. The method always returns true.
     */
    public boolean onHistoryReply(CountPacket packet) {
        synchronized (this) {
            Integer key = packet.count;
            ArrayList<IndexedItem> list = toIndexedList(packet.sources);
            if (null != list) {
                itemsByKey.put(key, list);
                loadStatus.put(key, kLoaded);
            }
            return true;
        }
    }

    public void requestData(int key) {
        Integer KeyT = key;
        SequencePacket packet;
        synchronized (this) {
            // A loading or loaded status blocks a resend until clear runs; kDoLoad after a failed
            // enqueue allows a retry.
            if (!loadStatus.containsKey(KeyT) || kDoLoad == loadStatus.get(KeyT)) {
                packet = new SequencePacket(69);
                loadStatus.put(KeyT, kLoading);
                packet.status = type;
                packet.message = code;
                packet.sequence = key;

                // A failed enqueue puts the status back to kDoLoad so the next requestData can try
                // again.
                if (!RequestDispatcher.getInstance().enqueue(packet)) {
                    loadStatus.put(KeyT, kDoLoad);
                }
            }
        }
    }

    /**
     * Only statuses are dropped. Stored lists stay in itemsByKey but are unreachable through
     * getItems until a new reply overwrites them.
     */
    public void clear() {
        synchronized (this) {
            loadStatus.clear();
        }
    }
}
