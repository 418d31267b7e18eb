/*
 * Sends a push token to the server through two request models held by a lazily created singleton.
 * doUpdateToken always sends through the Y model first and adds the second model only when asked.
 * Each send calls cancelRequest on its model before the new request. Neither model is given a
 * callback, so no result comes back to the caller.
 */
package com.midero.imessageutility.ws.manager;

import android.os.Handler;
import android.os.Looper;

import com.midero.imessageutility.ws.model.ImUpdateTokenModel;
import com.midero.imessageutility.ws.model.ImUpdateTokenYModel;

public class ImUpdateTokenManager {

    private static ImUpdateTokenManager m_Instance = null;

    private static Handler m_handler = null;

    private ImUpdateTokenYModel m_UpdateTokenY = null;
    private ImUpdateTokenModel m_UpdateToken = null;

    public static ImUpdateTokenManager getInstance()
    {
        if (m_Instance == null)
        {
            m_Instance = new ImUpdateTokenManager();
        }
        if (m_handler == null)
        {
            m_handler = new Handler(Looper.getMainLooper());
        }
        return m_Instance;
    }

    /**
     * Built without a callback, so this manager receives no success or failure for the request.
     */
    private ImUpdateTokenModel getUpdateTokenModel()
    {
        if (m_UpdateToken == null)
        {
            m_UpdateToken = new ImUpdateTokenModel();
        }
        return m_UpdateToken;
    }

    private ImUpdateTokenYModel getUpdateTokenYModel()
    {
        if (m_UpdateTokenY == null)
        {
            m_UpdateTokenY = new ImUpdateTokenYModel();
        }
        return m_UpdateTokenY;
    }

    /**
     * Always sends the token through the Y model; also through the other model when requested.
     * @param withGcmToken - also send the token through the other model
     * @param gcmToken     - token to send
     */
    public void doUpdateToken(boolean withGcmToken, String gcmToken)
    {
        // Example: doUpdateToken(false, t) issues only the Y request; doUpdateToken(true, t)
        // issues the Y request and then the other one, both with t.
        sendUpdateTokenY(gcmToken);
        if (withGcmToken)
        {
            sendUpdateToken(gcmToken);
        }
    }

    /***
     * 更新token
     */
    public void sendUpdateToken(String tokenValue)
    {
        getUpdateTokenModel().cancelRequest();
        getUpdateTokenModel().requestUpdateToken(tokenValue);
    }

    /***
     * 更新token (Y)
     */
    public void sendUpdateTokenY(String tokenValue)
    {
        getUpdateTokenYModel().cancelRequest();
        getUpdateTokenYModel().requestUpdateTokenY(tokenValue);
    }
}
