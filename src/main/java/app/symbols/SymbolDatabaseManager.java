/*
 * Reads rows from read-only SQLite files in the app's database directory, one file per byte-sized
 * database type, and returns them as SymbolEntry objects. initialize must supply a Context before
 * openDatabase or getDatabasePath can return anything other than null. A lookup opens, or reuses,
 * the cached handle for the type, builds a SELECT from that type's column list and table name,
 * then readEntries copies each row into a SymbolEntry and closes the cursor. Open handles stay in
 * the databases map until closeAll closes and clears them, and column lists are cached statically
 * across instances.
 */
package app.symbols;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SymbolDatabaseManager {
	/**
	 * Stays null until initialize runs; every path that needs a file path returns null while it is
	 * unset.
	 */
	private static Context appContext;
	private static SymbolDatabaseManager instance;
	/**
	 * One open handle per database type, filled by openDatabase and emptied by closeAll.
	 */
	private final HashMap<Byte, SQLiteDatabase> databases = new HashMap<>();
	/**
	 * Static, so the cached column lists outlive any single manager instance.
	 */
	private static final HashMap<Byte, ArrayList<String>> columnCache  = new HashMap<>();

	public static SymbolDatabaseManager getInstance() {
		if(instance == null) { instance = new SymbolDatabaseManager(); }
		return instance;
	}

	/**
	 * Creates the singleton if needed and replaces the stored Context on every call, so a later
	 * call changes the paths used by databases opened after it.
	 */
	public static void initialize(Context context) {
		if(instance == null) { instance = new SymbolDatabaseManager(); }
		appContext = context;
	}

	// Column names read from the table of each database type; unknown types get an empty list.
	private ArrayList<String> getColumns(byte databaseType) {
		ArrayList<String> cached = columnCache.get(databaseType);
		if(cached != null) return cached;

		ArrayList<String> list = new ArrayList<>();
		switch(databaseType) {
			case 1:
			case 8:
			case 106:
			case 109:
				list.add("177");
				list.add("235");
				list.add("290");
				list.add("632");
				list.add("1000");
				list.add("1002");
				list.add("1003");
				list.add("1005");
				list.add("1007");
				list.add("1008");
				list.add("1021");
				list.add("1040");
				list.add("1057");
				list.add("20001");
				list.add("20061");
				break;

			case 16:
				list.add("177");
				list.add("275");
				list.add("290");
				list.add("309");
				list.add("632");
				list.add("1019");
				list.add("1020");
				list.add("1021");
				list.add("1057");
				list.add("20001");
				list.add("20066");
				break;

			case 6:
				list.add("177");
				list.add("235");
				list.add("290");
				list.add("632");
				list.add("1000");
				list.add("1002");
				list.add("1003");
				list.add("1005");
				list.add("1007");
				list.add("1008");
				list.add("1021");
				list.add("1040");
				list.add("1057");
				list.add("20001");
				break;

			case 14:
				list.add("177");
				list.add("235");
				list.add("290");
				list.add("632");
				list.add("1000");
				list.add("1002");
				list.add("1003");
				list.add("1005");
				list.add("1007");
				list.add("1008");
				list.add("1021");
				list.add("1040");
				list.add("1057");
				list.add("20012");
				list.add("20013");
				list.add("20061");
				break;

			case 122:
				list.add("177");
				list.add("275");
				list.add("290");
				list.add("632");
				list.add("1019");
				list.add("1020");
				list.add("1021");
				list.add("1057");
				list.add("20001");
				break;

			case 21:
			case 26:
			case 27:
			case 107:
				list.add("275");
				list.add("290");
				list.add("632");
				list.add("1019");
				list.add("1020");
				list.add("1021");
				list.add("1040");
				list.add("1057");
				list.add("20001");
				break;

			case 65:
				list.add("1019");
				list.add("1020");
				list.add("1021");
				list.add("1057");
				list.add("20001");
				break;

			case 22:
				list.add("177");
				list.add("275");
				list.add("290");
				list.add("340");
				list.add("428");
				list.add("632");
				list.add("1019");
				list.add("1020");
				list.add("1021");
				list.add("1040");
				list.add("1057");
				list.add("20001");
				break;

			case 9:
			case 100:
				list.add("235");
				list.add("290");
				list.add("632");
				list.add("1000");
				list.add("1002");
				list.add("1003");
				list.add("1005");
				list.add("1007");
				list.add("1008");
				list.add("1021");
				list.add("1040");
				list.add("1057");
				list.add("20001");
				break;

			case 101:
				list.add("235");
				list.add("1000");
				list.add("1002");
				list.add("1003");
				list.add("1005");
				list.add("1007");
				list.add("1008");
				list.add("1021");
				list.add("1040");
				list.add("1057");
				list.add("20001");
				break;
		}

		// Only non-empty lists are cached, so a type with no case here rebuilds an empty list on
		// every call.
		if(!list.isEmpty()) columnCache.put(databaseType, list);
		return list;
	}

	/**
	 * Returns null for any type without a case; queryByIds then gives up before running SQL.
	 */
	private String getTableName(byte databaseType) {
		switch(databaseType) {
			case 1: return "F1_01_S2_U8";
			case 6: return "F1_06_S2_U8";
			case 14: return "F1_0E_S2_U8";
			case 16: return "F1_10_S2_U8";
			case 65: return "F1_41_S2_U8";
			case 109: return "F1_6D_S2_U8";
			case 122: return "F1_7A_S2_U8";
			case 8: return "F1_08_S2_U8";
			case 9: return "F1_09_S2_U8";
			case 21: return "F1_15_S2_U8";
			case 22: return "F1_16_S2_U8";
			case 26: return "F1_1A_S2_U8";
			case 27: return "F1_1B_S2_U8";
			case 100: return "F1_64_S2_U8";
			case 101: return "F1_65_S2_U8";
			case 106: return "F1_6A_S2_U8";
			case 107: return "F1_6B_S2_U8";
			default: return null;
		}
	}

	/**
	 * Double quotes mark SQL identifiers, so column names such as 177 are read as names rather
	 * than numbers.
	 */
	private void appendDoubleQuoted(StringBuilder builder, String segment, boolean includeComma) {
		if(builder == null) return;
		if(segment == null) return;
		builder.append('"');
		builder.append(segment);
		builder.append('"');
		if(includeComma) builder.append(',');
	}

	private void appendDoubleQuotedList(StringBuilder builder, ArrayList<String> segments) {
		if(builder == null) return;
		if(segments == null) return;
		for(int i = 0; i < segments.size(); i++) {
			String next = segments.get(i);
			if(next == null) continue;
			if(TextUtils.isEmpty(next)) continue;
			// The comma is decided by position in the list, not by what was written: every element
			// except the one at the last index is followed by a comma.
			boolean addComma = (i != (segments.size() - 1));
			appendDoubleQuoted(builder, next, addComma);
		}
	}

	private void appendSingleQuoted(StringBuilder builder, String segment, boolean includeComma) {
		if(builder == null) return;
		if(segment == null) return;
		builder.append('\'');
		// escape quotes so the value stays a single SQL string literal
		builder.append(segment.replace("'", "''"));
		builder.append('\'');
		if(includeComma) builder.append(',');
	}

	private void appendSingleQuotedList(StringBuilder builder, ArrayList<String> segments) {
		if(builder == null) return;
		if(segments == null) return;
		for(int i = 0; i < segments.size(); i++) {
			String next = segments.get(i);
			if(next == null) continue;
			if(TextUtils.isEmpty(next)) continue;
			boolean addComma = (i != (segments.size() - 1));
			appendSingleQuoted(builder, next, addComma);
		}
	}

	/**
	 * The returned cursor stays open; the caller owns it, and readEntries is what closes it.
	 */
	@SuppressLint("Recycle")
	private Cursor queryByIds(SQLiteDatabase db, byte databaseType, ArrayList<String> queryIDs) {
		if(db == null) return null;
		StringBuilder query = new StringBuilder();
		query.append("SELECT ");
		ArrayList<String> columns = getColumns(databaseType);
		String table = getTableName(databaseType);
		if(columns == null) return null;
		if(table == null) return null;
		// ID is always selected first because readEntries uses it to build each entry's key.
		appendDoubleQuoted(query, "ID", true);
		appendDoubleQuotedList(query, columns);
		query.append(" FROM ");
		query.append(table);
		// The list must be non-null; an empty list drops the WHERE clause, so every row of the
		// table is returned.
		if(!queryIDs.isEmpty()) {
			query.append(" WHERE ID IN (");
			// For IDs a and b this gives ... WHERE ID IN ('a','b'), with any single quote inside
			// an ID doubled.
			appendSingleQuotedList(query, queryIDs);
			query.append(')');
		}
		try {
			// Errors such as a missing table or column are caught, reported to Crashlytics and
			// turned into a null cursor.
			return db.rawQuery(query.toString(), null);
		} catch(Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			return null;
		}
	}

	private Cursor queryAll(SQLiteDatabase db, byte databaseType) {
		return queryByIds(db, databaseType, new ArrayList<>());
	}

	private Cursor queryById(SQLiteDatabase database, byte databaseType, String queryID) {
		ArrayList<String> list = new ArrayList<>();
		// A null ID returns null instead of producing a query with an empty IN list.
		if(queryID == null) return null;
		list.add(queryID);
		return queryByIds(database, databaseType, list);
	}

	private ArrayList<SymbolEntry> readEntries(byte databaseType, Cursor cursor) {
		ArrayList<String> columns = getColumns(databaseType);
		// Once a non-null cursor is passed in, every path below closes it.
		if(cursor == null) return null;
		if(columns == null || columns.isEmpty()) {
			cursor.close();
			return null;
		}
		ArrayList<SymbolEntry> entries = new ArrayList<>();
		try {
			while(cursor.moveToNext()) {
				int id_col = cursor.getColumnIndex("ID");
				// Rows without an ID column, or with a null ID, are skipped rather than producing
				// entries with no key.
				if(-1 == id_col) continue;
				String id = cursor.getString(id_col);
				if(id == null) continue;

				SymbolEntry entry = new SymbolEntry(id);
				for(String column : columns) {
					if(column == null) continue;
					try {
						// A column absent from the result throws IllegalArgumentException; it is
						// ignored, so that entry just lacks that value.
						entry.putValue(column, cursor.getString(cursor.getColumnIndexOrThrow(column)));
					} catch(IllegalArgumentException ignored) { }
				}
				entries.add(entry);
			}
		} catch(Exception e) {
			// A failure partway through is reported, and the rows read before it are still
			// returned.
			FirebaseCrashlytics.getInstance().recordException(e);
		} finally {
			cursor.close();
		}

		return entries;
	}

	public void closeAll() {
		if(databases == null) return;
		for(Map.Entry<Byte, SQLiteDatabase> entry : databases.entrySet()) {
			SQLiteDatabase database = entry.getValue();
			if(database == null) continue;
			if(database.isOpen()) database.close();
		}
		// Clearing the map makes the next openDatabase reopen the file instead of returning a
		// closed handle.
		databases.clear();
	}

	@SuppressLint("DefaultLocale")
	public String getDatabaseFileName(byte databaseType) {
		// Writes the type as two uppercase hex digits, so type 14 gives SymbolFiles_0E.db and type
		// 109 gives SymbolFiles_6D.db.
		return String.format("%s%02X%s", "SymbolFiles_", databaseType, ".db");
	}

	public String getDatabasePath(String databaseFileName) {
		if(appContext == null) return null;
		if(databaseFileName == null) return null;
		// Resolves the name inside the app's database directory; the file does not need to exist.
		return appContext.getDatabasePath(databaseFileName).getAbsolutePath();
	}

	@SuppressLint("DefaultLocale")
	public SQLiteDatabase openDatabase(byte databaseType) {
		if(null == appContext) return null;
		SQLiteDatabase existingDatabase = databases.get(databaseType);
		// A cached handle is returned without checking the file again or checking whether it is
		// still open.
		if(null != existingDatabase) return existingDatabase;

		String databaseFileName = getDatabaseFileName(databaseType);
		String path = getDatabasePath(databaseFileName);
		File dbFile = new File(path);
		if(dbFile.exists()) {
			try {
				// Opened read-only; a missing file or an SQLiteException gives null, and nothing
				// is cached in either case.
				SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
				db.disableWriteAheadLogging();
				databases.put(databaseType, db);
				return db;
			} catch(SQLiteException e) {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Removes the -shm and -wal files that sit next to the given database path; the results of the
	 * deletes are not checked.
	 */
	public static void deleteJournalFiles(String path) {
		if(path == null) return;
		String journalPath = path + "-shm";
		String walPath = path + "-wal";
		File journal = new File(journalPath);
		if(journal.exists()) journal.delete();
		File wal = new File(walPath);
		if(wal.exists()) wal.delete();
	}

	/**
	 * Returns null if the database cannot be opened or the query fails; otherwise it returns every
	 * row, which may be an empty list.
	 */
	public ArrayList<SymbolEntry> loadAll(byte databaseType) {
		SQLiteDatabase database = openDatabase(databaseType);
		if(database == null) return null;
		Cursor cursor = queryAll(database, databaseType);
		if(cursor == null) return null;
		return readEntries(databaseType, cursor);
	}

	public SymbolEntry findEntry(byte databaseType, String key) {
		if(key == null) return null;
		// An empty key is rejected here, before any database is opened.
		if(TextUtils.isEmpty(key)) return null;
		SQLiteDatabase database = openDatabase(databaseType);
		if(database == null) return null;
		try {
			Cursor cursor = queryById(database, databaseType, key);
			if(cursor == null) return null;
			ArrayList<SymbolEntry> entries = readEntries(databaseType, cursor);
			if(entries == null) return null;
			for(SymbolEntry entry : entries) {
				// Compares the stored key with the requested key exactly and returns the first
				// match; if no row matches, the result is null.
				if(entry.key.equals(key)) {
					return entry;
				}
			}
			return null;
		} catch(Exception e) {
			return null;
		}
	}
}
