/*
 * Sets up the messaging library and exposes its settings. initImLib stores the context, loads the
 * shared settings store, optionally touches the database, and writes site, app id, version,
 * logging flag and device id into that store. Getters read these values back, and server URLs are
 * built by appending fixed paths to the stored site. setImLoginData records the logged-in account
 * and guid, clearing all database tables first when a different account replaces a stored one.
 */
package com.midero.imessageutility.define;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.midero.imessageutility.database.ImDBManager;
import com.midero.imessageutility.ws.define.ImWSConfig;

import java.io.File;

public class ImLibConfig {
    private static final String FILE_COMMON = "FILE_COMMON";
    private static Context m_Context;
    private static ImLibConfig m_LibConfig = null;
    /**
     * Always false, so initImLib stores logging as "N" and getEnableLogging returns false after
     * each initImLib.
     */
    private static final boolean ENABLE_LOGGING = false;

    public static final String PICTURE_PATH = "Picture";
    public static final String FILE_PATH = "File";
    public static final boolean AUTH_CA = true;

    ImLibConfig() {
    }

    /**
     * deleteAllTable runs only when both the stored and the new account are non-empty and differ.
     * A first login with nothing stored, or an empty new account, keeps the data.
     */
    private void checkUserAccount(String account) {
        if (!TextUtils.isEmpty(getUserAccount()) && !TextUtils.isEmpty(account)) {
            if (!getUserAccount().equals(account)) {
                ImDBManager.getApi(getContext()).deleteAllTable();
            }
        }
    }

    public static Context getContext() {
        return m_Context;
    }

    private String getImSite() {
        return ImCommonData.getInstance().getCommonData(ImCommonData.IM_SITE_TAG);
    }

    public static ImLibConfig getInstance() {
        if (m_LibConfig == null) {
            m_LibConfig = new ImLibConfig();
        }
        return m_LibConfig;
    }

    private void setAppId(String appId) {
        ImCommonData.getInstance().setCommonData(ImCommonData.IM_APP_ID_TAG, appId);
    }

    private void setAppVersion(String appVersion) {
        ImCommonData.getInstance().setCommonData(ImCommonData.IM_APP_VERSION_TAG, appVersion);
    }

    public static void setContext(Context context) {
        m_Context = context;
    }

    private void setEnableLogging(boolean isEnable) {
        ImCommonData.getInstance().setCommonData(ImCommonData.IM_ENABLE_LOGGING_TAG, isEnable);
    }

    private void setImSite(String site) {
        ImCommonData.getInstance().setCommonData(ImCommonData.IM_SITE_TAG, site);
    }

    private void setIsNeedDB(boolean isNeedDB) {
        ImCommonData.getInstance().setCommonData(ImCommonData.IM_NEED_DB_TAG, isNeedDB);
    }

    /**
     * The key of the web-service envelope. It is not written in the code: it comes from the
     * setting (system property) "imessageutility.aesKey" that a run points at its message server.
     */
    public String getAesKey() {
        return System.getProperty("imessageutility.aesKey", "");
    }

    /**
     * The key of the values kept on disk, from the setting (system property)
     * "imessageutility.storeKey".
     */
    public String getStoreKey() {
        return System.getProperty("imessageutility.storeKey", "");
    }

    public String getAppId() {
        return ImCommonData.getInstance().getCommonData(ImCommonData.IM_APP_ID_TAG);
    }

    public String getAppVersion() {
        return ImCommonData.getInstance().getCommonData(ImCommonData.IM_APP_VERSION_TAG);
    }

    public String getDeviceId() {
        return ImCommonData.getInstance().getCommonData(ImCommonData.IM_DEVICE_ID);
    }

    public boolean getEnableLogging() {
        return ImCommonData.getInstance().getCommonDataAsBool(ImCommonData.IM_ENABLE_LOGGING_TAG);
    }

    public String getExternalFilePath(Context context) {
        String filesDir;
        // getExternalFilesDir can return null when external storage is unavailable. The path is
        // then built by hand, for example <storage root>/Android/data/<package>/files.
        File file = context.getExternalFilesDir(null);
        if (file != null) {
            filesDir = file.toString();
        } else {
            filesDir = null;
        }
        if (filesDir == null || filesDir.equals("")) {
            filesDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + "Android"
                    + File.separator + "data"
                    + File.separator + context.getPackageName()
                    + File.separator + "files";
        }
        return filesDir;
    }

    public String getFileDownLoadServerSite() {
        // With no site stored, the result is "" rather than the bare path; otherwise it is the
        // site followed by the fixed download path.
        if (TextUtils.isEmpty(getImSite())) {
            return "";
        }
        return new StringBuffer()
                .append(getImSite())
                .append(ImWSConfig.DEF_WS_FILE_DOWNLOAD_SITE)
                .toString();
    }

    public String getFilePath(Context context) {
        // Always ends in a separator, e.g. <files dir>/File/, so a file name can be appended
        // directly.
        return getExternalFilePath(context) + File.separator + FILE_PATH + File.separator;
    }

    public String getFileUpLoadServerSite() {
        if (TextUtils.isEmpty(getImSite())) {
            return "";
        }
        return new StringBuffer()
                .append(getImSite())
                .append(ImWSConfig.DEF_WS_FILE_UPLOAD_SITE)
                .toString();
    }

    public String getGuid() {
        return ImCommonData.getInstance().getCommonData(ImCommonData.IM_GUID_TAG);
    }

    public boolean getIsNeedDB() {
        return ImCommonData.getInstance().getCommonDataAsBool(ImCommonData.IM_NEED_DB_TAG);
    }

    /**
     * Follows the same rule as the upload and download sites: empty when no site is stored.
     */
    public String getMsgServerSite() {
        if (TextUtils.isEmpty(getImSite())) {
            return "";
        }
        return new StringBuffer()
                .append(getImSite())
                .append(ImWSConfig.DEF_WS_MSG_SITE)
                .toString();
    }

    public String getPicturePath(Context context) {
        return getExternalFilePath(context) + File.separator + PICTURE_PATH + File.separator;
    }

    public int getStatusBarHeight(Context context) {
        int result = 0;
        // getIdentifier returns 0 when the platform lacks the resource, which leaves the result at
        // 0 pixels.
        int resourceId = context.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public String getUserAccount() {
        return ImCommonData.getInstance().getCommonData(ImCommonData.IM_ACCOUNT_TAG);
    }

    public void initImLib(Context context, String site, String appId, String appVersion, boolean isNeedDB, String deviceId) {

        // The context is set first so that getContext works for later calls, such as the database
        // clear in checkUserAccount.
        setContext(context);

        // ImCommonData must be initialized before the setters below; otherwise their values stay
        // in memory and never reach the preferences file. Each setter then rewrites the whole
        // file.
        ImCommonData.Init(context, context.getSharedPreferences(FILE_COMMON, Context.MODE_PRIVATE));

        if (isNeedDB) {
            // Only the call matters here; its result is not kept.
            ImDBManager.getApi(context);
        }

        setImSite(site);
        setAppId(appId);
        setAppVersion(appVersion);
        setEnableLogging(ENABLE_LOGGING);
        setIsNeedDB(isNeedDB);
        setDeviceId(deviceId);
    }

    public void setDeviceId(String deviceId) {
        ImCommonData.getInstance().setCommonData(ImCommonData.IM_DEVICE_ID, deviceId);
    }

    public void setGuid(String guid) {
        ImCommonData.getInstance().setCommonData(ImCommonData.IM_GUID_TAG, guid);
    }

    public void setImLoginData(String userAccount, String guid) {

        // The account check must come before setUserAccount, because it compares the new account
        // with the one still stored.
        if (getIsNeedDB()) {
            checkUserAccount(userAccount);
        }
        setUserAccount(userAccount);
        setGuid(guid);
    }

    public void setUserAccount(String userAccount) {
        ImCommonData.getInstance().setCommonData(ImCommonData.IM_ACCOUNT_TAG, userAccount);
    }

}
