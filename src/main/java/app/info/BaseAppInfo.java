/*
 * Holds app-wide state for an Android app: storage directories, a set of persisted user settings,
 * and quote display modes kept as integers and mapped to E_QuoteMode values. Subclasses supply
 * network, storage and settings setup, the encryption key and the logout duration. initDirectories
 * resolves the external and internal paths, then calls initSettings, initNetwork and initStorage
 * in that order. On the first run it copies the external directory into the internal one. Most
 * accessors check m_sharedPreferences for null first and fall back to a fixed default, and broker
 * credentials pass through the CryptoUtils AES helpers before they are stored.
 */
package app.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.UUID;

import app.alert.AlertRepository;
import app.columns.ColumnStorage;
import app.crypto.CryptoUtils;
import json.JsonUtil;
import app.log.DebugLog;
import app.log.LogcatRecorder;
import melreRen.fragment.quote.ModeQuoteFragment.E_QuoteMode;
import melreRen.object.symbolGroupFile.SymbolGroupRepository;
import melreRen.tools.StringCloudMessage.response.UsersInfo.SingleUsersInfo;
import renvaTra.BrokerConfig;
import settings.SettingsManager;

/**
 * 封装應用程序信息
 *
 */
public abstract class BaseAppInfo {

    /**
     * Upper bound on the size of quoteModeIds. When the list holds more ids than this, or none at
     * all, getQuoteMode and getCurrentQuoteMode return Metro and toggleQuoteMode does nothing; for
     * example, a list of 14 ids is rejected.
     */
    private int quoteModeThreshold = 13;
    /**
     * Ordered ids that the main quote-mode methods look up and cycle through. It is static, so
     * every instance shares it, and it is filled lazily through loadQuoteModes the first time it
     * is found null.
     */
    public static ArrayList<Integer> quoteModeIds;
    public static float scale;

    //region define symbolGroup
    protected SymbolGroupRepository symbolGroupFile = null;
    //endregion

    //region network
    protected AlertRepository quoteServer = null;
    //endregion

    //region storage
    protected ColumnStorage sessionInfo = null;
    //endregion

    //region setting
    protected SettingsManager configInfo = null;
    //endregion

    protected static BaseAppInfo instance = null;
    /**
     * Returned unchanged by getVersion and getFullVersion; nothing in this class assigns them.
     */
    protected String version = "1.0.0";
    protected String fullVersion = "1.0.0 R01";

    /**
     * Stays an empty string when external storage is not mounted at startup. In that case
     * getUserDir builds a path that starts at the separator, for example "/USER/".
     */
    protected String externalDir = "";
    protected String internalDir = "";

    /**
     * Backing store for nearly every setting in this class, and nothing in this class assigns it.
     * While it is null, most getters return their default and setters return without writing.
     */
    protected SharedPreferences m_sharedPreferences = null;
    /**
     * Only exposed through getSecondaryPreferences; no setting in this class reads or writes it.
     */
    protected SharedPreferences m_secondarySharedPreferences = null;

    /**
     * initDirectories calls initNetwork and then initStorage, both after initSettings, and passes
     * each the current isDevMode() result.
     */
    protected abstract void initNetwork(final Context context, boolean isDevMode);
    protected abstract void initStorage(final Context context, boolean isDevMode);
    protected abstract void initSettings();

    /**
     * The value is added to Calendar time in milliseconds by isLoginOutExpired to set the logout
     * deadline, so it is read as milliseconds.
     */
    protected abstract long getLoginOutDuration();
    /**
     * Passed to both CryptoUtils.encryptAes and decryptAes, so values stored earlier are read back
     * with whatever key this returns at read time.
     */
    protected abstract String getEncryptKey();

    /**
     * Returns the static instance field as is and does not use the context. The result is null
     * until that field is assigned.
     */
    public static BaseAppInfo getInstance(final Context context) {
        return instance;
    }

    /**
     * 应用程序名称
     *
     * @return 应用程序名称
     */
    public abstract String getAppName();

    public abstract String getAppKey();

    /**
     * 是否为開發模式
     *
     * @return true 為開發模式稱，否則為正式版
     */

    public abstract boolean isDevMode();


    /**
     * 应用程序是否显示调试讯息
     *
     * @return true为显示，否则为不显示
     */
    public boolean isDebugFlag() {

        if (this.m_sharedPreferences == null)
            return false;

        return this.m_sharedPreferences.getBoolean("KEY_DebugFlag_RD", false);
    }

    public void setDebugFlag(boolean value) {

        if (this.m_sharedPreferences == null)
            return;

        SharedPreferences.Editor editor = this.m_sharedPreferences.edit();
        editor.putBoolean("KEY_DebugFlag_RD", value);
        // commit writes the preference synchronously on the calling thread; its boolean result is
        // ignored here and in the other setters.
        editor.commit();
    }

    public String getVersion() {
        return this.version;
    }

    public String getFullVersion() {
        return this.fullVersion;
    }

    public String getExternalDir() {
        return this.externalDir;
    }

    public String getInternalDir() {
        return this.internalDir;
    }


    /**
     * The order of steps matters. Both directory fields are set before the abstract init hooks
     * run, the shake-UI flag is cleared on every start, and the file migration runs last so it can
     * use the final internalDir.
     */
    protected void initDirectories(final Context context) {

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            // Reset to null so that a null result from getExternalFilesDir falls through to the
            // hand-built path below.
            this.externalDir = null;

            final File file = context.getExternalFilesDir(null);

            if (file != null)
                this.externalDir = file.getAbsolutePath();

            if (this.externalDir == null || this.externalDir.equals("")) {
                // Builds the standard app-specific path by hand, for example "<external
                // root>/Android/data/<package name>/files".
                this.externalDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android" + File.separator + "data" + File.separator + context.getPackageName() + File.separator + "files";
            }
        }

        // mkdirs makes sure the app files directory exists before its absolute path is stored.
        final File internalFile = new File(context.getFilesDir() + "/");
        internalFile.mkdirs();
        this.internalDir = internalFile.getAbsolutePath();

        // These hooks run after internalDir is first set, but the migration below can still
        // replace internalDir with externalDir.
        initSettings();
        initNetwork(context, isDevMode());
        initStorage(context, isDevMode());

        // Clearing this flag on each start means isShakeWork returns the stored KEY_ShakeWork
        // value unless something sets the flag again.
        setUnShakeUiShow(false);

        // Fallback for an empty path: "<data directory>/data/<package name>/files".
        if (this.internalDir == null || this.internalDir.equals(""))
            this.internalDir = Environment.getDataDirectory().getAbsolutePath() + File.separator + "data" + File.separator + context.getPackageName() + File.separator + "files";


        // One-time migration. While KEY_FirstTransFilePath is true (its default), the external
        // directory is copied into the internal one. On success the flag is cleared, so later
        // starts skip the copy. On failure the flag stays set, so the copy is tried again on the
        // next start, and this run keeps using externalDir as its internal directory.
        if (true == isFirstTransFilePath()) {
            if (true == copyDirectory(this.externalDir, this.internalDir))
                setFirstTransFilePath(false);
            else
                this.internalDir = this.externalDir;
        }
    }

    /**
     * Returns true when the whole tree is copied or the source does not exist. It returns false on
     * any exception or when a subdirectory copy fails, and recurses once per nested directory.
     */
    private boolean copyDirectory(String sourcePath, String newPath) {

        boolean success = true;
        FileInputStream input = null;
        FileOutputStream output = null;

        // 该函数作用是：将文件夹sourcePath中的文件拷贝到newPath中
        // 其中 .log 文件与 logs 文件夹不拷贝
        try {

            final File file = new File(sourcePath);

            // A missing source counts as success, so the first-run migration is marked done when
            // there is nothing to copy.
            if (!file.exists())
                return success;

            // 创建目标文件夹
            final File newFile = new File(newPath);
            // mkdir creates only the last path level. For nested calls the parent was already
            // created by the caller's own mkdir.
            newFile.mkdir();

            // 列出源文件夹下的所有文件和文件夹
            final String[] filePath = file.list();

            // list() returns null when sourcePath is not a readable directory. The resulting
            // exception is caught below and the method returns false.
            for (int i = 0; i < filePath.length; i++) {

                // 验证文件是否存在
                if ((sourcePath.endsWith(File.separator) ? new File(sourcePath + filePath[i]) : new File(sourcePath + File.separator + filePath[i]))
                        .isFile()) {

                    // 过滤 .log文件
                    final String fileFix = new File(
                            (sourcePath.endsWith(File.separator)) ? (sourcePath + filePath[i])
                                    : (sourcePath + File.separator + filePath[i])).getName();

                    // The extension is the text after the last dot, compared case-sensitively. For
                    // example, "a.log" gives "log" and is skipped, while "a.LOG" and a bare "log"
                    // file with no dot are copied.
                    final int lastDot = fileFix.lastIndexOf(".");
                    String subFileName = null;

                    if (lastDot >= 0)
                        subFileName = fileFix.substring(lastDot + 1, fileFix.length());

                    if (null != subFileName && true == subFileName.equals("log"))
                        continue;

                    input = new FileInputStream((sourcePath.endsWith(File.separator)) ? new File(sourcePath +
                            filePath[i]) : new File(sourcePath + File.separator + filePath[i]));

                    // The destination name is joined with "/", and FileOutputStream overwrites any
                    // existing file of the same name.
                    output = new FileOutputStream(newPath + "/" + (filePath[i]));

                    // Copies in 1024-byte chunks until read returns -1 at end of file.
                    final byte[] buffer = new byte[1024];

                    int length;

                    while ((length = input.read(buffer)) != -1)
                        output.write(buffer, 0, length);

                    output.flush();
                    output.close();

                    input.close();
                } else {

                    // 拷贝子文件夹
                    if (true == (new File((sourcePath.endsWith(File.separator)) ? (sourcePath + filePath[i])
                            : (sourcePath + File.separator + filePath[i])).isDirectory()))
                        if (!(null != filePath[i] && true == filePath[i].equals("logs")))
                            success = copyDirectory(sourcePath + "/" + filePath[i], newPath + "/" + filePath[i]);

                    // The first failed subdirectory ends the loop, and entries listed after it are
                    // not copied.
                    if (false == success)
                        break;
                }
            }

        } catch (Exception e) {
            // Covers listing, opening and copy errors alike; the caller cannot tell which one
            // occurred.
            success = false;
        } finally {
            // Closes the streams of the last file handled. After a normal copy they are already
            // closed, and a second close on a file stream has no effect.
            try {

                if (null != output)
                    output.close();

                if (null != input)
                    input.close();

            } catch (IOException localIOException) {
            }
        }

        return success;
    }

    public SharedPreferences getPreferences() {
        return m_sharedPreferences;
    }

    public SharedPreferences getSecondaryPreferences() {
        return m_secondarySharedPreferences;
    }

    //region defImportSetting


    protected abstract void loadQuoteModes();
    /**
     * A null value is ignored and leaves any earlier stored value in place. Otherwise the value is
     * encrypted with getEncryptKey and committed under the given key.
     */
    protected void putEncryptedString(final String key, final String value) {

        if (m_sharedPreferences == null || value == null)
            return;

        final String encryptedValue = CryptoUtils.encryptAes(value, getEncryptKey());

        m_sharedPreferences.edit().putString(key, encryptedValue).commit();
    }

    /**
     * Decryption runs only when the stored string differs from defaultValue, so a missing key
     * returns the default without decrypting it. If decryption yields null, the default is
     * returned instead; for example, a missing "KEY_UserBrokerID" gives "".
     */
    protected String getDecryptedString(final String key, final String defaultValue) {

        if (m_sharedPreferences == null)
            return defaultValue;

        String value = m_sharedPreferences.getString(key, defaultValue);

        if (!value.equals(defaultValue))
            value = CryptoUtils.decryptAes(value, getEncryptKey());

        if (value == null)
            return defaultValue;

        return value;
    }
    //endregion

    public boolean isRememberMe() {

        if (this.m_sharedPreferences == null)
            return false;

        return this.m_sharedPreferences.getBoolean("KEY_RememberMe", false);
    }

    public void setRememberMe(boolean value) {

        if (this.m_sharedPreferences == null)
            return;

        SharedPreferences.Editor editor = this.m_sharedPreferences.edit();
        editor.putBoolean("KEY_RememberMe", value);
        editor.commit();
    }

    public boolean isLogCat() {

        if (this.m_sharedPreferences == null)
            return false;

        return this.m_sharedPreferences.getBoolean("KEY_LogCat", false);
    }

    public void setLogCat(boolean value) {

        if (this.m_sharedPreferences == null)
            return;

        SharedPreferences.Editor editor = this.m_sharedPreferences.edit();
        editor.putBoolean("KEY_LogCat", value);
        editor.commit();

        // Stopping first means a call with true restarts recording and a call with false leaves it
        // stopped.
        LogcatRecorder.getInstance().stop();

        if (true == isLogCat()) {
            // The flag is read back from preferences after the commit, and recording goes to
            // getUserDir.
            LogcatRecorder.getInstance().start(getUserDir(), "d", false);
        }
    }


    /**
     * Returns "<externalDir>/USER/" with a trailing separator and creates the folder if it is
     * absent. For example, "/x/files" becomes "/x/files/USER/".
     */
    public String getUserDir() {

        String dir = getExternalDir() + File.separator + "USER" + File.separator;

        final File tempDir = new File(dir);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }

        return dir;
    }


    /**
     * Stores a random UUID string as the device account. It is only called when no account is
     * stored yet.
     */
    private void createDeviceAccount()
    {
        if(m_sharedPreferences == null)
            return;

        String deviceId = UUID.randomUUID().toString();

        m_sharedPreferences.edit().putString("KEY_DeviceAccount", deviceId ).commit();
    }

    /**
     * The first call on a device creates and persists the id, and later calls return the same
     * stored string. Returns "" while m_sharedPreferences is null.
     */
    public String getDeviceAccount() {

        if (this.m_sharedPreferences == null)
        {
            return "";
        }

        // new device run first then create device account
        if(TextUtils.isEmpty(m_sharedPreferences.getString("KEY_DeviceAccount", "")))
        {
            // first time run app
            createDeviceAccount();
        }

        // The value is read back after creation, so the result is what was committed.
        return this.m_sharedPreferences.getString("KEY_DeviceAccount", "");
    }

    public String getPrefixedDeviceAccount()
    {
        // A non-empty id gets a "__" prefix, for example "abc" becomes "__abc"; an empty id is
        // returned as "".
        String deviceId = getDeviceAccount();

        if(!deviceId.isEmpty())
        {
            deviceId = "__" + deviceId;
        }

        return deviceId;
    }

    public String getAppGuid() {

        if (this.m_sharedPreferences == null)
            return "";

        return this.m_sharedPreferences.getString("KEY_APP_GUID", "");
    }

    public void setAppGuid(final String value) {

        if (this.m_sharedPreferences == null)
            return;

        SharedPreferences.Editor editor = this.m_sharedPreferences.edit();
        editor.putString("KEY_APP_GUID", value);
        editor.commit();
    }


    public String getUserBrokerId() {
        // Stored encrypted through putEncryptedString; returns "" when nothing is stored or
        // decryption yields null.
        return getDecryptedString("KEY_UserBrokerID", "");
    }

    public void setUserBrokerId(final String value) {
        putEncryptedString("KEY_UserBrokerID", value);
    }

    public String getUserBrokerPassword() {
        // Same encrypted storage as the broker id, under its own key.
        return getDecryptedString("KEY_UserBrokerPassword", "");
    }

    public void setUserBrokerPassword(final String value) {
        putEncryptedString("KEY_UserBrokerPassword", value);
    }

    public void setUserTrialId(final String accountNumber) {
        putEncryptedString("KEY_UserTrialID", accountNumber);
    }

    public boolean isTrialAccount() {

        if (this.m_sharedPreferences == null)
            return false;

        return this.m_sharedPreferences.getBoolean("KEY_TrialAccount", false);
    }

    public void setRememberPassword(boolean value) {

        if (this.m_sharedPreferences == null)
            return;

        SharedPreferences.Editor editor = this.m_sharedPreferences.edit();
        editor.putBoolean("KEY_RememberPassword", value);
        editor.commit();
    }

    public String getTelOrderNumber() {

        if (this.m_sharedPreferences == null)
            return "";

        return this.m_sharedPreferences.getString("KEY_TelOrderNumber", "");
    }

    public void setTelOrderNumber(String value) {

        if (this.m_sharedPreferences == null)
            return;

        SharedPreferences.Editor editor = this.m_sharedPreferences.edit();
        editor.putString("KEY_TelOrderNumber", value);
        editor.commit();
    }

    public String getTextFont() {

        if (this.m_sharedPreferences == null)
            return "fonts/DroidSans.ttf";

        return this.m_sharedPreferences.getString("KEY_TextFont", "fonts/DroidSans.ttf");
    }

    public void setTextFont(String value) {

        if (this.m_sharedPreferences == null)
            return;

        SharedPreferences.Editor editor = this.m_sharedPreferences.edit();
        // Expects a bare font name and stores it in the same form as the default. For example,
        // "DroidSans" becomes "fonts/DroidSans.ttf", while a name that already has a path or
        // extension would be wrapped again.
        editor.putString("KEY_TextFont", "fonts/" + value + ".ttf");
        editor.commit();
    }

    /**
     * Returns the mode that follows the stored one in quoteModeIds, wrapping at the end, without
     * changing what is stored. For example, with ids [1, 0, 2]: a stored 0 sits at index 1, so
     * index 2 gives id 2 and BuySell; a stored 2 wraps to index 0 and gives id 1, Metro.
     */
    public E_QuoteMode getQuoteMode() {

        if (this.m_sharedPreferences == null)
            return E_QuoteMode.Metro;

        // loadQuoteModes must leave quoteModeIds non-null, or the size check on the next line
        // throws.
        if (quoteModeIds == null)
            loadQuoteModes();

        // The empty-list check also prevents the later get and modulo calls from running on zero
        // ids.
        if (quoteModeThreshold < quoteModeIds.size() || quoteModeIds.size() == 0)
            return E_QuoteMode.Metro;

        // With nothing stored, the mode is 1.
        int currentMode = this.m_sharedPreferences.getInt("KEY_QuoteMode", 1);
        boolean match = false;
        int matchIdx = 0;

        for (int i = 0, iEnd = quoteModeIds.size(); i < iEnd; i++)
        {
            if (currentMode == quoteModeIds.get(i))
            {
                // The modulo wraps the last index back to 0.
                matchIdx = (1 + i) % iEnd;

                currentMode = quoteModeIds.get(matchIdx);

                match = true;

                break;
            }
        }

        if (false == match)
        {
            // An unmatched stored value maps to index 1, or to index 0 when the list holds a
            // single id, unlike getCurrentQuoteMode, which always uses index 0.
            matchIdx = 1 % quoteModeIds.size();
            currentMode = quoteModeIds.get(matchIdx);
        }

        // Only 0 to 3, 10 and 11 have their own case here. Any other id, such as 5 or 12, gives
        // Metro.
        switch (currentMode) {
            case 0:	return E_QuoteMode.Grid;
            case 1: return E_QuoteMode.Metro;
            case 2: return E_QuoteMode.BuySell;
            case 3: return E_QuoteMode.LastPrice;
            case 10: return E_QuoteMode.IWOWGridDouble;
            case 11: return E_QuoteMode.IWOWGrid;
            default: return E_QuoteMode.Metro;
        }
    }

    /**
     * Reads KEY_AIQuoteMode with a default of 5, so with nothing stored this returns
     * BoxGridDouble. While m_sharedPreferences is null it returns AiMetro instead.
     * toggleAiQuoteMode alternates the stored value between 5 and 7.
     */
    public E_QuoteMode getAiQuoteMode() {

        if (this.m_sharedPreferences == null)
            return E_QuoteMode.AiMetro;

        int currentMode = this.m_sharedPreferences.getInt("KEY_AIQuoteMode", 5);

        switch (currentMode) {
            case 0:	return E_QuoteMode.Grid;
            case 1: return E_QuoteMode.Metro;
            case 2: return E_QuoteMode.BuySell;
            case 4: return E_QuoteMode.WindGrid;
            case 5: return E_QuoteMode.BoxGridDouble;
            case 6: return E_QuoteMode.WindMetro;
            case 7: return E_QuoteMode.AiMetro;
            case 8: return E_QuoteMode.GridDouble;
            default: return E_QuoteMode.Metro;
        }
    }

    public E_QuoteMode getGlobalQuoteMode() {

        if (this.m_sharedPreferences == null)
            return E_QuoteMode.GlobalMetro;

        // With nothing stored this gives 8 and GlobalMetro. In this table, 1 maps to GridDouble
        // and 2 to Metro, unlike the other quote-mode tables.
        int currentMode = this.m_sharedPreferences.getInt("KEY_GlobalQuoteMode", 8);

        switch (currentMode) {
            case 0:	return E_QuoteMode.Grid;
            case 1: return E_QuoteMode.GridDouble;
            case 2: return E_QuoteMode.Metro;
            case 3: return E_QuoteMode.BuySell;
            case 4: return E_QuoteMode.WindGrid;
            case 5: return E_QuoteMode.BoxGridDouble;
            case 6: return E_QuoteMode.WindMetro;
            case 7: return E_QuoteMode.AiMetro;
            case 8: return E_QuoteMode.GlobalMetro;
            case 9: return E_QuoteMode.GlobalGrid;
            case 10: return E_QuoteMode.IWOWGridDouble;
            case 11: return E_QuoteMode.IWOWGrid;
            default: return E_QuoteMode.Metro;
        }
    }

    public E_QuoteMode getWindQuoteMode() {

        if (this.m_sharedPreferences == null)
            return E_QuoteMode.WindMetro;

        // Only 4 and 6 are told apart, and every other value, including the default 4, gives
        // WindGrid.
        int currentMode = this.m_sharedPreferences.getInt("KEY_WindQuoteMode", 4);

        switch (currentMode) {
            case 4:
                return E_QuoteMode.WindGrid;
            case 6:
                return E_QuoteMode.WindMetro;
            default:
                return E_QuoteMode.WindGrid;
        }
    }

    /**
     * Returns the stored mode itself when it is in quoteModeIds, otherwise the first id in the
     * list. For example, with ids [1, 0, 2] a stored 5 is not found, so this returns id 1, Metro.
     * Its table also covers 4 to 9 and 12.
     */
    public E_QuoteMode getCurrentQuoteMode() {

        if (this.m_sharedPreferences == null)
            return E_QuoteMode.Metro;

        if (quoteModeIds == null)
            loadQuoteModes();

        if (quoteModeThreshold < quoteModeIds.size() || quoteModeIds.size() == 0)
            return E_QuoteMode.Metro;

        int currentMode = this.m_sharedPreferences.getInt("KEY_QuoteMode", 1);
        boolean match = false;

        for (int i = 0, iEnd = quoteModeIds.size(); i < iEnd; i++)
        {
            if (currentMode == quoteModeIds.get(i))
            {
                currentMode = quoteModeIds.get(i);

                match = true;

                break;
            }
        }

        if (false == match)
        {
            currentMode = quoteModeIds.get(0);
        }

        switch (currentMode) {
            case 0:	return E_QuoteMode.Grid;
            case 1: return E_QuoteMode.Metro;
            case 2: return E_QuoteMode.BuySell;
            case 3: return E_QuoteMode.LastPrice;
            case 4: return E_QuoteMode.WindGrid;
            case 5: return E_QuoteMode.BoxGridDouble;
            case 6: return E_QuoteMode.WindMetro;
            case 7: return E_QuoteMode.AiMetro;
            case 8: return E_QuoteMode.GridDouble;
            case 9: return E_QuoteMode.MetroInHome;
            case 10: return E_QuoteMode.IWOWGridDouble;
            case 11: return E_QuoteMode.IWOWGrid;
            case 12: return E_QuoteMode.TendencyMetro;
            default: return E_QuoteMode.Metro;
        }
    }

    /**
     * Writes the id that follows the stored one, wrapping at the end; a stored value not in the
     * list writes the first id. For example, with ids [1, 0, 2] a stored 2 becomes 1, and a stored
     * 7 becomes 1. After an unmatched value is toggled, getCurrentQuoteMode reports the first id.
     */
    public void toggleQuoteMode()
    {
        if (this.m_sharedPreferences == null)
            return;

        if (quoteModeIds == null)
            loadQuoteModes();

        // The same guards as the getters apply, so an oversized or empty list leaves the stored
        // value untouched.
        if (quoteModeThreshold < quoteModeIds.size() || quoteModeIds.size() == 0)
            return;

        int currentMode = this.m_sharedPreferences.getInt("KEY_QuoteMode", 1);
        boolean match = false;

        for (int i = 0, iEnd = quoteModeIds.size(); i < iEnd; i++)
        {
            if (currentMode == quoteModeIds.get(i))
            {
                int matchIdx = (1 + i) % quoteModeIds.size();

                m_sharedPreferences.edit().putInt("KEY_QuoteMode", quoteModeIds.get(matchIdx)).commit();
                match = true;

                break;
            }
        }

        if (false == match)
        {
            m_sharedPreferences.edit().putInt("KEY_QuoteMode", quoteModeIds.get(0)).commit();
        }
    }

    public void toggleAiQuoteMode() {

        if (this.m_sharedPreferences == null)
            return;

        // A stored 5, or no value at all, becomes 7; any other value becomes 5.
        if (5 == this.m_sharedPreferences.getInt("KEY_AIQuoteMode", 5))
            m_sharedPreferences.edit().putInt("KEY_AIQuoteMode", 7).commit();
        else
            m_sharedPreferences.edit().putInt("KEY_AIQuoteMode", 5).commit();
    }

    public void toggleGlobalQuoteMode() {

        if (this.m_sharedPreferences == null)
            return;

        // A stored 8 becomes 9, and any other value, including an absent key (read here as 5),
        // becomes 8.
        if (8 == this.m_sharedPreferences.getInt("KEY_GlobalQuoteMode", 5))
            m_sharedPreferences.edit().putInt("KEY_GlobalQuoteMode", 9).commit();
        else
            m_sharedPreferences.edit().putInt("KEY_GlobalQuoteMode", 8).commit();
    }

    public void toggleWindQuoteMode() {

        if (this.m_sharedPreferences == null)
            return;

        // A stored 4, or no value, becomes 6; any other value becomes 4.
        if (4 == this.m_sharedPreferences.getInt("KEY_WindQuoteMode", 4))
            m_sharedPreferences.edit().putInt("KEY_WindQuoteMode", 6).commit();
        else
            m_sharedPreferences.edit().putInt("KEY_WindQuoteMode", 4).commit();
    }

    /**
     * Only Grid, Metro, BuySell and LastPrice have codes (0 to 3), and any other value, including
     * null, is stored as 0. quoteModeIds is not checked here, so if the stored code is not in that
     * list, getCurrentQuoteMode falls back to the first id.
     */
    public void setQuoteMode(E_QuoteMode value) {

        if (this.m_sharedPreferences == null)
            return;

        if (E_QuoteMode.Grid == value)
            this.m_sharedPreferences.edit().putInt("KEY_QuoteMode", 0).commit();
        else if (E_QuoteMode.Metro == value)
            this.m_sharedPreferences.edit().putInt("KEY_QuoteMode", 1).commit();
        else if (E_QuoteMode.BuySell == value)
            this.m_sharedPreferences.edit().putInt("KEY_QuoteMode", 2).commit();
        else if (E_QuoteMode.LastPrice == value)
            this.m_sharedPreferences.edit().putInt("KEY_QuoteMode", 3).commit();
        else
            this.m_sharedPreferences.edit().putInt("KEY_QuoteMode", 0).commit();
    }

    public int getSectionMode() {
        if (this.m_sharedPreferences == null)
            return 2;

        // Default 2. toggleSectionMode cycles the value 2, then 0, then 1, then back to 2.
        return m_sharedPreferences.getInt("KEY_SectionMode", 2);
    }

    public void toggleSectionMode() {
        if (m_sharedPreferences == null)
            return;

        int data = m_sharedPreferences.getInt("KEY_SectionMode", 2);

        if(2==data)
        {
            m_sharedPreferences.edit().putInt("KEY_SectionMode", 0).commit();
        }
        else if( 0 ==data)
        {
            m_sharedPreferences.edit().putInt("KEY_SectionMode", 1).commit();
        }
        else
        {
            // Any stored value other than 2 or 0, including 1, resets to 2.
            m_sharedPreferences.edit().putInt("KEY_SectionMode", 2).commit();
        }
    }

    public boolean isFraction() {

        // Logs an error when m_sharedPreferences is null but still returns true, the same as the
        // stored default.
        if (this.m_sharedPreferences == null) {
            DebugLog.error("RDLOG",	"[BaseTheAppInfo][uiGetShakeWork]m_sharedPreferences NULL");
            return true;
        }

        return this.m_sharedPreferences.getBoolean("KEY_Fraction", true);

    }

    public boolean isWakeLock() {

        if (this.m_sharedPreferences == null)
            return false;

        return this.m_sharedPreferences.getBoolean("KEY_WakeLock", false);
    }

    public void setWakeLock(boolean value) {

        if (this.m_sharedPreferences == null)
            return;

        SharedPreferences.Editor editor = this.m_sharedPreferences.edit();
        editor.putBoolean("KEY_WakeLock", value);
        editor.commit();
    }

    public boolean isLoginOutWork() {

        if (this.m_sharedPreferences == null)
            return false;

        return this.m_sharedPreferences.getBoolean("KEY_LoginOutWork", false);
    }

    public void setLoginOutWork(boolean value) {

        if (this.m_sharedPreferences == null)
            return;

        SharedPreferences.Editor editor = this.m_sharedPreferences.edit();
        editor.putBoolean("KEY_LoginOutWork", value);
        editor.commit();
    }

    public boolean isScreenShot() {

        if (this.m_sharedPreferences == null)
            return false;

        return this.m_sharedPreferences.getBoolean("KEY_ScreemShot", false);
    }

    /**
     * Returns true while m_sharedPreferences is null. Otherwise a set KEY_UnShakeUiShow flag
     * forces false, whatever KEY_ShakeWork holds, and without it the stored value is returned with
     * a default of true.
     */
    public boolean isShakeWork() {

        if (this.m_sharedPreferences == null) {
            DebugLog.error("RDLOG",	"[BaseTheAppInfo][uiGetShakeWork]m_sharedPreferences NULL");
            return true;
        }

        if(true == isUnShakeUiShow())
            return false;

        return this.m_sharedPreferences.getBoolean("KEY_ShakeWork", true);

    }

    public void setShakeWork(boolean value) {

        if (this.m_sharedPreferences == null) {
            DebugLog.error("RDLOG",	"[BaseTheAppInfo][uiSetShakeWork]m_sharedPreferences NULL");
            return;
        }

        SharedPreferences.Editor editor = this.m_sharedPreferences.edit();
        editor.putBoolean("KEY_ShakeWork", value);
        editor.commit();
    }

    public boolean isTypeLimit() {

        if (this.m_sharedPreferences == null) {
            DebugLog.error("RDLOG",	"[BaseTheAppInfo][uiGetUnShakeUiShow]m_sharedPreferences NULL");
            return false;
        }

        return this.m_sharedPreferences.getBoolean("KEY_TypeLimit", false);

    }

    public void setTypeLimit(boolean value) {

        if (this.m_sharedPreferences == null) {
            DebugLog.error("RDLOG",	"[BaseTheAppInfo][uiSetUnShakeUiShow]m_sharedPreferences NULL");
            return;
        }

        SharedPreferences.Editor editor = this.m_sharedPreferences.edit();
        editor.putBoolean("KEY_TypeLimit", value);
        editor.commit();
    }

    public boolean isUnShakeUiShow() {

        if (this.m_sharedPreferences == null) {
            DebugLog.error("RDLOG",	"[BaseTheAppInfo][uiGetUnShakeUiShow]m_sharedPreferences NULL");
            return false;
        }

        return this.m_sharedPreferences.getBoolean("KEY_UnShakeUiShow", false);

    }

    public void setUnShakeUiShow(boolean value) {

        if (this.m_sharedPreferences == null) {
            DebugLog.error("RDLOG",	"[BaseTheAppInfo][uiSetUnShakeUiShow]m_sharedPreferences NULL");
            return;
        }

        SharedPreferences.Editor editor = this.m_sharedPreferences.edit();
        editor.putBoolean("KEY_UnShakeUiShow", value);
        editor.commit();
    }

    public boolean isSub() {

        if (this.m_sharedPreferences == null)
            return true;

        return this.m_sharedPreferences.getBoolean("KEY_Sub", true);
    }

    public void setSub(boolean value) {

        if (this.m_sharedPreferences == null)
            return;

        SharedPreferences.Editor editor = this.m_sharedPreferences.edit();
        editor.putBoolean("KEY_Sub", value);
        editor.commit();
    }

    public int getStringConnectSite() {

        if (this.m_sharedPreferences == null)
            return 1;

        return this.m_sharedPreferences.getInt("KEY_StringConnectSite", 1);
    }

    public void setStringConnectSite(int value) {

        if (this.m_sharedPreferences == null)
            return;

        SharedPreferences.Editor editor = this.m_sharedPreferences.edit();
        editor.putInt("KEY_StringConnectSite", value);
        editor.commit();
    }

    public boolean isFirstTransFilePath() {

        // Defaults to true even without preferences. In that case setFirstTransFilePath cannot
        // clear the flag, so initDirectories attempts the copy on every start.
        if (this.m_sharedPreferences == null)
            return true;

        return this.m_sharedPreferences.getBoolean("KEY_FirstTransFilePath",
                true);
    }

    public void setFirstTransFilePath(boolean value) {

        if (this.m_sharedPreferences == null)
            return;

        SharedPreferences.Editor editor = this.m_sharedPreferences.edit();
        editor.putBoolean("KEY_FirstTransFilePath", value);
        editor.commit();
    }

    public void setLongTouchAction(int action)
    {
        if (this.m_sharedPreferences == null)
            return;

        SharedPreferences.Editor editor = this.m_sharedPreferences.edit();
        editor.putInt("KEY_LONG_TOUCH_ACTION", action);
        editor.commit();
    }

    public void setScreenWidth(final Context context, int value)
    {
        // Screen metrics are kept in the BrokerConfig instance for the context, not in these
        // preferences.
        BrokerConfig configs = BrokerConfig.getInstance(context);
        configs.setScreenWidth(value);
    }

    public int getScreenWidth(final Context context)
    {
        BrokerConfig configs = BrokerConfig.getInstance(context);
        return configs.getScreenWidth();
    }

    public void setScreenHeight(final Context context, int value)
    {
        BrokerConfig configs = BrokerConfig.getInstance(context);
        configs.setScreenHeight(value);
    }

    public int getScreenHeight(final Context context)
    {
        BrokerConfig configs = BrokerConfig.getInstance(context);
        return configs.getScreenHeight();
    }

    public void setScreenDensity(final Context context, int value)
    {
        BrokerConfig configs = BrokerConfig.getInstance(context);
        configs.setScreenDensity(value);
    }

    public int getScreenDensity(final Context context)
    {
        BrokerConfig configs = BrokerConfig.getInstance(context);
        return configs.getScreenDensity();
    }

    //region defAlertServer
    public abstract AlertRepository getQuoteServer();

    /**
     * Returns false and leaves the deadline untouched while KEY_LoginOutWork is off. Otherwise the
     * first call, seeing 0, stores now plus getLoginOutDuration() as the deadline and returns
     * false, and later calls return true once the deadline is reached. For example, with a
     * duration of 600000 and a first call at time T, the stored deadline is T+600000 and a call at
     * that time returns true.
     */
    public boolean isLoginOutExpired() {

        if (this.m_sharedPreferences == null)
            return false;

        if (isLoginOutWork() == false)
            return false;

        final long lastTime = this.m_sharedPreferences.getLong("KEY_LoginOutTime", 0);

        final long now = Calendar.getInstance().getTimeInMillis();

        if (0 == lastTime) {

            final long newTime = now + getLoginOutDuration();

            this.m_sharedPreferences.edit().putLong("KEY_LoginOutTime", newTime).commit();

            return false;
        }

        if (now >= lastTime)
            return true;

        return false;
    }

    public void	resetLoginOutTime() {

        if (this.m_sharedPreferences == null)
            return;

        // Storing 0 makes the next isLoginOutExpired call start a new deadline window.
        this.m_sharedPreferences.edit().putLong("KEY_LoginOutTime", 0L).commit();
    }

    /**
     * Unlike most accessors, this reads m_sharedPreferences without a null check, so it must be
     * set before this is called. It returns "-" when nothing is stored.
     */
    public String getShowInstructionsOnce() {
        return this.m_sharedPreferences.getString("KEY_ShowInstructionsOnce",
                "-");
    }

    public void resetShowInstructionsOnce() {

        if (this.m_sharedPreferences == null)
            return;

        this.m_sharedPreferences.edit().putString("KEY_ShowInstructionsOnce",
                "-").commit();
    }

    public abstract SymbolGroupRepository getSymbolGroupFile();

    public LinkedHashMap<String, SingleUsersInfo> getUsersInfo() {

        LinkedHashMap<String, SingleUsersInfo> usersInfo = new LinkedHashMap<String, SingleUsersInfo>();

        if (m_sharedPreferences != null) {
            try {
                // The default is an encoded empty map, so a missing key decodes to an empty map.
                // An IOException leaves the fresh empty map from above. The cast throws if decode
                // returns another type, and that is not caught here.
                String str = this.m_sharedPreferences.getString("KEY_PUSH_UsersInfo", JsonUtil.encode(new LinkedHashMap<String, SingleUsersInfo>()));
                usersInfo = (LinkedHashMap<String, SingleUsersInfo>) JsonUtil.decode(str);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return usersInfo;
    }

    public void setUsersInfo(LinkedHashMap<String, SingleUsersInfo> usersInfo) {

        if (m_sharedPreferences != null) {
            SharedPreferences.Editor editor = m_sharedPreferences.edit();
            try {
                // If encoding throws, the commit below runs with no pending change, so the
                // previously stored value stays.
                editor.putString("KEY_PUSH_UsersInfo", JsonUtil.encode(usersInfo));
            } catch (IOException e) {
                e.printStackTrace();
            }
            editor.commit();
        }
    }

    public void setUpdateToken(String token) {
        if (m_sharedPreferences == null)
            return;

        SharedPreferences.Editor editor = m_sharedPreferences.edit();
        // The token is stored as plain text under its key, without the encryption used for broker
        // credentials.
        editor.putString("KEY_UpdateTokenY_GUID", token);
        editor.commit();
    }
    //endregion
}
