/*
 * Fetches new messages from official accounts, the official account list and buddy additions
 * through four request models, and relays each outcome to one listener on the Android main thread.
 * Each public send method lazily builds its model, calls cancelRequest on it and starts a new
 * request. The model then answers through one of the anonymous callback fields, which posts a
 * Runnable through the shared main-looper handler. A successful new-message fetch also checks each
 * sender's stored profile version in the local database. When any profile is out of date, it
 * chains a users-info request whose result reaches the listener separately. The singleton and the
 * static handler come from getInstance, which replaces the listener on every call, so the most
 * recent caller receives all later results.
 */
package com.midero.imessageutility.ws.manager;

import android.os.Handler;
import android.os.Looper;

import com.midero.imessageutility.database.ImDBManager;
import com.midero.imessageutility.define.ImLibConfig;
import com.midero.imessageutility.ws.define.ImDefine;
import com.midero.imessageutility.ws.model.ImAddBuddyModel;
import com.midero.imessageutility.ws.model.ImGetNewMsgOfficialModel;
import com.midero.imessageutility.ws.model.ImGetOfficialAccountModel;
import com.midero.imessageutility.ws.model.ImGetUsersInfoModel;
import com.midero.imessageutility.ws.model.entities.ImBuddyEntity;
import com.midero.imessageutility.ws.model.entities.ImNewMsgBuddyEntity;
import com.midero.imessageutility.ws.model.entities.ImOfficialAccountEntity;
import com.midero.imessageutility.ws.model.entities.ImUsersInfoEntity;

import java.util.ArrayList;

public class ImOfficialChatListManager
{
    /**
     * Single shared instance, created on the first getInstance call and never cleared in this
     * class, so the request models and callbacks it holds are reused by every caller.
     */
    private static ImOfficialChatListManager m_Instance = null;

    /**
     * Receiver of every result. It is read inside each posted Runnable, so the listener current at
     * delivery time is notified, not the one set when the request was made; a null listener drops
     * the result silently.
     */
    private OfficialChatListListener m_Listener = null;

    /**
     * Static handler bound to the main looper. Every callback posts through it, so listener
     * methods run on the UI thread whatever thread the models call back on, and results are
     * delivered in the order they were posted.
     */
    private static Handler m_handler = null;

    /**
     * Request models, one per server call, created lazily by the getters below and reused
     * afterwards.
     */
    private ImGetNewMsgOfficialModel m_GetNewMsgOfficial = null;
    private ImGetOfficialAccountModel m_GetOfficialAccount = null;
    private ImGetUsersInfoModel m_GetUsersInfo = null;
    private ImAddBuddyModel m_AddBuddy = null;

    /**
     * Maps new-message results to the listener. SDK errors and server errors both end in
     * onGetNewMsgBuddyError, so the listener cannot tell the two apart.
     */
    ImGetNewMsgOfficialModel.GetNewMsgOfficialCallBack m_GetNewMsgOfficialCallBack = new ImGetNewMsgOfficialModel.GetNewMsgOfficialCallBack()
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
                        m_Listener.onGetNewMsgBuddyError(errorCode, errorMsg);
                    }
                }
            });
        }

        @Override
        public void onGetNewMsgOfficialSuccess(final String serverTime
                , String responseCode
                , final ArrayList<ImNewMsgBuddyEntity> alNewMsgBuddyList)
        {
            // Runs on the model's callback thread before success is posted, querying the local
            // database once per entry. Example: three entries where only one stored profile is
            // outdated give a one-item list, so one users-info request follows.
            ArrayList<ImUsersInfoEntity> alUsersInfoList = checkUserProfileVersionByLastMessage(alNewMsgBuddyList);
            if (alUsersInfoList.size() > 0)
            {
                // Calls cancelRequest before the new request, as the send methods do. The profile
                // result arrives later through m_GetUsersInfoCallBack, independently of the
                // success posted below.
                getUsersInfoModel().cancelRequest();
                getUsersInfoModel().requestUsersInfo(alUsersInfoList, ImDefine.USER_INFO_HAVE_IMAGE);
            }

            // The success carries no data to the listener: serverTime, responseCode and the
            // message list are not passed on.
            m_handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (m_Listener != null)
                    {
                        m_Listener.onGetNewMsgBuddySuccess();
                    }
                }
            });
        }

        @Override
        public void onAuthorizeFailed(String errorCode, String errorMsg)
        {
            // Authorization failures from every model go through sendAuthorizeFailed into the
            // listener's single onAuthorizeFailed.
            sendAuthorizeFailed(errorCode, errorMsg);
        }

        @Override
        public void onGetNewMsgOfficialError(final String errorCode, final String errorMsg)
        {
            m_handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (m_Listener != null)
                    {
                        m_Listener.onGetNewMsgBuddyError(errorCode, errorMsg);
                    }
                }
            });
        }
    };

    /**
     * SDK errors and server errors both map to onGetOfficialAccountError.
     */
    ImGetOfficialAccountModel.GetOfficialAccountCallBack m_GetOfficialAccountCallBack = new ImGetOfficialAccountModel.GetOfficialAccountCallBack()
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
                        m_Listener.onGetOfficialAccountError(errorCode, errorMsg);
                    }
                }
            });
        }

        @Override
        public void onAuthorizeFailed(String errorCode, String errorMsg)
        {
            sendAuthorizeFailed(errorCode, errorMsg);
        }

        @Override
        public void onGetOfficialAccountSuccess(String responseCode
                , String serverTime
                , final ArrayList<ImOfficialAccountEntity> alOfficialAccountList)
        {
            m_handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (m_Listener != null)
                    {
                        // The list is handed over as received; it is captured as final so the
                        // Runnable can use it after this method returns.
                        m_Listener.onGetOfficialAccountSuccess(alOfficialAccountList);
                    }
                }
            });
        }

        @Override
        public void onGetOfficialAccountError(final String errorCode, final String errorMsg)
        {
            m_handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (m_Listener != null)
                    {
                        m_Listener.onGetOfficialAccountError(errorCode, errorMsg);
                    }
                }
            });
        }
    };

    /**
     * Both onAddBuddyError and onSdkError become the listener's onAddBuddyError. On success, the
     * returned buddy list and codes are not forwarded.
     */
    ImAddBuddyModel.AddBuddyCallBack m_AddBuddyCallBack = new ImAddBuddyModel.AddBuddyCallBack()
    {
        @Override
        public void onAddBuddyError(final String errorCode, final String errorMsg)
        {
            m_handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (m_Listener != null)
                    {
                        m_Listener.onAddBuddyError(errorCode, errorMsg);
                    }
                }
            });
        }

        @Override
        public void onAddBuddySuccess(String resultCode, String responseCode, final ArrayList<ImBuddyEntity> alBuddyList)
        {
            m_handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (m_Listener != null)
                    {
                        m_Listener.onAddBuddySuccess();
                    }
                }
            });
        }

        @Override
        public void onAuthorizeFailed(String errorCode, String errorMsg)
        {
            sendAuthorizeFailed(errorCode, errorMsg);
        }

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
                        m_Listener.onAddBuddyError(errorCode, errorMsg);
                    }
                }
            });
        }
    };

    /**
     * Receives the profile refresh chained from a new-message success. Its error handlers below do
     * nothing, so only a successful refresh reaches the listener.
     */
    ImGetUsersInfoModel.GetUsersInfoCallBack m_GetUsersInfoCallBack = new ImGetUsersInfoModel.GetUsersInfoCallBack()
    {

        @Override
        public void onAuthorizeFailed(String errorCode, String errorMsg)
        {
            sendAuthorizeFailed(errorCode, errorMsg);
        }

        @Override
        public void onGetUsersInfoError(String errorCode, String errorMsg)
        {

        }

        @Override
        public void onGetUsersInfoSuccess(String serverTime, String lastVerNum, final ArrayList<ImUsersInfoEntity> alUsersInfoList)
        {
            m_handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (m_Listener != null)
                    {
                        m_Listener.onGetUserInfoSuccess(alUsersInfoList);
                    }
                }
            });
        }

        @Override
        public void onSdkError(String errorCode, String errorMsg)
        {

        }
    };

    /**
     * Creates the singleton and the main-looper handler on first use. On every call it replaces
     * the listener with the one given, so passing null stops delivery of all pending and later
     * results.
     */
    public static ImOfficialChatListManager getInstance(ImOfficialChatListManager.OfficialChatListListener listener)
    {
        if (m_Instance == null)
        {
            m_Instance = new ImOfficialChatListManager();
        }
        if (m_handler == null)
        {
            m_handler = new Handler(Looper.getMainLooper());
        }
        m_Instance.setManagerCallBack(listener);
        return m_Instance;
    }

    private void setManagerCallBack(ImOfficialChatListManager.OfficialChatListListener listener)
    {
        m_Listener = listener;
    }

    /**
     * Creates the model once with its callback, then reassigns the same callback on every access
     * so the model always reports to this manager's callback field.
     */
    private ImGetNewMsgOfficialModel getNewMsgOfficialModel()
    {
        if (m_GetNewMsgOfficial == null)
        {
            m_GetNewMsgOfficial = new ImGetNewMsgOfficialModel(m_GetNewMsgOfficialCallBack);
        }
        m_GetNewMsgOfficial.setCallBack(m_GetNewMsgOfficialCallBack);
        return m_GetNewMsgOfficial;
    }

    private ImGetOfficialAccountModel getOfficialAccountModel()
    {
        if (m_GetOfficialAccount == null)
        {
            m_GetOfficialAccount = new ImGetOfficialAccountModel(m_GetOfficialAccountCallBack);
        }
        m_GetOfficialAccount.setCallBack(m_GetOfficialAccountCallBack);
        return m_GetOfficialAccount;
    }

    private ImGetUsersInfoModel getUsersInfoModel()
    {
        if (m_GetUsersInfo == null)
        {
            m_GetUsersInfo = new ImGetUsersInfoModel(m_GetUsersInfoCallBack);
        }
        m_GetUsersInfo.setCallBack(m_GetUsersInfoCallBack);
        return m_GetUsersInfo;
    }

    private ImAddBuddyModel getAddBuddyModel()
    {
        if (m_AddBuddy == null)
        {
            m_AddBuddy = new ImAddBuddyModel(m_AddBuddyCallBack);
        }
        m_AddBuddy.setCallBack(m_AddBuddyCallBack);
        return m_AddBuddy;
    }

    /***
     * 取得官方帳號新訊息
     */
    public void sendGetNewMsgBuddyWithBroadcast()
    {
        getNewMsgOfficialModel().cancelRequest();
        // The getter is called twice; the second call returns the model the first one created, so
        // cancelRequest and the new request target the same object.
        getNewMsgOfficialModel().requestNewMsgOfficial();
    }

    /***
     * 取得官方帳號清單
     */
    public void sendGetOfficialAccount()
    {
        getOfficialAccountModel().cancelRequest();
        getOfficialAccountModel().requestOfficialAccount();
    }

    /***
     * 發送加入好友
     */
    public void sendAddBuddy(ArrayList<ImBuddyEntity> buddyList)
    {
        getAddBuddyModel().cancelRequest();
        // The buddy list is passed straight to the model.
        getAddBuddyModel().sendAddBuddyRequest(buddyList);
    }

    /**
     * Posts to the main thread through the same handler as every other result, so authorization
     * failures are ordered with the rest of this manager's deliveries.
     */
    private void sendAuthorizeFailed(final String  errorCode, final String errorMsg)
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


    /**
     * Implemented by the caller. Every method is invoked on the main thread through m_handler.
     * onGetUserInfoSuccess only follows a new-message success that found outdated profiles.
     */
    public interface OfficialChatListListener
    {
        void onAddBuddySuccess();

        void onAddBuddyError(String errorCode, String errorMsg);

        void onAuthorizeFailed(String errorCode, String errorMsg);

        void onGetNewMsgBuddySuccess();

        void onGetNewMsgBuddyError(String errorCode, String errorMsg);

        void onGetOfficialAccountSuccess(ArrayList<ImOfficialAccountEntity> alOfficialAccountList);

        void onGetOfficialAccountError(String errorCode, String errorMsg);

        void onGetUserInfoSuccess(ArrayList<ImUsersInfoEntity> alUsersInfoList);
    }


    /**
     * Collects the users whose stored profile version needs updating.
     */
    private ArrayList<ImUsersInfoEntity> checkUserProfileVersionByLastMessage(ArrayList<ImNewMsgBuddyEntity> alNewMsgBuddyList)
    {
        // An empty list, never null, is returned, so the caller can check size() directly.
        ArrayList<ImUsersInfoEntity> alUserInfoNeedUpdate = new ArrayList<ImUsersInfoEntity>();
        if (alNewMsgBuddyList == null)
        {
            return alUserInfoNeedUpdate;
        }

        for (ImNewMsgBuddyEntity item : alNewMsgBuddyList)
        {
            // Looks up the sender by SayPhone with the message's ProfileVer and collects any
            // non-null entity. There is one lookup per message entry, so a sender appearing twice
            // can be added twice.
            ImUsersInfoEntity userInfo = ImDBManager.getApi(ImLibConfig.getContext())
                    .checkUserProfileVersion(item.SayPhone, item.ProfileVer);
            if (userInfo != null)
            {
                alUserInfoNeedUpdate.add(userInfo);
            }
        }
        return alUserInfoNeedUpdate;
    }

}
