/*
 * Defines the Links table, where each row ties a label and value of some link type to a message by
 * SequenceId and ChatId, along with the three lookups run against it.
 */
package com.midero.imessageutility.database.entities;

public class ImLinksDAO
{
    public static final String TABLE_NAME = "Links";

    public static final String KEY_SEQUENCE_ID  = "SequenceId";
    public static final String KEY_CASE_ID      = "CaseId";
    public static final String KEY_CHAT_ID      = "ChatId";
    public static final String KEY_LINK_TYPE    = "LinkType";
    public static final String KEY_LABEL        = "Label";
    public static final String KEY_VALUE        = "Value";
    public static final String KEY_MY_RESPONSE  = "MyResponse";
     
    /**
     * No column is a primary key, so the same link can be stored more than once and each lookup
     * may return several rows.
     */
    public static final String CREATE_TABLE = "create table if not exists " + TABLE_NAME + "(" +
            KEY_SEQUENCE_ID + " integer " + ", " +
            KEY_CASE_ID + " text " + ", " +
            KEY_CHAT_ID + " integer " + ", " +
            KEY_LINK_TYPE + " integer " + ", " +
            KEY_LABEL + " text " + ", " +
            KEY_VALUE + " text " + ", " +
            KEY_MY_RESPONSE + " text " +
            ")";

    public static final String GET_LINKS_BY_SEQ_ID =
    		"SELECT * FROM "+ TABLE_NAME + " WHERE " 
                        + KEY_SEQUENCE_ID + " = ? ";

    public static final String GET_LINKS_BY_CHAT_ID =
            "SELECT * FROM "+ TABLE_NAME + " WHERE "
                        + KEY_CHAT_ID + " = ? ";
  
    /**
     * Takes no parameters. Only rows whose MyResponse is exactly the empty string match, since a
     * NULL value never equals ''.
     */
    public static final String GET_LINKS_BY_NO_RESPONSE =
            "SELECT * FROM "+ TABLE_NAME + " WHERE "
                        + KEY_MY_RESPONSE + " = '' ";
}
