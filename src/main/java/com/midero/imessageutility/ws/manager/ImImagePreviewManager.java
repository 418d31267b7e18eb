/*
 * Starts image file downloads in the background and relays their progress, total size and
 * resulting bytes to one listener on the main thread. A single shared instance holds the current
 * listener, which every getInstance call replaces, and a main-looper Handler that is created once.
 * Each sendFileDownload builds a new download task wired to the same relay callback. Reports from
 * a download started earlier therefore also reach whichever listener is current.
 */
package com.midero.imessageutility.ws.manager;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.midero.imessageutility.define.ImLibConfig;
import com.midero.imessageutility.ws.model.ImFileDownloadModel;

public class ImImagePreviewManager {
    private static ImImagePreviewManager m_Instance;
    private static Handler m_handler;
    private ImagePreviewListener m_Listener = null;
    private ImFileDownloadModel m_FileDownload = null;

    /**
     * Runs on whatever thread the download task reports from. Each method posts to the main thread
     * and reads the listener only when the Runnable runs, so the listener current at delivery gets
     * the report.
     */
    ImFileDownloadModel.FileDownloadCallBack m_FileDownloadCallBack = new ImFileDownloadModel.FileDownloadCallBack() {
        @Override
        public void onFileDownloadStatusReport(final long iCurrentFilePosition) {
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    if (m_Listener != null) {
                        m_Listener.onFileDownloadStatusReport(iCurrentFilePosition);
                    }
                }
            });
        }

        @Override
        public void onGetFileDownloadDataSize(final long lDataSize) {
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    if (m_Listener != null) {
                        m_Listener.onGetFileDownloadDataSize(lDataSize);
                    }
                }
            });
        }

        @Override
        public void onGetByteOutput(final byte[] byteOutput) {
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    if (m_Listener != null) {
                        m_Listener.onGetByteOutput(byteOutput);
                    }
                }
            });
        }
    };

    /**
     * The listener argument always overwrites the stored one, even when it is null, which makes
     * reports still queued on the Handler do nothing.
     */
    public static ImImagePreviewManager getInstance(ImagePreviewListener listener) {
        if (m_Instance == null) {
            m_Instance = new ImImagePreviewManager();
        }
        if (m_handler == null) {
            m_handler = new Handler(Looper.getMainLooper());
        }
        m_Instance.setManagerCallBack(listener);
        return m_Instance;
    }

    private void setManagerCallBack(ImagePreviewListener listener) {
        this.m_Listener = listener;
    }

    private ImFileDownloadModel getFileDownloadModel() {
        // A fresh task is made for each download because an AsyncTask instance can be executed
        // only once. The field keeps just the newest task.
        m_FileDownload = new ImFileDownloadModel(m_FileDownloadCallBack);
        m_FileDownload.setUrl(ImLibConfig.getInstance().getFileDownLoadServerSite());
        return m_FileDownload;
    }

    public void sendFileDownload(String strFileUri, String strUserAccount) {
        String strSid = ImLibConfig.getInstance().getUserAccount();
        String strGuid = ImLibConfig.getInstance().getGuid();

        // The task receives four strings in this order: the file URI, the passed account, the
        // account stored in ImLibConfig, then the GUID. Running on the thread pool lets several
        // downloads proceed in parallel.
        getFileDownloadModel().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strFileUri, strUserAccount, strSid, strGuid);
    }

    public void setIsAllowDownload(boolean isAllowDownload) {
        // This acts on the most recently started download model, if there is one.
        if (m_FileDownload != null) {
            m_FileDownload.setKeepDownloading(isAllowDownload);
        }
    }

    public interface ImagePreviewListener {

        void onFileDownloadStatusReport(long iCurrentFilePosition);

        /**
         * 取得圖片檔的資料大小
         *
         * @param lFileDownloadSize
         */
        void onGetFileDownloadDataSize(long lFileDownloadSize);

        /**
         * 取得圖片的 Byte 結果
         *
         * @param byteOutput
         */
        void onGetByteOutput(byte[] byteOutput);
    }

}
