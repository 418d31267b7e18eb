/*
 * Keeps quote tables, snapshot tables and per-id tick tables, each filed under a key made of the
 * market code as a signed int, an underscore and the symbol code, plus a set of subscriber ids for
 * each market, symbol and underlying string. getInstance returns null until init has run, and
 * release drops the whole cache at once. Reads and writes of the three table maps happen inside
 * synchronized (this) blocks. The update methods copy new data into an OffsetTable that is already
 * stored rather than replace it, so a table handed out earlier keeps showing current values.
 * toggleSubscription chooses between adding and removing a subscriber by whether updateTick has
 * stored a table for that id.
 */
package app.market;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import app.model.OffsetTable;

public class DraroVik {
  /**
   * Filled by updateQuote and getOrCreateQuote and read by isQuoteReady; keys look like "-127_ABC"
   * because the byte market code is widened to a signed int, so (byte) 0x81 becomes -127.
   */
  private Hashtable<String, OffsetTable> quotes = new Hashtable<>();
  /**
   * Written only by updateSnapshot and read by getSnapshot; nothing here creates an empty
   * snapshot.
   */
  private Hashtable<String, OffsetTable> snapshots = new Hashtable<>();
  /**
   * Two levels: the outer key is market_symbol and the inner key is the caller's id, so one symbol
   * can hold a separate table for each id.
   */
  private Hashtable<String, Hashtable<Integer, OffsetTable>> ticksByPrice = new Hashtable<>();
  /**
   * Unlike the table maps, its key also includes the underlying string, as
   * market_symbol_underlying, and it is changed outside the synchronized blocks, relying on
   * Hashtable's own per-call locking.
   */
  private Hashtable<String, Set<Integer>> subscriptions = new Hashtable<>();
  private static DraroVik instance = null;

  /**
   * Creates the cache only on the first call; later calls keep the existing instance and its data.
   */
  public static void init() {
    if (instance == null)
      instance = new DraroVik();
  }

  /**
   * After this, getInstance returns null until init runs again, and that next init starts with
   * empty maps.
   */
  public static void release() {
    if (instance != null)
      instance = null;
  }

  /**
   * Creates the id set for a new key on demand; a HashSet ignores an id that is already present,
   * so repeated adds leave one entry.
   */
  private void addSubscription(int id, byte marketCode, String symbolCode, String underlyingFuture) {
    String combined = (int) marketCode + "_" + symbolCode + "_" + underlyingFuture;
    Set<Integer> set = subscriptions.get(combined);
    if (set == null) {
      set = new HashSet<>();
    }
    set.add(id);
    // The put matters only when the set was just created; for an existing key it stores the same
    // set again.
    subscriptions.put(combined, set);
  }

  /**
   * Returns null before init and after release, which is why QuoteManager checks the result before
   * using it.
   */
  public static DraroVik getInstance() {
    return instance;
  }

  private void removeSubscription(int id, byte marketCode, String symbolCode, String underlyingFuture) {
    String combined = (int) marketCode + "_" + symbolCode + "_" + underlyingFuture;
    Set<Integer> ids = subscriptions.get(combined);
    if (ids != null) {
      // Removing an absent id does nothing, and the key keeps its set even when the set becomes
      // empty, so getSubscriptions can show keys with no ids.
      ids.remove(id);
      subscriptions.put(combined, ids);
    }
  }

  public OffsetTable getSnapshot(byte marketCode, String symbolCode, String underlyingFuture) {
    OffsetTable uiSlots = null;
    // Returns null when either string is null or when no snapshot was stored; underlyingFuture is
    // only null-checked and takes no part in the key.
    if ((symbolCode != null) && (underlyingFuture != null)) {
      String compositeKey = (int) marketCode + "_" + symbolCode;
      synchronized (this) {
        if (snapshots.containsKey(compositeKey)) {
          uiSlots = snapshots.get(compositeKey);
        }
      }
    }
    return uiSlots;
  }

  /**
   * Unlike getSnapshot, a missing key gets a new empty OffsetTable, which is stored and returned.
   * Checking and inserting under one lock keeps two threads from storing two tables for the same
   * key. Returns null only when a string argument is null.
   */
  public OffsetTable getOrCreateQuote(byte marketCode, String symbolCode, String underlyingFuture) {
    OffsetTable uiSlots = null;
    if ((symbolCode != null) && (underlyingFuture != null)) {
      String compositeKey = (int) marketCode + "_" + symbolCode;
      synchronized (this) {
        if (quotes.containsKey(compositeKey)) {
          uiSlots = quotes.get(compositeKey);
        } else {
          uiSlots = new OffsetTable();
          quotes.put(compositeKey, uiSlots);
        }
      }
    }
    return uiSlots;
  }

  public Hashtable<String, Set<Integer>> getSubscriptions() {
    return subscriptions;
  }

  //AddOrRemove Subscription
  public OffsetTable toggleSubscription(int id, byte marketCode, String symbolCode, String underlyingFuture) {
    // Looks up the tick table that updateTick stored for this id. If there is none, the id is
    // added as a subscriber and null is returned; if there is one, the id is removed and that
    // table is returned. Two calls before any updateTick therefore add twice, and the set
    // collapses these into one entry.
    OffsetTable uiSlots = null;
    if ((symbolCode != null) && (underlyingFuture != null)) {
      String compositeKey = (int) marketCode + "_" + symbolCode;
      synchronized (this) {
        if (ticksByPrice.containsKey(compositeKey)) {
          Hashtable<Integer, OffsetTable> tick = ticksByPrice.get(compositeKey);
          if (tick != null) {
            if (tick.containsKey(id)) {
              uiSlots = tick.get(id);
            }
          }
        }
      }
      // The add or remove runs after the lock on this object is released; only the lookup happens
      // inside the lock.
      if (uiSlots == null) {
        addSubscription(id, marketCode, symbolCode, underlyingFuture);
      } else {
        removeSubscription(id, marketCode, symbolCode, underlyingFuture);
      }
    }
    return uiSlots;
  }

  /**
   * The first call for a key stores the passed object itself. Later calls copy its fields into the
   * stored table, so references already handed out by getSnapshot stay current. Once a snapshot
   * exists, an update whose count is 0 is ignored, but a first update with count 0 is still stored
   * as it is.
   */
  public void updateSnapshot(byte marketCode, String symbolCode, OffsetTable quoteSlots) {
    String compositeKey = (int) marketCode + "_" + symbolCode;
    synchronized (this) {
      if (snapshots.containsKey(compositeKey)) {
        OffsetTable oldSlots = snapshots.get(compositeKey);
        if (oldSlots != null) {
          int count = quoteSlots.count;
          if (count != 0) {
            oldSlots.count = count;
            // Field references are assigned rather than their contents copied, so afterwards the
            // stored table and quoteSlots share whatever values and keys refer to.
            oldSlots.values = quoteSlots.values;
            oldSlots.keys = quoteSlots.keys;
            oldSlots.flag = quoteSlots.flag;
            oldSlots.startMinute = quoteSlots.startMinute;
            oldSlots.endMinute = quoteSlots.endMinute;
          }
        }
      } else {
        snapshots.put(compositeKey, quoteSlots);
      }
    }
  }

  /**
   * Uses the same merge rule as updateSnapshot and fills a table created empty by getOrCreateQuote
   * in place. quoteSlots must not be null: its count is read when the key exists, and
   * Hashtable.put rejects a null value when it does not.
   */
  public void updateQuote(byte marketCode, String symbolCode, OffsetTable quoteSlots) {
    String compositeKey = (int) marketCode + "_" + symbolCode;
    synchronized (this) {
      if (quotes.containsKey(compositeKey)) {
        OffsetTable oldSlots = quotes.get(compositeKey);
        int count = quoteSlots.count;
        if (count != 0) {
          oldSlots.count = count;
          oldSlots.values = quoteSlots.values;
          oldSlots.keys = quoteSlots.keys;
          oldSlots.flag = quoteSlots.flag;
          oldSlots.startMinute = quoteSlots.startMinute;
          oldSlots.endMinute = quoteSlots.endMinute;
        }
      } else {
        quotes.put(compositeKey, quoteSlots);
      }
    }
  }

  /**
   * When the id already has a table, updates it in place and returns early so nothing is replaced;
   * otherwise inserts quoteSlots itself. Example: the first call for id 7 on a key creates the
   * inner table {7: quoteSlots}, and a second call for id 7 copies fields into that stored object.
   */
  public void updateTick(int id, byte marketCode, String symbolCode, OffsetTable quoteSlots) {
    String compositeKey = (int) marketCode + "_" + symbolCode;
    synchronized (this) {
      Hashtable<Integer, OffsetTable> table = null;
      if (ticksByPrice.containsKey(compositeKey)) {
        table = ticksByPrice.get(compositeKey);
        if (table != null && table.containsKey(id)) {
          OffsetTable oldSlots = table.get(id);
          if (oldSlots != null) {
            int count = quoteSlots.count;
            if (count != 0) {
              oldSlots.count = count;
              oldSlots.values = quoteSlots.values;
              oldSlots.keys = quoteSlots.keys;
              oldSlots.flag = quoteSlots.flag;
              oldSlots.startMinute = quoteSlots.startMinute;
              oldSlots.endMinute = quoteSlots.endMinute;
            }
          }
          return;
        }
      }
      if (table == null) {
        table = new Hashtable<>();
      }
      // Reached when the key is new, or when the id is new under an existing key; in the second
      // case table is the existing inner table, so entries for other ids stay.
      table.put(id, quoteSlots);
      ticksByPrice.put(compositeKey, table);
    }
  }

  /**
   * Returns false for an unknown key and otherwise the negation of the stored table's isEmpty;
   * unlike getOrCreateQuote, it never creates an entry.
   */
  public boolean isQuoteReady(byte marketCode, String symbolCode) {
    boolean result = false;

    String compositeKey = (int) marketCode + "_" + symbolCode;
    synchronized (this) {
      if (quotes.containsKey(compositeKey)) {
        OffsetTable quoteSlots = quotes.get(compositeKey);
        if (quoteSlots != null) {
          result = !quoteSlots.isEmpty();
        }
      }
    }

    return result;
  }

}
