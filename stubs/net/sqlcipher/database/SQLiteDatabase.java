// Stand-in for SQLCipher's SQLiteDatabase (its native libraries cannot load on a JVM): a working database over Android's own SQLite, NOT encrypted.
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import java.io.File;

/**
 * An SQL database with SQLCipher's calls, kept in a plain (unencrypted) SQLite file through
 * android.database.sqlite: the password is accepted and not applied, the key hooks are still
 * called around the point where the key would be set. Every other call does the real work.
 */
public class SQLiteDatabase {
    private final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** Where SQLCipher loads its native code; Android's SQLite needs none. */
    public static synchronized void loadLibs(Context context) {
    }

    /** Opens the database file, creating it if needed; the hook is called before and after keying. */
    public static SQLiteDatabase openOrCreateDatabase(File file, String password, CursorFactory factory,
                                                      SQLiteDatabaseHook databaseHook) {
        SQLiteDatabase database = new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null));
        if (databaseHook != null) {
            databaseHook.preKey(database);
            databaseHook.postKey(database);
        }
        return database;
    }

    public void execSQL(String sql) throws SQLException {
        db.execSQL(sql);
    }

    /** Runs a statement as it is, also one that returns rows (such as a PRAGMA); the rows are dropped. */
    public void rawExecSQL(String sql) {
        try (Cursor cursor = db.rawQuery(sql, null)) {
            cursor.moveToFirst();
        }
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    /** Inserts the row, replacing a row whose unique key clashes; returns the row id, or -1 on error. */
    public long replace(String table, String nullColumnHack, ContentValues initialValues) {
        return db.replace(table, nullColumnHack, initialValues);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public void close() {
        db.close();
    }

    /** Makes the cursors of queries; the stand-in always uses SQLite's own. */
    public interface CursorFactory {
    }
}
