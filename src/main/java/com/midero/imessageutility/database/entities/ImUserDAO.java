/*
 * Defines the User table, which caches one profile per account (nickname, icon data, version
 * numbers, block and delete flags), plus the two queries that read it.
 */
package com.midero.imessageutility.database.entities;

public class ImUserDAO
{
    // User table name
    public static final String TABLE_NAME = "User";
    
    public static final String KEY_ACCOUNT       = "Account";
    public static final String KEY_PROFILE_VER   = "ProfileVer";
    public static final String KEY_NICKNAME      = "Nickname";
    public static final String KEY_ICON_URL_EX   = "IconUrlEx";
    public static final String KEY_IMG_BASE64    = "ImgBase64";
    public static final String KEY_IMG_VERSION   = "ImgVersion";
    public static final String KEY_BLOCK_TYPE    = "BlockType";
    public static final String KEY_IS_DELETE     = "IsDelete";
    public static final String KEY_STATE_EX      = "StateEx";
    public static final String KEY_EMOTION       = "Emotion";
    public static final String KEY_CELL_PHONE    = "CellPhone";
    
    /**
     * Account is the primary key, so each account has at most one row. An insert for an existing
     * account conflicts instead of adding a second profile.
     */
    public static final String CREATE_TABLE = "create table if not exists "+TABLE_NAME+"("+
            KEY_ACCOUNT + " text primary key" + ", " +
            KEY_PROFILE_VER + " integer " + ", " +
            KEY_NICKNAME + " text " + ", " +
            KEY_ICON_URL_EX + " text " + ", " +
            KEY_IMG_BASE64 + " text " + ", " +
            KEY_IMG_VERSION + " integer " + ", " +
            KEY_BLOCK_TYPE + " integer " + ", " +
            KEY_IS_DELETE + " integer " + ", " +
            KEY_STATE_EX + " integer " + ", " +
            KEY_EMOTION + " text " + ", " +
            KEY_CELL_PHONE + " text " + 
            ")";
    
    /**
     * Binds one account and returns zero or one row, because of the primary key.
     */
    public static final String GET_USER_INFO_BY_ACCOUNT =
            "SELECT * FROM "+ TABLE_NAME + " WHERE "+KEY_ACCOUNT+" = ? ";

    /**
     * Returns every cached profile in no set order, since there is no ORDER BY.
     */
    public static final String GET_USER_INFO_LIST = "SELECT * FROM "+ TABLE_NAME;
}
