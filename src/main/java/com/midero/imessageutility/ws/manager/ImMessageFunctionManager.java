/*
 * Sends a block-list update to the web service and relays its outcome to one listener on the main
 * thread. The single shared instance keeps one ImSetBlockModel, created on first use and then
 * reused, plus a main-looper Handler. Each getInstance call replaces the listener. The model's
 * four outcomes collapse into three listener methods: SDK errors are reported as set-block errors,
 * and success carries no data.
 */
package com.midero.imessageutility.ws.manager;

import android.os.Handler;
import android.os.Looper;

import com.midero.imessageutility.ws.model.ImSetBlockModel;
import com.midero.imessageutility.ws.model.entities.ImBlockEntity;

import java.util.ArrayList;

public class ImMessageFunctionManager {
    private static ImMessageFunctionManager m_Instance;
    private static Handler m_handler;

    private MessageFunctionListener m_Listener = null;
    private ImSetBlockModel m_SetBlock = null;

    /**
     * Model callbacks may arrive off the main thread. Each one posts a Runnable and reads
     * m_Listener only when that Runnable runs.
     */
    ImSetBlockModel.SetBlockCallBack m_SetBlockCallBack = new ImSetBlockModel.SetBlockCallBack() {
        @Override
        public void onSetBlockError(final String strError, final String strDesc) {
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    if (m_Listener != null) {
                        m_Listener.onSetBlockError(strError, strDesc);
                    }
                }
            });
        }

        @Override
        public void onAuthorizeFailed(final String strError, final String strDesc) {
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    if (m_Listener != null) {
                        m_Listener.onAuthorizeFailed(strError, strDesc);
                    }
                }
            });
        }

        @Override
        public void onSdkError(final String strError, final String strDesc) {
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    if (m_Listener != null) {
                        m_Listener.onSetBlockError(strError, strDesc);
                    }
                }
            });
        }

        // The code and description from the model are dropped, so the listener learns only that
        // the call succeeded.
        @Override
        public void onSetBlockSuccess(final String strError, final String strDesc) {
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    if (m_Listener != null) {
                        m_Listener.onSetBlockSuccess();
                    }
                }
            });
        }
    };

    /**
     * Each call stores the given listener, replacing the previous one, including for requests
     * already in flight.
     */
    public static ImMessageFunctionManager getInstance(MessageFunctionListener listener) {
        if (m_Instance == null) {
            m_Instance = new ImMessageFunctionManager();
        }
        if (m_handler == null) {
            m_handler = new Handler(Looper.getMainLooper());
        }
        m_Instance.setManagerCallBack(listener);
        return m_Instance;
    }

    private void setManagerCallBack(MessageFunctionListener listener) {
        this.m_Listener = listener;
    }

    private ImSetBlockModel getSetBlockModel() {
        // The callback is set again on every access, not only at construction, so the reused model
        // reports to this manager's relay before each request.
        if (m_SetBlock == null) {
            m_SetBlock = new ImSetBlockModel(m_SetBlockCallBack);
        }
        m_SetBlock.setCallBack(m_SetBlockCallBack);
        return m_SetBlock;
    }

    public void sendSetBlock(ArrayList<ImBlockEntity> alBlockList) {
        // Any request still pending on the shared model is cancelled before the new block list is
        // passed to it.
        getSetBlockModel().cancelRequest();
        getSetBlockModel().setBlockList(alBlockList);
    }

    public interface MessageFunctionListener {

        void onSetBlockError(String strError, String strDesc);

        void onSetBlockSuccess();

        void onAuthorizeFailed(String strError, String strDesc);
    }
}
