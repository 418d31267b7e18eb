/*
 * Reads and writes a user profile through two request models and forwards every outcome to one
 * listener on the Android main thread. getInstance creates the singleton and the main-looper
 * handler and replaces the listener each time it is called. sendGetProfile and sendSetProfile
 * lazily build their model and start a request. The model answers through the matching callback
 * field, which posts a Runnable that checks the listener when it runs. Unlike the other managers
 * here, neither send method calls cancelRequest first.
 */
package com.midero.imessageutility.ws.manager;

import android.os.Handler;
import android.os.Looper;

import com.midero.imessageutility.ws.model.ImGetProfileModel;
import com.midero.imessageutility.ws.model.ImSetProfileModel;
import com.midero.imessageutility.ws.model.entities.ImUsersInfoEntity;

public class ImUserSettingManager
{
    private static ImUserSettingManager m_Instance = null;

    private static Handler m_handler = null;

    /**
     * Read when each posted Runnable runs, so the listener current at delivery is notified; a null
     * listener silently drops the result.
     */
    private UserSettingListener m_Listener = null;

    private ImGetProfileModel m_GetProfile = null;
    private ImSetProfileModel m_SetProfile = null;

    /**
     * SDK errors and server errors both arrive at the listener as onGetProfileError. Authorization
     * failures are posted here directly rather than through a shared helper.
     */
    ImGetProfileModel.GetProfileCallBack m_GetProfileCallBack = new ImGetProfileModel.GetProfileCallBack()
    {
        @Override
        public void onSdkError(final String errorCode, final String errorMsg)
        {
            m_handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (m_Listener != null)
                    {
                        m_Listener.onGetProfileError(errorCode, errorMsg);
                    }
                }
            });
        }

        @Override
        public void onAuthorizeFailed(final String errorCode, final String errorMsg)
        {
            m_handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (m_Listener != null)
                    {
                        m_Listener.onAuthorizeFailed(errorCode, errorMsg);
                    }
                }
            });
        }

        // The codes passed with a success are dropped; only the entity goes to the listener,
        // captured as final for the Runnable.
        @Override
        public void onGetProfileSuccess(String errorCode, String errorMsg, final ImUsersInfoEntity usersInfo)
        {
            m_handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (m_Listener != null)
                    {
                        m_Listener.onGetProfileSuccess(usersInfo);
                    }
                }
            });
        }

        @Override
        public void onGetProfileError(final String errorCode, final String errorMsg)
        {
            m_handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (m_Listener != null)
                    {
                        m_Listener.onGetProfileError(errorCode, errorMsg);
                    }
                }
            });
        }
    };

    /**
     * Mirrors the profile-read callback: SDK and server errors become onSetProfileError, and
     * success forwards the entity the model supplies.
     */
    ImSetProfileModel.SetProfileCallBack m_SetProfileCallBack = new ImSetProfileModel.SetProfileCallBack()
    {
        @Override
        public void onSdkError(final String errorCode, final String errorMsg)
        {
            m_handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (m_Listener != null)
                    {
                        m_Listener.onSetProfileError(errorCode, errorMsg);
                    }
                }
            });
        }

        @Override
        public void onAuthorizeFailed(final String errorCode, final String errorMsg)
        {
            m_handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (m_Listener != null)
                    {
                        m_Listener.onAuthorizeFailed(errorCode, errorMsg);
                    }
                }
            });
        }

        @Override
        public void onSetProfileSuccess(String errorCode, String errorMsg, final ImUsersInfoEntity usersInfo)
        {
            m_handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (m_Listener != null)
                    {
                        m_Listener.onSetProfileSuccess(usersInfo);
                    }
                }
            });
        }

        @Override
        public void onSetProfileError(final String errorCode, final String errorMsg)
        {
            m_handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (m_Listener != null)
                    {
                        m_Listener.onSetProfileError(errorCode, errorMsg);
                    }
                }
            });
        }
    };

    /**
     * Each call swaps in the given listener for all later and already-posted results, so a second
     * screen calling this takes over delivery from the first.
     */
    public static ImUserSettingManager getInstance(ImUserSettingManager.UserSettingListener listener)
    {
        if (m_Instance == null)
        {
            m_Instance = new ImUserSettingManager();
        }
        if (m_handler == null)
        {
            m_handler = new Handler(Looper.getMainLooper());
        }
        m_Instance.setManagerCallBack(listener);
        return m_Instance;
    }

    private void setManagerCallBack(ImUserSettingManager.UserSettingListener listener)
    {
        m_Listener = listener;
    }


    /**
     * Every method runs on the main thread via m_handler. An authorization failure from either
     * request lands in the single onAuthorizeFailed.
     */
    public interface UserSettingListener
    {
        void onAuthorizeFailed(String errorCode, String errorMsg);

        void onSetProfileSuccess(ImUsersInfoEntity usersInfo);
        void onSetProfileError(String errorCode, String errorMsg);
        void onGetProfileSuccess(ImUsersInfoEntity usersInfo);
        void onGetProfileError(String errorCode, String errorMsg);
    }

    /**
     * Creates the model once, then re-sets the callback on every access so the model always
     * reports to this manager's callback field.
     */
    private ImGetProfileModel getGetProfileModel()
    {
        if (m_GetProfile == null)
        {
            m_GetProfile = new ImGetProfileModel(m_GetProfileCallBack);
        }
        m_GetProfile.setCallBack(m_GetProfileCallBack);
        return m_GetProfile;
    }

    private ImSetProfileModel getSetProfileModel()
    {
        if (m_SetProfile == null)
        {
            m_SetProfile = new ImSetProfileModel(m_SetProfileCallBack);
        }
        m_SetProfile.setCallBack(m_SetProfileCallBack);
        return m_SetProfile;
    }

    public void sendGetProfile(String sayphone)
    {
        // Issues the request on the shared model without calling cancelRequest first.
        getGetProfileModel().requestProfile(sayphone);
    }

    public void sendSetProfile(ImUsersInfoEntity usersInf)
    {
        getSetProfileModel().requestSetProfile(usersInf);
    }
}
