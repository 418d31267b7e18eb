// Stand-in for SQLCipher's SQLiteDatabaseHook (its native libraries cannot load on a JVM, so this runs over Android's own SQLite).
package net.sqlcipher.database;

/** Called just before and just after the key is applied to a database being opened. */
public interface SQLiteDatabaseHook {
    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
