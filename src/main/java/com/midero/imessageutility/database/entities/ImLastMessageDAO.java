/*
 * Holds the table name, column names and SQL text for a table that caches, for each conversation
 * partner keyed by SayPhone, the latest message, the unread count and group details. Callers pass
 * these strings to a database helper and bind the ? placeholders themselves.
 */
package com.midero.imessageutility.database.entities;

public class ImLastMessageDAO
{
    public static final String TABLE_NAME = "LastMessage";
    
    public static final String KEY_SAY_PHONE            = "SayPhone";
    public static final String KEY_SAY_NICKNAME         = "SayNickname";
    public static final String KEY_PROFILE_VER          = "ProfileVer";
    public static final String KEY_BLOCK                = "Block";
    public static final String KEY_UNREAD_COUNT         = "UnreadCount";
    public static final String KEY_LATEST_CHAT_ID       = "LatestChatId";
    public static final String KEY_LATEST_CONTENT_TYPE  = "LatestContentType";
    public static final String KEY_LATEST_MSG           = "LatestMsg";
    public static final String KEY_SEND_TIME            = "SendTime";
    public static final String KEY_GROUP_TYPE           = "GroupType";
    public static final String KEY_GMEMBER_COUNT        = "GmemberCount";
    public static final String KEY_GOOD_COUNT           = "GoodCount";
    public static final String KEY_RESPONSE_COUNT       = "ResponseCount";
    public static final String KEY_TITLE                = "Title";
    
    /**
     * SayPhone is the primary key, so a second row for the same phone conflicts instead of adding
     * a duplicate. "if not exists" lets the statement run on every start without failing once the
     * table is there.
     */
    public static final String CREATE_TABLE = "create table if not exists "+TABLE_NAME+"("+
            KEY_SAY_PHONE + " text primary key" + ", " +
            KEY_SAY_NICKNAME + " text " + ", " +
            KEY_PROFILE_VER + " integer " + ", " +
            KEY_BLOCK + " integer " + ", " +
            KEY_UNREAD_COUNT + " text " + ", " +
            KEY_LATEST_CHAT_ID + " text " + ", " +
            KEY_LATEST_CONTENT_TYPE + " text " + ", " +
            KEY_LATEST_MSG + " text " + ", " +
            KEY_SEND_TIME + " datetime " + ", " +
            KEY_GROUP_TYPE + " text " + ", " +
            KEY_GMEMBER_COUNT + " text " + ", " +
            KEY_GOOD_COUNT + " integer " + ", " +
            KEY_RESPONSE_COUNT + " integer " + ", " +
            KEY_TITLE + " text " +
            ")";
    
    /**
     * LatestChatId is a text column, so it is cast before sorting. As text, "9" would sort above
     * "10" in descending order; after the cast, 10 comes before 9, newest first.
     */
    public static final String SELECT_ALL_LAST_MESSAGE_LIST =
            "SELECT * FROM " + TABLE_NAME
                    + " ORDER BY CAST(" + KEY_LATEST_CHAT_ID + " AS unsigned) DESC";
    
    /**
     * Uses the same order as the full list. The single ? binds the row count: 20 keeps the 20
     * highest chat ids.
     */
    public static final String SELECT_LAST_MESSAGE_LIST =
            "SELECT * FROM " + TABLE_NAME
                    + " ORDER BY CAST(" + KEY_LATEST_CHAT_ID + " AS unsigned) DESC LIMIT ?";
}
