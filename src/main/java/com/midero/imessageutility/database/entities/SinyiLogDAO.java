/*
 * Defines a three-column text table of log entries (a name, a time and a note) and a query that
 * reads all of them.
 */
package com.midero.imessageutility.database.entities;

public class SinyiLogDAO
{
    // Log table name
    public static final String TABLE_NAME = "SinyiLog";
    
    public static final String KEY_PRO_NAME       = "ProName";
    public static final String KEY_USE_TIME       = "UseTime";
    public static final String KEY_NOTE           = "Note";
    
    /**
     * There is no primary key, so identical entries are kept as separate rows.
     */
    public static final String CREATE_TABLE = "create table if not exists "+TABLE_NAME+"("+
            KEY_PRO_NAME + " text " + ", " +
            KEY_USE_TIME + " text " + ", " +
            KEY_NOTE + " text " +
            ")";
    
    public static final String GET_LOG_LIST = "SELECT * FROM "+ TABLE_NAME;
}
