/*
 * Synchronises user files (portfolio groups, alerts, news symbols, field orders, chart settings
 * under "自設" and stock records under "庫存") between local storage and a cloud service. The public
 * upload* methods taking a CloudCallback first send a download request through startUpload. The
 * listener from createDownloadCallback then compares the server time with the locally stored
 * modify time. If the server copy is at least as new, it is parsed and restored locally; otherwise
 * restoreByFileName pushes the local copy back through sendUpload. Local times are kept as
 * "yyyy:MM:dd HH:mm:ss" in GMT+8 and exchanged as "yyyyMMddHHmmss", converted by formatCloudTime
 * and toDisplayTime.
 */
package wellaBex.object.MLink;

import app.alert.AlertConditionGroup;
import app.alert.AlertRepository;
import app.chart2.ChartConfigLoader;
import app.chart2.Profile;
import app.chart2.ProfileStore;
import app.columns.ColumnData;
import app.columns.ColumnGroup;
import app.columns.ColumnStorage;
import app.stocktab.ConfigStore;
import app.mlink.cloud.MLinkCloudDownload;
import app.mlink.cloud.MLinkCloudDownload.DownloadListener;
import app.mlink.cloud.MLinkCloudUploadRequest;
import app.mlink.cloud.DownloadData;
import app.info.ModifyTimeStore;
import app.log.DebugLog;
import order.OrderItemParser;
import app.quote2.StockItem;
import app.support.ServerUrls;
import app.AppSettings;
import app.PortfolioSymbolGroup;

import wellaBex.object.MLink.MLinkCloudDownload.MLinkCloudDnReqEnumType;
import wellaBex.object.MLink.MLinkCloudDownload.MLinkCloudDnResEnumType;
import wellaBex.object.MLink.MLinkCloudUpload.CloudUploadRequest;
import wellaBex.object.MLink.MLinkCloudUpload.CloudUploadTask;
import wellaBex.object.MLink.MLinkCloudUpload.CloudUploadTask.UploadCallback;
import wellaBex.object.MLink.MLinkCloudUpload.MLinkCloudUpReqEnumType;
import wellaBex.ui.dialog.stockmanage.data.AddStockManageData;
import wellaBex.ui.dialog.stockmanage.data.AddStockManageFile;
import wellaBex.ui.dialog.stockmanage.data.AddStockManageInventoryData;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.midero.aBkManager.dataobj.SymbolObj;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import melreRen.object.symbolGroupFile.SymbolGroup;
import melreRen.object.symbolGroupFile.SymbolGroupItem;
import melreRen.object.symbolGroupFile.SymbolGroupRepository;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are not static singletons, so each one holds its own context and its own pending
 * callback.
 */
public class MLinkCloudUtils {

    /**
     * Used for every AppSettings lookup and for the modify-time store, so it must be set before
     * any upload or restore runs.
     */
    private Context context;
    /**
     * Shared by every request started from this instance; each CloudCallback-based upload
     * overwrites it, and listeners read it when the server answers, so overlapping requests all
     * report to the callback set last.
     */
    private CloudCallback listener = null;

    /**
     * Only stores the context; no request is sent until an upload method is called.
     */
    public MLinkCloudUtils(Context ctx)
    {
        context = ctx;
    }
    /**
     * Starts the compare-then-restore-or-push cycle for the named file; the result arrives on the
     * given callback through onDownloadSuccess or onErrorNotify.
     */
    public void uploadConfig(CloudCallback callback, final String fileName)
    {
        listener = callback;
        startUpload(MLinkCloudUpReqEnumType.UPLOAD.CONFIG, createDownloadCallback(fileName), fileName);
    }
    /**
     * Unlike the other CloudCallback entry points, the reply is parsed as a list of order items
     * and delivered through onDataReceived or onError, with no timestamp comparison.
     */
    public void uploadContent(CloudCallback callback, final String fileName)
    {
        listener = callback;
        startUpload(MLinkCloudUpReqEnumType.UPLOAD.CONTENT, createContentCallback(fileName), fileName);
    }

    /**
     * Takes the same path as uploadConfig: CONFIG request type with the timestamp-comparing
     * listener.
     */
    public void uploadSettingsData(CloudCallback callback, final String fileName) {
        listener = callback;
        startUpload(MLinkCloudUpReqEnumType.UPLOAD.CONFIG, createDownloadCallback(fileName), fileName);
    }

    /**
     * The portfolio always uses the fixed key "portfolio.data", which createDownloadCallback maps
     * to restorePortfolio.
     */
    public void uploadPortfolio(CloudCallback callback) {
        listener = callback;
        startUpload(MLinkCloudUpReqEnumType.UPLOAD.PORTFOLIO, createDownloadCallback("portfolio.data"), "portfolio.data");
    }

    /**
     * Pass "alert.data" or "news.data"; the listener chooses the restore routine from this name.
     */
    public void uploadAlert(CloudCallback callback, final String fileName) {
        listener = callback;
        startUpload(MLinkCloudUpReqEnumType.UPLOAD.ALERT, createDownloadCallback(fileName), fileName);
    }

    /**
     * The stock records use the fixed key "庫存", which the listener maps to restoreStockManage.
     */
    public void uploadStockManage(CloudCallback callback) {
        listener = callback;
        startUpload(MLinkCloudUpReqEnumType.UPLOAD.STOCK_MANAGE, createDownloadCallback("庫存"), "庫存");
    }

    /**
     * Sends the local field-order content straight to the upload URL without comparing times
     * first; the callback may be null, as restoreByFileName passes.
     */
    public void uploadFieldOrders(UploadCallback callback, final String fileName)
    {
        String strContent =null;
        // Only "SingleFieldOrder.data" selects the order file; any other name, null included,
        // uploads the column file under the name given.
        if(fileName !=null && fileName.equals("SingleFieldOrder.data"))
        {
            strContent =AppSettings.getInstance2(context).getNewsHelper().readOrderFile();
        }
        else
        {
            strContent =AppSettings.getInstance2(context).getNewsHelper().readColumnFile();
        }

        // Field orders are always sent with merge flag "N", which replaces the server copy rather
        // than appending to it.
        sendUpload(MLinkCloudUpReqEnumType.UPLOAD.CONFIG, callback, fileName, strContent, "N");
    }

    /**
     * Uploads the raw TA.data file from the app base directory under the key "自設", the same key
     * restoreConfig uses when it restores.
     */
    public void uploadSettingsFile(UploadCallback callback) {
        String fileName = "自設";
        // The base directory is joined by plain concatenation, so it must already end with a path
        // separator.
        String path = String.format("%s%s", AppSettings.getInstance2(context).getBaseDirectory(), "TA.data");
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            // Sizes the buffer from available() and fills it with a single read call.
            byte[] buff = new byte[in.available()];
            in.read(buff);

            // The bytes are decoded with the platform default charset.
            String strContent = new String(buff);

            sendUpload(MLinkCloudUpReqEnumType.UPLOAD.CONFIG, callback, fileName, strContent, "N");
        } catch (IOException e) {
            // Read failures are reported as error 6100 when a callback is present; with a null
            // callback the failure is only printed.
            if (callback != null) {
                callback.onError(6100, e.getMessage());
            }
            e.printStackTrace();
        }
    }

    /**
     * When isAppend is true the merge flag is "Y", asking the server to append; restoreByFileName
     * passes false.
     */
    public void uploadPortfolioContent(UploadCallback callback, boolean isAppend) {
        String fileName = "portfolio.data";
        String strContent = AppSettings.getInstance2(context).getSymbolGroupFile().getGroupFileString(fileName);

        // The content is the serialized group file for "portfolio.data", so the file name and the
        // content source match.
        sendUpload(MLinkCloudUpReqEnumType.UPLOAD.PORTFOLIO, callback, fileName, strContent, isAppend ? "Y" : "N");
    }

    /**
     * The file name decides both where the content is read from and the name it is sent under.
     */
    public void uploadNewsAlerts(UploadCallback callback, final String fileName) {
        String strContent = null;
        // "alert.data" reads the alert repository content; any other name reads the "news.data"
        // group string but is still sent under the name passed in.
        if(fileName !=null && fileName.equals("alert.data"))
        {
            strContent = AppSettings.getInstance2(context).getQuoteServer().readContent();
        }
        else
        {
            strContent =  AppSettings.getInstance2(context).getSymbolGroupFile().getGroupFileString("news.data");
        }
        sendUpload(MLinkCloudUpReqEnumType.UPLOAD.ALERT, callback, fileName, strContent, "N");
    }

    /**
     * Works like uploadPortfolioContent but for the stock records, read through readStockFile from
     * the stock manage file.
     */
    public void uploadStockManageContent(UploadCallback callback, boolean isAppend)
    {
        String fileName = "庫存";
        String strContent =  AppSettings.getInstance2(context).getStockManageFile().readStockFile();

        sendUpload(MLinkCloudUpReqEnumType.UPLOAD.STOCK_MANAGE, callback, fileName, strContent, isAppend ? "Y" : "N");
    }

    /**
     * Despite the name, this sends a download request to the download URL; the upload type only
     * selects which server file is fetched. The result goes to the given DownloadListener.
     */
    private void startUpload(MLinkCloudUpReqEnumType.UPLOAD uploadType, DownloadListener callback, String fileName) {

        // The request carries only the auth token and the file name; the server decides which copy
        // to return.
        MLinkCloudUploadRequest request = new MLinkCloudUploadRequest(uploadType);
        request.setParam(MLinkCloudDnReqEnumType.TAG_AUTH, getAuthToken());
        request.setParam(MLinkCloudDnReqEnumType.TAG_FILE_NAME, fileName);

        // the token itself is never written to the log
        DebugLog.info("RD", "upload TAG_AUTH: " + (TextUtils.isEmpty(getAuthToken()) ? "" : "****"));
        DebugLog.info("RD", "upload TAG_FILE_NAME: " +fileName);

        // The URL choice receives the inverse of the dev-mode flag, and the request starts with a
        // null first argument.
        MLinkCloudDownload.start(null, ServerUrls.getDownloadUrl(!AppSettings.getInstance2(context).isDevMode()), callback, request);
    }
    /**
     * Builds and starts a real upload carrying token, file name, local modify time, merge flag and
     * content; the response goes to the given UploadCallback, which may be null.
     */
    private void sendUpload(MLinkCloudUpReqEnumType.UPLOAD uploadType,
                            UploadCallback callback,
                            final String fileName,
                            String strContent,
                            String appendType)
    {
        CloudUploadRequest request = new CloudUploadRequest(uploadType);
        request.setValue(MLinkCloudUpReqEnumType.TAG_AUTH, getAuthToken());
        request.setValue(MLinkCloudUpReqEnumType.TAG_FILE_NAME, fileName);
        // Sends the local modify time in "yyyyMMddHHmmss" form; with no stored time this is
        // "1990:01:01 00:00:00" converted, for example "19900101000000" on a device in GMT+8.
        request.setValue(MLinkCloudUpReqEnumType.TAG_UPLOAD_TIME, readLocalTimestamp(context, fileName));
        // appendType is "Y" to merge with the server copy or "N" to replace it.
        request.setValue(MLinkCloudUpReqEnumType.TAG_MERGE, appendType);
        request.setValue(MLinkCloudUpReqEnumType.TAG_CONTENT, strContent);

        // Same dev-mode inversion as startUpload, applied to the upload URL.
        String strURL = ServerUrls.getUploadUrl(!AppSettings.getInstance2(context).isDevMode());
        CloudUploadTask.start(null, strURL, callback, request);
    }

    /**
     * The returned listener holds fileName and reads the listener field only when the server
     * replies.
     */
    private DownloadListener createDownloadCallback(final String fileName)
    {
        return new DownloadListener()
        {
            @Override
            public void onError(int iErrorCode, String strErrorMsg)
            {
                // isDele tells the callback that no local modify time was ever recorded while this
                // is not a first login.
                boolean isDele = false;
                boolean isFirst = AppSettings.getInstance2(context).isFirstLogin();
                String strTimestamp = getLocalTimestamp(context, fileName);
                // readLocalTimestamp substitutes the sentinel "1990:01:01 00:00:00" when nothing
                // is stored, so a match with the converted sentinel means no recorded time.
                if(isFirst == false && TextUtils.equals(strTimestamp, formatCloudTime("1990:01:01 00:00:00")))
                {
                    isDele = true;
                }
                // The error code and message from the download layer are passed on unchanged.
                listener.onErrorNotify(iErrorCode, strErrorMsg, isDele);
            }
            @Override
            public void onSuccess(final DownloadData downData)
            {
                // Logs every response field, including the full DATA payload.
                logDownloadResponse(downData);
                String localTimestamp = getLocalTimestamp(context, fileName);
                String remoteTimestamp = downData.getValue(MLinkCloudDnResEnumType.TIME);
                // True when the local time is missing or is the sentinel, or when the server time
                // is equal or later; otherwise the local copy is treated as newer.
                if(isRemoteNewer(localTimestamp, remoteTimestamp))
                {
                    boolean isS=true;
                    String fileData = downData.getValue(MLinkCloudDnResEnumType.DATA);
                    // Empty data skips restoring and leaves isS true, so the callback still gets a
                    // success; an unrecognised fileName has the same result.
                    if(false==fileData.isEmpty() )
                    {

                        if (fileName.equals("portfolio.data"))
                        {
                            isS=  restorePortfolio(fileData, remoteTimestamp);
                        }
                        else if (fileName.equals("alert.data"))
                        {
                            isS= restoreAlerts(fileData, remoteTimestamp);
                        }
                        else if (fileName.equals("news.data"))
                        {
                            isS= restoreNewsAlerts(fileData, remoteTimestamp);
                        }
                        else if (fileName.equals("SingleFieldOrder.data"))
                        {
                            isS= restoreSingleFieldOrders(fileData, remoteTimestamp);
                        }
                        else if (fileName.equals("DoubleFieldOrderV2.data"))
                        {
                            isS= restoreDoubleFieldOrders(fileData, remoteTimestamp);
                        }
                        else if (fileName.equals("自設"))
                        {
                            isS= restoreConfig(fileData, remoteTimestamp);
                        } else if (fileName.equals("庫存")) {
                            isS = restoreStockManage(fileData, remoteTimestamp);
                        }
                    }

                    // isS is false only when a restore routine hit a JSON parse error.
                    if(true==isS)
                    {
                        listener.onDownloadSuccess(downData, remoteTimestamp,localTimestamp);
                    }
                    else
                    {

                        // Every restore failure is reported as 6100 with isDeleteDB false,
                        // whichever file was involved.
                        listener.onErrorNotify(6100,"server 回覆 json格式錯誤",false);
                    }
                }
                else
                {
                    // The local copy is newer, so success is reported first and the local file is
                    // then uploaded again.
                    listener.onDownloadSuccess(downData, remoteTimestamp,localTimestamp);
                    String downloadFileName = downData.getValue(MLinkCloudDnResEnumType.FILE_NAME);
                    // The server's FILE_NAME field picks what is pushed back, not the name this
                    // listener was created with.
                    restoreByFileName(downloadFileName);
                }

            }
        };
    }

    /**
     * Maps a server file name to the matching content upload, always with a null callback and no
     * append, so the push-back result is not reported.
     */
    private void restoreByFileName(String downloadFileName)
    {
        // A missing or empty name sends nothing.
        if(downloadFileName == null || downloadFileName.isEmpty())
            return;

        if(downloadFileName.equals("庫存"))
        {
            uploadStockManageContent(null, false);
        }
        else if(downloadFileName.equals("portfolio.data"))
        {
            uploadPortfolioContent(null, false);
        }
        else if(downloadFileName.equals("news.data") || downloadFileName.equals("alert.data"))
        {
            uploadNewsAlerts(null, downloadFileName);
        }
        else if(downloadFileName.equals("SingleFieldOrder.data") || downloadFileName.equals("DoubleFieldOrderV2.data"))
        {
            uploadFieldOrders(null, downloadFileName);
        }
        else if(downloadFileName.equals("自設"))
        {
            uploadSettingsFile(null);
        }
    }

    /**
     * Used only by uploadContent; it reports through onError and onDataReceived, never through
     * onErrorNotify or onDownloadSuccess.
     */
    private DownloadListener createContentCallback(final String filename) {
        return new DownloadListener() {
            @Override
            public void onError(int error, String msg) {
                listener.onError(error, msg);
            }

            @Override
            public void onSuccess(DownloadData data) {
                MLinkCloudUtils.this.logDownloadResponse(data);
                String json = data.getValue(MLinkCloudDnResEnumType.DATA);
                // Returns null on any parse error, so a partly valid array is discarded as a
                // whole.
                ArrayList<StockItem> items = MLinkCloudUtils.this.parseOrderItems(json);
                // An empty JSON array gives an empty list, which is still delivered as data rather
                // than as an error.
                if (items != null) {
                    listener.onDataReceived(items);
                } else {
                    listener.onError(6100, "server 回覆 json格式錯誤");
                }
            }
        };
    }

    /**
     * Returns whether the server copy should replace the local one; both arguments are expected in
     * "yyyyMMddHHmmss" form.
     */
    private boolean isRemoteNewer(String localTime , String remoteTime)
    {
        // A missing local time, or the literal unconverted sentinel, always favours the server.
        if(localTime ==null ||localTime.length()==0  ||localTime.equals("1990:01:01 00:00:00") )
        {
            return true;
        }

        // With a local time but no server time, the local copy is kept.
        if(remoteTime ==null ||remoteTime.length()==0)
            return false;

        try
        {
            // Both strings are parsed with the same formatter and default time zone, so the
            // comparison holds whatever that zone is.
            DateFormat normalFomat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.UK);

            Date localTimestamp = normalFomat.parse(localTime);
            Date remoteTimestamp = normalFomat.parse(remoteTime);

            // Equal times count as newer, so "20240101120000" against itself restores from the
            // server.
            int i = remoteTimestamp.compareTo(localTimestamp);
            if(i>=0)
                return true;
            else
                return false;
        }
        catch (ParseException e)
        {
            DebugLog.error("RD", "compare time fail");
            DebugLog.logException("RDLog", e);
        }

        // Reached only after a parse failure, which keeps the local copy.
        return false;
    }

    /**
     * Restores portfolio groups from a JSON array of group objects, each with a "GroupIndex";
     * returns false only on JSON errors.
     */
    private boolean restorePortfolio(String data, String remoteTimestamp) {
        try {
            JSONArray jsonArray = new JSONArray(data);

            PortfolioSymbolGroup portfolioGroup = (PortfolioSymbolGroup) AppSettings .getInstance2(context).getSymbolGroupFile();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject webData = jsonArray.getJSONObject(i);
                int index = webData.getInt("GroupIndex");
                // Only indexes 0 to 4 are restored; elements outside that range are skipped
                // without error.
                if (0 <= index && 5 > index) {
                    SymbolGroup portfolioData = new SymbolGroup(webData, 100);
                    // The converted server time is written after each group that saves, so the
                    // stored time is set only if at least one save succeeded.
                    if (true == portfolioGroup.saveCustomGroup(portfolioData.uiGetGroupIndex(), portfolioData))
                        portfolioGroup.savePortfolioData(toDisplayTime(remoteTimestamp));
                }
            }

            // Groups saved before a JSONException in a later element stay saved even though the
            // method then returns false.
            return true;
        } catch (JSONException e) {
            DebugLog.logException("RDLog", e);
            return false;
        }
    }

    /**
     * Restores alert conditions from one JSON object; the stored time is updated only when
     * saveConditions succeeds.
     */
    private boolean restoreAlerts(String data, String remoteTimestamp) {
        try {
            JSONObject jsonObject = new JSONObject(data);

            AlertConditionGroup alertGroup = new AlertConditionGroup(jsonObject, 100);

            AlertRepository verifier = AppSettings.getInstance2(context).getQuoteServer();
            // A failed save still lets the method return true, so the caller reports success.
            if (true == verifier.saveConditions(alertGroup.getConditions())) {
                verifier.writeContent(toDisplayTime(remoteTimestamp));
            }

            // True here means the JSON parsed, not that the conditions were stored.
            return true;
        } catch (JSONException e) {
            DebugLog.logException("RDLog", e);
            return false;
        }
    }

    /**
     * Restores news symbols from a JSON array of groups, converting each group's items into
     * SymbolObj records.
     */
    private boolean restoreNewsAlerts(String data, String remoteTimestamp) {
        DebugLog.error("RDLog", "[parserNewsAlert]" +remoteTimestamp);
        try {
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject personalObject = jsonArray.getJSONObject(i);

                SymbolGroup verifier = new SymbolGroup(personalObject, 100);

                ArrayList<SymbolObj> table = new ArrayList<SymbolObj>();
                Iterator<SymbolGroupItem> it = verifier.uiGetSymbolGroupItems().iterator();
                while (true == it.hasNext()) {
                    SymbolGroupItem obj = it.next();
                    table.add(new SymbolObj(obj.uiGetSymbolID(), obj.uiGetSymbolName(), obj.uiGetServiceID()));
                }

                // The symbol group file is cast to PortfolioSymbolGroup and used through the
                // SymbolGroupRepository type.
                SymbolGroupRepository portfolioGroup = (PortfolioSymbolGroup) AppSettings.getInstance2(context).getSymbolGroupFile();
                // saveNewsSymbols runs once per array element with that element's items, and the
                // news file time is written after each successful save.
                if (true == portfolioGroup.saveNewsSymbols(table)) {
                    portfolioGroup.writeNewsFile(toDisplayTime(remoteTimestamp));
                }
            }
            return true;
        } catch (JSONException e) {
            DebugLog.logException("RDLog", e);
            return false;
        }
    }

    /**
     * Restores single-field orders from a JSON object through ColumnData; the order file time is
     * written only when saveOrders succeeds.
     */
    private boolean restoreSingleFieldOrders(String data, String remoteTimestamp) {
        try {
            JSONObject jsonObject = new JSONObject(data);

            ColumnData verifier = new ColumnData(jsonObject);

            ColumnStorage storage = AppSettings.getInstance2(context).getNewsHelper();
            // As in restoreAlerts, a failed save still returns true.
            if (true == storage.saveOrders(verifier.getColItems())) {
                storage.saveOrderFile(toDisplayTime(remoteTimestamp));
            }

            return true;
        } catch (JSONException e) {
            DebugLog.logException("RDLog", e);
            return false;
        }
    }

    /**
     * Mirrors restoreSingleFieldOrders, but uses ColumnGroup items with saveColumns and
     * saveColumnFile.
     */
    private boolean restoreDoubleFieldOrders(String data, String remoteTimestamp) {
        try {
            JSONObject jsonObject = new JSONObject(data);

            ColumnGroup verifier = new ColumnGroup(jsonObject);

            ColumnStorage storage = AppSettings.getInstance2(context).getNewsHelper();
            if (true == storage.saveColumns(verifier.getItems())) {
                storage.saveColumnFile(toDisplayTime(remoteTimestamp));
            }

            return true;
        } catch (JSONException e) {
            DebugLog.logException("RDLog", e);
            return false;
        }
    }

    /**
     * Parses chart settings into a Profile and copies them into profile 0 of the ProfileStore.
     */
    private boolean restoreConfig(String data, String remoteTimestamp) {
        try {
            JSONObject videoObject = new JSONObject(data);

            ChartConfigLoader verifier = new ChartConfigLoader();
            Profile video = verifier.parseConfig(videoObject);
            // The config store is reloaded before the parsed profile is attached to the store and
            // copied.
            ConfigStore.getInstance(context).loadData(context);
            video.setHost(ProfileStore.getInstance());
            // 複製
            ProfileStore.getInstance().getProfile(0).assignFrom(video);

            // As in the other restores, the remote "yyyyMMddHHmmss" time is stored here
            // through toDisplayTime.
            new ModifyTimeStore(AppSettings.getInstance2(context).getAppName()).put("自設", toDisplayTime(remoteTimestamp));

            return true;
        } catch (JSONException e) {
            DebugLog.logException("RDLog", e);
            return false;
        }
    }

    /**
     * Rebuilds the whole stock list from a JSON array of symbols, each with an "inventory" array
     * of entries.
     */
    private boolean restoreStockManage(String data, String remoteTimestamp) {
        try {
            JSONArray jsonArray = new JSONArray(data);

            AddStockManageFile stockManageFile = AppSettings.getInstance2(context).getStockManageFile();

            Type addStockData = new TypeToken<List<AddStockManageData>>() {
            }.getType();
            List<AddStockManageData> stockList = new ArrayList<AddStockManageData>();

            for (int i = 0; i < jsonArray.length(); i++) {
                AddStockManageData stockData = new AddStockManageData();

                JSONObject web = jsonArray.getJSONObject(i);
                // A missing "inventory" array throws JSONException; since the list is assigned
                // only after the loop, nothing is written in that case.
                JSONArray jsonInventory = web.getJSONArray("inventory");
                List<AddStockManageInventoryData> inventoryList = new ArrayList<AddStockManageInventoryData>();
                for (int k = 0; k < jsonInventory.length(); k++) {
                    AddStockManageInventoryData inventoryData = new AddStockManageInventoryData();
                    String date = "", share = "", price = "", note = "";
                    date = jsonInventory.getJSONObject(k).optString("date", "");
                    note = jsonInventory.getJSONObject(k).optString("note", "");
                    price = jsonInventory.getJSONObject(k).optString("price", "");
                    share = jsonInventory.getJSONObject(k).optString("share", "");

                    inventoryData.setNote(note);
                    inventoryData.setDate(date);
                    inventoryData.setPrice(price);
                    inventoryData.setShare(share);
                    inventoryList.add(inventoryData);
                }

                // Missing fields fall back to service id 16 and empty strings, as do missing
                // inventory fields above.
                int serviceid = web.optInt("serviceid",16);
                String symbolid = web.optString("symbolid","");
                String symbolname = web.optString("symbolname","");

                stockData.setServiceId(serviceid);
                stockData.setSymbolId(symbolid);
                stockData.setSymbolName(symbolname);
                stockData.setInventoryDataArrayList(inventoryList);

                stockList.add(stockData);
            }

            // Replaces the entire stored list, then writes the file and records the converted
            // server time, in that order.
            stockManageFile.setStockList(stockList);
            stockManageFile.writeStockFile();
            stockManageFile.saveInventory(toDisplayTime(remoteTimestamp));
            return true;
        } catch (JSONException e) {
            DebugLog.logException("RDLog", e);
            return false;
        }
    }

    /**
     * Converts a JSON array of order objects into StockItem entries, copying type, code, name,
     * level and ratio through OrderItemParser.
     */
    private ArrayList<StockItem> parseOrderItems(String data) {
        try {
            ArrayList<StockItem> items = new ArrayList<>();

            JSONArray root = new JSONArray(data);
            int length = root.length();
            for (int i = 0; i < length; ++i) {
                JSONObject json = root.getJSONObject(i);

                OrderItemParser parser = new OrderItemParser(json);

                // The parser's type is narrowed to a byte for the StockItem constructor.
                StockItem item = new StockItem((byte) parser.getType(), parser.getCode(), parser.getName());
                item.level = parser.getLevel();
                item.ratio = parser.getRatio();

                items.add(item);
            }

            DebugLog.info("RDLog","AA 2");

            // The list keeps the array order; it is empty for an empty array.
            return items;
        } catch (JSONException e) {
            DebugLog.logException("RDLog", e);
            return null;
        }
    }

    /**
     * Converts "yyyy:MM:dd HH:mm:ss" read as GMT+8 into "yyyyMMddHHmmss" in the device's default
     * zone, returning null if it cannot be parsed.
     */
    private static String formatCloudTime(String time)
    {
        final String requestFomat = "yyyy:MM:dd HH:mm:ss";
        final String normalFomat  = "yyyyMMddHHmmss";

        Date date;

        SimpleDateFormat formatter = new SimpleDateFormat(requestFomat);
        // On a device set to UTC, "1990:01:01 00:00:00" becomes "19891231160000", eight hours
        // earlier.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        try
        {
            date = formatter.parse(time);
        }
        catch (ParseException e)
        {
            DebugLog.logException("RDLog", e);
            return null;
        }

        // The output has no zone set, so it follows the device default, matching how isRemoteNewer
        // and toDisplayTime parse it.
        return new SimpleDateFormat(normalFomat, Locale.US).format(date);
    }

    /**
     * Same result as readLocalTimestamp, which already returns null for a null or empty name.
     */
    public static String getLocalTimestamp(Context context, String fileName)
    {
        if(fileName != null && !fileName.isEmpty())
           return readLocalTimestamp(context, fileName);
        else
           return null;
    }
    /**
     * Reads the stored modify time for a file and returns it in "yyyyMMddHHmmss" form, or null for
     * a null or empty name.
     */
    public static String readLocalTimestamp(Context context, String fileName)
    {
        String strLoacalTimestamp = "";
        if(fileName != null && !fileName.isEmpty())
        {
            strLoacalTimestamp = new ModifyTimeStore(AppSettings.getInstance2(context).getAppName()).get(fileName);
            // A file with no recorded time gets the sentinel, so the result is never null for a
            // valid name unless the stored value cannot be parsed.
            if(strLoacalTimestamp == null || true == TextUtils.isEmpty(strLoacalTimestamp))
                strLoacalTimestamp = "1990:01:01 00:00:00";
        }
        else
        {
            return null;
        }
        // A stored value that does not match the colon format makes formatCloudTime return null.
        return formatCloudTime(strLoacalTimestamp);
    }

    /**
     * Read from AppSettings on every call, so a token change applies to the next request.
     */
    private String getAuthToken()
    {
        AppSettings share = AppSettings.getInstance2(context);
        return share.getUserAuth();
    }
    /**
     * Reverses formatCloudTime: "yyyyMMddHHmmss" in the device zone becomes "yyyy:MM:dd HH:mm:ss"
     * in GMT+8, with null for empty or unparsable input.
     */
    private String toDisplayTime(String time)
    {
        if( true==TextUtils.isEmpty(time))
            return null;

        final String requestFomat = "yyyyMMddHHmmss";
        final String normalFomat = "yyyy:MM:dd HH:mm:ss";

        Date date;
        try
        {
            date = new SimpleDateFormat(requestFomat, Locale.US).parse(time);
        }
        catch (ParseException e)
        {
            DebugLog.logException("RDLog", e);
            return null;
        }

        // On a device in GMT+8, "20240101120000" becomes "2024:01:01 12:00:00".
        SimpleDateFormat formatter = new SimpleDateFormat(normalFomat);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        return formatter.format(date);
    }

    /**
     * Logs each response field on its own line.
     */
    private void logDownloadResponse(DownloadData data)
    {
        DebugLog.info("RD", "downloadSuccess RESPONSE_CODE: " +data.getValue(MLinkCloudDnResEnumType.RESPONSE_CODE));
        DebugLog.info("RD", "downloadSuccess RESPONSE_MSG: " +data.getValue(MLinkCloudDnResEnumType.RESPONSE_MSG));
        DebugLog.info("RD", "downloadSuccess DATA_TYPE: " +data.getValue(MLinkCloudDnResEnumType.DATA_TYPE));
        DebugLog.info("RD", "downloadSuccess FILE_NAME: " +data.getValue(MLinkCloudDnResEnumType.FILE_NAME));
        DebugLog.info("RD", "downloadSuccess DATA: " +data.getValue(MLinkCloudDnResEnumType.DATA));
        DebugLog.info("RD", "downloadSuccess TIME: " +data.getValue(MLinkCloudDnResEnumType.TIME));
    }

    /**
     * onDownloadSuccess and onErrorNotify serve the timestamp-comparing flows; onDataReceived and
     * onError serve uploadContent.
     */
    public interface CloudCallback
    {
        void onDownloadSuccess(DownloadData downData, String remoteTimestamp, String localTimestamp);
        void onDataReceived(ArrayList<StockItem> list);
        void onErrorNotify(int iErrorCode, String strErrorMsg, boolean isDeleteDB);
        void onError(int iErrorCode, String strErrorMsg);
    }

}
