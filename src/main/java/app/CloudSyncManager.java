/*
 * Runs cloud sync requests for alert, portfolio and field-order files on background threads and
 * reports results to one registered SyncCallback through a Handler. registerCallback stores the
 * callback and returns a SyncRequestListener. onRequest goes through dispatchRequest and
 * uploadCallback, which report via message code 101 to SyncCallback.onError. onFileRequest goes
 * through handleRequest and downloadCallback or settingCallback, which report via code 100 to
 * onResult. startFileSync separately posts the device ID to a file-list endpoint and saves each
 * listed file; errorCode, message and hasMore are shared fields that the callbacks write before
 * posting and handleMessage reads at delivery.
 */
package app;

import wellaBex.object.MLink.MLinkCloudDownload.MLinkCloudDnResEnumType;
import wellaBex.object.MLink.MLinkCloudUpload.CloudUploadTask;
import wellaBex.object.MLink.MLinkCloudUpload.MLinkCloudUpResEnumType;
import wellaBex.object.MLink.MLinkCloudUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.info.BaseAppInfo;
import app.log.DebugLog;
import app.quote2.StockItem;
import app.mlink.cloud.DownloadData;
import app.mlink.cloud.ApiResponse;
import com.midero.wellaBex.R;
import newsdata.AlertData;
import newsdata.AlertRequest;
import newsdata.DownloadItem;
import norrivan.NorriVanManager;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class CloudSyncManager {
    private Context context;
    private BaseAppInfo storage;
    /**
     * Shared by startHandleRequest and startFileSync; each start overwrites the reference, so
     * stopThreads only interrupts the most recently started one.
     */
    private Thread fetchThread = null;
    /**
     * Multipart pieces: each part opens with boundaryPrefix + boundary + lineEnd, and the body
     * ends with boundaryPrefix + boundary + boundaryPrefix, matching the boundary named in the
     * Content-Type header.
     */
    private String lineEnd = "\r\n";
    private String boundaryPrefix = "--";
    private String boundary = "*****";
    private String logTag = "RDLOG";
    /**
     * The single receiver of results; registerCallback replaces it, and handleMessage skips
     * delivery while it is null.
     */
    private SyncCallback resultCallback;
    private Thread requestThread;
    /**
     * Shared result state written by the callbacks and the file-sync worker and read by
     * handleMessage when it delivers, so a write made after posting but before delivery changes
     * what the receiver sees.
     */
    private String message = "";
    private int errorCode = 0;
    private boolean hasMore = false;
    /**
     * Collects the setting files; handleRequest replaces it with a new map at each setting
     * request, and this same map object is handed to onResult.
     */
    private HashMap<String, AlertData> downloadedFiles = new HashMap<String, AlertData>();

    /**
     * onResult receives file-request and startFileSync results, with a null map when no file map
     * is sent; onError receives upload outcomes, including success with its parsed response code.
     */
    public interface SyncCallback {
        void onResult(int errorCode, String message, boolean hasMore, HashMap<String, AlertData> downloadedFiles);

        void onError(int errorCode, String message);
    }

    /**
     * Returned by registerCallback; onRequest runs through dispatchRequest and onFileRequest
     * through handleRequest, each on a new thread.
     */
    public interface SyncRequestListener {
        void onRequest(AlertRequest request);

        void onFileRequest(String filename, String type);
    }

    /**
     * Counts error notifications from the four-file setting request. Only the first one is
     * reported; the count is reset when a new setting request starts.
     */
    private volatile int requestCount = 0;
    private MLinkCloudUtils cloudUtils = null;
    private SyncRequestListener requestListener = new SyncRequestListener() {
        @Override
        public void onRequest(AlertRequest request) {
            startRequest(request);
        }

        @Override
        public void onFileRequest(String filename, String type) {
            startHandleRequest(filename, type);
        }
    };

    public CloudSyncManager(Context context, BaseAppInfo storage) {
        this.context = context;
        this.storage = storage;
        // One MLinkCloudUtils instance serves every request this manager starts.
        this.cloudUtils = new MLinkCloudUtils(context);
        this.downloadedFiles.clear();
    }

    /**
     * Each call starts a new thread and overwrites requestThread, so only the latest one is
     * interrupted by stopThreads.
     */
    private void startRequest(final AlertRequest request) {
        requestThread = new Thread() {
            @Override
            public void run() {
                dispatchRequest(request);
            }
        };
        requestThread.start();
    }

    private void dispatchRequest(AlertRequest alertRequest) {
        // When the settings report blocked, no request is made and error code -5 is posted to
        // onError.
        if (AppSettings.getInstance2(context).isBlocked()) {
            this.sendErrorCode(-5);
            return;
        }
        // Only the five listed file names start a request; any other name returns with no callback
        // at all, so the caller gets no result.
        String fileName = alertRequest.fileName;
        if (fileName.equals("portfolio.data")) {
            cloudUtils.uploadPortfolioContent(uploadCallback, false);
        } else if (fileName.equals("news.data") || fileName.equals("alert.data")) {
            cloudUtils.uploadNewsAlerts(uploadCallback, fileName);
        } else if (fileName.equals("SingleFieldOrder.data") || fileName.equals("DoubleFieldOrderV2.data")) {
            cloudUtils.uploadFieldOrders(uploadCallback, fileName);
        }
    }

    /**
     * Every upload outcome, success included, reaches SyncCallback.onError through sendErrorCode.
     */
    private CloudUploadTask.UploadCallback uploadCallback = new CloudUploadTask.UploadCallback() {
        @Override
        public void onSuccess(ApiResponse result) {
            int iErrorCode = 0;
            message = "";
            try {
                // A non-numeric response code throws NumberFormatException and is reported as 0;
                // for example "12" gives 12 and "abc" gives 0.
                String strErrCode = result.getValue(MLinkCloudUpResEnumType.RESPONSE_CODE);
                iErrorCode = Integer.valueOf(strErrCode);
            } catch (NumberFormatException e) {
                DebugLog.error("RD", "ErrorCode格式錯誤: " + result.getValue(MLinkCloudUpResEnumType.RESPONSE_CODE));
                DebugLog.logException("RDLog", e);
            }
            sendErrorCode(iErrorCode);
        }

        @Override
        public void onError(int iErrorCode, String strMsg) {
            // Only the error path sets message; onSuccess clears the one an earlier request left.
            message = strMsg;
            sendErrorCode(iErrorCode);
        }
    };

    /**
     * Serves the single-file and portfolio requests from handleRequest.
     */
    private MLinkCloudUtils.CloudCallback downloadCallback = new MLinkCloudUtils.CloudCallback() {
        @Override
        public void onDownloadSuccess(DownloadData dnResponse, String strToken, String strAppKey) {
            // A single-file download reports a fresh one-entry map and resets errorCode and
            // message.
            hasMore = false;
            errorCode = 0;
            message = "";
            String fileName = dnResponse.getValue(MLinkCloudDnResEnumType.FILE_NAME);
            HashMap<String, AlertData> fileMap = new HashMap<String, AlertData>();
            fileMap.put(fileName, new AlertData(fileName, strToken, strAppKey));
            sendResult(fileMap);
        }

        // Does nothing here, so only onErrorNotify reports a failure from this listener.
        @Override
        public void onError(int type, String strErrorMsg) {
        }

        @Override
        public void onErrorNotify(int errCode, String strMessage, boolean hasMoreNotify) {
            // An error is delivered as a null map with the error fields set; hasMore comes from
            // the notifier.
            message = strMessage;
            errorCode = errCode;
            hasMore = hasMoreNotify;
            sendResult(null);
        }

        @Override
        public void onDataReceived(ArrayList<StockItem> datas) {
        }
    };

    /**
     * Serves only the four-file setting request started in handleRequest.
     */
    private MLinkCloudUtils.CloudCallback settingCallback = new MLinkCloudUtils.CloudCallback() {
        @Override
        public void onDownloadSuccess(DownloadData dnResponse, String strToken, String strAppKey) {
            // Results gather in the shared downloadedFiles map, which each new setting request
            // replaces. A duplicate file name overwrites its entry instead of
            // adding one.
            hasMore = false;
            String fileName = dnResponse.getValue(MLinkCloudDnResEnumType.FILE_NAME);
            AlertData alertData = new AlertData(fileName, strToken, strAppKey);
            downloadedFiles.put(fileName, alertData);
            // report once all four setting files have arrived
            if (downloadedFiles.size() == 4) {
                // A failed file never enters the map, so one failure keeps the size below 4 and
                // only the null-map error result is delivered.
                sendResult(downloadedFiles);
            }
        }

        @Override
        public void onError(int type, String strErrorMsg) {
        }

        @Override
        public void onErrorNotify(int errCode, String strMessage, boolean hasMoreNotify) {
            // With two failures, the first makes requestCount 1 and sends one onResult; the second
            // makes it 2 and is not sent, though it still overwrites message and errorCode.
            requestCount++;
            message = strMessage;
            errorCode = errCode;
            hasMore = hasMoreNotify;
            if (requestCount < 2) {
                sendResult(null);
            }
        }

        @Override
        public void onDataReceived(ArrayList<StockItem> datas) {
        }
    };

    /**
     * Posts code 100; the map travels in msg.obj, while errorCode, message and hasMore are read
     * later in handleMessage.
     */
    private void sendResult(HashMap<String, AlertData> downloadFileMap) {
        Message msg = new Message();
        msg.what = 100;
        msg.obj = downloadFileMap;
        handler.sendMessage(msg);
    }

    private void handleRequest(String filename, String type) {
        // A null filename selects by type: UserSetting starts four requests, SymbolGroup the
        // portfolio one, and any other type nothing.
        if (filename == null && type.equals("UserSetting")) {
            // The fresh map and reset counters come before the four requests, so the size check
            // and the first-error rule start over for this request.
            downloadedFiles = new HashMap<String, AlertData>();
            requestCount = 0;
            errorCode = 0;
            message = "";
            cloudUtils.uploadAlert(settingCallback, "news.data");
            cloudUtils.uploadAlert(settingCallback, "alert.data");
            cloudUtils.uploadConfig(settingCallback, "SingleFieldOrder.data");
            cloudUtils.uploadConfig(settingCallback, "DoubleFieldOrderV2.data");
        } else if (filename == null && type.equals("SymbolGroup")) {
            cloudUtils.uploadPortfolio(downloadCallback);
        } else if (filename != null && !filename.isEmpty()) {
            if (filename.equals("portfolio.data")) {
                cloudUtils.uploadPortfolio(downloadCallback);
            } else if (filename.equals("news.data") || filename.equals("alert.data")) {
                cloudUtils.uploadAlert(downloadCallback, filename);
            } else if (filename.equals("SingleFieldOrder.data") || filename.equals("DoubleFieldOrderV2.data")) {
                cloudUtils.uploadConfig(downloadCallback, filename);
            } else if (filename.equals("WatchStockTop30_NoTw50") || filename.equals("WatchStockTop30_Last7_NoTw50") || filename.equals("FocusStock")) {
                cloudUtils.uploadContent(downloadCallback, filename);
            } else if (filename.equals("自設")) {
                cloudUtils.uploadSettingsData(downloadCallback, filename);
            }
        }
    }

    /**
     * Handler() binds to the looper of the thread that constructs this manager, so delivery
     * happens on that thread, not on the worker threads.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    if (resultCallback != null) {
                        // The unchecked cast accepts null, which startFileSync and the error paths
                        // send.
                        resultCallback.onResult(errorCode, message, hasMore, (HashMap<String, AlertData>) msg.obj);
                    }
                    break;
                case 101:
                    if (resultCallback != null) {
                        resultCallback.onError((Integer) msg.obj, message);
                    }
                    break;
                // Unknown codes return before stopThreads, so only codes 100 and 101 end the
                // worker threads.
                default:
                    return;
            }
            // Runs after each delivered result; with several setting results pending, the first
            // delivery already clears both thread references.
            stopThreads();
        }
    };

    /**
     * Boxed into msg.obj; handleMessage unboxes it for onError together with the current message
     * field.
     */
    private void sendErrorCode(int errorCode) {
        Message msg = new Message();
        msg.what = 101;
        msg.obj = errorCode;
        handler.sendMessage(msg);
    }

    /**
     * interrupt() only sets the thread's interrupt flag; work that never checks it keeps running.
     */
    private void stopThreads() {
        if (requestThread != null) {
            requestThread.interrupt();
            requestThread = null;
        }
        if (fetchThread != null) {
            fetchThread.interrupt();
            fetchThread = null;
        }
    }

    private void startHandleRequest(final String filename, final String type) {
        fetchThread = new Thread() {
            @Override
            public void run() {
                handleRequest(filename, type);
            }
        };
        fetchThread.start();
    }

    /**
     * Replaces any earlier callback; the same listener object is returned on every call.
     */
    public SyncRequestListener registerCallback(SyncCallback callback) {
        resultCallback = callback;
        return requestListener;
    }

    /**
     * Stores the new thread in fetchThread, replacing any reference left by startHandleRequest.
     */
    public void startFileSync(final String deviceId) {
        fetchThread = new Thread() {
            @Override
            public void run() {
                syncFilesFromServer(deviceId);
            }
        };
        fetchThread.start();
    }

    private void syncFilesFromServer(final String deviceId) {
        // The file-list path chosen depends on storage.isDevMode(); see SyncUrls.getFileUrl.
        String strFetchUrl = SyncUrls.getFileUrl(storage.isDevMode());
        URL url = null;
        // Only failures below set message, so an empty message afterwards means no error was
        // caught; errorCode and hasMore are not reset here and reach onResult as an earlier
        // request left them.
        message = "";
        try {
            url = new URL(strFetchUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // The body carries two form fields, packetID with the app's package name and deviceID,
            // followed by the closing boundary.
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            dos.writeBytes(boundaryPrefix + boundary + lineEnd);
            dos.writeBytes("Content-Disposition: form-data; name=\"packetID\"" + lineEnd);
            dos.writeBytes(lineEnd);
            dos.writeBytes(context.getPackageName());
            dos.writeBytes(lineEnd);

            dos.writeBytes(boundaryPrefix + boundary + lineEnd);
            dos.writeBytes("Content-Disposition: form-data; name=\"deviceID\"" + lineEnd);
            dos.writeBytes(lineEnd);
            dos.writeBytes(deviceId);
            dos.writeBytes(lineEnd);
            dos.writeBytes(boundaryPrefix + boundary + boundaryPrefix + lineEnd);

            // Reading the response completes the request; each byte is appended as one char, so
            // the list is read as single-byte text.
            InputStream is = conn.getInputStream();
            StringBuffer stringBuffer = new StringBuffer();
            int ch;
            while ((ch = is.read()) != -1) {
                stringBuffer.append((char) ch);
            }
            // The response is a comma-separated list of server paths, processed from the last
            // entry to the first.
            String[] downloadFileArray = stringBuffer.toString().split(",");
            for (int i = downloadFileArray.length-1; i >= 0; i--) {
                try {
                    String urlString = SyncUrls.getFileUrlFor(downloadFileArray[i]);
                    // Backslashes become slashes and the last segment names the local file; for
                    // example the entry dir\a.data yields base/dir/a.data and the file name
                    // a.data.
                    String urlPath = urlString.replaceAll("\\\\", "/");
                    String[] urlSplit = urlPath.split("/");
                    String fileName = urlSplit[urlSplit.length - 1];
                    DebugLog.info("RD", "filename: " + fileName);
                    // downloadFile catches its own errors, so this catch sees only failures while
                    // building the URL or item, and one bad entry does not stop the rest.
                    downloadFile(new DownloadItem(fileName, "", NorriVanManager.getCloudDir(this.context), downloadFileArray[i]));
                } catch (Exception e) {
                    message = "寫檔失敗";
                }
            }
        } catch (SocketTimeoutException e) {
            message = "自選股同步連線逾時";
        } catch (FileNotFoundException e) {
            message = "沒找到檔案";
        } catch (Exception e) {
            message = "自選股同步連線失敗";
        }

        // Posts code 100 with a null map whether the list succeeded or a failure was caught; the
        // receiver tells them apart by message.
        Message msg = new Message();
        msg.what = 100;
        handler.sendMessage(msg);
    }

    /**
     * Resolves the entry against the base URL again, replaces any existing local file and copies
     * the stream in 10 KB chunks; failures only set message, so the caller moves on to the next
     * entry.
     */
    private void downloadFile(DownloadItem downloadItem) {
        try {
            String fileUrl = SyncUrls.getFileUrlFor(downloadItem.url);
            String fUrl = fileUrl.replaceAll("\\\\", "/");
            URL url = new URL(fUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            InputStream inputStream = connection.getInputStream();
            // directory and fileName are joined directly, so the directory string must end with a
            // path separator.
            File writeFile = new File(downloadItem.directory + downloadItem.fileName);
            // An existing file is deleted first; otherwise the directory is created if missing,
            // before FileOutputStream opens the path.
            if (writeFile.exists()) {
                writeFile.delete();
            } else {
                File dir = new File(downloadItem.directory);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }
            FileOutputStream fileOutputStream = new FileOutputStream(writeFile);
            byte[] buffer = new byte[1024 * 10];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, len);
            }
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            DebugLog.error(logTag, "沒找到檔案");
            message = "沒找到檔案";
        } catch (IOException e) {
            String errMsg = e.getMessage();
            errMsg = (errMsg != null ? errMsg : "");
            message = context.getString(R.string.mbkapp_string_synchronize_message_error_download);
            // Only the text from the first colon on is checked; for example "write failed: ENOSPC
            // (No space left on device)" contains the no-space code, so a fixed note is appended
            // to the message.
            int getIndexInt = errMsg.indexOf(":");
            String eXBStr = (-1 != getIndexInt ? errMsg.substring(getIndexInt) : errMsg);
            if (eXBStr.contains("ENOSPC")) {
                eXBStr = "空間已滿";
                message = String.format("%s，%s", context.getString(R.string.mbkapp_string_synchronize_message_error_download), eXBStr);
            }
        } catch (Exception e) {
            // Any other failure sets the generic download error message and logs the exception.
            message = context.getString(R.string.mbkapp_string_synchronize_message_error_download);
            DebugLog.logException("RDLog", e);
        }
    }
}
