/*
 * Moves saved symbol groups from JSON group files into the app's PortfolioSymbolGroup store, first
 * from a local portfolio folder and then from a cloud-synced folder. startSync reads the local
 * files through readGroupFiles and saveGroups, which also records the local update time from slot
 * 11, and then starts a CloudSyncManager file sync keyed by the Android-ID user. When the sync
 * reports back, fetchListener either reads the cloud folder and saves it when its timestamp is
 * newer, retries once under the resolved userId, or reports the error. localUpdateTime and userId
 * are shared between these steps, so the local pass has to finish before the cloud comparison.
 */
package norrivan;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.midero.aBkManager.dataobj.SymbolObj;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

import app.AppSettings;
import app.CloudSyncManager;
import app.PortfolioSymbolGroup;
import app.log.DebugLog;
import newsdata.AlertData;
import melreRen.object.symbolGroupFile.SymbolGroupRepository;

public class NorriVanManager {

    /**
     * Group files are named by slot index plus this extension, for example slot 3 is read from
     * "3.syt".
     */
    private final String fileExtension = ".syt";
    /**
     * Slot 11 does not hold symbols; its first record carries the group set's timestamp, and
     * readGroupFiles also accepts "updatetime.syt" for it.
     */
    private final int updateTimeIndex = 11;
    private SyncCallback callback = null;
    private Context context = null;
    /**
     * Stays null until a saveGroups pass reaches slot 11, and isRemoteNewer treats null as "remote
     * wins".
     */
    private String localUpdateTime = null;
    private String userId = "";
    /**
     * Set on the first startSync so a repeated call returns early.
     */
    private volatile boolean syncing = false;

    public NorriVanManager(Context context, SyncCallback syncCallback) {
        this.context = context;
        callback = syncCallback;
        // Resolved once here; fetchListener later overwrites it with the Android-ID form after a
        // failed lookup.
        userId = resolveUserId();
    }

    /**
     * Writes slots 0 to 10 into the symbol group store, but does nothing when the map is empty or
     * the portfolio upgrade flag is already set, and in that case localUpdateTime also stays
     * unchanged.
     */
    private void saveGroups(HashMap<Integer, ArrayList<SymbolRecord>> groupData) {

        if (groupData == null || groupData.size() == 0) {
            DebugLog.error("RD", "groupData is empty");
            return;
        }

        if(AppSettings.getInstance2(context).isPortFolioUpgrade()){
            DebugLog.error("RD", "已舊轉新成功過，不覆蓋");
            return;
        }

        ArrayList<SymbolObj> symbols = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            ArrayList<SymbolRecord> symbolList = groupData.get(Integer.valueOf(i));
            // The same list is reused for every slot and emptied at the top of each pass, so
            // skipped slots never carry over symbols from the previous slot.
            symbols.clear();
            if (symbolList == null) {
                continue;
            }

            if (i == updateTimeIndex) {
                localUpdateTime = symbolList.get(0).getTimeStamp();
                continue;
            }

            for (int k = 0; k < symbolList.size(); k++) {
                // getMarketId returns -1 when the key is missing, so records without a market are
                // dropped; kept ids are narrowed to byte, so 200 would be stored as -56.
                if (symbolList.get(k).getMarketId() >= 0) {
                    symbols.add(
                            new SymbolObj(
                                    symbolList.get(k).getSymId(),
                                    symbolList.get(k).getSymName(),
                                    (byte) symbolList.get(k).getMarketId()
                            )
                    );
                }
            }

            PortfolioSymbolGroup symbolGroupFile = (PortfolioSymbolGroup) AppSettings.getInstance2(context).getSymbolGroupFile();
            // The cached portfolio data is cleared only when the store reports that the save went
            // through.
            if (symbolGroupFile.saveCustomSymbols(i, symbols)) {
                symbolGroupFile.clearPortfolioData();
            }
        }
    }

    /**
     * Any entry counts, not just .syt files; a missing path or a plain file gives false.
     */
    private boolean hasFiles(String directoryPath) {
        File directory = new File(directoryPath);
        if (!directory.exists() || directory.isFile()) {
            return false;
        }

        return directory.listFiles().length > 0;
    }

    /**
     * An empty local time means any remote data wins, and an empty remote time never wins. Both
     * are parsed with colons between the date parts; only a strictly later remote time returns
     * true, so equal times or a parse failure keep local data.
     */
    private boolean isRemoteNewer(String remoteTimeStamp, String localTimeStamp) {
        if (localTimeStamp == null || localTimeStamp.length() == 0) {
            return true;
        }

        if (remoteTimeStamp == null || remoteTimeStamp.length() == 0) {
            return false;
        }

        try {
            Date savedTime = (new SimpleDateFormat("yyyy:MM:dd HH:mm:ss")).parse(localTimeStamp);
            Date lastModifiedTime = (new SimpleDateFormat("yyyy:MM:dd HH:mm:ss")).parse(remoteTimeStamp);
            return lastModifiedTime.compareTo(savedTime) > 0;
        } catch (ParseException e) {
            DebugLog.error("RD", "compare time fail");
            DebugLog.logException("RDLog", e);
            return false;
        }
    }

    /**
     * Compares the cloud folder's slot 11 timestamp with the one recorded from local files, and
     * replaces the store only when the cloud copy is newer.
     */
    private void syncFromServer() {
        HashMap<Integer, ArrayList<SymbolRecord>> groups = readGroupFiles(getCloudDir(context));

        if (!hasFiles(getCloudDir(context))) {
            DebugLog.error("RD", "下載愛挖雲端主機自選失敗");
            return;
        }

        String localLastModified = localUpdateTime;
        String cloudLastModified = getLastModified(groups.get(Integer.valueOf(updateTimeIndex)));

        if (isRemoteNewer(cloudLastModified, localLastModified)) {
            DebugLog.info("RD", "本地最後修改時間: " + localLastModified);
            DebugLog.info("RD", "線上最後修改時間: " + cloudLastModified);
            saveGroups(groups);
        } else {
            DebugLog.info("RD", "本地最後修改時間: " + localLastModified);
            DebugLog.info("RD", "線上最後修改時間: " + cloudLastModified);
            DebugLog.info("RD", "本地較新不需覆蓋");
        }
    }

    /**
     * Builds the user key from ANDROID_ID with a fixed prefix; fetchListener compares userId
     * against this form to decide whether to retry.
     */
    private String getAndroidUserId() {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return "WellaBex_" + androidId;
    }

    private String getLastModified(ArrayList<SymbolRecord> symbolList) {
        if (symbolList == null) {
            return null;
        }

        return symbolList.get(0).getTimeStamp();
    }

    public static String getCloudDir(Context context) {
        return getExternalAppDir() + File.separator + AppSettings.getInstance2(context).getUserBrokerId2() + File.separator + "IwowCloud" + File.separator;
    }

    private static String getExternalAppDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android" + File.separator + "data" + File.separator + "com.midero.wellaBex" + File.separator + "files";
    }

    private String getPortfolioDir() {
        return getExternalAppDir() + File.separator + userId + File.separator + "portfolio" + File.separator;
    }

    /**
     * Uses the stored "UserId" preference unless it is the default "Demo". Below API 23 it falls
     * back to the Wi-Fi MAC with colons removed and "AN" prepended, and otherwise uses the
     * Android-ID form.
     */
    private String resolveUserId() {
        SharedPreferences defaultPreference = context.getSharedPreferences("TheApp", android.content.Context.MODE_PRIVATE);
        if (defaultPreference != null) {
            String userIdFromPrefs = defaultPreference.getString("UserId", "Demo");
            if (!userIdFromPrefs.equals("Demo")) {
                DebugLog.info("RD", "上一版 User ID: " + userIdFromPrefs);
                return userIdFromPrefs;
            }
        }

        if (Build.VERSION.SDK_INT < 23) {
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiMgr != null) {
                android.net.wifi.WifiInfo wi = wifiMgr.getConnectionInfo();
                String szWifiMAC = wi.getMacAddress();

                if (szWifiMAC != null) {
                    szWifiMAC = szWifiMAC.replace(":", "");
                    return "AN" + szWifiMAC;
                }
            }

            DebugLog.error("RD", "拿MAC為空");
        }

        // Android 6.0以後取ANDROID_ID
        return getAndroidUserId();
    }

    /**
     * Reads slots 0 to 11 into a map keyed by slot index, skipping missing, empty or unparsable
     * files. Each file is read whole in 10 KB chunks and each JSON array element becomes one
     * SymbolRecord. An I/O error ends the loop, and the slots read before it are still returned.
     */
    private HashMap<Integer, ArrayList<SymbolRecord>> readGroupFiles(String groupDirPath) {
        HashMap<Integer, ArrayList<SymbolRecord>> groups = new HashMap<>();
        InputStream is;
        byte[] readByte = new byte[10240];
        StringBuilder contentBuf = new StringBuilder();

        try {
            String fileFullPath;

            for (int i = 0; i < 12; i++) {
                fileFullPath = groupDirPath + File.separator + String.valueOf(i) + fileExtension;
                if (!(new File(fileFullPath).exists())) {
                    if (i == updateTimeIndex) {
                        fileFullPath = groupDirPath + File.separator + "updatetime.syt";

                        if (!(new File(fileFullPath).exists())) {
                            continue;
                        }
                    } else {
                        continue;
                    }
                }

                String jsonArrayStr;
                is = new FileInputStream(fileFullPath);
                // One buffer is shared across files, so it has to be emptied before each read.
                contentBuf.delete(0, contentBuf.length());

                int n;
                while ((n = is.read(readByte)) > 0) {
                    contentBuf.append(new String(readByte, 0, n));
                }

                jsonArrayStr = contentBuf.toString();
                if (jsonArrayStr.equals("")) {
                    continue;
                }

                JSONArray symbolListArray;
                try {
                    symbolListArray = new JSONArray(contentBuf.toString());
                } catch (NumberFormatException | JSONException exception) {
                    DebugLog.error("RD", "自選股讀檔: " + "第" + i + "個檔");
                    DebugLog.logException("RDLog", exception);
                    continue;
                }

                int length = symbolListArray.length();
                ArrayList<SymbolRecord> symbolRecords = null;
                if (length > 0) {
                    symbolRecords = new ArrayList<SymbolRecord>(length);
                }

                for (int j = 0; j < length; j++) {
                    SymbolRecord symbol = new SymbolRecord(symbolListArray.optJSONObject(j));
                    symbolRecords.add(symbol);
                    if (i == updateTimeIndex) {
                        DebugLog.info("RD", symbol.getTimeStamp());
                    }
                }
                groups.put(Integer.valueOf(i), symbolRecords);
            }
        } catch (FileNotFoundException e) {
            DebugLog.logException("RDLog", e);
        } catch (IOException e) {
            DebugLog.logException("RDLog", e);
        } catch (Exception e) {
            DebugLog.logException("RDLog", e);
        }

        return groups;
    }

    /**
     * Calls getCustomSymbols for groups 0 to 4 and discards the results, so only the side effects
     * of those calls matter.
     */
    private void resetGroupsFromStore(){
        SymbolGroupRepository symbolGroupFile = (PortfolioSymbolGroup) AppSettings.getInstance2(context).getSymbolGroupFile();
        for(int i = 0; i < 5; i ++){
            symbolGroupFile.getCustomSymbols(i);
        }
    }

    /**
     * With no callback nothing runs, not even syncFromServer. An empty error means success, so the
     * cloud folder is merged and the callback gets null. On an error under a non-Android-ID user,
     * the sync is retried with that user and userId switches to the Android-ID form, so a second
     * failure takes the later branches; this round does not call the callback.
     */
    private CloudSyncManager.SyncCallback fetchListener = new CloudSyncManager.SyncCallback() {
        @Override
        public void onResult(int code, String errMsg, boolean success, HashMap<String, AlertData> files) {
            if (callback == null) {
                return;
            }

            if (errMsg == null || errMsg.length() == 0) {
                syncFromServer();
                errMsg = null;
            } else if (!userId.equals(getAndroidUserId())) {
                loadUserInfo(userId);
                userId = getAndroidUserId();
                return;
            } else if (errMsg.equals("沒找到檔案")) {
                resetGroupsFromStore();
            }

            callback.onResult(errMsg);
        }

        @Override
        public void onError(int code, String message) {
        }
    };

    public interface SyncCallback {
        void onResult(String errMsg);
    }

    /**
     * A new CloudSyncManager is made on each call with fetchListener attached; for an empty or
     * null key it only logs, so the callback never fires.
     */
    private void loadUserInfo(String key) {
        if (key != null && key.length() > 0) {
            CloudSyncManager cloudSyncManager = new CloudSyncManager(context, AppSettings.getInstance2(context));
            cloudSyncManager.registerCallback(fetchListener);
            cloudSyncManager.startFileSync(key);
        } else {
            DebugLog.error("RD", "無法取得使用者ID");
        }
    }

    /**
     * Running this first sets localUpdateTime before the cloud comparison; startSync ignores the
     * return value.
     */
    private boolean loadPortfolioFiles() {
        if (hasFiles(getPortfolioDir())) {
            HashMap<Integer, ArrayList<SymbolRecord>> oldGroups = readGroupFiles(getPortfolioDir());
            saveGroups(oldGroups);
            return true;
        }

        return false;
    }

    public void startSync() {
        if (syncing) {
            return;
        }
        syncing = true;

        loadPortfolioFiles();
        loadUserInfo(getAndroidUserId());
    }
}
