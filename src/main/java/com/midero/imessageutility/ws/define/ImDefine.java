package com.midero.imessageutility.ws.define;

public class ImDefine {

    // GetNewMsgBuddy & GetNewMsgOfficial
    public static final int MSG_DIR_OLD_RECORD = -1;     // 由大到小
    public static final int MSG_DIR_NEW_RECORD = 0;      // 由小到大

    /**
     * Whether an extra link allows the same option to be chosen more than once.
     */
    public static final int MSG_EXTRA_LINKS_REPEAT = 0;          // 允許選擇重複
    public static final int MSG_EXTRA_LINKS_NO_REPEAT = 1;       // 不允許選擇重複

    /**
     * Send state of a message: sending, failed or delivered.
     */
    public static final int MSG_SEND_STATUS_SEND = 0;            // 發送中
    public static final int MSG_SEND_STATUS_FAILED = 1;          // 傳送失敗
    public static final int MSG_SEND_STATUS_SUCCESS = 2;         // 傳送成功

    /**
     * Content types of a message; the values must match what the server uses.
     */
    public static final int MSG_CONTENT_TYPE_TEXT = 0;           // 文字訊息
    public static final int MSG_CONTENT_TYPE_IMAGE = 1;          // 圖片訊息
    public static final int MSG_CONTENT_TYPE_LOCATION = 2;       // 位置訊息
    public static final int MSG_CONTENT_TYPE_HTML = 3;           // HTML訊息
    public static final int MSG_CONTENT_TYPE_GROUP_ALERT = 4;    // 群組提示訊息
    public static final int MSG_CONTENT_TYPE_STICKERS = 5;       // 貼圖訊息
    public static final int MSG_CONTENT_TYPE_URL = 6;            // 網址訊息
    public static final int MSG_CONTENT_TYPE_XML = 7;            // XML訊息
    public static final int MSG_CONTENT_TYPE_FILE = 8;           // File訊息

    public static final int MSG_LINK_TYPE_URL = 0;               // 連結網址
    public static final int MSG_LINK_TYPE_CHOICE_ONE = 1;        // 單一選項
    public static final int MSG_LINK_TYPE_CHOICE_MULTIPLE = 2;   // 複數選項


    // GetUsersInfo
    public static final int USER_INFO_LIVE = 0;              // 存活
    public static final int USER_INFO_DELETE = 1;            // 已删除

    /**
     * Avatar flags are strings, not ints, and must be compared as strings.
     */
    public static final String USER_INFO_HAVE_IMAGE = "1";     // 具有頭像
    public static final String USER_INFO_NON_HAVE_IMAGE = "0"; // 不具有頭像

    // Broadcast
    public static final String GROUP_TYPE_PERSONAL = "0";
    public static final String GROUP_TYPE_PERSONAL_MULTI = "1";
    public static final String GROUP_TYPE_GROUP = "2";                // 群組
    public static final String GROUP_TYPE_OFFICIAL_TO_ACCOUNT = "4";  //企業帳號廣播
    public static final String GROUP_TYPE_OFFICIAL_TO_DEVICE = "5";   //企業裝置廣播

    // SetBlock
    public static final int MSG_BLOCK_TYPE_NORMAL = 0;        // 1.正常通知 
    public static final int MSG_BLOCK_TYPE_USER_DEFINE = 1;   // 2.個人客製鈴聲 
    public static final int MSG_BLOCK_TYPE_SILENT = 2;        // 3.靜音(震動) 
    public static final int MSG_BLOCK_TYPE_NOTIFY_OFF = 3;    // 4.不顯示通知 
    public static final int MSG_BLOCK_TYPE_BLOCK = 4;         // 5.封鎖訊息 

    // GetOfficialAccount
    public static final int OFFICIAL_ACCOUNT_ALL = 0;           // 所有的企業帳號（包含已訂閱與未訂閱）
    public static final int OFFICIAL_ACCOUNT_RECOMMEND = 1;     // 推薦企業帳號（未訂閱）

    // SearchOfficialAccount
    public static final int OFFICIAL_ACCOUNT_BUDDY_INCLUDE = 0;          // 包含負帳號（已訂閱與未訂閱）
    public static final int OFFICIAL_ACCOUNT_BUDDY_WHETHER = 1;          // 只有帳號（訂閱或未訂閱）

    public static final int OFFICIAL_ACCOUNT_BLOCK_INCLUDE = 0;          // 包含封鎖（已封鎖與未封鎖）
    public static final int OFFICIAL_ACCOUNT_BLOCK_WHETHER = 1;          // 只有封鎖（封鎖與否）

    // Webservice with Encryption Mode
    public static final String WS_ENCRYPTION_MODE_AA = "AA";    //request : plain text; response : plain text
    public static final String WS_ENCRYPTION_MODE_AB = "AB";    //request : plain text; response : decrypted text
    public static final String WS_ENCRYPTION_MODE_BA = "BA";    //request : encrypted text; response : plain text
    public static final String WS_ENCRYPTION_MODE_BB = "BB";    //request : encrypted text; response : decrypted text

}
