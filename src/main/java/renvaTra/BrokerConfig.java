/*
 * Keeps the app's connection, port, screen and broker settings in one process-wide instance backed
 * by a private SharedPreferences file. The first getInstance call finds the internal and external
 * storage directories and opens the preferences. It then matches the package name against the
 * HostNames values and writes a broker function id and a second connect site. Every getter returns
 * a fixed default when preferences are absent or the key is unset, and every setter commits at
 * once. The stored function id later decides which DraroVik task createBrokerTask builds, and
 * setUserId stores the user id encrypted through CryptoUtils with a key kept in the same
 * preferences.
 */
package renvaTra;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import app.crypto.CryptoUtils;
import app.endpoints.HostNames;
import app.drarovik.CategoryFilter;
import app.drarovik.DraroVik;
import app.drarovik.SymbolCatalog;

import com.google.gson.Gson;

import define.IPAddressData;

import java.io.File;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BrokerConfig {
    /**
     * Fallback cipher key, used by getCipherKey when there are no preferences or no stored key; it
     * is put together from fragments by String.format.
     */
    private static final String defaultCipherKey = String.format("%sBk%srv%sc%stting%sass%so%sd",
            "M", "Se", "i", "eSe", "P", "w", "r");
    /**
     * Created on the first getInstance call and reused for the rest of the process.
     */
    private static BrokerConfig instance;
    private String filesPath = "";
    /**
     * Stays the empty string when external storage is not mounted, because init only assigns it
     * inside the mounted branch.
     */
    private String externalPath = "";
    private SharedPreferences prefs;

    /**
     * The first call creates and initializes the instance with the given context; later calls
     * return that instance and ignore their argument.
     */
    public static BrokerConfig getInstance(Context ctx) {
        if (BrokerConfig.instance == null) {
            BrokerConfig.instance = new BrokerConfig();
            BrokerConfig.instance.init(ctx);
        }

        return BrokerConfig.instance;
    }

    private void init(Context ctx) {
        File file;
        String state = Environment.getExternalStorageState();
        if (state.equals("mounted")) {
            // Cleared to null so the check below can tell whether either directory lookup produced
            // a path.
            this.externalPath = null;
            file = ctx.getExternalFilesDir(null);
            // The assignment inside the condition only runs when the external files directory is
            // null, so the internal files directory is the second choice.
            if (file != null || (file = ctx.getFilesDir()) != null) {
                this.externalPath = file.getAbsolutePath();
            }

            // Last resort: builds the usual Android/data/<package>/files path under the external
            // storage root.
            if (this.externalPath == null || this.externalPath.equals("")) {
                this.externalPath =
                        Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                                "Android" + File.separator + "data" + File.separator +
                                ctx.getPackageName() + File.separator + "files";
            }
        }

        // mkdirs makes sure the internal directory exists; its boolean result is ignored, so an
        // existing directory is not an error.
        file = new File(ctx.getFilesDir() + "/");
        file.mkdirs();
        this.filesPath = file.getAbsolutePath();

        this.generateCipherKey();

        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        this.prefs = ctx.getSharedPreferences("MBkServiceSettings", 0);

        // Runs on every fresh process, so these values overwrite whatever was stored before; for
        // example a package equal to classPathO stores function id 28 and connect site 113. A
        // package matching none of the names writes nothing and keeps earlier or default values.
        String pkg = ctx.getPackageName();
        if (pkg.equals(HostNames.classPathS())) {
            this.setConnectSite2(101);
        } else if (pkg.equals(HostNames.classPathX())) {
            this.setBrokerFunctionId(3);
            this.setConnectSite2(101);
        } else if (pkg.equals(HostNames.classPathA())) {
            this.setBrokerFunctionId(16);
        } else if (!pkg.equals(HostNames.classPathL())) {
            if (pkg.equals(HostNames.classPathC())) {
                this.setBrokerFunctionId(20);
            } else if (pkg.equals(HostNames.classPathR())) {
                this.setBrokerFunctionId(8);
            } else if (pkg.equals(HostNames.classPathM())) {
                this.setConnectSite2(107);
            } else if (pkg.equals(HostNames.classPathO())) {
                this.setBrokerFunctionId(28);
                this.setConnectSite2(113);
            } else if (pkg.equals(HostNames.classPathN())) {
                this.setBrokerFunctionId(21);
                this.setConnectSite2(108);
            } else if (pkg.equals(HostNames.classPathU())) {
                this.setBrokerFunctionId(3);
                this.setConnectSite2(101);
            } else if (pkg.equals(HostNames.classPathV()) || pkg.equals(HostNames.classPathW())) {
                this.setBrokerFunctionId(24);
                this.setConnectSite2(111);
            } else if (pkg.equals(HostNames.classPathQ())) {
                this.setBrokerFunctionId(3);
                this.setConnectSite2(101);
            } else if (pkg.equals(HostNames.classPathY()) || pkg.equals(HostNames.classPathZ())) {
                this.setBrokerFunctionId(26);
                this.setConnectSite2(112);
            } else if (pkg.equals(HostNames.classPathT())) {
                this.setBrokerFunctionId(3);
                this.setConnectSite2(101);
            } else if (pkg.equals(HostNames.classPathB())) {
                this.setBrokerFunctionId(10);
            } else if (pkg.equals(HostNames.classPathI())) {
                this.setBrokerFunctionId(27);
                this.setConnectSite2(114);
            } else if (pkg.equals(HostNames.classPathJ())) {
                this.setBrokerFunctionId(30);
                this.setConnectSite2(115);
            } else if (pkg.equals(HostNames.classPathP())) {
                this.setBrokerFunctionId(29);
            } else if (pkg.equals(HostNames.classPathK())) {
                this.setBrokerFunctionId(31);
            }
        }

    }

    /**
     * Draws 16 random bytes and stores them as 24 characters of Base64 text.
     */
    private void generateCipherKey() {
        byte[] key = new byte[16];
        (new SecureRandom()).nextBytes(key);
        this.saveCipherKey(Base64.encodeToString(key, 0));
    }

    /**
     * Without preferences this is a no-op, and callers then fall back to defaultCipherKey.
     */
    private void saveCipherKey(String keyData) {
        if (this.prefs == null) {
            return;
        }
        this.prefs.edit().putString("KEY_CIPHER_DATA", keyData).commit();
    }

    private String getCipherKey() {
        if (this.prefs == null) {
            return defaultCipherKey;
        }
        return this.prefs.getString("KEY_CIPHER_DATA", defaultCipherKey);
    }

    /**
     * A null value writes nothing, so any value already stored under the key stays.
     */
    private void putEncryptedString(String key, String value) {
        if (this.prefs != null && value != null) {
            String encryptedString = CryptoUtils.encryptAes(value, getCipherKey());
            this.prefs.edit().putString(key, encryptedString).commit();
        }
    }

    /**
     * Reads the stored ciphertext and decrypts it with the current cipher key. For example, an
     * unset KEY_UserID yields "ANNoUserId" unchanged, and a decryption result of null also falls
     * back to the default.
     */
    private String getDecryptedString(String key, String defaultValue) {
        if (this.prefs == null) {
            return defaultValue;
        }
        String value = this.prefs.getString(key, defaultValue);
        // A value equal to the default is taken as never stored, so it is returned without being
        // decrypted.
        if (!value.equals(defaultValue)) {
            value = CryptoUtils.decryptAes(value, getCipherKey());
        }

        return value == null ? defaultValue : value;
    }

    public String getAuthDataFile() {
        return this.prefs == null ? "init.data" : this.prefs.getString("KEY_AuthDataFile", "init.data");
    }

    public String getLastConnectDate() {
        return this.prefs == null ? "" : this.prefs.getString("KEY_LastConnectDate", "");
    }

    /**
     * 999 is returned when nothing has been stored, the same default getConnectSite and
     * getBrokerFunctionId use.
     */
    public int getLastConnectSite() {
        return this.prefs == null ? 999 : this.prefs.getInt("KEY_LastConnectSite", 999);
    }

    public int getConnectSite() {
        return this.prefs == null ? 999 : this.prefs.getInt("KEY_ConnectSite", 999);
    }

    public int getConnectSite2Demo() {
        return this.prefs == null ? 101 : this.prefs.getInt("KEY_ConnectSite2Demo", 101);
    }

    /**
     * The default 1099 differs from the demo default 101, so the two sites stay apart until init
     * or a caller sets one.
     */
    public int getConnectSite2() {
        return this.prefs == null ? 1099 : this.prefs.getInt("KEY_ConnectSite2", 1099);
    }

    /**
     * -1 marks an interval that has never been set.
     */
    public int getReConnectInterval() {
        return this.prefs == null ? -1 : this.prefs.getInt("KEY_ReConnectInterval", -1);
    }

    public String getApVersion() {
        return this.prefs == null ? "1.0.0R01" : this.prefs.getString("KEY_APVERSION", "1.0.0R01");
    }

    public boolean isAuthService() {
        return this.prefs == null ? false : this.prefs.getBoolean("KEY_AuthService", false);
    }

    public boolean isStartRecycleTimer() {
        return this.prefs == null ? false : this.prefs.getBoolean("KEY_StartRecycleTimer", false);
    }

    public void setApVersion(String apVersion) {
        if (this.prefs == null) {
            return;
        }
        this.prefs.edit().putString("KEY_APVERSION", apVersion).commit();
    }

    public void setAuthDataFile(String filePath) {
        if (this.prefs == null) {
            return;
        }
        this.prefs.edit().putString("KEY_AuthDataFile", filePath).commit();
    }

    /**
     * The NM host of the quote server; when set, it is used in place of the host the connect site
     * names (a run points it at its own machine).
     */
    public String getQuoteHost() {
        // An empty string means no override host has been stored.
        return this.prefs == null ? "" : this.prefs.getString("KEY_QuoteHost", "");
    }

    public int getNMSocketMainPort() {
        // The main port defaults to 2343 and the backup port to 443; resetPorts writes these same
        // two values back.
        return this.prefs == null ? 2343 : this.prefs.getInt("KEY_NMSocketMainPort", 2343);
    }

    public int getNMSocketBackUpPort() {
        return this.prefs == null ? 443 : this.prefs.getInt("KEY_NMSocketBackUpPort", 443);
    }

    public int getScreenWidth() {
        return this.prefs == null ? 0 : this.prefs.getInt("KEY_ScreenWidth", 0);
    }

    public int getScreenHeight() {
        return this.prefs == null ? 0 : this.prefs.getInt("KEY_ScreenHeight", 0);
    }

    public int getScreenDensity() {
        return this.prefs == null ? 0 : this.prefs.getInt("KEY_ScreenDensity", 0);
    }

    public void setScreenWidth(int value) {
        if (this.prefs == null) {
            return;
        }
        this.prefs.edit().putInt("KEY_ScreenWidth", value).commit();
    }

    public void setScreenHeight(int value) {
        if (this.prefs == null) {
            return;
        }
        this.prefs.edit().putInt("KEY_ScreenHeight", value).commit();
    }

    public void setScreenDensity(int value) {
        if (this.prefs == null) {
            return;
        }
        this.prefs.edit().putInt("KEY_ScreenDensity", value).commit();
    }

    public void setStartRecycleTimer(boolean b) {
        if (this.prefs == null) {
            return;
        }
        this.prefs.edit().putBoolean("KEY_StartRecycleTimer", b).commit();
    }

    public void setNMSocketMainPort(int port) {
        if (this.prefs == null) {
            return;
        }
        this.prefs.edit().putInt("KEY_NMSocketMainPort", port).commit();
    }

    public void setNMSocketBackUpPort(int port) {
        if (this.prefs == null) {
            return;
        }
        this.prefs.edit().putInt("KEY_NMSocketBackUpPort", port).commit();
    }

    public void setAuthService(boolean b) {
        if (this.prefs == null) {
            return;
        }
        this.prefs.edit().putBoolean("KEY_AuthService", b).commit();
    }

    public void updateLastConnectDate() {
        if (this.prefs == null) {
            return;
        }
        // The stored value is an eight-digit year-month-day string, whereas getLastConnectDate
        // returns "" before the first update.
        String today = (new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN)).format(new Date());
        this.prefs.edit().putString("KEY_LastConnectDate", today).commit();
    }

    public void setLastConnectSite(int connectSite) {
        if (this.prefs == null) {
            return;
        }
        this.prefs.edit().putInt("KEY_LastConnectSite", connectSite).commit();
    }

    public void setConnectSite(int connectSite) {
        if (this.prefs == null) {
            return;
        }
        this.prefs.edit().putInt("KEY_ConnectSite", connectSite).commit();
    }

    public void setConnectSite2Demo(int connectSite2Demo) {
        if (this.prefs == null) {
            return;
        }
        this.prefs.edit().putInt("KEY_ConnectSite2Demo", connectSite2Demo).commit();
    }

    public void setConnectSite2(int connectSite2) {
        if (this.prefs == null) {
            return;
        }
        this.prefs.edit().putInt("KEY_ConnectSite2", connectSite2).commit();
    }

    /**
     * Each network type has its own JSON entry; a missing entry gives null. A type other than NM,
     * PS or IP reads none of the keys.
     */
    public IPAddressData getLastShowNowSocket(IPAddressData.NetworkType networkType) {
        if (this.prefs == null) {
            return null;
        } else {
            String socketJsonString = "";
            if (networkType == IPAddressData.NetworkType.NM) {
                socketJsonString = this.prefs.getString("KEY_NMLastShowNowSocket", null);
            }

            if (networkType == IPAddressData.NetworkType.PS) {
                socketJsonString = this.prefs.getString("KEY_PSLastShowNowSocket", null);
            }

            if (networkType == IPAddressData.NetworkType.IP) {
                socketJsonString = this.prefs.getString("KEY_IPLastShowNowSocket", null);
            }

            // A new Gson turns the stored JSON back into an IPAddressData, the reverse of
            // setLastShowNowSocket.
            return socketJsonString != null ? (new Gson()).fromJson(socketJsonString, IPAddressData.class) : null;
        }
    }

    /**
     * The socket must be non-null, since its network type is read after serializing. Only the key
     * for that type is written, so the other types keep their last saved socket.
     */
    public void setLastShowNowSocket(IPAddressData socket) {
        if (this.prefs == null) {
            return;
        }
        String socketJsonString = (new Gson()).toJson(socket);
        if (socket.getNetworkType() == IPAddressData.NetworkType.NM) {
            this.prefs.edit().putString("KEY_NMLastShowNowSocket", socketJsonString).commit();
        }

        if (socket.getNetworkType() == IPAddressData.NetworkType.PS) {
            this.prefs.edit().putString("KEY_PSLastShowNowSocket", socketJsonString).commit();
        }

        if (socket.getNetworkType() == IPAddressData.NetworkType.IP) {
            this.prefs.edit().putString("KEY_IPLastShowNowSocket", socketJsonString).commit();
        }

    }

    /**
     * Both branches add a trailing separator; the external path is used only when the internal one
     * is empty.
     */
    public String getFilesPath() {
        if (!TextUtils.isEmpty(this.filesPath)) {
            return this.filesPath + File.separator;
        } else {
            return this.externalPath + File.separator;
        }
    }

    /**
     * Defaults to 999 when nothing is stored, which createBrokerTask maps to a CategoryFilter.
     */
    int getBrokerFunctionId() {
        return this.prefs == null ? 999 : this.prefs.getInt("KEY_BrokerFunctionID", 999);
    }

    public void setBrokerFunctionId(int id) {
        if (this.prefs == null) {
            return;
        }
        this.prefs.edit().putInt("KEY_BrokerFunctionID", id).commit();
    }

    /**
     * Puts back the defaults: backup port 443 and main port 2343.
     */
    public void resetPorts() {
        if (this.prefs == null) {
            return;
        }

        this.setNMSocketBackUpPort(443);
        this.setNMSocketMainPort(2343);
    }

    /**
     * Both ports are read before either write, so the second write does not see the first. For
     * example, main 2343 and backup 443 become main 443 and backup 2343.
     */
    public void swapPorts() {
        if (this.prefs == null) {
            return;
        }
        int temp1 = this.getNMSocketMainPort();
        int temp2 = this.getNMSocketBackUpPort();
        this.setNMSocketBackUpPort(temp1);
        this.setNMSocketMainPort(temp2);
    }

    /**
     * Function id 16 gives a SymbolCatalog. Every other id, listed or not and including the unset
     * 999, gives a CategoryFilter built with the current isAuthService flag.
     */
    DraroVik createBrokerTask() {
        int functionId = getBrokerFunctionId();
        if (3 == functionId)
            return new CategoryFilter(this.isAuthService());
        else if (16 == functionId)
            return new SymbolCatalog();
        else if (18 == functionId)
            return new CategoryFilter(this.isAuthService());
        else if (19 == functionId)
            return new CategoryFilter(this.isAuthService());
        else if (20 == functionId)
            return new CategoryFilter(this.isAuthService());
        else if (8 == functionId)
            return new CategoryFilter(this.isAuthService());
        else if (22 == functionId)
            return new CategoryFilter(this.isAuthService());
        else if (23 == functionId)
            return new CategoryFilter(this.isAuthService());
        else if (21 == functionId)
            return new CategoryFilter(this.isAuthService());
        else if (24 == functionId)
            return new CategoryFilter(this.isAuthService());
        else if (26 == functionId)
            return new CategoryFilter(this.isAuthService());
        else if (10 == functionId)
            return new CategoryFilter(this.isAuthService());
        else if (27 == functionId)
            return new CategoryFilter(this.isAuthService());
        else if (29 == functionId)
            return new CategoryFilter(this.isAuthService());
        else if (30 == functionId)
            return new CategoryFilter(this.isAuthService());
        else if (31 == functionId)
            return new CategoryFilter(this.isAuthService());

        return new CategoryFilter(this.isAuthService());
    }

    /**
     * Returns the fixed value 5 whatever function id is stored.
     */
    int getVersionCode() {
        getBrokerFunctionId();
        return 5;
    }

    /**
     * Builds externalPath/<user id>/ and creates the directory each time it is called. With no
     * stored id, for example, the result ends in /ANNoUserId/.
     */
    String getUserDirectory() {
        String userDirectory = this.externalPath + File.separator + this.getUserId() + File.separator;
        File dir = new File(userDirectory);
        dir.mkdirs();
        return userDirectory;
    }

    /**
     * Returns the KEY_UserID entry as it sits in preferences, without passing it through
     * getDecryptedString, and "ANNoUserId" when it is unset.
     */
    private String getUserId() {
        if (this.prefs == null) {
            return "ANNoUserId";
        }
        return this.prefs.getString("KEY_UserID", "ANNoUserId");
    }

    /**
     * Stored through putEncryptedString, so a null id leaves the previous entry unchanged.
     */
    public void setUserId(String userId) {
        this.putEncryptedString("KEY_UserID", userId);
    }

    /**
     * Decrypting counterpart of setUserId; an unset entry or a failed decryption both yield
     * "ANNoUserId".
     */
    String getUserIdOrDefault() {
        return this.getDecryptedString("KEY_UserID", "ANNoUserId");
    }
}
