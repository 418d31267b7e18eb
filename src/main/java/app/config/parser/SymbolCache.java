/*
 * Lazily turns database rows of one symbol type into ItemGroup sections and keeps them by key.
 * isLoaded looks the key up in SymbolDatabaseManager, then loadIfNeeded reuses a cached group,
 * records a miss, or decodes the row through ConfigParser.buildSection. getItem goes through
 * isLoaded, so reading an item may load it first, while loadAll fills the cache from every row in
 * one pass.
 */
package app.config.parser;

import android.text.TextUtils;

import app.symbols.SymbolDatabaseManager;
import app.symbols.SymbolEntry;

import request.ItemGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class SymbolCache
{

    public SymbolCache(byte type) {
        this.type = type;
        cache = new HashMap<>();
        failed = new HashSet<>();
    }

    private byte type;

    private final HashMap<String, ItemGroup> cache;
    private final HashSet<String> failed;

    /**
     * Order matters: a key in failed is never retried, and a key with a null row is added to
     * failed. A row whose values are null is not added, so it is tried again on the next call.
     */
    private boolean loadIfNeeded(String key, SymbolEntry entry) {
        // Already failed? No need to retry
        if (failed.contains(key)) return false;

        // Already loaded?
        if (true == cache.containsKey(key)) {
            return true;
        }

        // Db doesnt contain the requested => remember failure
        if (entry == null) {
            failed.add(key);
            return false;
        }
        return decodeAndCache(key, entry.values);
    }

    private boolean decodeAndCache(String key, HashMap<String, String> keyValues) {
        if (keyValues == null)
            return false;

        ItemGroup group = ConfigParser.buildSection(type, key, keyValues);

        synchronized (this) {
            cache.put(key, group);
        }
        return true;
    }

    public HashMap<String, ItemGroup> getCache() {return cache;}

    public ItemGroup getItem(String key)
    {
        if (!isLoaded(key))
        {
            return null;
        }

        return cache.get(key);
    }

    public boolean loadAll() {
        // Fetch all rows once
        ArrayList<SymbolEntry> rows = SymbolDatabaseManager.getInstance().loadAll(type);
        if (rows == null) return false;

        boolean result = true;
        for (SymbolEntry row : rows) {
            // &= keeps decoding after a failure, and the result is false if any row has null
            // values.
            result &= decodeAndCache(row.key, row.values);
        }
        return result;
    }

    public boolean isLoaded(String n_key)
    {
        if (n_key == null || TextUtils.isEmpty(n_key))
        {
            return false;
        }

        // The database lookup runs on every call, even for keys already cached or already marked
        // failed.
        SymbolEntry entry = SymbolDatabaseManager.getInstance().findEntry(type, n_key);
        return loadIfNeeded(n_key, entry);
    }
}
