/*
 * Defines a member table keyed by MemberID with name, tags and phone text columns, and queries for
 * one member or for all of them.
 */
package com.midero.imessageutility.database.entities;

public class SinyiMemberDAO
{
    // Member table name
    public static final String TABLE_NAME = "SinyiUser";
    
    public static final String KEY_MEMBER_ID       = "MemberID";
    public static final String KEY_NAME            = "Name";
    public static final String KEY_TAGS            = "Tags";
    public static final String KEY_PHONE           = "Phone";
    
    /**
     * MemberID is the primary key, so a lookup by member id returns at most one row.
     */
    public static final String CREATE_TABLE = "create table if not exists "+TABLE_NAME+"("+
            KEY_MEMBER_ID + " text primary key" + ", " +
            KEY_NAME + " text " + ", " +
            KEY_TAGS + " text " + ", " +
            KEY_PHONE + " text " + 
            ")";
    
    public static final String GET_USER_BY_MEMBER_ID =
            "SELECT * FROM "+ TABLE_NAME + " WHERE "+KEY_MEMBER_ID+" = ? ";

    /**
     * Reads every member in no set order.
     */
    public static final String GET_USER_LIST = "SELECT * FROM "+ TABLE_NAME;
}
