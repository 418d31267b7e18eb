/*
 * Keeps the app's settings in one process-wide instance built over two private SharedPreferences
 * files, with data files kept in an internal USER folder. The constructor reads the package
 * version, assigns itself as the base class's instance and sets up directories. The overridden
 * BaseAppInfo hooks build the quote server, column storage, symbol group and settings manager.
 * Most accessors wrap small typed read and write helpers, and many public names are aliases that
 * reach the same key. Writes commit synchronously, except the purchase set, which is applied in
 * the background.
 */
package app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import app.alert.AlertRepository;
import app.columns.ColumnStorage;
import app.info.BaseAppInfo;
import melreRen.fragment.quote.ModeQuoteFragment.E_QuoteMode;
import melreRen.object.symbolGroupFile.SymbolGroupRepository;
import melreRen.tools.StringCloudMessage.response.UsersInfo.SingleUsersInfo;
import renvaTra.BrokerConfig;
import settings.SettingsManager;
import wellaBex.activity.FlowerIntelligent.FaiListItem;
import wellaBex.activity.Main.Prize.PrizeQuoteFragment;
import wellaBex.object.MLink.MLinkLogin.MLinkLoginReqEnumType;
import wellaBex.ui.dialog.stockmanage.data.AddStockManageFile;

/**
 * The application's settings: one instance for the process. Values are kept in the "TheAppInfo"
 * SharedPreferences (the file the quote fragments also read), the chart profiles in a second
 * file, and the data files under the app's own storage. Several callers name one setting
 * differently; those names lead to the same key.
 */
public class AppSettings extends BaseAppInfo {

    /**
     * In-app billing is offered; the billing client itself answers what was bought.
     */
    public static boolean enabledFlag = true;

    /**
     * The single instance, created lazily under the class lock by getInstance2; getInstance()
     * without a context returns null until init or getInstance2 has run.
     */
    private static AppSettings settings = null;

    private final Context context;

    /**
     * Steps for the news font size: the stored index picks one, so the base size 18 becomes 18,
     * 21.6 or 25.2.
     */
    private static final float[] FONT_SCALES = {1.0f, 1.2f, 1.4f};

    /**
     * Both preference files are opened before the version lookup, so they are set even when the
     * package query throws.
     */
    protected AppSettings(final Context context) {
        this.context = context;
        this.m_sharedPreferences = context.getSharedPreferences("TheAppInfo", Context.MODE_PRIVATE);
        this.m_secondarySharedPreferences = context.getSharedPreferences("TheAppInfo2", Context.MODE_PRIVATE);
        // A failed package lookup is only printed; version and fullVersion then keep whatever
        // values they already had.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info.versionName != null) {
                this.version = info.versionName;
                // fullVersion joins the name and the code, e.g. name 2.1 and code 57 give "2.1
                // R57".
                this.fullVersion = info.versionName + " R" + info.versionCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Assigned before initDirectories runs, so any lookup through instance during that call
        // already finds this object.
        instance = this;
        initDirectories(context);
    }

    /**
     * Creates the instance if it is missing; it takes the same class lock as getInstance2.
     */
    public static synchronized void init(final Context context) {
        getInstance2(context);
    }

    /**
     * Synchronized so that threads racing on first use build only one instance; the application
     * context is preferred so the singleton holds no activity, and the given context is used only
     * when that is null.
     */
    public static synchronized AppSettings getInstance2(final Context context) {
        if (settings == null)
            settings = new AppSettings(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        return settings;
    }

    /**
     * Same as getInstance2: after the first call the context is ignored and the existing instance
     * is returned.
     */
    public static AppSettings getInstance(final Context context) {
        return getInstance2(context);
    }

    public static AppSettings getInstance() {
        return settings;
    }

    //region stored values
    private boolean readBoolean(String key, boolean defValue) {
        // Every reader falls back to its default when no preferences object was opened, and every
        // writer then drops the value silently.
        return m_sharedPreferences == null ? defValue : m_sharedPreferences.getBoolean(key, defValue);
    }

    private void writeBoolean(String key, boolean value) {
        // commit writes synchronously on the calling thread, so a read right after the call sees
        // the new value.
        if (m_sharedPreferences != null)
            m_sharedPreferences.edit().putBoolean(key, value).commit();
    }

    private int readInt(String key, int defValue) {
        return m_sharedPreferences == null ? defValue : m_sharedPreferences.getInt(key, defValue);
    }

    private void writeInt(String key, int value) {
        if (m_sharedPreferences != null)
            m_sharedPreferences.edit().putInt(key, value).commit();
    }

    private long readLong(String key, long defValue) {
        return m_sharedPreferences == null ? defValue : m_sharedPreferences.getLong(key, defValue);
    }

    private void writeLong(String key, long value) {
        if (m_sharedPreferences != null)
            m_sharedPreferences.edit().putLong(key, value).commit();
    }

    private String readString(String key, String defValue) {
        return m_sharedPreferences == null ? defValue : m_sharedPreferences.getString(key, defValue);
    }

    private void writeString(String key, String value) {
        if (m_sharedPreferences != null)
            m_sharedPreferences.edit().putString(key, value).commit();
    }

    private static String today() {
        // Today as yyyyMMdd in the GMT+08 zone, whatever the device zone is; a new formatter is
        // made on each call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        return sdf.format(new Date());
    }
    //endregion

    //region BaseAppInfo
    @Override
    protected void initNetwork(final Context context, boolean isDevMode) {
        // The quote server is an AlertRepository built over this settings object.
        quoteServer = new AlertRepository(this);
    }

    @Override
    protected void initStorage(final Context context, boolean isDevMode) {
        // Column storage and the portfolio symbol group are both handed this object.
        sessionInfo = new ColumnStorage(this);
        symbolGroupFile = new PortfolioSymbolGroup(this);
    }

    @Override
    protected void initSettings() {
        configInfo = new SettingsManager(this);
    }

    @Override
    protected long getLoginOutDuration() {
        // Thirty minutes in milliseconds: 30 × 60 × 1000 = 1,800,000.
        return 30L * 60L * 1000L;
    }

    @Override
    protected String getEncryptKey() {
        return getDeviceAccount();
    }

    /**
     * The modes the quote lists' mode items toggle through, in the order their titles name the next one:
     * tiles (方塊磚, metro), single-column list (條列式單欄), two-column list (條列式雙欄), old single column (舊版單欄).
     */
    @Override
    protected void loadQuoteModes() {
        // Builds a fresh list on each call, so no earlier entries are carried over.
        quoteModeIds = new ArrayList<Integer>();
        quoteModeIds.add(1);
        quoteModeIds.add(11);
        quoteModeIds.add(10);
        quoteModeIds.add(0);
    }

    /**
     * The folder that holds the app's data files, ending with a separator.
     */
    @Override
    public String getAppName() {
        // mkdirs runs on every call, so a deleted folder is recreated. Its result is ignored, so
        // the path is returned even when creation fails.
        final File dir = new File(getInternalDir() + File.separator + "USER");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    @Override
    public String getAppKey() {
        return getAppName();
    }

    @Override
    public boolean isDevMode() {
        // Developer mode is the stored debug flag; setDeveloperMode writes the same flag.
        return isDebugFlag();
    }

    public void setDeveloperMode(boolean value) {
        setDebugFlag(value);
    }

    /**
     * The secondary URL follows developer mode.
     */
    public boolean useSecondaryUrl() {
        return isDevMode();
    }

    @Override
    public AlertRepository getQuoteServer() {
        return quoteServer;
    }

    @Override
    public SymbolGroupRepository getSymbolGroupFile() {
        return symbolGroupFile;
    }

    public SymbolGroupRepository getSymbolGroupManager() {
        return getSymbolGroupFile();
    }

    public AddStockManageFile getStockManageFile() {
        // Not cached here: each call asks AddStockManageFile.getInstance with this object.
        return AddStockManageFile.getInstance(this);
    }

    public ColumnStorage getNewsHelper() {
        return sessionInfo;
    }

    public SettingsManager getEnvelopeHelper() {
        return configInfo;
    }

    public SettingsManager getUserConfig() {
        return configInfo;
    }

    public SettingsManager getUserSettings() {
        return configInfo;
    }

    public SharedPreferences getConfigSource() {
        return getSecondaryPreferences();
    }

    public void loadSettings() {
        // Does nothing before initSettings has created configInfo; reload, refresh and resetCache
        // all lead here.
        if (configInfo != null)
            configInfo.load();
    }

    public void reload() {
        loadSettings();
    }

    public void refresh() {
        loadSettings();
    }

    public void resetCache() {
        loadSettings();
    }

    public LinkedHashMap<String, SingleUsersInfo> getMapSource() {
        return getUsersInfo();
    }
    //endregion

    //region version, folders and device
    public String getVersionName() {
        return getVersion();
    }

    public String getAppVersion() {
        return getVersion();
    }

    public String getProductName() {
        return context.getPackageName();
    }

    public String getBaseDirectory() {
        return getAppName();
    }

    /**
     * Where an older version kept the user's files (external storage).
     */
    public String getDataFilePath() {
        return getUserDir();
    }

    public boolean hasDataFile() {
        // list() returns null when the path is not a readable directory, so a missing folder and
        // an empty one both give false.
        String[] names = new File(getDataFilePath()).list();
        return names != null && names.length > 0;
    }

    public String getShareSetting() {
        return getUserDir();
    }

    public String getLogoTheme() {
        return getUserDir();
    }

    public String getDeviceId() {
        return getDeviceAccount();
    }

    public String uiGetDeviceUUID() {
        return getDeviceAccount();
    }

    public void registerDevice() {
        getDeviceAccount();
    }

    public String getGuid() {
        return getAppGuid();
    }

    public void setGuid(String value) {
        setAppGuid(value);
    }

    public String getPushToken() {
        return readString("KEY_PushToken", "");
    }

    public void setPushToken(String value) {
        writeString("KEY_PushToken", value);
    }

    public void setSnGcm(int value) {
        writeInt("KEY_SnGcm", value);
    }

    /**
     * A new message number on each call: the stored one, which is then counted up.
     */
    public synchronized int getSnGcm() {
        // The read and the increment run under the instance lock, so concurrent callers of this
        // method never get the same number. On a fresh install the first call returns 0 and stores
        // 1.
        int value = readInt("KEY_SnGcm", 0);
        writeInt("KEY_SnGcm", value + 1);
        return value;
    }

    public int getBadge() {
        try {
            // The badge is stored as a string; a value that does not parse as an integer, such as
            // "3a", reads as 0.
            return Integer.parseInt(readString("KEY_Badge", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setBadge(String value) {
        writeString("KEY_Badge", value);
    }

    public String getSessionId() {
        return readString("KEY_SessionId", "");
    }
    //endregion

    //region servers
    /**
     * The server URL type handed to ServerUrls.getUrlByType; a run points it elsewhere by storing
     * another KEY_ServerType.
     */
    public int getServerType() {
        // Defaults to type 1 when nothing is stored.
        return readInt("KEY_ServerType", 1);
    }

    public int getSelectedTendencyMainForceBsDefault() {
        return getServerType();
    }

    public int getConnectSite(Context activity) {
        // Connect sites live in BrokerConfig, not in these preferences. The methods below only
        // forward to it: the quote-site-2 pair maps to its Demo fields, and the order pair maps to
        // ConnectSite2.
        return BrokerConfig.getInstance(activity).getConnectSite();
    }

    public void setConnectSite(Context activity, int value) {
        BrokerConfig.getInstance(activity).setConnectSite(value);
    }

    public int getQuoteServer(Context activity) {
        return getConnectSite(activity);
    }

    public void setQuoteConnectSite(Context activity, int value) {
        setConnectSite(activity, value);
    }

    public int getQuoteConnectSite2(Context activity) {
        return BrokerConfig.getInstance(activity).getConnectSite2Demo();
    }

    public void setQuoteConnectSite2(Context activity, int value) {
        BrokerConfig.getInstance(activity).setConnectSite2Demo(value);
    }

    public int getOrderConnectSite(Context activity) {
        return BrokerConfig.getInstance(activity).getConnectSite2();
    }

    public void setOrderConnectSite(Context activity, int value) {
        BrokerConfig.getInstance(activity).setConnectSite2(value);
    }

    /**
     * The connect site in use; 3 is the production site.
     */
    public int getEnvironmentType(Context activity) {
        return getConnectSite(activity);
    }

    public void setupBrokerFunction(Context context) {
        // Copies the stored user id into BrokerConfig. Run it again after the id changes, because
        // nothing here keeps the two in step.
        BrokerConfig.getInstance(context).setUserId(getUserId());
    }
    //endregion

    //region account and login
    public String getUserId() {
        // KEY_UserID backs the user, portfolio code, account, analytics and login ids, so setting
        // any of them changes them all.
        return readString("KEY_UserID", "");
    }

    public String getPortfolioCode() {
        return getUserId();
    }

    public void setPortfolioCode(Context activity, String value) {
        writeString("KEY_UserID", value);
    }

    public String getAccountId() {
        return getUserId();
    }

    public void setAccountId(String value) {
        writeString("KEY_UserID", value);
    }

    public String getAnalyticsId() {
        return getUserId();
    }

    public String getLoginId() {
        return getUserId();
    }

    public String getAccount() {
        return getUserBrokerId();
    }

    public void setAccount(String value) {
        setUserBrokerId(value);
    }

    public String getUserBrokerId2() {
        return getUserBrokerId();
    }

    public String getPassword() {
        return getUserBrokerPassword();
    }

    public void setPassword(String value) {
        setUserBrokerPassword(value);
    }

    public String getLoginEmail() {
        return readString("KEY_LoginEmail", "");
    }

    public void setLoginEmail(String value) {
        writeString("KEY_LoginEmail", value);
    }

    public void setEmail(String value) {
        setLoginEmail(value);
    }

    /**
     * The e-mail of a Google sign-in, empty for other login types.
     */
    public String getGoogleAccount() {
        // The login type is compared with the enum constant, so a missing or unreadable login type
        // yields an empty string.
        return getLoginType() == MLinkLoginReqEnumType.LOGIN.Iw_Google ? getLoginEmail() : "";
    }

    public String getUserAuth() {
        return getDecryptedString("KEY_UserAuth", "");
    }

    public void saveUserAuth(Context context, String value) {
        // A null value is written as a plain empty string instead of being encrypted;
        // clearLoginInfo passes null to take this path.
        if (value == null)
            writeString("KEY_UserAuth", "");
        else
            putEncryptedString("KEY_UserAuth", value);
    }

    public MLinkLoginReqEnumType.LOGIN getLoginType() {
        // The enum's name is stored. A missing key gives null, and so does a name that is no
        // longer a constant, for which valueOf throws.
        String name = readString("KEY_LoginType", null);
        if (name == null)
            return null;
        try {
            return MLinkLoginReqEnumType.LOGIN.valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public void setLoginType(MLinkLoginReqEnumType.LOGIN value) {
        // A null value goes to putString, which removes the key, so a later getLoginType returns
        // null.
        writeString("KEY_LoginType", value == null ? null : value.name());
    }

    public void setAutoLogin(boolean value) {
        setRememberMe(value);
    }

    public void setLoginRequested(boolean value) {
        writeBoolean("KEY_LoginRequested", value);
    }

    public boolean isLogin() {
        return readBoolean("KEY_IsLogin", false);
    }

    public void setIsLogin(boolean value) {
        writeBoolean("KEY_IsLogin", value);
    }

    /** No member is logged in: its callers (the drawer's greeting, its menu, the message centre's login prompt) read it so. */
    public boolean isLoggedIn() {
        return !isLogin();
    }

    public void setLoggedIn(Context activity, boolean value) {
        setIsLogin(value);
    }

    /**
     * Not signed in, or signed in with a trial (visitor) account.
     */
    public boolean isGuest() {
        // Trial accounts count as guests even while logged in: logged in with trial set gives
        // true, and logged in without trial gives false.
        return !isLogin() || isTrialAccount();
    }

    public boolean isGuestMode() {
        return isGuest();
    }

    public boolean isGuestUser() {
        return isGuest();
    }

    public boolean isLoginRequired() {
        return isGuest();
    }

    public boolean needsLogin() {
        return isGuest();
    }

    public boolean needLogin() {
        return isGuest();
    }

    public boolean isNotLoggedIn() {
        return isGuest();
    }

    public void setTrialAccount(Context activity, boolean value) {
        writeBoolean("KEY_TrialAccount", value);
    }

    public boolean isTrialUser() {
        return isTrialAccount();
    }

    public boolean isFirstLogin() {
        // Defaults to true, so a fresh install counts as a first login.
        return readBoolean("KEY_FirstLogin", true);
    }

    public void setFirstLogin(boolean value) {
        writeBoolean("KEY_FirstLogin", value);
    }

    public void setLoginCompleted(boolean value) {
        // Writes the inverse into the same key: a completed login (true) stores false under
        // KEY_FirstLogin.
        writeBoolean("KEY_FirstLogin", !value);
    }

    public boolean isPortFolioUpgrade() {
        return readBoolean("KEY_PortFolioUpgrade", false);
    }

    public void setPortFolioUpgrade(boolean value) {
        writeBoolean("KEY_PortFolioUpgrade", value);
    }

    public boolean isCanUploadToMoneyLink() {
        // Defaults to false until something sets it.
        return readBoolean("KEY_CanUploadToMoneyLink", false);
    }

    public void setCanUploadToMoneyLink(boolean value) {
        writeBoolean("KEY_CanUploadToMoneyLink", value);
    }

    public boolean isCloudUploadEnabled() {
        return isCanUploadToMoneyLink();
    }

    public boolean canUploadToCloud() {
        return isCanUploadToMoneyLink();
    }

    public void clearLoginInfo() {
        // Clears the login flag, the broker password and the auth token, but keeps the user id,
        // broker id, e-mail and login type.
        setIsLogin(false);
        setUserBrokerPassword("");
        saveUserAuth(context, null);
    }

    public boolean isUseFingerPrint() {
        return readBoolean("KEY_UseFingerPrint", false);
    }

    public void setUseFingerPrint(boolean value) {
        writeBoolean("KEY_UseFingerPrint", value);
    }

    public boolean isHardwareSupportFingerPrint() {
        return readBoolean("KEY_HardwareSupportFingerPrint", false);
    }

    public void setHardwareSupportFingerPrint(boolean value) {
        writeBoolean("KEY_HardwareSupportFingerPrint", value);
    }

    public boolean isShowFingerPrintGuide() {
        // Defaults to true, so the guide shows until it is turned off.
        return readBoolean("KEY_ShowFingerPrintGuide", true);
    }

    public void setShowFingerPrintGuide(boolean value) {
        writeBoolean("KEY_ShowFingerPrintGuide", value);
    }

    public boolean isSettingsVisible() {
        return isDevMode();
    }

    public boolean isRecommendUser(String userId) {
        // Each user id gets its own key, so users' flags are kept apart; a null id makes the key
        // end in "null".
        return readBoolean("KEY_RecommendUser_" + userId, false);
    }

    public void setRecommendUser(String userId, boolean value) {
        writeBoolean("KEY_RecommendUser_" + userId, value);
    }
    //endregion

    //region purchases: nothing here grants a purchase; only the stored purchase list does
    /**
     * The SKUs and item names the billing client reported as bought; empty until it reports any.
     */
    public ArrayList<String> getPurchases() {
        // The stored set is copied into a new list, so callers may change the result without
        // touching preferences; the list has no defined order.
        Set<String> stored = m_sharedPreferences == null ? null : m_sharedPreferences.getStringSet("KEY_Purchases", null);
        return stored == null ? new ArrayList<String>() : new ArrayList<String>(stored);
    }

    /**
     * Stores the SKUs the billing client reported as owned (BillingManager).
     */
    public void setPurchases(ArrayList<String> purchases) {
        if (m_sharedPreferences != null)
            m_sharedPreferences.edit().putStringSet("KEY_Purchases", purchases == null ? null : new HashSet<String>(purchases)).apply();
    }

    /**
     * The callers ask by item name; the billing client stores SKUs (PurchaseItemFactory and
     * PurchaseFragment pair them; "D3K" is what PurchaseFragment reports month_subscription as).
     */
    private static String skuOf(String item) {
        // A null item would throw in this switch, and isPurchased rules that out first. Names not
        // listed pass through unchanged, so a SKU can be asked for directly; two names map to
        // month_subscription.
        switch (item) {
            case "無廣告內購": return "no_ads_monthly_renewable";
            case "透視主力": return "original_signal_monthly_renewable";
            case "風向自選": case "D3K": return "month_subscription";
            default: return item;
        }
    }

    public boolean isPurchased(String item) {
        if (item == null || item.isEmpty()) return false;
        ArrayList<String> purchases = getPurchases();
        // Matches either the name itself or its SKU; e.g. asking for "D3K" gives true when
        // month_subscription is stored.
        return purchases.contains(item) || purchases.contains(skuOf(item));
    }

    public boolean isSubscribed() {
        // Any stored entry counts, whichever item it is.
        return !getPurchases().isEmpty();
    }

    public boolean isPremium() {
        return isSubscribed();
    }

    public boolean isPremiumUser() {
        return isSubscribed();
    }

    public boolean isPaidVersion(Context activity) {
        return isSubscribed();
    }

    /**
     * Paid features stay locked until their item is bought.
     */
    public boolean isRestricted() {
        return true;
    }

    public boolean isRestrictedMode() {
        return !isSubscribed();
    }

    public boolean isEnabled() {
        return isSubscribed();
    }

    public boolean isAdEnabled() {
        // Ads show unless the no-ads item, or its SKU no_ads_monthly_renewable, is stored.
        return !isPurchased("無廣告內購");
    }

    /**
     * The expiry date the billing client stored for the SKU, empty when none is stored.
     */
    public String getSubscriptionExpireDate(String sku) {
        return readString("KEY_SubscriptionExpireDate_" + sku, "");
    }

    /**
     * Cloud uploads are refused unless the signed-in account may upload (a MoneyLink login sets
     * that; trial logins clear it).
     */
    public boolean isBlocked() {
        // This is the inverse of the upload flag, which defaults to false, so a fresh install is
        // blocked.
        return !isCanUploadToMoneyLink();
    }
    //endregion

    //region signature and instructions
    public boolean isSignatureStatus() {
        return readBoolean("KEY_SignatureStatus", false);
    }

    public void setSignatureStatus(boolean value, Context context) {
        // The old value is saved before the new one is written, so isLastSignatureStatus reports
        // the status from before this call.
        writeBoolean("KEY_LastSignatureStatus", isSignatureStatus());
        writeBoolean("KEY_SignatureStatus", value);
    }

    public boolean isLastSignatureStatus() {
        return readBoolean("KEY_LastSignatureStatus", false);
    }

    public boolean isSawSignatureDialog(String date) {
        // An exact string match against the stored date; a null date never matches.
        return date != null && date.equals(readString("KEY_SawSignatureDate", ""));
    }

    /**
     * yyyyMMdd after which the signature dialog shows on every start; none stored means every date.
     */
    public int getMinVersionDate() {
        return readInt("KEY_MinVersionDate", 0);
    }

    public boolean isShowRenewUsSign() {
        return readBoolean("KEY_ShowRenewUsSign", true);
    }

    /**
     * Turning the flag off records today, so the dialog shows at most once a day.
     */
    public void setShowRenewUsSign(boolean value) {
        writeBoolean("KEY_ShowRenewUsSign", value);
        // The date is written only when the flag is turned off; turning it on leaves the last date
        // stored.
        if (!value)
            writeString("KEY_RenewUsSignatureDate", today());
    }

    public boolean isRenewUsSignNeeded() {
        return isShowRenewUsSign();
    }

    public String getRenewUsSignatureDate() {
        // Null until setShowRenewUsSign(false) has run once.
        return readString("KEY_RenewUsSignatureDate", null);
    }

    public boolean isShowInstruction() {
        return readBoolean("KEY_ShowInstruction", true);
    }

    public void setShowInstruction(boolean value) {
        writeBoolean("KEY_ShowInstruction", value);
    }

    public boolean isShowUsStockInstruction() {
        return readBoolean("KEY_ShowUsStockInstruction", true);
    }

    public void setShowUsStockInstruction(boolean value) {
        writeBoolean("KEY_ShowUsStockInstruction", value);
    }

    public boolean isAgreed() {
        return readBoolean("KEY_Agreed", false);
    }
    //endregion

    //region news read records
    private static String statementOf(byte serviceId, String symbolId, String newsId) {
        // Keys a read record as serviceId|symbolId|newsId; e.g. 3, "2330" and "77" give
        // "3|2330|77", and the byte prints as a signed decimal.
        return serviceId + "|" + symbolId + "|" + newsId;
    }

    public void saveStatement(Context context, byte serviceId, String symbolId, String newsId) {
        if (m_sharedPreferences == null)
            return;
        // The set from getStringSet is copied before adding, because preferences must not change
        // the set it returns. The set only grows: no method here removes records.
        Set<String> stored = new HashSet<String>(m_sharedPreferences.getStringSet("KEY_Statement", new HashSet<String>()));
        stored.add(statementOf(serviceId, symbolId, newsId));
        m_sharedPreferences.edit().putStringSet("KEY_Statement", stored).commit();
    }

    public boolean checkStatement(byte serviceId, String symbolId, String newsId) {
        // Only reads the returned set, so no copy is made.
        return m_sharedPreferences != null
                && m_sharedPreferences.getStringSet("KEY_Statement", new HashSet<String>()).contains(statementOf(serviceId, symbolId, newsId));
    }

    public void logNewsRequest(Context context, byte serviceId, String symbolId, String newsId) {
        saveStatement(context, serviceId, symbolId, newsId);
    }

    public boolean isNewsRead(byte serviceId, String symbolId, String newsId) {
        return checkStatement(serviceId, symbolId, newsId);
    }

    public boolean checkStatementToday(String date) {
        // Uses the same stored date match as the signature dialog.
        return isSawSignatureDialog(date);
    }
    //endregion

    //region dates, promotions and bulletins
    public String getTodaysDate() {
        // With no stored date the default is today, so a fresh install reads as current.
        return readString("KEY_TodaysDate", today());
    }

    public void setTodaysDate(String value) {
        writeString("KEY_TodaysDate", value);
    }

    public void updateDateTime() {
        setTodaysDate(today());
    }

    public void updateCurrentTime() {
        // Resets the base class's login-out timer instead of storing a time.
        resetLoginOutTime();
    }

    /**
     * True the first time it is asked for a date; the date is then recorded.
     */
    public boolean getTodaysPromotion(String date) {
        // Checks and records in one call: the first call with a date D returns true and stores D,
        // and the next call with D returns false.
        if (date == null || date.equals(readString("KEY_PromotionDate", "")))
            return false;
        writeString("KEY_PromotionDate", date);
        return true;
    }

    public boolean isPromotionDate(String date) {
        // Only reads: true when the date differs from the one getTodaysPromotion last recorded,
        // and nothing is recorded.
        return date != null && !date.equals(readString("KEY_PromotionDate", ""));
    }

    public boolean getTodaysPromotionLogin(String date) {
        // Same first-call rule as getTodaysPromotion, but with its own key, so the login promotion
        // is counted separately.
        if (date == null || date.equals(readString("KEY_PromotionLoginDate", "")))
            return false;
        writeString("KEY_PromotionLoginDate", date);
        return true;
    }

    public boolean isPromotionShown() {
        return readBoolean("KEY_PromotionShown", false);
    }

    public boolean hasSeenPromotion() {
        return isPromotionShown();
    }

    public boolean isPromotionDisabled() {
        return readBoolean("KEY_PromotionDisabled", false);
    }

    public long getSendMsgDateAlert() {
        // 0 when no time was stored.
        return readLong("KEY_SendMsgDateAlert", 0L);
    }

    public void setSendMsgDateAlert(long value) {
        writeLong("KEY_SendMsgDateAlert", value);
    }

    public long getSendMsgDateNews() {
        return readLong("KEY_SendMsgDateNews", 0L);
    }

    public void setSendMsgDateNews(long value) {
        writeLong("KEY_SendMsgDateNews", value);
    }

    public String getBulletinRecordNumber() {
        // Stored as a string and defaults to "0".
        return readString("KEY_BulletinRecordNumber", "0");
    }

    public void setBulletinRecordNumber(String value) {
        writeString("KEY_BulletinRecordNumber", value);
    }

    public boolean isBulletinRead() {
        return readBoolean("KEY_BulletinRead", false);
    }

    public boolean isBulletinNoShowAgain() {
        return readBoolean("KEY_BulletinNoShowAgain", false);
    }

    public void setBulletinNoShowAgain(boolean value) {
        writeBoolean("KEY_BulletinNoShowAgain", value);
    }

    public boolean isYoutubeRemind() {
        return readBoolean("KEY_YoutubeRemind", false);
    }

    public void setYoutubeRemind(boolean value) {
        writeBoolean("KEY_YoutubeRemind", value);
    }

    public String getHomeTopMenuList() {
        return readString("KEY_HomeTopMenuList", "");
    }

    public void setHomeTopMenuList(String value) {
        writeString("KEY_HomeTopMenuList", value);
    }

    public boolean isMarketOpen() {
        // Uses the GMT+08 clock on weekdays only, from 9:00 to 13:30 inclusive, which is minutes
        // 540 to 810 after midnight.
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+08"));
        int day = now.get(Calendar.DAY_OF_WEEK);
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        return day != Calendar.SATURDAY && day != Calendar.SUNDAY && minutes >= 9 * 60 && minutes <= 13 * 60 + 30;
    }
    //endregion

    //region screen
    public boolean isKeepScreenOn() {
        // All these names read the base wake-lock flag.
        return isWakeLock();
    }

    public boolean isScreenAlwaysOn() {
        return isWakeLock();
    }

    public boolean isWakeLockEnabled() {
        return isWakeLock();
    }

    public boolean isScreenLockEnabled() {
        return isWakeLock();
    }

    public boolean isEnabledFlag() {
        return isWakeLock();
    }

    public boolean isAutoLoginOut() {
        return isLoginOutWork();
    }

    public boolean isScreenCaptureAllowed() {
        return isScreenShot();
    }

    public void setScrollLocked(boolean value) {
        writeBoolean("KEY_ScrollLocked", value);
    }

    public boolean isLoading() {
        return readBoolean("KEY_ScrollLocked", false);
    }
    //endregion

    //region text size
    private int fontIndex() {
        // A stored index out of range, e.g. 5 or -1, falls back to 0 instead of failing on the
        // array.
        int index = readInt("KEY_NewsFontSize", 0);
        return index < 0 || index >= FONT_SCALES.length ? 0 : index;
    }

    /** The news story's font size in design units (ScreenAdapter.adaptTextViewText): 18, the size the story views fall back to, times the chosen step. */
    public double getFontSize() {
        // Index 2 gives 18 × 1.4 = 25.2.
        return 18 * FONT_SCALES[fontIndex()];
    }

    public void nextFontSize() {
        // Wraps around: index 2 becomes (2 + 1) % 3 = 0, which is back to 18.
        writeInt("KEY_NewsFontSize", (fontIndex() + 1) % FONT_SCALES.length);
    }

    public void cycleFontSize() {
        nextFontSize();
    }

    public double getNewsTextPercent() {
        return getFontSize();
    }

    public void changeNewsTextPercent() {
        nextFontSize();
    }

    public String getLanguage() {
        // Reads the device's default locale, e.g. zh_TW, not a stored value.
        return Locale.getDefault().toString();
    }
    //endregion

    //region speech
    private boolean isVoiceOn() {
        // load() is called twice; no manager yet, or a null from load(), counts as voice off.
        return configInfo != null && configInfo.load() != null && configInfo.load().isVoiceOn();
    }

    public boolean isSpeechEnabled() {
        return isVoiceOn();
    }

    public boolean isSpeechHelperOff() {
        return !isVoiceOn();
    }

    public boolean hasSpeechPermission() {
        // Speech is allowed only for members, so guests and trial accounts are refused.
        return !isGuest();
    }

    public boolean keepsPlaybackDuringSpeech() {
        return readBoolean("KEY_KeepPlaybackDuringSpeech", false);
    }

    public boolean isQuoteAllowed() {
        return readBoolean("KEY_QuoteSpeechAllowed", false);
    }
    //endregion

    //region quote modes and tabs
    public E_QuoteMode getSelectedQuoteMode() {
        return getCurrentQuoteMode();
    }

    public E_QuoteMode getGridQuoteMode() {
        return getCurrentQuoteMode();
    }

    public E_QuoteMode getDefaultQuoteMode() {
        return getCurrentQuoteMode();
    }

    public E_QuoteMode getDisplayQuoteMode() {
        return getCurrentQuoteMode();
    }

    public void switchQuoteMode() {
        toggleQuoteMode();
    }

    public void reloadQuoteSetting() {
        // Clears the list so the modes can be rebuilt; loadQuoteModes fills it again.
        quoteModeIds = null;
    }

    public void resetSettings() {
        toggleWindQuoteMode();
    }

    public PrizeQuoteFragment.E_QuotePrizeMode getQuotePrizeMode() {
        // A stored 0, which is also the default, picks RewGrid; any other value picks WindMetro.
        return readInt("KEY_RewQuoteMode", 0) == 0 ? PrizeQuoteFragment.E_QuotePrizeMode.RewGrid : PrizeQuoteFragment.E_QuotePrizeMode.WindMetro;
    }

    public void toggleRewQuoteMode() {
        // Flips between 0 and 1, and any stored value other than 0 becomes 0.
        writeInt("KEY_RewQuoteMode", readInt("KEY_RewQuoteMode", 0) == 0 ? 1 : 0);
    }

    public int getSelectedIndex() {
        // The news tab index; setSmartNewsTab writes the same key.
        return readInt("KEY_SmartNewsTab", 0);
    }

    public void setSelectedIndex(int value) {
        writeInt("KEY_SmartNewsTab", value);
    }

    public void setSmartNewsTab(int value) {
        setSelectedIndex(value);
    }

    public void setMode(int value) {
        writeInt("KEY_PortfolioTab", value);
    }

    public int getMode() {
        return readInt("KEY_PortfolioTab", 0);
    }

    public int getTradeSlot() {
        return readInt("KEY_TradeSlot", 0);
    }

    public void setTradeSlot(int value) {
        writeInt("KEY_TradeSlot", value);
    }

    public boolean isTradeEnabled() {
        return readBoolean("KEY_TradeFunction", false);
    }

    public boolean isTradeFunctionOn() {
        return isTradeEnabled();
    }

    public int getDefaultTab() {
        return readInt("KEY_DefaultTab", 0);
    }

    public String getTabTitle() {
        return readString("KEY_TabTitle", "");
    }

    public int getChartMode() {
        return readInt("KEY_ChartMode", 0);
    }

    public int getDefaultChartIndex() {
        return readInt("KEY_DefaultChartIndex", 0);
    }

    public int getNewsPlatform() {
        return readInt("KEY_NewsPlatform", 0);
    }

    public void setAlertEnabled(boolean value) {
        writeBoolean("KEY_AlertEnabled", value);
    }

    public void setMainForceTracking(boolean value) {
        writeBoolean("KEY_MainForceTracking", value);
    }

    public String getMainForceView() {
        return String.valueOf(readBoolean("KEY_MainForceTracking", false));
    }
    //endregion

    //region tendency chart lines
    public boolean isSelectedTendencyCdp() {
        return readBoolean("KEY_TendencyCdp", false);
    }

    public void setSelectedTendencyCdp(boolean value) {
        writeBoolean("KEY_TendencyCdp", value);
    }

    public boolean isSelectedTendencyMa() {
        // The moving-average line is on by default, while the CDP and main-force lines are off.
        return readBoolean("KEY_TendencyMa", true);
    }

    public void setSelectedTendencyMa(boolean value) {
        writeBoolean("KEY_TendencyMa", value);
    }

    public boolean isSelectedTendencyMainForce() {
        return readBoolean("KEY_TendencyMainForce", false);
    }

    public void setSelectedTendencyMainForce(boolean value) {
        writeBoolean("KEY_TendencyMainForce", value);
    }

    public boolean isSelectedTendencyAvg() {
        return isSelectedTendencyMa();
    }

    public boolean isSelectedTendencyVolume() {
        return readBoolean("KEY_TendencyVolume", true);
    }

    public void saveTendencySwitch(boolean value) {
        // Only the volume line's flag is written.
        writeBoolean("KEY_TendencyVolume", value);
    }

    public boolean isShowVolume() {
        return isSelectedTendencyVolume();
    }
    //endregion

    //region AI chat history
    private File flowerAiFile() {
        // Kept in the USER folder from getAppName, so building the path also creates that folder.
        return new File(getAppName() + "FlowerAi.data");
    }

    @SuppressWarnings("unchecked")
    public ArrayList<FaiListItem> getFlowerAiList() {
        File file = flowerAiFile();
        // With no file yet the result is null, not an empty list; read failures also return null
        // after printing.
        if (!file.exists())
            return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (ArrayList<FaiListItem>) in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null clears the saved history.
     */
    public void saveFlowerAiContent(ArrayList<FaiListItem> items) {
        File file = flowerAiFile();
        if (items == null) {
            // The result of delete is ignored, so a missing file is not an error.
            file.delete();
            return;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            // The caller's list is copied before writing. Every item must be Serializable, or the
            // write fails and is only printed.
            out.writeObject(new ArrayList<FaiListItem>(items));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion
}
