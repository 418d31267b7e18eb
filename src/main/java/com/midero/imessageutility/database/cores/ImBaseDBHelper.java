/*
 * Wraps one SQLCipher database handle, m_db, which initDB opens and unInitDB closes, and offers
 * helpers to run SQL, count query rows, and replace, update or delete rows. Every data method uses
 * m_db directly, so initDB must succeed first. isDBReady reports whether it did, because a failed
 * open leaves m_db null. Most statements catch and log their exceptions, but deleteData, update,
 * updateData and the single-row insertData let them reach the caller.
 */
package com.midero.imessageutility.database.cores;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.midero.imessageutility.define.ImLibConfig;
import com.midero.imessageutility.util.ImLogUtil;

import java.io.File;
import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;

public class ImBaseDBHelper {

    /**
     * Only the file name; initDB chooses the directory.
     */
    static private final String  DB_NAME="IM.db";
    static private final String  DB_PWD="iMessage";

    protected SQLiteDatabase m_db = null;
    protected Context m_context = null;

    public ImBaseDBHelper(Context context) {
        m_context = context;
    }

    /**
     * createNewFile returns false when the file already exists, so false here means either that it
     * was already there or that creation failed. initDB ignores the result and checks the file
     * again afterwards.
     */
    private boolean createFile(File file){
        boolean file_exist = true;

        try {
            file_exist = file.createNewFile();
        } catch (Exception e){
            e.printStackTrace();
            file_exist = false;
        }
        return file_exist;
    }

    /**
     * mkdirs likewise returns false for a folder that already exists as well as on failure.
     */
    private boolean createFolder(File folder) {
        boolean folder_exist = true;

        try {
            folder_exist = folder.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
            folder_exist = false;
        }

        return folder_exist;
    }

    private int delete(String table, String whereClause, String[] whereArgs) {
        return m_db.delete(table, whereClause, whereArgs);
    }

    public void createTable(String cmd) {
        try {
            m_db.execSQL(cmd);
        } catch (Exception e) {
            e.printStackTrace();
            ImLogUtil.log("error creating table " + cmd);
        }
    }

    /**
     * Only the value is bound as an argument; table and column names are concatenated into the
     * clause. For example, deleteData("Message","SequenceID","42") deletes rows matching
     * SequenceID = ? with "42" bound, and returns how many rows were removed.
     */
    public int deleteData(String m_table, String m_IDName, String m_ID)
    {
        String where = m_IDName + " = ?";
        return delete(m_table, where, new String[]{m_ID});
    }

    /**
     * Removes every row but leaves the table defined; failures are only logged.
     */
    public void deleteTableData(String tableName){
        String sql = "delete from " + tableName;
        try{
            m_db.execSQL(sql);
        }catch (Exception e){
            ImLogUtil.log(e.getMessage());
        }
    }

    public void execSQL(String sql) {
        try {
            m_db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
            ImLogUtil.log("error execSQL: " + sql);
        }
    }

    /**
     * Counts by loading the cursor, so the result is the number of rows the query returns, or 0
     * when it fails.
     */
    public int getQueryDataCount(String query) {
        int count = 0;
        Cursor cursor = null;

        try {
            cursor = m_db.rawQuery(query, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    public void initDB() {

        // SQLCipher's native libraries must be loaded before any database can be opened.
        SQLiteDatabase.loadLibs(m_context);

        File database_file = null;
        // With logging enabled, the file goes in the app's external files directory, passed to
        // getDatabasePath as an absolute path. Otherwise it goes in the default database
        // directory.
        if(ImLibConfig.getInstance().getEnableLogging()){
            database_file = m_context.getDatabasePath(m_context.getExternalFilesDir(null) + "/" + DB_NAME);
        }else {
            database_file = m_context.getDatabasePath(DB_NAME);
        }

        File database_folder = database_file.getParentFile();

        if (!database_folder.exists()) {
            createFolder(database_folder);
        }

        if (!database_file.exists()) {
            createFile(database_file);
        }

        // If creating the folder or file failed, the open is skipped and m_db stays null.
        if (database_file.exists() && database_file.isFile()) {
            try {
                m_db = SQLiteDatabase.openOrCreateDatabase(database_file, DB_PWD, null, new SQLiteDatabaseHook() {
                    @Override
                    public void preKey(SQLiteDatabase database) {

                    }
                    @Override
                    public void postKey(SQLiteDatabase database) {
                        // Runs after the key is applied and upgrades a file written in an older
                        // SQLCipher format so the current library can read it.
                        database.rawExecSQL("PRAGMA cipher_migrate;");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                ImLogUtil.log("error opening db " + database_file.getAbsolutePath());
            }
        }
    }

    /**
     * Uses replace, so a row that clashes on a unique key overwrites the existing one. Only the
     * last call's id is returned: three values give the third row's id, and an empty list gives
     * -1. There is no transaction, so rows written before an exception stay written.
     */
    public long insertData(String table, ArrayList<ContentValues> values) {
        long id = -1;
        ImLogUtil.log(table+" replaceData start");
        try {
            int dataCount = values.size();
            for (int ndx = 0; ndx < dataCount; ndx++) {
                id = m_db.replace(table, null, values.get(ndx));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ImLogUtil.log(table+" replaceData end");
        }
        return id;
    }

    public boolean insertData(String table, ContentValues values) {
        // replace returns -1 on failure, so any non-negative row id counts as success.
        return m_db.replace(table, null, values) >= 0;
    }

    public boolean isDBReady() {
        return (m_db != null);
    }

    /**
     * If close throws, m_db keeps its value and isDBReady still reports true.
     */
    public void unInitDB() {

        try {
            m_db.close();
            m_db = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return m_db.update(table, values, whereClause, whereArgs);
    }

    /**
     * No arguments are bound, so m_whereStr must be complete SQL with its values written inline;
     * null updates every row.
     */
    public int updateData(String m_table, ContentValues values, String m_whereStr) {
        return update(m_table, values, m_whereStr, null);
    }

}
