/*
 * Shared constants for the webservice layer: timeouts in milliseconds, the body charset, method
 * and header names, file transfer and message paths, and service operation names. HttpRequestTask
 * compares DEF_METHOD_GET case-insensitively against a request's method and writes bodies with
 * DEF_CHARSET_UTF8.
 */
package com.midero.imessageutility.ws.define;

public class ImWSConfig {

    // For webservice
    public static final int DEF_CONNECTION_TIME_OUT = 10 * 1000;    //連結超過時間
    /**
     * 30 * 1000 milliseconds is 30 seconds, in the unit setReadTimeout takes; the connect timeout
     * above works out to 10 seconds.
     */
    public static final int DEF_READ_TIME_OUT = 30 * 1000;    //接收超過時間

    /**
     * This must be a charset name Java recognizes, because OutputStreamWriter rejects unknown
     * names with an exception.
     */
    public static final String DEF_CHARSET_UTF8 = "UTF-8";

    /**
     * The comparison ignores case, so a method named get or GET alike stops a request body from
     * being written.
     */
    public static final String DEF_METHOD_GET = "GET";
    public static final String DEF_METHOD_POST = "POST";

    public static final String DEF_CONTENT_TYPE_KEY = "Content-Type";
    /**
     * Used as a header value paired with DEF_CONTENT_TYPE_KEY; its UTF-8 charset matches the
     * encoding writeBody uses.
     */
    public static final String DEF_CONTENT_TYPE_JSON = "application/json;charset=UTF-8";

    // For Authorize Error
    public static final String ERROR_CODE_AUTHORIZE_FAILED = "0004";

    // For file upload/download
    public static final String DEF_WS_FILE_UPLOAD_SITE = "FileTransfer/FileUpload.ashx";
    /**
     * Relative paths with no leading slash or host.
     */
    public static final String DEF_WS_FILE_DOWNLOAD_SITE = "FileTransfer/FileDownload.ashx";

    public static final String DEF_WS_MSG_SITE = "AppService/PacketTransfer";


    //Webservice scheme
    public static final String IM_UPDATE_TOKEN = "UpdateToken";
    public static final String IM_UPDATE_TOKEN_Y = "UpdateTokenY";
    public static final String IM_VALID_BY_ADAPTER = "ValidByAdapter";

    public static final String IM_DEVICE_GET_MSG_LIST = "DeviceGetMsgList";
    public static final String IM_DEVICE_GET_MSG_CONTENT = "DeviceGetMsgContent";
    public static final String IM_GET_PROFILE_EX = "GetProfileEx";

    public static final String IM_IS_READ = "IsRead";
    public static final String IM_GET_BUDDY = "GetBuddy";
    public static final String IM_ADD_BUDDY = "AddBuddy";
    public static final String IM_DELETE_BUDDIES = "DeleteBuddies";
    public static final String IM_GET_MSG = "GetMsg";
    public static final String IM_SEND_MSG = "SendMsg";
    public static final String IM_DELETE_MSG = "DeleteMsg";
    public static final String IM_GET_PROFILE = "GetProfile";
    public static final String IM_SET_PROFILE = "SetProfile";
    public static final String IM_SEARCH_BUDDY = "Search";

    public static final String IM_EXTRA_LINK_RESPONSE = "ExtraLinkResponse";
    public static final String IM_EXTRA_LINK_RESPONSE_MULTI = "ExtraLinkResponseMulti";
    public static final String IM_GET_EXTRA_LINK_RESULT_LIST = "GetExtraLinkResultList";
    public static final String IM_GET_NOTIFY_TYPE = "GetNotifyType";
    public static final String IM_SET_NOTIFY_TYPE = "SetNotifyType";
    public static final String IM_GET_BROADCAST_LIST = "GetBroadcastList";
    public static final String IM_GET_BROADCAST_CONTENT = "GetBroadcastContent";

    public static final String IM_GET_ENTERPRICE_ACCOUNT_LIST = "GetEnterpriceAccountList";
    public static final String IM_SEND_MULTI_MSG = "SendMultiMsg";

    public static final String IM_SET_BLOCK = "SetBlock";
    public static final String IM_GET_BLOCK_LIST = "GetBlockList";

    public static final String IM_SET_NIGHT_SILENT = "SetNightSilent";
    public static final String IM_GET_NIGHT_SILENT = "GetNightSilent";


    public static final String IM_GET_NEW_MSG_OFFICIAL = "GetNewMsgOfficial";
    public static final String IM_GET_NEW_MSG_BUDDY = "GetNewMsgBuddy";
    public static final String IM_GET_USERS_INFO = "GetUsersInfo";              // View Users Information

    public static final String IM_GET_OFFICIAL_ACCOUNT = "GetOfficialAccount";            // 取得認證企業帳號清單
    public static final String IM_SEARCH_OFFICIAL_ACCOUNT = "SearchOfficialAccount";      // 搜尋企業帳號清單

}
