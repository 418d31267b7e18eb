/*
 * Defines the Message table of chat messages per account and the queries that page through them by
 * ChatID. Each query filters by Account first, so every parameter list starts with the account.
 * Next comes the ChatID bound, status or content type, and the row limit comes last where there is
 * one; values must be bound in that order.
 */
package com.midero.imessageutility.database.entities;

public class ImMessageDAO
{
    // Message table name
    public static final String TABLE_NAME = "Message";

    public static final String KEY_SEQUENCE_ID = "SequenceID";
    public static final String KEY_ACCOUNT = "Account";
    public static final String KEY_SAY_PHONE = "SayPhone";
    public static final String KEY_CHAT_ID = "ChatID";
    public static final String KEY_MESSAGE_ID = "MessageID";
    public static final String KEY_CONTENT = "Content";
    public static final String KEY_CONTENT_TYPE = "ContentType";
    public static final String KEY_DATA_TIME = "DataTime";
    public static final String KEY_FUN_BODY = "FunBody";
    public static final String KEY_FUN_KEY = "Funkey";
    public static final String KEY_EXTRA_MSG = "ExtraMsg";
    public static final String KEY_EXTRA_LINKS = "ExtraLinks";
    public static final String KEY_SEND_STATUS = "SendStatus";
    public static final String KEY_IS_MY_SPEAKING = "IsMySpeaking";
    public static final String KEY_IS_READ = "IsRead";
    public static final String KEY_SEND_IMAGE_TEMP = "SendImageTemp";

    /**
     * SequenceID is filled in by the database on insert, giving each stored row its own local id
     * apart from ChatID and MessageID.
     */
    public static final String CREATE_TABLE = "create table if not exists "+TABLE_NAME+"("+
            KEY_SEQUENCE_ID + " integer primary key autoincrement" + ", " +
            KEY_ACCOUNT + " text " + ", " +
            KEY_SAY_PHONE + " text " + ", " +
            KEY_CHAT_ID + " integer " + ", " +
            KEY_MESSAGE_ID  + " integer " + ", " +
            KEY_CONTENT + " text" + ", " +
            KEY_CONTENT_TYPE + " integer " + ", " +
            KEY_DATA_TIME + " datetime " + ", " +
            KEY_FUN_BODY + " text" + ", " +
            KEY_FUN_KEY + " text" + ", " +
            KEY_EXTRA_MSG + " text" + ", " +
            KEY_EXTRA_LINKS + " text" + ", " +
            KEY_SEND_STATUS + " integer" + ", " +
            KEY_IS_MY_SPEAKING + " Boolean" + ", " +
            KEY_IS_READ + " Boolean" + ", " +
            KEY_SEND_IMAGE_TEMP + " text " +
            ")";

    /**
     * Picks rows with ChatID below the bound value; the limit keeps the ones nearest the bound,
     * returned in ascending order.
     */
    public static final String GET_NEW_RECORDS_MESSAGE_LIST_FORWARD =
    		"SELECT * FROM (SELECT * FROM "+ TABLE_NAME + " WHERE " + KEY_ACCOUNT + " = ? AND " + KEY_CHAT_ID  + " < ?" + " ORDER BY " + KEY_CHAT_ID + " DESC" + " LIMIT ?)" + " ORDER BY " + KEY_CHAT_ID;
  
    /**
     * Fetches the messages after a known ChatID, oldest first. With bound 100 and limit 20 it
     * returns ChatIDs 101 up to 120 where present, the ones nearest the bound.
     */
    public static final String GET_NEW_RECORDS_MESSAGE_LIST_LATER =
            "SELECT * FROM "+ TABLE_NAME
                    + " WHERE " + KEY_ACCOUNT + " = ?"
                    + " AND " + KEY_CHAT_ID  + " > ?"
                    + " ORDER BY " + KEY_CHAT_ID
                    +  " LIMIT ? ";

    /**
     * Account is matched as well as SequenceID, so a sequence id stored under another account
     * yields no row.
     */
    public static final String GET_MESSAGE_BY_SEQUENCE_ID =
    		"SELECT * FROM "+ TABLE_NAME + " WHERE " 
                        + KEY_ACCOUNT + " = ? AND " + KEY_SEQUENCE_ID + " = ? ";

    public static final String GET_MESSAGE_BY_CHAT_ID =
            "SELECT * FROM "+ TABLE_NAME + " WHERE "
                    + KEY_ACCOUNT + " = ?  AND "
                    + KEY_CHAT_ID + " = ? ";
  
    /**
     * Returns one row with a single column. When the account has no messages, that value is NULL
     * rather than there being no row.
     */
    public static final String GET_MESSAGE_BY_MAX_CHAT_ID =
    		"SELECT MAX(ChatID) FROM " + TABLE_NAME + " WHERE " + KEY_ACCOUNT + " = ? ";

    /**
     * Unlike the forward query, this includes the bound itself and returns newest first: bound 100
     * with limit 3 gives 100, 99, 98 when present.
     */
    public static final String GET_OLD_RECORDS_MESSAGE_LIST =
            "SELECT * FROM "+ TABLE_NAME
                    + " WHERE "
                    + KEY_ACCOUNT + " = ? AND "
                    + KEY_CHAT_ID + " <= ?"
                    + " ORDER BY " + KEY_CHAT_ID + " DESC"
                    +  " LIMIT ? ";

    /**
     * Has no ChatID bound; returns the newest messages for the account, up to the bound count, in
     * descending ChatID order.
     */
    public static final String GET_MESSAGE_LIST =
    		"SELECT * FROM "+ TABLE_NAME 
                        + " WHERE " + KEY_ACCOUNT + " = ?"
                        + " ORDER BY " + KEY_CHAT_ID + " DESC"
                        +  " LIMIT ? ";

    /**
     * Has no LIMIT, so every message of the account with the given send status comes back, in
     * ascending ChatID order.
     */
    public static final String GET_ALL_MESSAGE_LIST =
            "SELECT * FROM "+ TABLE_NAME
                    + " WHERE " + KEY_ACCOUNT + " = ?"
                    + " AND " + KEY_SEND_STATUS + " = ?"
                    + " ORDER BY " + KEY_CHAT_ID;

    /**
     * Parameters bind as account, then content type, then send status.
     */
    public static final String GET_MESSAGE_LIST_BY_CONTENT_TYPE =
            "SELECT * FROM "+ TABLE_NAME 
                        + " WHERE "
                        + KEY_ACCOUNT + " = ? AND "
                        + KEY_CONTENT_TYPE  + " = ? AND "
                        + KEY_SEND_STATUS + " = ?"
                        + " ORDER BY "+KEY_CHAT_ID;
}
